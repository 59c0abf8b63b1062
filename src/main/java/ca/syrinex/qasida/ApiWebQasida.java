/*
 * All network work happens in the constructor, which fills the fields once; callers construct it,
 * check getErreur, then read the getters.
 */
package ca.syrinex.qasida;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Télécharge la fiche de mise à jour publiée (version, datemaj, description) ; appelée depuis
 * QasidaAccueil.VerifierMAJ.doInBackground, elle ne lance jamais d'exception : getErreur() dit ce
 * qui a échoué, "" si tout va bien.
 */
public class ApiWebQasida {

	private String erreur = "";
	/**
	 * Left null when the request fails or the JSON has no version key, while the other fields
	 * default to empty strings.
	 */
	private String version;
	private String dateMaj = "";
	private String description = "";

	public ApiWebQasida(String url) {
		try {
			HttpURLConnection connexion = (HttpURLConnection) new URL(url).openConnection();
			connexion.setConnectTimeout(10000);
			connexion.setReadTimeout(10000);
			int code = connexion.getResponseCode();
			// Any status other than 200 stops here, with version still null.
			if (code != HttpURLConnection.HTTP_OK) {
				erreur = "Erreur HTTP " + code;
				return;
			}
			StringBuilder texte = new StringBuilder();
			BufferedReader lecteur = new BufferedReader(new InputStreamReader(connexion.getInputStream(), "UTF-8"));
			String ligne;
			while ((ligne = lecteur.readLine()) != null) {
				texte.append(ligne).append('\n');
			}
			lecteur.close();
			// The text goes through QasidaAccueil.convertStandardJSONString before parsing; a body
			// that is not JSON, such as an HTML page, throws and lands in the catch.
			JSONObject json = new JSONObject(QasidaAccueil.convertStandardJSONString(texte.toString()));
			version = json.optString("version", null);
			dateMaj = json.optString("datemaj", "");
			description = json.optString("description", "");
		} catch (Exception e) {
			erreur = e.toString();
		}
	}

	public String getErreur() {
		return erreur;
	}

	public String getVersion() {
		return version;
	}

	public String getDateMaj() {
		return dateMaj;
	}

	public String getDescription() {
		return description;
	}
}
