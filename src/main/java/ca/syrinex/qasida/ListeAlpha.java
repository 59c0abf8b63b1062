/*
 * Loads qasida records from two bundled JSON assets, text records into alQasidaTexte and audio
 * records into alQasidaAudio, then reads the "infosChercher" extra to run one search: first
 * letter, title words, body words, exact author, exact subject, saved favourites, or one random
 * record. Each search appends the toString rows of matching text records to al. On a match it
 * calls onTrouve, which sorts al, shows it in a single-choice ListView and sets the count label.
 * Tapping a row parses the bracketed index back into alQasidaTexte and opens the qasida view with
 * the row text. Both loads must finish before the search, since every search except favourites
 * reads alQasidaTexte.
 */
package ca.syrinex.qasida;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListeAlpha extends Activity {
	
	private ListView lv;
	private JSONObject reponseJson = null;
	private JSONArray noeuds;
	private JSONObject objNoeuds;
	private TextView tv;
	private Utilities utils;
	private ArrayList<classe_qasida> alQasidaTexte = new ArrayList<classe_qasida>();
	private ArrayList<classe_qasida> alQasidaAudio = new ArrayList<classe_qasida>();
	/**
	 * Rows shown in the list, each in the form "title (author) [index]"; the searches append to it
	 * and the favourites search replaces it.
	 */
	private ArrayList<String> al = new ArrayList<String>();
	/**
	 * Favourites read from the default shared preferences; stays null when no "Favoris" key has
	 * been saved.
	 */
	private ArrayList<String> alFavoris = new ArrayList<String>();
	private ArrayList<String> lstLiens = new ArrayList<String>();
	private classe_qasida qasida;
	private String lien = "";
	private String erreur = "Pas d'erreur";
	private String titre = "";
	private String  aChercher, txt;
	int nbQasidas = 0;
    private Boolean trouve=false;
	private String message = "";
    private String[] commentChercher;
    private SharedPreferences prefs;
    private ImageButton bti;
	/**
	 * Id of the last tapped record; -1 until a row is tapped.
	 */
	private int qasidaSelectionne = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_liste_alpha);
      
      //app - version
      String version=getResources().getString(R.string.version);
  	  setTitle(ListeAlpha.getApplicationName(this)+"  © FOI - v"+version);
  		
      utils= new Utilities();
      
      //charger les favoris
	  prefs=this.getPreferences(Context.MODE_PRIVATE);  		
	  // Favourites are stored as a JSON array of strings under "Favoris"; Gson returns null for
	  // the missing-key default, so alFavoris can be null.
	  SharedPreferences manager =PreferenceManager.getDefaultSharedPreferences(this);
	  String jsonl=manager.getString("Favoris", null);
	  Gson gson = new Gson();
	  Type type = new TypeToken<ArrayList<String>>() {}.getType();
	  alFavoris = gson.fromJson(jsonl, type);       
		// !taille de l'écran
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int hauteurEcran = metrics.heightPixels;
		int largeurEcran = metrics.widthPixels;
		message = "Largeur×hauteur : ";

		lv = (ListView) findViewById(R.id.lv);
		lv.getLayoutParams();
		
		// !reccupérer les infos
         // on charge les qasidas dans la mémoire
          chargeQasidaTexte();
          // Both lists are filled here, before the dispatch below, because the searches and the
          // row click look records up in alQasidaTexte.
          chargeQasidaAudio();

          // l'extra est de la forme "texte=typeDeRecherche"
          aChercher = getIntent().getStringExtra("infosChercher");
          // The extra must hold "text=kind"; the part after the last '=' selects the search, so
          // an extra with no '=' throws here, and a search text may contain '='.
          commentChercher=aChercher.split("=(?=[^=]*$)");
          // A kind that matches none of the names below lists nothing and leaves the count label
          // unchanged; for "Hasard" the text before '=' is ignored.
          if (commentChercher[1].equals("Bouton"))
          {
              aChercher = commentChercher[0];
              fonctionListeLettre(aChercher); 
    	  }else if (commentChercher[1].equals("Chercher"))
          {
              aChercher = commentChercher[0];
              fonctionChercher(aChercher); 
          }else if (commentChercher[1].equals("ChercherTexte"))
          {
              aChercher = commentChercher[0];
              fonctionChercherTexte(aChercher); 
          }else if (commentChercher[1].equals("Auteurs"))
          {
              aChercher = commentChercher[0];
              fonctionChercherAuteur(aChercher); 
          }else if (commentChercher[1].equals("Sujets"))
          {
              aChercher = commentChercher[0];
              fonctionChercherSujet(aChercher); 
          }else if (commentChercher[1].equals("Favoris"))
          {
              aChercher = commentChercher[0];
              fonctionChercherFavoris(aChercher); 
              
          }else if (commentChercher[1].equals("Hasard"))
          {
              aChercher = "";
              // The record count is the exclusive upper bound for the random index.
              fonctionChercherHasard(alQasidaTexte.size());               
          } 
  
    }
        
        
        
        
