package ca.syrinex.qasida;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Le démarrage de l'application sous Robolectric, qui tient ici lieu d'appareil : lance l'activité
 * du lanceur déclarée dans le manifeste, affiche le titre et le texte de chaque vue, et enregistre
 * une capture dans target/lancement.png. Lancer : mvn -q test -Dtest=Lancement
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Lancement {

	@Test
	public void lancer() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		Class<? extends Activity> classe = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activite = Robolectric.buildActivity(classe, intent).setup().get();
		ShadowLooper.idleMainLooper();

		System.out.println("Fenêtre : " + activite.getTitle());
		View racine = activite.getWindow().getDecorView();
		afficher(racine);

		Bitmap image = Bitmap.createBitmap(racine.getWidth(), racine.getHeight(), Bitmap.Config.ARGB_8888);
		racine.draw(new Canvas(image));
		try (FileOutputStream sortie = new FileOutputStream("target/lancement.png")) {
			image.compress(Bitmap.CompressFormat.PNG, 100, sortie);
		}
		System.out.println("Capture : target/lancement.png");
	}

	private static void afficher(View vue) {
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
