/*
 * Shows one qasida's text in a web view and streams the recordings that belong to it, chosen from
 * a spinner, through a MediaPlayer. onCreate loads two JSON catalogues from the assets, picks the
 * text entry by the index carried in the launching intent, and matches the audio entries whose
 * text link equals its title. It then fills the spinner with a prompt row followed by one row per
 * recording. Playback is driven by the string state etat, which the button handlers, the
 * completion and call-state listeners and the 100 ms progress task all read or write. A star
 * button adds the qasida to, or removes it from, a favourites list kept as JSON in the default
 * shared preferences.
 */
package ca.syrinex.qasida;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VueQasida extends Activity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnErrorListener, AdapterView.OnItemSelectedListener{

    /**
     * Static, so it keeps its value across instances in the same process; clicBtLire sets it to 1
     * the first time playback starts and never sets it back to 0.
     */
    public static int oneTimeOnly;
    private ImageButton bti, btnForward, btnBackward;
    private TextView tx1, tx3, tv;
    private Spinner spinner;
    private MediaPlayer mediaPlayer;
    private boolean initialStage = true;
    private SeekBar seekbar;
    /**
     * Built when the activity is constructed on the main thread, so the progress task it posts
     * runs on that thread and may update views.
     */
    private Handler  mHandler = new Handler();
    private Utilities utils;
    private double startTime = 0;
    private double finalTime = 0;
    /**
     * Playback state read by every handler: "stop", "lecture" while playing or preparing, and
     * "pause" after a pause or an incoming call; only "pause" lets a play press resume the current
     * player.
     */
    private String etat="";
    /**
     * Skip step in milliseconds used by both forward handlers; the backward step has the same
     * value.
     */
    private int seekForwardTime = 5000; // 5 secondes
    private int seekBackwardTime = 5000; // 5 secondes
    /**
     * URL of the recording picked in the spinner, taken from alLiens in onItemSelected and handed
     * to setDataSource on play.
     */
    private String lien="";
    /**
     * Spinner row; 0 is the prompt row, so play loads nothing there, and row n maps to
     * alLiens.get(n - 1).
     */
    private int positionSpinner=0;
    /**
     * Id of the shown qasida, equal to its index in alQasidaTexte because chargeQasidaTexte uses
     * the loop index as id; it stays -1 until onCreate sets it, and clicBtFavori does nothing
     * while it is -1.
     */
    private int qasidaSelectionne=-1;
    private String message="", erreur = "Pas d'erreur";
    int nbQasidas=0;
    private Boolean trouve=false;
    private classe_qasida qasida;
    private Intent intention;
    private String aChercher;
    /**
     * Favourite keys, each the toString of a classe_qasida; onCreate replaces this list with the
     * saved one, which is null when nothing was saved.
     */
    private ArrayList<String> alFavoris = new ArrayList<String>();
    /**
     * Rows shown by the spinner, prompt row first, so each index is one ahead of the matching
     * entry in alLiens.
     */
    private ArrayList<String> alArtistes = new ArrayList<String>();
    private ArrayList<String> alLiens = new ArrayList<String>();
    /**
     * Text catalogue in asset order; alQasidaAudio holds the audio catalogue, with the text fields
     * left empty.
     */
    private ArrayList<classe_qasida> alQasidaTexte = new ArrayList<classe_qasida>();
    private ArrayList<classe_qasida> alQasidaAudio = new ArrayList<classe_qasida>();
    private SharedPreferences prefs;
    private WebView wvOriginal;
    private ProgressDialog progressDialog;
    private String ligne = "", titre="";
    private int zoom=100, zoomLiens=90;
    private ListView lv;
    private String txt;
    private JSONObject reponseJson, objNoeuds;
    private JSONArray noeuds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vue_qasida);

        // Qasida buttons 
        btnForward = (ImageButton) findViewById(R.id.btAvance);
        btnBackward = (ImageButton) findViewById(R.id.btRecule);       
        tx1 = (TextView) findViewById(R.id.tvDebut);
        tx3 = (TextView) findViewById(R.id.tvFin);
        tx1.setText("0:0");
        tx3.setText("0:0");

        // Titre VueQasida
        String version = getResources().getString(R.string.version);
        setTitle(VueQasida.getApplicationName(this)+ "  " + "\u00a9 FOI - v" + version);

        getActionBar().setIcon(null);

        utils = new Utilities();

        // Both loaders overwrite the shared qasida and txt fields as a side effect, so they must
        // run before the selected qasida is taken below.
        chargeQasidaTexte();
        chargeQasidaAudio();

        intention = getIntent();
        aChercher = intention.getStringExtra("InfosVueQasida");
        trouve = false;

        // get the qasida number sent to this activity
        ligne = aChercher; // this contains the qasida index between brackets, such as [12]
        // The extra must hold "[" followed by the index and "]". For "Some title [12]" the split
        // gives "Some title " and "12]"; the second piece loses its "]" and 12 selects
        // alQasidaTexte.get(12). Without a "[" there is no second piece and the lookup throws.
        String [] qasidaLignes = ligne.split(Pattern.quote("["));
        ligne = qasidaLignes[1];
        ligne=ligne.replace("]","");
        qasida = alQasidaTexte.get(Integer.parseInt(ligne));

        // Set title
        String titre = qasida.getTitre();
        // The id is the text entry's catalogue index, so the favourite handler later fetches it
        // back with alQasidaTexte.get.
        qasidaSelectionne=Integer.parseInt(qasida.getId());

        // Fill in the original qasida
        String strQasida = qasida.getBody();

        wvOriginal = (WebView) findViewById(R.id.wvOriginal);
        // An empty body is replaced by a short HTML notice built from the NonTrouve string, so the
        // web view always gets some content.
        if(strQasida.length() == 0)
            strQasida="<html>" + "<body><h3>" + "Qasida "+ getResources().getString(R.string.NonTrouve) +".</h3></body></html>";
        wvOriginal.loadData(strQasida,"text/html; charset=utf-8", "UTF-8");

        //Fill in the spinner
        // Here I use the title in the JSON file to select the audio file
        for (classe_qasida qasidaDeAudio : alQasidaAudio)
        {
            // Audio entries are matched by exact string equality between their cleaned Text Link
            // and this entry's Title; each match adds one spinner label and its download link at
            // the same position.
            if(qasidaDeAudio.getText_link().equals(titre)){
                alArtistes.add(qasidaDeAudio.getArtiste()+" ("+qasidaDeAudio.getDuree()+")");
                alLiens.add(qasidaDeAudio.getDownload());
                trouve = true;
            }
        }
        ArrayList<String> newArray = new ArrayList<String>();

        String strDeb="";

        // With matches, the spinner shows the InviteAudio prompt with the count, then the artists:
        // two matches give three rows, the prompt ending in "(2)" and two artist rows. With no
        // match it holds only the PasAudio row, so no recording can be chosen.
        if(alArtistes.size()>0){
            strDeb = getResources().getString(R.string.InviteAudio)+" ("+alArtistes.size()+")";
            newArray.add(strDeb);
            newArray.addAll(alArtistes);
            alArtistes.clear();
            alArtistes.addAll(newArray);
        }
        else {
            strDeb = getResources().getString(R.string.PasAudio);
            newArray.add(strDeb);
            alArtistes.add(strDeb);
        }

        spinner = (Spinner) findViewById(R.id.spinner);
        spinner.setBackgroundColor(Color.WHITE);
        spinner.setOnItemSelectedListener(this);

        ArrayAdapter<String> aa = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, alArtistes);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(aa);

        // Etat tels que Stop, Play ou Pause
        etat = "stop";

        // Préparation du mediaplayer
        mediaPlayer = new MediaPlayer(); // Différent de "MediaPlayer mediaPlayer = new MediaPlayer();"
        if(mediaPlayer.isPlaying()){
            mediaPlayer.stop();
            mediaPlayer.reset();
        }

        // Volume keys on this screen act on the music stream, the one the player is set to use.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        seekbar=(SeekBar)findViewById(R.id.sb);
        seekbar.setOnSeekBarChangeListener(this); // Important
        // Only this first player gets the completion listener here; clicBtLire sets it again on
        // each new player it creates.
        mediaPlayer.setOnCompletionListener(this); // Important

        prefs = getPreferences(Context.MODE_PRIVATE);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        String json = sp.getString("Favoris", null);
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        // Gson returns null for a null string, so alFavoris may be null from here on; checkFavoris
        // and clicBtFavori both test for it.
        alFavoris = gson.fromJson(json, type);

        // checkFavoris compares against qasida, which has to be the shown text entry set just
        // above.
        checkFavoris();

        // following is for testing screen resolution !
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        final int hauteur = metrics.heightPixels;
        final int largeur = metrics.widthPixels;
        message = "Largeur×hauteur : ";

        // Test phone stat
        TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
        if( telephonyManager != null ){
            // Registers the call listener that pauses playback; onDestroy unregisters it with
            // LISTEN_NONE.
            telephonyManager.listen( phoneStateListener , PhoneStateListener.LISTEN_CALL_STATE  ); 
        }

        // Avancer de 5 secondes
        btnForward.setOnClickListener(new View.OnClickListener() {
            // Clamps to finalTime, the duration stored when the player was prepared; at 12000 ms
            // of 15000 a press seeks to 15000 rather than 17000.
            @Override
            public void onClick(View arg0) {
                // get current song position  
                int currentPosition = mediaPlayer.getCurrentPosition();
                // check if seekForward time is lesser than song duration  
                if(currentPosition + seekForwardTime <= finalTime){
                    // forward song  
                    mediaPlayer.seekTo(currentPosition + seekForwardTime);
                }else{
                    // forward to end position  
                    mediaPlayer.seekTo((int)finalTime);
                }
            }
        });

        // Reculer de 5 secondes
        btnBackward.setOnClickListener(new View.OnClickListener() {
            // At 3000 ms the target would be -2000, so the press seeks to 0 instead.
            @Override
            public void onClick(View arg0) {
                // get current song position  
                int currentPosition = mediaPlayer.getCurrentPosition();
                // check if seekBackward time is greater than 0 sec  
                if(currentPosition - seekBackwardTime >= 0){
                    // backward song  
                    mediaPlayer.seekTo(currentPosition - seekBackwardTime);
                }else{
                    // backward to starting position  
                    mediaPlayer.seekTo(0);
                }

            }
        });

        // Vérifier s'il y a un réseau
        if (!estcequeReseau()){ 
            // Without a network only the audio controls are hidden; the text stays readable
            // because it comes from the assets.
            String strPasReseau = getResources().getString(R.string.PasReseau);
            Toast.makeText(getApplicationContext(), strPasReseau, Toast.LENGTH_LONG).show();
            invisible();
        }
        else {
            visible(); 
        }

    }

    // ******** clic des boutons du haut
    public void clicRetour(View v){

        // A playing player is stopped and reset before the screen closes; onDestroy then releases
        // it.
        if ( mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }

        this.finish();
    }

    /**
     * Fonction permettant de récupérer le nom de l'application
     * @param context - Le contexte de l'application
     * @return String - Nom de l'application
     */
    public static String getApplicationName(Context context) {
        // Reads the application label through the package manager; onCreate uses it to build the
        // title bar text.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    // ********* clic des boutons du bas (play, pause, stop, favori)
    public void clicBtLire(View v){

        // Stoper à chaque clic
        if ((mediaPlayer != null && mediaPlayer.isPlaying())) {
            // A press while playing stops and resets the player; the state checks below then
            // decide whether to resume or to build a fresh player.
            mediaPlayer.stop();
            mediaPlayer.reset();
            lesBoutons("Stop");
        }

        // Covers "lecture" when the player is not actually playing, such as while it is still
        // preparing; the reset returns it to the idle state before it is released below.
        if (etat.equals("lecture")){
            mediaPlayer.reset();
            etat="stop";
            lesBoutons("Stop");
        }

        // Pause is the only state that resumes the existing player. Any other state releases it
        // and builds a new player.
        if (etat.equals("pause")){
            mediaPlayer.start();
            etat="lecture";
            lesBoutons("Lire");
        }
        else{
            // 2. Commencer une autre
            mediaPlayer.release();
            mediaPlayer=new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            etat="lecture";

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            lesBoutons("Lire");

            // Row 0 is the prompt row, so nothing is loaded and only the buttons are reset.
            if(positionSpinner!=0){
                try {
                    mediaPlayer.setDataSource(lien);
                    // prepare() en syn
                    // prepareAsync() en asyn

                    mediaPlayer.prepareAsync();  // might take long! (for buffering, etc)

                    // prepareAsync returns at once; this callback stores the real duration in
                    // finalTime and starts playback, so finalTime only changes once preparation
                    // has finished.
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            finalTime = mediaPlayer.getDuration();
                            startTime = mediaPlayer.getCurrentPosition();
                            mp.start();
                        }
                    });
                }
                catch (Exception ex) {
                    // A failure of setDataSource or prepareAsync, such as a malformed link, logs
                    // the link and position, shows the exception and goes back to "stop" with all
                    // buttons released.
                    Log.i("CACA2",lien+" = position : "+positionSpinner+" = "+qasidaSelectionne);
                    Toast.makeText(getApplicationContext(), "ERREUR CONNEXION MEDIA PLAYER"+ex, Toast.LENGTH_LONG).show();
                    etat="stop";
                    lesBoutons("Rien");
                    return;
                }

                // The bar ends with a maximum of 100, the range the progress task fills; the
                // setMax with finalTime runs only on the first play in the process and is
                // overwritten right after.
                seekbar.setProgress(0);
                seekbar.setMax(100);

                if (oneTimeOnly == 0)
                {
                    seekbar.setMax((int) finalTime);
                    oneTimeOnly = 1;
                }

                // Calling this twice is harmless because updateProgressBar removes any queued run
                // before posting a new one.
                updateProgressBar();

                seekbar.setProgress(0);
                seekbar.setMax(100);

                updateProgressBar(); 
            }
            else
                lesBoutons("Rien");
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Logs both error codes and returns true, the value by which an error listener reports the
        // error as handled.
        Log.i("CACA3","what="+what+" extra="+extra);
        return true;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(mUpdateTimeTask);

        // Maps the bar position back to milliseconds through utils.progressToTimer with the
        // current duration, seeks there, and restarts the loop that onStartTrackingTouch halted.
        int totalDuration = mediaPlayer.getDuration();
        int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);

        // forward or backward to certain seconds
        mediaPlayer.seekTo(currentPosition);

        // update timer progress again
        updateProgressBar(); 
    }

    /**
     * Left empty: a drag moves the playback position only when it ends, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
    }

    /**
     * Background Runnable thread
     * */

    public void updateProgressBar() {
        // Each run posts itself again, so one call starts a loop every 100 ms that goes on until
        // removeCallbacks or a stop. A task already queued is taken out first, so only one loop runs.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    //Thread
    private Runnable mUpdateTimeTask = new Runnable() {

        public void run() {
            // Once playback has stopped the loop ends, and the stopped player is not queried.
            if (etat.equals("stop")) return;
            // Both values are in milliseconds; the texts come from utils.milliSecondsToTimer, and
            // the bar value from utils.getProgressPercentage is shown against the bar maximum of
            // 100 set by play and stop.
            long totalDuration = mediaPlayer.getDuration();
            long currentDuration = mediaPlayer.getCurrentPosition();
            // displaying Total Duration time
            tx3.setText(""+utils.milliSecondsToTimer(totalDuration));
            // displaying time completed playing
            tx1.setText(""+utils.milliSecondsToTimer(currentDuration));
            // Updating progress bar
            int progress = utils.getProgressPercentage(currentDuration, totalDuration);
            seekbar.setProgress(progress);

            /*
            Permet de bien arrêter si la qasida a été lue
             */

            if (tx1.getText().toString().equals(tx3.getText().toString())) {

                // Playback is treated as finished once the elapsed and total texts read the same.
                View clView = findViewById(R.id.clVue);
                // clicBtStop removes this task; the postDelayed below schedules it once more, and
                // that run ends the loop on the stop state.
                clicBtStop(clView);

            }

            // Running this thread after 100 milliseconds
            mHandler.postDelayed(this, 100);
        }
    };

    @Override
    public void onCompletion(MediaPlayer arg0) {
        // Called by the player when a stream ends; after the reset the player is idle with no
        // source, and "stop" ends the progress loop and makes the next play press build a new
        // player.
        Log.i("Karima","completion");
        lesBoutons("Rien");
        mediaPlayer.stop();
        mediaPlayer.reset();
        etat="stop";
    }

    @Override
    protected void onDestroy() {
        // The update task, the phone listener and the player go with the screen.
        mHandler.removeCallbacks(mUpdateTimeTask);
        TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
        if( telephonyManager != null ){
            telephonyManager.listen( phoneStateListener , PhoneStateListener.LISTEN_NONE );
        }
        mediaPlayer.release();
        super.onDestroy();
    }

    // #### Clic des boutons et fonctions appropriées

    public void clicBtStop(View vue){
        // The player is stopped but not reset here. The next play press releases it and replaces
        // it with a new MediaPlayer anyway.
        if ((mediaPlayer != null && mediaPlayer.isPlaying())) {
            mediaPlayer.stop();
            etat="stop";
            lesBoutons("Stop");
            tx1.setText("0:0");
            tx3.setText("0:0");
            seekbar.setProgress(0);
            seekbar.setMax(100);
            mHandler.removeCallbacks(mUpdateTimeTask);      
        }

        // reset the seekbar and duration even when nothing is playing

        tx1.setText("0:0");
        tx3.setText("0:0");
        seekbar.setProgress(0);
        seekbar.setMax(100);
    }

    public void clicBtPause(View vue){
        // Only a playing player is paused, so a press while stopped or already paused changes
        // nothing; "pause" makes the next play press call start on the same player.
        if ((mediaPlayer != null && mediaPlayer.isPlaying())) {
            mediaPlayer.pause();
            etat="pause";
            lesBoutons("Pause");
        }
    }    

    /**
     * Clamps to the player's current duration: at 12000 ms of 15000 a press seeks to 15000 rather
     * than 17000.
     */
    public void clicBtAvance(View vue){
        // get current song position  
        int currentPosition = mediaPlayer.getCurrentPosition();
        // check if seekForward time is lesser than song duration  
        if(currentPosition + seekForwardTime <= mediaPlayer.getDuration()){
            // forward song  
            mediaPlayer.seekTo(currentPosition + seekForwardTime);
        }else{
            // forward to end position  
            mediaPlayer.seekTo(mediaPlayer.getDuration());
        }
    }    

    /**
     * Never seeks before 0, so a press within the first five seconds rewinds to the start.
     */
    public void clicBtRecule(View vue){

        // get current song position  
        int currentPosition = mediaPlayer.getCurrentPosition();
        // check if seekBackward time is greater than 0 sec  
        if(currentPosition - seekBackwardTime >= 0){
            // backward song  
            mediaPlayer.seekTo(currentPosition - seekBackwardTime);
        }else{
            // backward to starting position  
            mediaPlayer.seekTo(0);
        }
    }

    public void clicBtFavori(View vue)
    {
        if (qasidaSelectionne != -1)
        {
            bti=(ImageButton)findViewById(R.id.btFavori);

            // The tag set by BoutonFavoris records the star's state; "vide" means the qasida is
            // not a favourite yet.
            if(bti.getTag().toString().contains("vide"))
            {
                // si vide
                if (alFavoris==null)
                    alFavoris = new ArrayList<String>();        
                qasida = alQasidaTexte.get(qasidaSelectionne);
                // Removing before adding keeps a single entry even if the key is already in the
                // list.
                alFavoris.remove(qasida.toString());
                alFavoris.add(qasida.toString());
                BoutonFavoris("Jaune");

                String strAjout = getResources().getString(R.string.Ajout);
                Toast.makeText(getApplicationContext(), strAjout, Toast.LENGTH_LONG).show();
            }
            else
            {
                if (alFavoris==null)
                    alFavoris = new ArrayList<String>();        
                qasida = alQasidaTexte.get(qasidaSelectionne);
                alFavoris.remove(qasida.toString());
                BoutonFavoris("Gris");

                String strRetrait = getResources().getString(R.string.Retrait);
                Toast.makeText(getApplicationContext(), strRetrait, Toast.LENGTH_LONG).show();
            }

            // sauvegarder

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            Gson gson = new Gson();
            String json = gson.toJson(alFavoris);
            editor.putString("Favoris",json);
            editor.apply(); 

        }
    }

    /**
     * The image and the tag always change together, so the tag can stand in for the star's state;
     * any other colour name is ignored.
     */
    public void BoutonFavoris(String couleur){
        if(couleur.equals("Jaune")){
            bti = (ImageButton)findViewById(R.id.btFavori);
            bti.setImageResource(R.drawable.etoile40jaune);
            bti.setTag("jaune");
        }
        else if(couleur.equals("Gris")){
            bti = (ImageButton)findViewById(R.id.btFavori);
            bti.setImageResource(R.drawable.etoile40vide2);
            bti.setTag("vide");
        }

    }

    /*
    Fonction lesBoutons
    */
    public void lesBoutons(String lequel){
        // Each named state shows the pressed image on its own button and the normal image on the
        // other two; "Rien" shows all three as normal, and any other name changes nothing.
        if(lequel.equals("Lire")){
            bti = (ImageButton)findViewById(R.id.btnPlay);
            bti.setImageResource(R.drawable.play2down);
            bti = (ImageButton)findViewById(R.id.btnPause);
            bti.setImageResource(R.drawable.pause2);
            bti = (ImageButton)findViewById(R.id.btnStop);
            bti.setImageResource(R.drawable.stop2);
        }
        else if(lequel.equals("Pause")){
            bti = (ImageButton)findViewById(R.id.btnPlay);
            bti.setImageResource(R.drawable.play2);
            bti = (ImageButton)findViewById(R.id.btnPause);
            bti.setImageResource(R.drawable.pause2down);
            bti = (ImageButton)findViewById(R.id.btnStop);
            bti.setImageResource(R.drawable.stop2);
        }
        else if(lequel.equals("Stop")){
            bti = (ImageButton)findViewById(R.id.btnPlay);
            bti.setImageResource(R.drawable.play2);
            bti = (ImageButton)findViewById(R.id.btnPause);
            bti.setImageResource(R.drawable.pause2);
            bti = (ImageButton)findViewById(R.id.btnStop);
            bti.setImageResource(R.drawable.stop2down);
        }
        else if(lequel.equals("Rien")){
            bti = (ImageButton)findViewById(R.id.btnPlay);
            bti.setImageResource(R.drawable.play2);
            bti = (ImageButton)findViewById(R.id.btnPause);
            bti.setImageResource(R.drawable.pause2);
            bti = (ImageButton)findViewById(R.id.btnStop);
            bti.setImageResource(R.drawable.stop2);
        }
    }

    /*
    Fonction onItemSelected
    - Tenir compte de la position 0
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
        // Saisir le lien correspondant

        positionSpinner=pos;
        lesBoutons("Rien");

        View clView = findViewById(R.id.clVue);

        // A paused player is started here only to be stopped by clicBtStop below, so a paused
        // recording ends up stopped, like a playing one.
        if (etat.equals("pause")){
            mediaPlayer.start();
            etat="lecture";
            lesBoutons("Lire");
        }

        tv = (TextView) findViewById(R.id.tvFin);
        tv.setText(qasida.getDuree());

        clicBtStop(clView);

        // Row 2 gives alLiens.get(1), the second recording; row 0 leaves lien as it was.
        if(pos!=0){
            // Si l'article sélectionné n'est pas 0, c'est donc un air de récitation
            lien=alLiens.get(pos-1);
            Log.i("Karima",lien+"="+pos);
        }

        ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * The star starts grey and turns yellow on the first saved key equal to the shown qasida's
     * toString; a null list means there are no favourites.
     */
    public void checkFavoris(){
        BoutonFavoris("Gris");

        if (alFavoris!=null)
        for (String qasidaFavori : alFavoris)
        {
            if (qasidaFavori.equals(qasida.toString()))
            {
                BoutonFavoris("Jaune");
                break;
            }
        }
    }

    /**
     * Any key that reaches this method while playing stops and resets the player; volume keys
     * never arrive here because dispatchKeyEvent consumes them.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // arrêter la musique en appuyant sur une touche
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // volume keys adjust the music stream

        AudioManager audioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // Both the down and up events of the volume keys are consumed, but only the down event
        // changes the volume, one step per press, with the system volume panel shown.
        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
            if (action == KeyEvent.ACTION_DOWN) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);}
            return true;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            if (action == KeyEvent.ACTION_DOWN) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            }
            return true;
        default: // do nothing
            return super.dispatchKeyEvent(event);
        } 
    }

    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Ringing and off-hook both pause a playing player and set "pause", so the next play
            // press resumes where it stopped; returning to idle resumes nothing.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                // Phone going in ringing mode
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    etat="pause";
                }
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                // Phone Idle


            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                // Incoming the call
                if (mediaPlayer != null && mediaPlayer.isPlaying()){
                    etat="pause";
                    mediaPlayer.pause();
                }
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * This runnable is never posted. For 125000 ms it would show "2 min, 5 sec".
     */
    private Runnable UpdateSongTime = new Runnable() {
        public void run() {
            // The seconds figure subtracts the whole minutes, counted in seconds, from the total
            // seconds, so it stays between 0 and 59.
            startTime = mediaPlayer.getCurrentPosition();

            long millis = mediaPlayer.getCurrentPosition();
            long totalDuration = mediaPlayer.getDuration();
            // update timer progress again
            tx1.setText(String.format(
                    "%d min, %d sec",
                    TimeUnit.MILLISECONDS.toMinutes((long) startTime),
                    TimeUnit.MILLISECONDS.toSeconds((long) startTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime))
                    ));
            // displaying Total Duration time
            tx3.setText(""+utils.milliSecondsToTimer(totalDuration));
            // Updating progress bar
            int progress = utils.getProgressPercentage(millis, totalDuration);
            seekbar.setProgress(progress);

            mHandler.postDelayed(this, 100);
        }
    };


    /**
     * True only when there is an active network that is both available and connected; a missing
     * connectivity service counts as no network.
     */
    public boolean estcequeReseau(){
        ConnectivityManager conMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr == null) { 
            return false;
        } 
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
            return true;
        } 
        return false;
    }



    // #### Masquer ou afficher les contrôles audio
    public void invisible(){
        // Hides the two timer texts and the five playback buttons; the spinner, seek bar and star
        // stay visible.
        tv = (TextView) findViewById(R.id.tvDebut);
        tv.setVisibility(View.INVISIBLE);
        tv = (TextView) findViewById(R.id.tvFin);
        tv.setVisibility(View.INVISIBLE);   
        bti = (ImageButton)findViewById(R.id.btnPlay);
        bti.setVisibility(View.INVISIBLE);
        bti = (ImageButton)findViewById(R.id.btnPause);
        bti.setVisibility(View.INVISIBLE);
        bti = (ImageButton)findViewById(R.id.btnStop);
        bti.setVisibility(View.INVISIBLE);
        bti = (ImageButton)findViewById(R.id.btAvance);
        bti.setVisibility(View.INVISIBLE);
        bti = (ImageButton)findViewById(R.id.btRecule);
        bti.setVisibility(View.INVISIBLE);
    }

    /**
     * Makes the same seven views visible again, undoing invisible.
     */
    public void visible(){
        tv = (TextView) findViewById(R.id.tvDebut);
        tv.setVisibility(View.VISIBLE);
        tv = (TextView) findViewById(R.id.tvFin);
        tv.setVisibility(View.VISIBLE);     
        bti = (ImageButton)findViewById(R.id.btnPlay);
        bti.setVisibility(View.VISIBLE);
        bti = (ImageButton)findViewById(R.id.btnPause);
        bti.setVisibility(View.VISIBLE);
        bti = (ImageButton)findViewById(R.id.btnStop);
        bti.setVisibility(View.VISIBLE);
        bti = (ImageButton)findViewById(R.id.btAvance);
        bti.setVisibility(View.VISIBLE);
        bti = (ImageButton)findViewById(R.id.btRecule);
        bti.setVisibility(View.VISIBLE);
    }


    public void chargeQasidaTexte() 
    {
        alQasidaTexte.clear();

        Log.i("Qasida","Début extraction "+alQasidaTexte.size());
        try {
            // The whole asset is read into one buffer sized by available(); on IOException the
            // error is only printed, and parsing below runs on whatever txt already holds.
            InputStream is = getAssets().open("qasidatexte.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            txt = new String(buffer);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }


        try {
            JSONObject jObj = new JSONObject(txt);

            // The file must be an object whose "nodes" value is an array of objects carrying
            // Title, Author, Subject, Source and Body; a missing key throws JSONException, which
            // stops the load at that entry and keeps the entries already added.
            JSONArray noeuds = new JSONArray(jObj.getString("nodes"));
            qasida = new classe_qasida();

            for (int i = 0; i < noeuds.length(); i++) {
                JSONObject objNoeuds = new JSONObject(noeuds.getString(i));

                String titre = objNoeuds.getString("Title");
                String author = objNoeuds.getString("Author");
                String subject = objNoeuds.getString("Subject");
                String source = objNoeuds.getString("Source");
                String body = objNoeuds.getString("Body");


                // The loop index becomes the id, which is why ids equal list positions; the five
                // audio fields stay empty.
                qasida = new classe_qasida(i+"", 
                        titre,
                        author,
                        subject,
                        source,
                        body,
                        "","","","","");

                alQasidaTexte.add(qasida);
            }

            Log.i("Qasida","Extraction terminée "+alQasidaTexte.size());

            // This loop only logs each entry, and it leaves qasida pointing at the last one.
            for (classe_qasida qasidaur : alQasidaTexte)
            {
                qasida = qasidaur;

                Log.i("Qasida",qasida.toString());
            }

        }
        catch (JSONException je){
            Log.d("BDD", je.toString());
            Toast.makeText(getApplicationContext(), "ERREUR JSON qasida!!!!!!!!!!! " + "Erreur JSON\n", Toast.LENGTH_LONG).show();
        }
    }

    public void chargeQasidaAudio() 
    {
        alQasidaAudio.clear();

        Log.i("Qasida","Début extraction "+alQasidaAudio.size());
        try {
            InputStream is = getAssets().open("qasidaaudio.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            txt = new String(buffer);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }


        try {
            JSONObject jObj = new JSONObject(txt);

            JSONArray noeuds = new JSONArray(jObj.getString("nodes"));
            qasida = new classe_qasida();

            for (int i = 0; i < noeuds.length(); i++) {
                JSONObject objNoeuds = new JSONObject(noeuds.getString(i));

                // Each audio entry needs the keys Audio Link, Duration, Artist, Text Link and
                // Download; the five text fields of the built object stay empty.
                String audio_link = objNoeuds.getString("Audio Link");
                String duration = objNoeuds.getString("Duration");
                String artist = objNoeuds.getString("Artist");
                String text_link = objNoeuds.getString("Text Link");
                String download = objNoeuds.getString("Download");

                // Removes the wrapping div so the text link can equal a text entry's Title when
                // onCreate matches them.
                text_link = text_link.replace("<div class=\"field-item\">", "");
                text_link = text_link.replace("</div>", "");

                // Strips the anchor markup around the link, leaving only the href value as the
                // download URL.
                download = download.replace("<a href=\"", "");
                download = download.replace("\">download audio file</a>", "");

                qasida = new classe_qasida(i+"", 
                        "",
                        "",
                        "",
                        "",
                        "",
                        audio_link,
                        duration,
                        artist,
                        text_link,
                        download);

                alQasidaAudio.add(qasida);
            }

            Log.i("Qasida","Extraction terminée "+alQasidaAudio.size());

            for (classe_qasida qasidaur : alQasidaAudio)
            {
                qasida = qasidaur;

                Log.i("Qasida",qasida.toString());
            }

        }
        catch (JSONException je){
            // A parse error is logged and shown as a toast; the spinner then lists only the audio
            // entries read before it.
            Log.d("BDD", je.toString());
            Toast.makeText(getApplicationContext(), "ERREUR JSON qasida!!!!!!!!!!! " + "Erreur JSON\n", Toast.LENGTH_LONG).show();
        }
    }

}
