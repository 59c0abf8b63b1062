/*
 * Shows a text page under a title built from the application name and the version resource;
 * clicRetour closes it.
 */
package ca.syrinex.qasida;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

// !page à propos des qasidas, ouverte par QasidaAccueil.clicAProposQasidas
public class APropos extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before findViewById, which finds no tvTexte until the layout is set.
		setContentView(R.layout.activity_texte);

		String version = getResources().getString(R.string.version);
		setTitle(QasidaAccueil.getApplicationName(this) + "  © FOI - v" + version);
		((TextView) findViewById(R.id.tvTexte)).setText(R.string.AProposQasidas);
	}

	// !fonction du bouton retour
	public void clicRetour(View v) {
		this.finish();
	}
}
