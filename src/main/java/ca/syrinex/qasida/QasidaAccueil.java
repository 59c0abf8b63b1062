package ca.syrinex.qasida;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

public class QasidaAccueil extends Activity implements AdapterView.OnItemSelectedListener
{
EditText et;
String aChercher;
private classe_qasida qasida;
private Spinner spinnerAuteurs;
private Spinner spinnerCategories;
private Spinner spinnerSujets;

private ArrayList<String> alQasidaStr = new ArrayList<String>();

private ArrayList<classe_qasida> alQasidaTexte = new ArrayList<classe_qasida>();
private ArrayList<classe_qasida> alQasidaAudio = new ArrayList<classe_qasida>();

private ArrayList<String> sujets = new ArrayList<String>();
private final static String FICHIER_SUJETS = "sujets.txt";
private final static String FICHIER_SUJETS2 = "sujets2.txt";

private String auteurChoisi="";
private String categorieChoisie="";
private String sujetChoisi="";
/**
 * Endpoint read by VerifierMAJ at start-up to compare the published version with R.string.version.
 */
private final String urlApi = "http://qasida-maj.example/source/qasida/maj.json";
private String txt ="";
private String version ="";
private String versionQasida = "dodo";
private String datemaj = "caca";
private String description = "pipi";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qasida_accueil);
		// !les listes des auteurs et des sujets
		spinnerAuteurs = (Spinner) findViewById(R.id.spinnerAuteurs);
		spinnerAuteurs.setOnItemSelectedListener(this);
		spinnerSujets = (Spinner) findViewById(R.id.spinnerSujets);
		spinnerSujets.setOnItemSelectedListener(this);

		//changer le titre de la fenetre
	      version=getResources().getString(R.string.version);
		  setTitle(QasidaAccueil.getApplicationName(this)+"  © FOI - v"+version);
		  android.app.ActionBar ab =getActionBar();
		  ab.setIcon(null); 
		  
		   View viewg=getWindow().getDecorView();	    
		   viewg.setBackgroundColor(Color.rgb(237,243,252)); // set the background colour directly
		   viewg.invalidate();  //Force layout to redraw itself
		   
		  // !verifier la MAJ
		new VerifierMAJ().execute(urlApi);
		// !lancer le splash
	      Intent intent = new Intent("ca.syrinex.qasida.FullscreenActivity");
	      intent.putExtra("infoNomLogin", "splash");

		    startActivity(intent);  
	      
	      invisible();
	}

