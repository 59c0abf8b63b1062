/*
 * Robolectric tests of the qasida screen. Each test opens a letter's list by intent and clicks a
 * row to start VueQasida. It then checks the screen's text, its recordings spinner, timed
 * playback, favourites, call and network handling, volume keys and the release of its player.
 * Durations are registered with ShadowMediaPlayer before a recording is chosen, and attendre moves
 * main-looper time forward so the screen's update task runs.
 */
package ca.syrinex.qasida;

import static ca.syrinex.qasida.QasidaAccueilTest.cliquer;
import static ca.syrinex.qasida.QasidaAccueilTest.ouvrir;
import static ca.syrinex.qasida.QasidaAccueilTest.ouvrirSuivante;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VueQasidaTest {

	/**
	 * The media info registered in choisirEnregistrement is keyed on this URL, so it applies only
	 * when the screen plays this same source.
	 */
	private static final String AMOUR_1 = "http://audio.qasida.example/amour-1.mp3";

	/** Ouvre la liste d'une lettre et clique sa ligne : la qasida s'ouvre comme dans l'application. */
	private static VueQasida ouvrirQasida(String lettre, int ligne) throws Exception {
		ListeAlpha liste = (ListeAlpha) ouvrir(new Intent("ca.syrinex.qasida.ListeAlpha")
				.putExtra("infosChercher", lettre + "=Bouton"));
		// Rows follow the list's title order: under A, row 0 is Amour du Prophète and row 1 is
		// Aube de la foi.
		shadowOf((ListView) liste.findViewById(R.id.lv)).performItemClick(ligne);
		return (VueQasida) ouvrirSuivante(liste);
	}

	private static List<String> enregistrements(VueQasida vue) {
		List<String> lignes = new ArrayList<String>();
		SpinnerAdapter adaptateur = ((Spinner) vue.findViewById(R.id.spinner)).getAdapter();
		// Position 0 holds a header, "Choisir un enregistrement (2)" or "Pas d'enregistrement",
		// before any recording.
		for (int i = 0; i < adaptateur.getCount(); i++) lignes.add((String) adaptateur.getItem(i));
		return lignes;
	}

	private static String texte(VueQasida vue, int id) {
		return ((TextView) vue.findViewById(id)).getText().toString();
	}

	private static int image(VueQasida vue, int id) {
		// Identifies the drawable resource the button shows, which tells pressed icons from normal
		// ones.
		return shadowOf(((ImageButton) vue.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void attendre(int millisecondes) {
		// Advances the main looper's clock, running the screen's delayed and repeating posts that
		// fall due.
		ShadowLooper.idleMainLooper(millisecondes, TimeUnit.MILLISECONDS);
	}

	/** Amour du Prophète, son premier enregistrement (3:25) choisi. */
	private static VueQasida choisirEnregistrement() throws Exception {
		return choisirEnregistrement(ouvrirQasida("A", 0));
	}

	private static VueQasida choisirEnregistrement(VueQasida vue) {
		// 205000 ms is 3:25; position 1 is the first recording, after the header row.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AMOUR_1), new ShadowMediaPlayer.MediaInfo(205000, 0));
		((Spinner) vue.findViewById(R.id.spinner)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		return vue;
	}

	@Test
	public void ouvrirUneQasidaAvecSesEnregistrements() throws Exception {
		VueQasida vue = ouvrirQasida("A", 0);
		String corps = shadowOf((WebView) vue.findViewById(R.id.wvOriginal)).getLastLoadData().data;
		assertTrue(corps.startsWith("<p>Mon amour est une caravane"));
		assertEquals(Arrays.asList("Choisir un enregistrement (2)", "Moussa Diallo (3:25)", "Chœur de FOI (4:02)"),
				enregistrements(vue));
	}

	@Test
	public void qasidaSansEnregistrementNiTexte() throws Exception {
		assertEquals(Arrays.asList("Pas d'enregistrement"), enregistrements(ouvrirQasida("C", 0)));
		VueQasida vide = ouvrirQasida("D", 0);
		assertTrue(shadowOf((WebView) vide.findViewById(R.id.wvOriginal)).getLastLoadData().data.contains("Qasida non trouvée."));
	}

	@Test
	public void lireMettreEnPauseReprendreAvancerReculerArreter() throws Exception {
		VueQasida vue = choisirEnregistrement();
		vue.findViewById(R.id.btnPlay).performClick();
		attendre(10200);
		assertEquals("0:10", texte(vue, R.id.tvDebut));
		assertEquals("3:25", texte(vue, R.id.tvFin));
		// The bar reads 4 after about 10 s of 205 s, just under 5%, so its scale runs to 100 and
		// drops the fraction.
		assertEquals(4, ((SeekBar) vue.findViewById(R.id.sb)).getProgress());
		assertEquals(R.drawable.play2down, image(vue, R.id.btnPlay));

		vue.findViewById(R.id.btAvance).performClick();
		attendre(1500);
		// Shows 0:16 after 11.7 s of play, so the forward button jumped about five seconds ahead;
		// the back button below goes back about as far.
		assertEquals("0:16", texte(vue, R.id.tvDebut));
		vue.findViewById(R.id.btRecule).performClick();
		attendre(1000);
		assertEquals("0:12", texte(vue, R.id.tvDebut));

		vue.findViewById(R.id.btnPause).performClick();
		attendre(3000);
		// The paused time stays at 0:12 for 3 seconds, then reaches 0:14 two seconds after play.
		assertEquals("0:12", texte(vue, R.id.tvDebut));
		assertEquals(R.drawable.pause2down, image(vue, R.id.btnPause));
		vue.findViewById(R.id.btnPlay).performClick();
		attendre(2000);
		assertEquals("0:14", texte(vue, R.id.tvDebut));

		SeekBar barre = (SeekBar) vue.findViewById(R.id.sb);
		barre.setProgress(50);
		// Calling onStopTrackingTouch applies the bar position: 50 seeks to half of 205 s, or
		// 102.5 s, close to the 1:43 read 1.5 s later.
		vue.onStopTrackingTouch(barre);
		attendre(1500);
		assertEquals("1:43", texte(vue, R.id.tvDebut));

		vue.findViewById(R.id.btnStop).performClick();
		// Stop writes "0:0" to both labels, unlike the "0:00" seen after Retour.
		assertEquals("0:0", texte(vue, R.id.tvDebut));
		assertEquals("0:0", texte(vue, R.id.tvFin));
		assertEquals(R.drawable.stop2down, image(vue, R.id.btnStop));
	}

	@Test
	public void rienSansEnregistrementChoisiAppelEtSansReseau() throws Exception {
		VueQasida vue = ouvrirQasida("A", 0);
		// With no recording chosen, play does nothing: the time stays 0:0 and the icon stays
		// unpressed.
		vue.findViewById(R.id.btnPlay).performClick();
		attendre(2000);
		assertEquals("0:0", texte(vue, R.id.tvDebut));
		assertEquals(R.drawable.play2, image(vue, R.id.btnPlay));

		vue = choisirEnregistrement();
		vue.findViewById(R.id.btnPlay).performClick();
		attendre(2000);
		TelephonyManager telephone = (TelephonyManager) vue.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call pauses playback: after 2 s of play and 3 s of ringing, the time is still
		// 0:02.
		shadowOf(telephone).setCallState(TelephonyManager.CALL_STATE_RINGING, "");
		attendre(3000);
		assertEquals("0:02", texte(vue, R.id.tvDebut));

		ConnectivityManager reseau = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without an active network, opening a qasida shows a toast and hides the play button.
		shadowOf(reseau).setActiveNetworkInfo(null);
		vue = ouvrirQasida("A", 0);
		assertEquals("Pas de réseau : l'audio est indisponible.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, vue.findViewById(R.id.btnPlay).getVisibility());
	}

	private static boolean tacheEnAttente(VueQasida vue) {
		// Reads private fields by name, so renaming mHandler or mUpdateTimeTask in VueQasida
		// breaks this helper.
		Handler handler = ReflectionHelpers.getField(vue, "mHandler");
		return handler.hasCallbacks(ReflectionHelpers.getField(vue, "mUpdateTimeTask"));
	}

	@Test
	public void finDeLectureRelectureEtFermetureLibèrentLeLecteur() throws Exception {
		// A separate controller lets the test drive pause, stop and destroy on the screen it
		// plays.
		ActivityController<VueQasida> controleur = Robolectric.buildActivity(VueQasida.class, ouvrirQasida("A", 0).getIntent()).setup();
		VueQasida vue = choisirEnregistrement(controleur.get());
		vue.findViewById(R.id.btnPlay).performClick();
		attendre(1000);
		MediaPlayer premier = ReflectionHelpers.getField(vue, "mediaPlayer");
		vue.findViewById(R.id.btnPlay).performClick();
		// Pressing play while playing releases the first player and creates another.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(premier).getState());
		// 210 s exceeds the 205 s duration, so playback completes: the icon returns to normal and
		// the update task is no longer queued.
		attendre(210000);
		assertEquals(R.drawable.play2, image(vue, R.id.btnPlay));
		assertFalse(tacheEnAttente(vue));

		vue.findViewById(R.id.btnPlay).performClick();
		attendre(1000);
		MediaPlayer dernier = ReflectionHelpers.getField(vue, "mediaPlayer");
		controleur.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(dernier).getState());
		assertFalse(tacheEnAttente(vue));
		// Destroy releases the player, removes the update task and stops the phone-state listener.
		assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf((TelephonyManager) vue.getSystemService(Context.TELEPHONY_SERVICE)).getEventFlags());
	}

	@Test
	public void etoileAjouteEtRetireLesFavoris() throws Exception {
		VueQasida vue = ouvrirQasida("A", 1);
		assertEquals(R.drawable.etoile40vide2, image(vue, R.id.btFavori));
		vue.findViewById(R.id.btFavori).performClick();
		// The star toggles the favourite: row 1, Aube de la foi, appears in the Favoris list after
		// one click and is gone after the second.
		assertEquals(R.drawable.etoile40jaune, image(vue, R.id.btFavori));
		assertEquals("Ajoutée aux favoris", ShadowToast.getTextOfLatestToast());
		ListeAlpha favoris = (ListeAlpha) ouvrir(new Intent("ca.syrinex.qasida.ListeAlpha").putExtra("infosChercher", "Favoris=Favoris"));
		assertEquals("Aube de la foi (Cheikh Amadou) [0]", ((ListView) favoris.findViewById(R.id.lv)).getAdapter().getItem(0));

		vue.findViewById(R.id.btFavori).performClick();
		assertEquals(R.drawable.etoile40vide2, image(vue, R.id.btFavori));
		assertEquals("Retirée des favoris", ShadowToast.getTextOfLatestToast());
		favoris = (ListeAlpha) ouvrir(new Intent("ca.syrinex.qasida.ListeAlpha").putExtra("infosChercher", "Favoris=Favoris"));
		assertEquals("nb Qasidas : 0", ((TextView) favoris.findViewById(R.id.tvNbQasidas)).getText().toString());
	}

	@Test
	public void retourArreteEtToucheDeVolume() throws Exception {
		VueQasida vue = choisirEnregistrement();
		AudioManager audio = (AudioManager) vue.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		assertTrue(vue.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(vue.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
		// A down and up pair raises the music volume one step, from 3 to 4, and one down event
		// lowers it back.
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(vue.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		vue.findViewById(R.id.btnPlay).performClick();
		attendre(2000);
		cliquer(vue, "Retour");
		// Retour finishes the screen and stops playback, so two seconds later the time reads 0:00.
		assertTrue(vue.isFinishing());
		attendre(2000);
		assertEquals("0:00", texte(vue, R.id.tvDebut));
	}
}
