package ca.syrinex.qasida;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * Le splash lancé par QasidaAccueil : plein écran, il se ferme seul après DELAI_SPLASH et laisse
 * l'accueil.
 */
public class FullscreenActivity extends Activity {

	/**
	 * QasidaAccueilTest idles the looper for 2 seconds and expects the splash to be finishing, so
	 * keep the two in step.
	 */
	private static final int DELAI_SPLASH = 2000; // 2 secondes

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen);

		// !fermer le splash après le délai
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, DELAI_SPLASH);
	}
}