//!bouton chercher par titre
	public void clicChercher(View v) {
        et = (EditText) findViewById(R.id.etTexteSearch);
		aChercher = et.getText().toString();
		if (aChercher.trim().length() > 0) {
			//ouvrir la liste des qasidas trouvees
		Intent intent = new Intent(
		        "ca.syrinex.qasida.ListeAlpha");
	     // ListeAlpha splits this extra on its last '=', so text typed with '=' stays whole.
	     intent.putExtra("infosChercher", ""+aChercher+"=Chercher");
	     startActivity(intent);
	
		}

	}
	//!bouton chercher dans le texte
		public void clicChercherTexte(View v) {
	        et = (EditText) findViewById(R.id.etDansTexte);
			aChercher = et.getText().toString();
			if (aChercher.trim().length() > 0) {
				//ouvrir la liste des qasidas trouvees
			Intent intent = new Intent(
			        "ca.syrinex.qasida.ListeAlpha");
		     intent.putExtra("infosChercher", ""+aChercher+"=ChercherTexte");
		     startActivity(intent);
		
			}

		}

	// !bouton choisir la lettre
	public void clicA(View v) {

		Button b = (Button) v;
		String infos = b.getText().toString();
		
		// transition vers l'activity liste des qasidas
		Intent intent = new Intent(
		        "ca.syrinex.qasida.ListeAlpha");
	     intent.putExtra("infosChercher", ""+infos+"=Bouton");
	     startActivity(intent);
		
	}
	public void clicChercherAuteur(View v) {
        aChercher = auteurChoisi;
		//ouvrir la liste des qasidas de l'auteur
	Intent intent = new Intent(
	        "ca.syrinex.qasida.ListeAlpha");
     intent.putExtra("infosChercher", ""+aChercher+"=Auteurs");
     startActivity(intent);
		

		}	
	
	public void clicHasard(View v) {
        // This value is not used; ListeAlpha clears it and draws from the size of its loaded list.
        aChercher = "12"; //le nb de qasidas est pris dans la liste chargee

		//ouvrir une qasida au hasard
	Intent intent = new Intent(
	        "ca.syrinex.qasida.ListeAlpha");
     intent.putExtra("infosChercher", ""+aChercher+"=Hasard");
     startActivity(intent);
		

		}
	
	public void clicChercherSujet(View v) {
        aChercher = sujetChoisi;
		//ouvrir la liste par sujet
	Intent intent = new Intent(
	        "ca.syrinex.qasida.ListeLettreActivity");
     intent.putExtra("infosChercher", ""+aChercher+"=Sujets");
     startActivity(intent);
		

		}	
	
	public void clicAProposApp(View v) {
		  AlertDialog                   builder;
		    builder = new AlertDialog.Builder(this).create();
		    
		    builder.setTitle(getResources().getString(R.string.APropos)); 
		    
		    builder.setMessage(getResources().getString(R.string.AProposmessage).replace("\n",System.getProperty("line.separator")));
		    builder.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    // le bouton OK ferme simplement la boîte de dialogue
		    }
		    });
		    builder.show();
	}
	
	public void clicAProposQasidas(View v) {
		//ouvrir la page a propos des qasidas
	      Intent intent = new Intent("ca.syrinex.qasida.APropos");
		    intent.putExtra("infosOriginal", "Apropos");
		    startActivity(intent);

	}
	
	public void clicFavoris(View v) {
		  aChercher = "Favoris";
			//ouvrir la liste des favoris
		Intent intent = new Intent(
		        "ca.syrinex.qasida.ListeAlpha");
	     intent.putExtra("infosChercher", ""+aChercher+"=Favoris");
	     startActivity(intent);
			

			}	
	public void clicContribuer(View v) {
		//ouvrir la page de contribution
		    startActivity(new Intent("ca.syrinex.qasida.Contribuer"));
		   
		}	

	


	@Override
	protected void onDestroy()     {
	    super.onDestroy();
	    Runtime.getRuntime().gc(); // appeler le ramasse-miette manuellement
	    System.gc(); // appel de la fonction du système pour ramasser les miettes.
	    finish();  // termine l'activité
	}
	
	
	public static String getApplicationName(Context context) {
	    return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}
	
	//Async Task récupèrer la version de l'application
		private class VerifierMAJ extends AsyncTask<String, String, ApiWebQasida> {

			@Override
			protected ApiWebQasida doInBackground(String... params) {
				return new ApiWebQasida(params[0]);
			}

			/*
			 * affiche les messages envoyes depuis doInBackground
			 */

			@Override
			protected void onProgressUpdate(String... progress) {
				Toast.makeText(getApplicationContext(), progress[0],Toast.LENGTH_LONG).show();
						
			}

			@Override
			protected void onPostExecute(ApiWebQasida result) {

				// A null result or any error string leaves the local version in place, so
				// checkVersion is reached only with a version received from the API.
				if (result==null) {return;}
				// s'il n'y a pas d'erreur on compare les versions
				
				if (result.getErreur().equals("")) {
					//traitement habituel
					versionQasida=result.getVersion();
					if (versionQasida != null) {
						datemaj = result.getDateMaj();
						description = result.getDescription();
						checkVersion();
					} else {
						versionQasida = version;
						datemaj = "";
						description = "";
					}
				
							}else{
								versionQasida = version;
								datemaj = "";
								description = "";
							}
				}
}
		public void checkVersion() {
            //message si la version en ligne est plus récente que celle de l'application
			// Versions are compared number by number, so "1.10" counts as higher than "1.9" and
			// "1.0.1" as higher than "1.0"; a version that is not made of numbers is never newer.
			String[] partiesVers = version.split("\\.");
			String[] partiesData = versionQasida.split("\\.");
			int comparaison = 0;
			try {
				for (int i = 0; comparaison == 0 && i < Math.max(partiesVers.length, partiesData.length); i++) {
					comparaison = Integer.compare(i < partiesData.length ? Integer.parseInt(partiesData[i]) : 0,
							i < partiesVers.length ? Integer.parseInt(partiesVers[i]) : 0);
				}
			} catch (NumberFormatException e) {
				comparaison = 0;
			}
			  // The dialog appears only when the online version is higher and there is a
			  // description to show.
			  if (comparaison > 0  && !description.equals("")){
			//message de MAJ
				    AlertDialog                   builder;
				    builder = new AlertDialog.Builder(this).create();
				    
				    builder.setTitle(getResources().getString(R.string.MAJ)); 
				    
				    String aPropos="";
				    aPropos="Version "+ versionQasida +" "+ getResources().getString(R.string.MAJDate)+" "+datemaj+"\n\n"+
				    		description.replace("&r","\n")+
				    		"\n\n"+getResources().getString(R.string.MAJVisite);
				    
					builder.setMessage(aPropos.replace("\n",System.getProperty("line.separator")));
				    builder.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    // le bouton OK ferme simplement la boîte de dialogue
				    }
				    });
				    builder.show();
			  }		
		}

		//----------------------------------------------

		public static String convertStandardJSONString(String data_json) {
		data_json = data_json.replaceAll("\\\\r\\\\n", "");
		data_json = data_json.replace("\"{","{");
		data_json = data_json.replace("}\",","},");
		data_json = data_json.replace("}\"","}");
				return data_json;
		}
public void invisible(){
}

@Override
public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	if (parent == spinnerAuteurs) {
		auteurChoisi = parent.getItemAtPosition(pos).toString();
	} else if (parent == spinnerSujets) {
		sujetChoisi = parent.getItemAtPosition(pos).toString();
	}
}

@Override
public void onNothingSelected(AdapterView<?> parent) {
}
}