/* ************************************************************************ */
	public void chargeQasidaTexte() {
		// !lire le fichier json
		alQasidaTexte.clear();
		try {
            // The buffer is sized from available() and filled by a single read, then decoded with
            // the platform default charset into the shared field txt.
            InputStream inputStream = getAssets().open("qasidatexte.json");
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            txt = new String(buffer);
		} catch (IOException e) {
			e.printStackTrace(); 
		}
		/* *********************************************** */

		// lire l'array et determiner le nombre de qasidas
		int i;
		try {
			JSONObject reponseJson = new JSONObject(txt);

			// !Qasidas sont dans l'array noeuds
			JSONArray noeuds = new JSONArray(reponseJson.getString("nodes"));

            qasida = new classe_qasida();
			for (i = 0; i < noeuds.length(); i++) {
				JSONObject objNoeuds = new JSONObject(noeuds.getString(i));
				String titre = objNoeuds.getString("Title");
				String auteur = objNoeuds.getString("Author");
				String sujet = objNoeuds.getString("Subject");
				String source = objNoeuds.getString("Source");
				String body = objNoeuds.getString("Body");
				// The id is the record's index in the JSON array, so it equals its position in
				// alQasidaTexte; the row click relies on this to find the record. Audio fields are
				// left empty.
				qasida = new classe_qasida("" + i, titre, auteur, sujet,source,body, "","","", "","");
				alQasidaTexte.add(qasida);
			}
			// on affiche les qasidas!
			for (classe_qasida c : alQasidaTexte) {
				qasida = c;
				Log.i("Qasida", qasida.toString());
			}

		} catch (JSONException e1) {
			Log.d("BDD", e1.toString());
			// Records parsed before the failing node stay in the list; the user only sees a toast.
			Toast.makeText(getApplicationContext(),"Erreur JSON" + "\n",
					Toast.LENGTH_LONG).show();
		}
	
	
	}
	/*****************************************************************************/
	public void chargeQasidaAudio() {
		// !lire le fichier json
		alQasidaAudio.clear();
		try {
            InputStream inputStream = getAssets().open("qasidaaudio.json");
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            txt = new String(buffer);
		} catch (IOException e) {
			e.printStackTrace(); 
		}
		/* *********************************************** */

		// lire l'array et determiner le nombre de qasidas
		int i;
		try {
			JSONObject reponseJson = new JSONObject(txt);

			// !Qasidas sont dans l'array noeuds
			JSONArray noeuds = new JSONArray(reponseJson.getString("nodes"));

            qasida = new classe_qasida();
            
			for (i = 0; i < noeuds.length(); i++) {
				JSONObject objNoeuds = new JSONObject(noeuds.getString(i));
				// Audio records carry only the audio fields, and their id is the index in the
				// audio array, separate from the text indexes.
				String linkAudio = objNoeuds.getString("Audio Link");
				String duration = objNoeuds.getString("Duration");
				String artist = objNoeuds.getString("Artist");
				String linkText = objNoeuds.getString("Text Link");
				// Strips the wrapping div markup, so '<div class="field-item">x</div>' becomes
				// 'x'.
				linkText = linkText.replace("<div class=\"field-item\">", "");
				linkText = linkText.replace("</div>", "");

				String download = objNoeuds.getString("Download");
				// Strips the anchor markup around the download URL, keeping only the href value.
				download = download.replace("<a href=\"", "");
				download = download.replace("\">download audio file</a>", "");
				qasida = new classe_qasida("" + i, "", "", "","","", linkAudio,duration, artist, linkText, download);
				alQasidaAudio.add(qasida);
			}
			// on affiche les qasidas!
			for (classe_qasida c : alQasidaAudio) {
				qasida = c;
				Log.i("Qasida", qasida.toString());
			}

		} catch (JSONException e1) {
			Log.d("BDD", e1.toString());
			Toast.makeText(getApplicationContext(),"Erreur JSON" + "\n",
					Toast.LENGTH_LONG).show();
		}
	
	
	}
	// !listview avec a, b, c
	public void fonctionListeLettre(String aChercher) {
		// Reset so that a result reflects only this search.
		trouve=false;

		// fill La liste si commence par la lettre
			for (int i = 0; i < alQasidaTexte.size(); i++) {
				qasida = alQasidaTexte.get(i);
				String titre = qasida.getTitre();
				// Empty titles are skipped so that substring(0,1) below has a character to take.
				if (titre.length() != 0) {
					// Case-insensitive compare of the search text with the title's first
					// character; "a" matches "Al Hamd", while search text longer than one
					// character never matches.
					if (aChercher.toLowerCase().equals(titre.toLowerCase().substring(0,1))) {
                        // al is not cleared first; it starts empty because each search runs once
                        // per activity.
                        al.add(qasida.toString());
						trouve=true;				
					}
				}
			}
    		if (!trouve){Toast.makeText(getApplicationContext(),getResources().getString(R.string.NonTrouve) +" " + aChercher, Toast.LENGTH_SHORT).show();
		}
		tv = (TextView) findViewById(R.id.tvNbQasidas);
		if (trouve) {
            onTrouve();
		} else {
			tv.setText("nb Qasidas : 0");
		}
	

}
public void fonctionChercher(String aChercher) {
		trouve=false;

		// fill La liste si inclut le mot
			for (int i = 0; i < alQasidaTexte.size(); i++) {
				qasida = alQasidaTexte.get(i);
				String titre = qasida.getTitre();
				if (titre.length() != 0) {
					// Case-insensitive substring match on the title: "ham" finds "Al Hamd".
					if (titre.toLowerCase().contains(aChercher.toLowerCase())) {
                        al.add(qasida.toString());
						trouve=true;				
					}
				}
			}
    		if (!trouve){Toast.makeText(getApplicationContext(),getResources().getString(R.string.NonTrouve), Toast.LENGTH_SHORT).show();
		}
		tv = (TextView) findViewById(R.id.tvNbQasidas);
		if (trouve) {
            onTrouve();
		} else {
			tv.setText("nb Qasidas : 0");
		}
}
public void fonctionChercherTexte(String aChercher) {
		trouve=false;

		// fill La liste si inclut le mot
			for (int i = 0; i < alQasidaTexte.size(); i++) {
				qasida = alQasidaTexte.get(i);
				String body = qasida.getBody();
				if (body.length() != 0) {
					// Same substring rule as the title search, applied to the poem body.
					if (body.toLowerCase().contains(aChercher.toLowerCase())) {
                        al.add(qasida.toString());
						trouve=true;				
					}
				}
			}
    		if (!trouve){Toast.makeText(getApplicationContext(),getResources().getString(R.string.NonTrouve), Toast.LENGTH_SHORT).show();
		}
		tv = (TextView) findViewById(R.id.tvNbQasidas);
		if (trouve) {
            onTrouve();
		} else {
			tv.setText("nb Qasidas : 0");
		}
}
public void fonctionChercherAuteur(String aChercher) {
		trouve=false;

		// fill La liste si l'auteur correspond
			for (int i = 0; i < alQasidaTexte.size(); i++) {
				qasida = alQasidaTexte.get(i);
				String auteur = qasida.getAuteur();
				if (auteur.length() != 0) {
					// Unlike the title search, the author must equal the search text entirely,
					// ignoring case only.
					if (auteur.toLowerCase().equals(aChercher.toLowerCase())) {
                        al.add(qasida.toString());
						trouve=true;				
					}
				}
			}
    		if (!trouve){Toast.makeText(getApplicationContext(),getResources().getString(R.string.NonTrouve), Toast.LENGTH_SHORT).show();
		}
		tv = (TextView) findViewById(R.id.tvNbQasidas);
		if (trouve) {
            onTrouve();
		} else {
			tv.setText("nb Qasidas : 0");
		}
}
public void fonctionChercherSujet(String aChercher) {
		trouve=false;

		// fill La liste si le sujet correspond
			for (int i = 0; i < alQasidaTexte.size(); i++) {
				qasida = alQasidaTexte.get(i);
				String sujet = qasida.getSujet();
				if (sujet.length() != 0) {
					// Exact case-insensitive match on the subject, as in the author search.
					if (sujet.toLowerCase().equals(aChercher.toLowerCase())) {
                        al.add(qasida.toString());
						trouve=true;				
					}
				}
			}
    		if (!trouve){Toast.makeText(getApplicationContext(),getResources().getString(R.string.NonTrouve), Toast.LENGTH_SHORT).show();
		}
		tv = (TextView) findViewById(R.id.tvNbQasidas);
		if (trouve) {
            onTrouve();
		} else {
			tv.setText("nb Qasidas : 0");
		}
}

