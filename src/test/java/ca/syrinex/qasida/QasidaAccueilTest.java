/*
 * Robolectric tests of the home screen, plus helpers that the list and qasida tests share.
 * demarrerAccueil starts the manifest's launcher activity, cliquer clicks a view by its exact
 * text, and ouvrirSuivante and ouvrir turn a started intent into a running activity. Update checks
 * run against a local ServeurMaj reached through the JVM's HTTP proxy properties.
 */
package ca.syrinex.qasida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class QasidaAccueilTest {

	/** L'accueil tel que le lanceur le démarre, d'après le manifeste. */
	static QasidaAccueil demarrerAccueil() {
		Application application = RuntimeEnvironment.getApplication();
		Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		// Fails early if the manifest's launcher is not QasidaAccueil, which every test here
		// assumes.
		assertEquals(QasidaAccueil.class.getName(), intent.getComponent().getClassName());
		// setup() drives create, start and resume and makes the activity visible, so its views
		// exist for lookups.
		return Robolectric.buildActivity(QasidaAccueil.class, intent).setup().get();
	}

	/** Clique la vue qui porte exactement ce texte, comme un utilisateur. */
	static void cliquer(Activity activite, String texte) {
		ArrayList<View> vues = new ArrayList<View>();
		// This lookup matches any view whose text contains the string, ignoring case, so the loop
		// keeps only an exact match; "Chercher" would otherwise also hit "Chercher texte".
		activite.getWindow().getDecorView().findViewsWithText(vues, texte, View.FIND_VIEWS_WITH_TEXT);
		for (View vue : vues) {
			if (((TextView) vue).getText().toString().equals(texte)) {
				// performClick returns true only when the view has a click handler, so a button
				// wired to nothing fails here.
				assertTrue(vue.performClick());
				return;
			}
		}
		fail("pas de bouton " + texte);
	}

	/** Démarre l'activité que l'action suivante a lancée, résolue par le gestionnaire de paquets. */
	static Activity ouvrirSuivante(Activity activite) throws Exception {
		// Pops the next started intent; if none was started it is null and ouvrir fails.
		return ouvrir(shadowOf(activite).getNextStartedActivity());
	}

	static Activity ouvrir(Intent intent) throws Exception {
		// Resolving through the package manager lets the intent name only an action, as the list
		// intents do; the activity must be declared in the manifest.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		Class<? extends Activity> classe = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		return Robolectric.buildActivity(classe, intent).setup().get();
	}

	@Test
	public void accueilAfficheTitreEtFond() {
		QasidaAccueil accueil = demarrerAccueil();
		assertEquals("Qasida  © FOI - v1.0", accueil.getTitle().toString());
		ColorDrawable fond = (ColorDrawable) accueil.getWindow().getDecorView().getBackground();
		assertEquals(Color.rgb(237, 243, 252), fond.getColor());
	}

	@Test
	public void splashSeFermeSeulEtLaisseLAccueil() throws Exception {
		QasidaAccueil accueil = demarrerAccueil();
		Activity splash = ouvrirSuivante(accueil);
		assertEquals(FullscreenActivity.class, splash.getClass());
		assertFalse(splash.isFinishing());
		// Advancing the main looper 2 seconds runs the splash's delayed finish, while the home
		// stays open beneath it.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(splash.isFinishing());
		assertFalse(accueil.isFinishing());
	}

	/** Démarre l'accueil devant un serveur de mise à jour qui publie ce texte (null : pas de serveur). */
	private static AlertDialog dialogueMaj(String publie) throws Exception {
		// Runs AsyncTask background work inline on the calling thread, so the update request
		// completes during startup; its result step is posted to the main looper, which the idle
		// below drains.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ServeurMaj serveur = null;
		if (publie != null) {
			Path fichier = Files.createTempFile("maj", ".json");
			Files.write(fichier, publie.getBytes("UTF-8"));
			serveur = new ServeurMaj(fichier);
			serveur.servirCommeProxy();
		}
		try {
			demarrerAccueil();
			shadowOf(Looper.getMainLooper()).idle();
			return ShadowAlertDialog.getLatestAlertDialog();
		} finally {
			// Runs even when startup throws, so the proxy properties are cleared and later
			// requests don't go to a stopped server.
			if (serveur != null) serveur.arreter();
		}
	}

	@Test
	public void versionPlusRecenteAfficheLaMiseAJour() throws Exception {
		AlertDialog dialogue = dialogueMaj("{\"version\":\"1.2\",\"datemaj\":\"2026-11-30\",\"description\":\"Ligne un&rLigne deux\"}");
		assertEquals("Mise à jour", shadowOf(dialogue).getTitle().toString());
		// "&r" in the description becomes a line break; the message joins version and date, the
		// description and a fixed sentence with blank lines.
		assertEquals("Version 1.2 du 2026-11-30\n\nLigne un\nLigne deux\n\n"
				+ "Une nouvelle version de l'application est disponible.", shadowOf(dialogue).getMessage().toString());
		// 1.0.1 counts as newer than 1.0, so the comparison looks past two components.
		assertNotNull(dialogueMaj("{\"version\":\"1.0.1\",\"datemaj\":\"2026-12-13\",\"description\":\"Correctif\"}"));
	}

	@Test
	public void pasDeMiseAJourQuandVersionEgaleServeurAbsentOuReponseInvalide() throws Exception {
		// An equal version, a body that fails JSON parsing, a non-numeric version and no server
		// each show no dialog.
		assertNull(dialogueMaj("{\"version\":\"1.0\",\"datemaj\":\"2026-11-30\",\"description\":\"Rien\"}"));
		assertNull(dialogueMaj("<html>panne</html>"));
		assertNull(dialogueMaj("{\"version\":\"prochaine\",\"datemaj\":\"2026-12-13\",\"description\":\"Rien\"}"));
		assertNull(dialogueMaj(null));
	}

	@Test
	public void aProposDeLAppAfficheLeMessage() {
		QasidaAccueil accueil = demarrerAccueil();
		cliquer(accueil, "À propos");
		AlertDialog dialogue = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("À propos", shadowOf(dialogue).getTitle().toString());
		assertEquals(accueil.getString(R.string.AProposmessage), shadowOf(dialogue).getMessage().toString());
	}

	@Test
	public void pagesAProposDesQasidasEtContribuer() throws Exception {
		verifierPage("À propos des qasidas", APropos.class, R.string.AProposQasidas);
		verifierPage("Contribuer", Contribuer.class, R.string.ContribuerMessage);
	}

	private static void verifierPage(String bouton, Class<?> classe, int texte) throws Exception {
		QasidaAccueil accueil = demarrerAccueil();
		shadowOf(accueil).clearNextStartedActivities();
		cliquer(accueil, bouton);
		Activity page = ouvrirSuivante(accueil);
		assertEquals(classe, page.getClass());
		assertEquals(page.getString(texte), ((TextView) page.findViewById(R.id.tvTexte)).getText().toString());
		cliquer(page, "Retour");
		assertTrue(page.isFinishing());
	}
}
