/*
 * Robolectric tests of the list screen as reached from the home screen. A test fills a search
 * field, picks a spinner entry or stores favourites, and clicks a home button by its label. It
 * then starts the activity that click launched and compares the list rows and the tvNbQasidas
 * count with TOUTES.
 */
package ca.syrinex.qasida;

import static ca.syrinex.qasida.QasidaAccueilTest.cliquer;
import static ca.syrinex.qasida.QasidaAccueilTest.demarrerAccueil;
import static ca.syrinex.qasida.QasidaAccueilTest.ouvrirSuivante;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListeAlphaTest {

	/** Les lignes de assets/qasidatexte.json, telles que les listes les montrent. */
	static final List<String> TOUTES = Arrays.asList(
			"Aube de la foi (Cheikh Amadou) [0]",
			"Amour du Prophète (Imam Salih) [1]",
			"Bienfaits de la patience (Cheikh Amadou) [2]",
			"Chemin de lumière (Sidi Karim) [3]",
			"Douceur du savoir (Imam Salih) [4]",
			"Patience du croyant (Sidi Karim) [5]");

	/**
	 * Set by accueil() and read by liste(), so a test calls accueil(), or a helper that does,
	 * before liste().
	 */
	private QasidaAccueil accueil;

	private QasidaAccueil accueil() {
		accueil = demarrerAccueil();
		// Drops the intents started on creation, such as the splash, so the next started activity
		// is the one the button click launches.
		shadowOf(accueil).clearNextStartedActivities();
		return accueil;
	}

	/** Clique le bouton de l'accueil et ouvre la liste qu'il lance. */
	private ListeAlpha liste(String bouton) throws Exception {
		cliquer(accueil, bouton);
		return (ListeAlpha) ouvrirSuivante(accueil);
	}

	private ListeAlpha chercherDans(int champ, String texte, String bouton) throws Exception {
		((EditText) accueil().findViewById(champ)).setText(texte);
		return liste(bouton);
	}

	private ListeAlpha choisirPuisChercher(int spinner, int position, String bouton) throws Exception {
		((Spinner) accueil().findViewById(spinner)).setSelection(position);
		// Lets the spinner's posted selection callback run before the button click, so the search
		// uses the new selection.
		shadowOf(Looper.getMainLooper()).idle();
		return liste(bouton);
	}

	private static List<String> lignes(ListeAlpha liste) {
		List<String> lignes = new ArrayList<String>();
		ListAdapter adaptateur = ((ListView) liste.findViewById(R.id.lv)).getAdapter();
		// A null adapter yields an empty list, so an absent adapter and one with no rows read the
		// same.
		for (int i = 0; adaptateur != null && i < adaptateur.getCount(); i++) lignes.add((String) adaptateur.getItem(i));
		return lignes;
	}

	private static String compte(ListeAlpha liste) {
		return ((TextView) liste.findViewById(R.id.tvNbQasidas)).getText().toString();
	}

	@Test
	public void chercherParTitre() throws Exception {
		ListeAlpha liste = chercherDans(R.id.etTexteSearch, "PATIENCE", "Chercher");
		// The uppercase query matches both titles containing "patience", so the title search
		// ignores case.
		assertEquals(Arrays.asList(TOUTES.get(2), TOUTES.get(5)), lignes(liste));
		assertEquals("nb Qasidas : 2", compte(liste));
	}

	@Test
	public void chercherDansLeTexte() throws Exception {
		ListeAlpha liste = chercherDans(R.id.etDansTexte, "Caravane", "Chercher texte");
		// Only row 1, whose text begins "Mon amour est une caravane", matches; the capital C in
		// the query shows this search also ignores case.
		assertEquals(Arrays.asList(TOUTES.get(1)), lignes(liste));
		assertEquals("nb Qasidas : 1", compte(liste));
	}

	@Test
	public void parLettre() throws Exception {
		accueil();
		ListeAlpha liste = liste("A");
		// Row 1 comes before row 0 because "Amour" sorts before "Aube": results are ordered by
		// title, not by index.
		assertEquals(Arrays.asList(TOUTES.get(1), TOUTES.get(0)), lignes(liste));
		assertEquals("nb Qasidas : 2", compte(liste));
	}

	@Test
	public void parAuteur() throws Exception {
		// Position 1 of the author spinner selects Imam Salih, author of rows 1 and 4.
		ListeAlpha liste = choisirPuisChercher(R.id.spinnerAuteurs, 1, "Chercher par auteur");
		assertEquals(Arrays.asList(TOUTES.get(1), TOUTES.get(4)), lignes(liste));
		assertEquals("nb Qasidas : 2", compte(liste));
	}

	@Test
	public void parSujet() throws Exception {
		ListeAlpha liste = choisirPuisChercher(R.id.spinnerSujets, 2, "Chercher par sujet");
		assertEquals(Arrays.asList(TOUTES.get(3), TOUTES.get(4)), lignes(liste));
		assertEquals("nb Qasidas : 2", compte(liste));
	}

	@Test
	public void auHasard() throws Exception {
		accueil();
		List<String> lignes = lignes(liste("Au hasard"));
		assertEquals(1, lignes.size());
		// The draw varies, so only the count and membership are checked.
		assertTrue(TOUTES.contains(lignes.get(0)));
	}

	@Test
	public void favorisEnregistres() throws Exception {
		accueil();
		// Favourites live in the default shared preferences under Favoris as a JSON array of full
		// row strings; commit writes them before the click.
		PreferenceManager.getDefaultSharedPreferences(accueil).edit()
				.putString("Favoris", "[\"" + TOUTES.get(3) + "\"]").commit();
		ListeAlpha liste = liste("Favoris");
		assertEquals(Arrays.asList(TOUTES.get(3)), lignes(liste));
		assertEquals("nb Qasidas : 1", compte(liste));
	}

	@Test
	public void champVideSansResultatEtSansFavoris() throws Exception {
		((EditText) accueil().findViewById(R.id.etTexteSearch)).setText("   ");
		cliquer(accueil, "Chercher");
		// Whitespace-only input starts no activity, so the blank check ignores spaces.
		assertNull(shadowOf(accueil).getNextStartedActivity());

		ListeAlpha liste = chercherDans(R.id.etTexteSearch, "introuvable", "Chercher");
		// An unmatched query still opens the list, with the toast "non trouvée" and a count of
		// zero.
		assertEquals("non trouvée", ShadowToast.getTextOfLatestToast());
		assertTrue(lignes(liste).isEmpty());
		assertEquals("nb Qasidas : 0", compte(liste));

		accueil();
		assertEquals("nb Qasidas : 0", compte(liste("Favoris")));
	}

	@Test
	public void toucheDeVolumeEtRetour() throws Exception {
		accueil();
		ListeAlpha liste = liste("A");
		assertTrue(liste.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// Both key events report handled, so the list consumes volume keys itself.
		assertTrue(liste.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
		cliquer(liste, "Retour");
		assertTrue(liste.isFinishing());
	}

	@Test
	public void clicSurUneLigneOuvreLaQasida() throws Exception {
		ListeAlpha liste = chercherDans(R.id.etTexteSearch, "patience", "Chercher");
		// Position 1 of the title-sorted "patience" results is row 5; the intent carries the
		// VueQasidaActivity action and the whole row text in InfosVueQasida.
		shadowOf((ListView) liste.findViewById(R.id.lv)).performItemClick(1);
		Intent intent = shadowOf(liste).getNextStartedActivity();
		assertEquals("ca.syrinex.qasida.VueQasidaActivity", intent.getAction());
		assertEquals(TOUTES.get(5), intent.getStringExtra("InfosVueQasida"));
	}
}