public void fonctionChercherFavoris(String aChercher) {
		trouve=false;
		
		// !chercher les favoris
		prefs=this.getPreferences(Context.MODE_PRIVATE);  		
		SharedPreferences manager =PreferenceManager.getDefaultSharedPreferences(this);
		String jsonl=manager.getString("Favoris", null);
		Gson gson = new Gson();
		Type type = new TypeToken<ArrayList<String>>() {}.getType();
		// al is replaced by the saved favourite rows, which must keep the "title (author) [index]"
		// form for the row click to parse them.
		al = gson.fromJson(jsonl, type);       
		// A saved but empty list still counts as found, so onTrouve shows an empty list with count
		// 0 rather than the not-found toast.
		if (al!=null) {
			trouve=true;
		}
    	if (!trouve){Toast.makeText(getApplicationContext(),getResources().getString(R.string.NonTrouve) +" " + aChercher, Toast.LENGTH_SHORT).show();
		}
		tv = (TextView) findViewById(R.id.tvNbQasidas);
		if (trouve) {
            onTrouve();
		} else {
			tv.setText("nb Qasidas : 0");
		}
}

/**
 * ub must be positive; Random.nextInt throws IllegalArgumentException for a bound of 0, which
 * happens when no text record was loaded.
 */
public void fonctionChercherHasard(int ub) {
	trouve=true;
	int lb=0;
	Random rand = new Random();
	// indice au hasard entre lb (inclus) et ub (exclu)
	int n= rand.nextInt(ub - lb) + lb;
	
    al.add(alQasidaTexte.get(n).toString());
		
		tv = (TextView) findViewById(R.id.tvNbQasidas);
     	// onTrouve overwrites this with the adapter count, which is also 1.
     	tv.setText("nb Qasidas : 1");
        onTrouve();
}


