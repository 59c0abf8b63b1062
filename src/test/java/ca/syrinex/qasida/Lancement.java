package ca.syrinex.qasida;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Le démarrage de l'application sous Robolectric, qui tient ici lieu d'appareil : lance l'activité
 * du lanceur déclarée dans le manifeste, devant le serveur de mise à jour de stubs/ (ServeurMaj, qui
 * sert stubs/maj.json), affiche le titre, le texte de chaque vue et le dialogue de mise à jour, et
 * enregistre une capture dans target/lancement.png. Lancer : mvn -q test -Dtest=Lancement
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Lancement {

	@Test
	public void lancer() throws Exception {
		// la part de l'hôte : le lecteur de Robolectric joue toute source, trois minutes
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
		// Must come before the activity is built, because the update check starts on launch and
		// reads the proxy properties set here.
		ServeurMaj serveur = new ServeurMaj(Paths.get("stubs/maj.json"));
		serveur.servirCommeProxy();
		Application application = RuntimeEnvironment.getApplication();
		Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		Class<? extends Activity> classe = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// Builds whichever class the manifest marks as launcher, so the test follows any change of
		// entry activity.
		Activity activite = Robolectric.buildActivity(classe, intent).setup().get();
		// la vérification de la mise à jour se fait en tâche de fond : attendre son dialogue
		for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			// At most 50 rounds of 100 ms, about 5 s; idling the main looper lets the task's
			// result reach the UI thread.
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		// Also clears the proxy properties, so anything later in the same JVM connects directly.
		serveur.arreter();

		System.out.println("Fenêtre : " + activite.getTitle());
		View racine = activite.getWindow().getDecorView();
		afficher(racine);

		// The sizes come from the layout done by setup(); a zero width or height would make
		// createBitmap throw.
		Bitmap image = Bitmap.createBitmap(racine.getWidth(), racine.getHeight(), Bitmap.Config.ARGB_8888);
		racine.draw(new Canvas(image));
		// target/ must already exist, as it does in a Maven build, or the stream cannot open.
		try (FileOutputStream sortie = new FileOutputStream("target/lancement.png")) {
			image.compress(Bitmap.CompressFormat.PNG, 100, sortie);
		}
		System.out.println("Capture : target/lancement.png");

		AlertDialog dialogue = ShadowAlertDialog.getLatestAlertDialog();
		if (dialogue != null) {
			System.out.println("Dialogue : " + shadowOf(dialogue).getTitle() + "\n" + shadowOf(dialogue).getMessage());
		}
	}

	private static void afficher(View vue) {
		// Views that are invisible or gone are skipped together with their whole subtree.
		if (vue.getVisibility() != View.VISIBLE) return;
		if (vue instanceof TextView) {
			TextView texte = (TextView) vue;
			System.out.println(vue.getClass().getSimpleName() + " : " + texte.getText()
					+ (texte.getHint() != null ? " (" + texte.getHint() + ")" : ""));
		}
		if (vue instanceof ViewGroup) {
			ViewGroup groupe = (ViewGroup) vue;
			for (int i = 0; i < groupe.getChildCount(); i++) afficher(groupe.getChildAt(i));
		}
	}
}
