package ca.syrinex.qasida;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QasidaAccueilTest {

	/** L'accueil tel que le lanceur le démarre, d'après le manifeste. */
	static QasidaAccueil demarrerAccueil() {
		Application application = RuntimeEnvironment.getApplication();
		Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		assertEquals(QasidaAccueil.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(QasidaAccueil.class, intent).setup().get();
	}

	@Test
	public void accueilAfficheTitreEtFond() {
		QasidaAccueil accueil = demarrerAccueil();
		assertEquals("Qasida  © FOI - v1.0", accueil.getTitle().toString());
		ColorDrawable fond = (ColorDrawable) accueil.getWindow().getDecorView().getBackground();
		assertEquals(Color.rgb(237, 243, 252), fond.getColor());
	}
}