/**
 * Uses tv, so the caller must have looked up the count label before calling.
 */
public void onTrouve() {
    // Defined Array values to show in ListView 
    lv = (ListView) findViewById(R.id.lv);
  lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
  // Sorting the row strings orders rows by title, then author, by case-sensitive string order.
  Collections.sort(al);
  // Define a new Adapter
  ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, 
		android.R.layout.simple_list_item_checked,al);
  lv.setAdapter(adapter);
  lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
 	 // je récupere la position de la qasida choisie dans le fichier json
	 String q = al.get(position);
	 
	 // Takes the text after the first '[' and drops ']': "Al Hamd (Ali) [7]" gives "7".
	 String p = q.split(Pattern.quote("["))[1].replace("]","");

	 // Valid because a text record's id equals its position in alQasidaTexte.
	 qasida = alQasidaTexte.get(Integer.parseInt(p));
	 // Text records are built with an empty download field, so lien is empty for them.
	 lien = qasida.getDownload().replace("<a href=\"", "");
	 lien = lien.replace("\">download audio file</a>", "");
	 
	 //sauvegarde de la qasida selectionnee
		qasidaSelectionne = Integer.parseInt(qasida.getId());
	 
  // ouvrir la page de la qasida et envoyer toutes les info	 
     Intent intent = new Intent("ca.syrinex.qasida.VueQasidaActivity");
    // Only the row text is sent; the receiving activity gets title, author and index from this
    // string.
    intent.putExtra("InfosVueQasida", "" +  al.get(position)); 
    startActivity(intent); 
	 }
	});
  // Shows the number of rows now in the adapter, including 0 for an empty favourites list.
  tv.setText("nb Qasidas : "+lv.getAdapter().getCount()); 
}
// !fonction du bouton retour

public void clicRetour(View v){

 // Closes this list and returns to the previous screen.
 this.finish(); 
}

public static String getApplicationName(Context context) {
    return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
}

@Override
public boolean dispatchKeyEvent(KeyEvent event){
	int action = event.getAction();
	int keyCode = event.getKeyCode();
	// Points hardware volume keys at the music stream while this screen is shown.
	setVolumeControlStream(AudioManager.STREAM_MUSIC);
	AudioManager mAudioManager= (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE); 
	            // Volume keys are consumed on both press and release, but only the press changes
	            // the volume, so one press moves one step; other keys go to the default handling.
	            switch (keyCode) {
	            case KeyEvent.KEYCODE_VOLUME_UP:
	        	    if(action == KeyEvent.ACTION_DOWN){
	        	    	mAudioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
	        	    }
	        	    return true;
	            case KeyEvent.KEYCODE_VOLUME_DOWN:
	        	    if(action == KeyEvent.ACTION_DOWN){
	        	    	mAudioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
	        	  }
	                return true;
	        }
return super.dispatchKeyEvent(event);
}

public void onNothingSelected(AdapterView<?> parent) {
}


//----------------------------------------

}
