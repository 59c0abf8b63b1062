package ca.syrinex.qasida;

import android.os.Bundle;
import android.widget.TextView;

// !page de contribution, ouverte par QasidaAccueil.clicContribuer : la page APropos avec son propre texte
public class Contribuer extends APropos {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come first: APropos sets the layout and title, and this only swaps the text.
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.tvTexte)).setText(R.string.ContribuerMessage);
	}
}
