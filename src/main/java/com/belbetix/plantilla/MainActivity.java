/*
 * Plays a bundled song, shows banner ads when a connection is found, lists other apps read from a
 * Firestore collection, and can copy the song into the public Downloads folder. onCreate wires the
 * views, starts the one-second ticker in hilos and starts the asynchronous fetch in getmapps. The
 * fetch fills the parallel arrays imgs, nombres and uris. The ticker builds the app list from them
 * once uris is set, and hides the side drawer after it has been closed for a while. The song
 * button restarts the player and runs the GIF for the length of the song.
 */
package com.belbetix.plantilla;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.belbetix.test.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private static final int INTERVALO = 2000;//tiempo entre clicks (para salir de la app)
    /**
     * Static, so it belongs to the class rather than to one activity instance; it is assigned only
     * when onCreate finds a connection.
     */
    private static AppOpenManager appOpenManager;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    private long tiempoPrimerClick;
    public Activity activity;
    ConstraintLayout constraint;
    Button btnCerrar;
    DrawerLayout drawer;
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    boolean consent = false;
    boolean cargado = false;
    /**
     * Index of the most recently clicked row in the app list.
     */
    int n;
    /**
     * imgs, nombres and uris are parallel: index i of each describes the same fetched document,
     * and tamaño holds their common length.
     */
    String[] imgs;
    String[] nombres;
    int tamaño;
    String[] uris;
    MediaPlayer mp;
    GifImageView buttonGifImage1;
    Boolean internet;
    SharedPreferences myPreferences;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final int REQUEST_EXTERNAL_PERMISSION_CODE = 0;
    /**
     * Request code passed to requestPermissions both by verifyStoragePermissions and by
     * descargarCancion.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Created during construction on the thread that builds the activity, so runnables posted to
     * it run there and may touch views.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable(){
        @Override
        public void run() {
            ((GifDrawable)buttonGifImage1.getDrawable()).stop();
        }
    };

    //---------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //---------------------
        mLayout = findViewById(R.id.constraint);
        constraint = findViewById(R.id.constraint);
        btnCerrar = findViewById(R.id.btnCerrar);
        drawer = findViewById(R.id.drawer_layout);
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);

        // Reads the stored consent flag from the default preferences, falling back to false when
        // it was never written.
        myPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        activity = this;
        consent = myPreferences.getBoolean("CONSENT?", false);
        internet = false;
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // The banner and the app-open manager are set up only if a network is connected at this
        // moment; otherwise mAdView stays null.
        if (conexion()) {
            appOpenManager = new AppOpenManager(this);
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);}


        // The ticker can start before the fetch because it builds the list only after uris has
        // been filled.
        enabledFullScreenMode();
        hilos();
        getmapps();
        // The casts here and in reproducir require the view's drawable to be a GifDrawable; it is
        // stopped at once so it stays still until the song plays.
        buttonGifImage1 = findViewById(R.id.gifImageView);
        ((GifDrawable)buttonGifImage1.getDrawable()).stop();
        // conexion is queried a second time, so the result can differ from the check above;
        // internet becomes true only in this branch.
        if(!conexion()){
            crearDialogo();//popup de que no está la conexión a internet activa.
        }else{
            internet=true;
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
        }

        //----------------------------------------------
        //defino musiquita

        mp = MediaPlayer.create(this, R.raw.song);
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Makes the hardware volume keys adjust the music stream that the player uses.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ib = findViewById(R.id.BtnCancion);
    }

    /**
     * Hides the status bar both through the window flag and through the decor view's system UI
     * visibility.
     */
    private void enabledFullScreenMode() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = getWindow().getDecorView();

        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }


    @Override
    public void onBackPressed() {
        // The drawer is passed only as a View; cerrar acts only when the drawer is open.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            cerrar(drawer);
            return;
        }
        // tiempoPrimerClick starts at 0, so the first press always shows the toast. Example: a
        // press at 10000 ms stores 10000, and a second press at 11500 exits because 10000 + 2000 >
        // 11500.
        if (tiempoPrimerClick + INTERVALO > System.currentTimeMillis()) {
            mostrar = false;
            super.onBackPressed();
            finish();
            onStop();
            return;
        } else {
            Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();
        }
        // Reached only when not exiting, so each press outside the window restarts the two-second
        // window.
        tiempoPrimerClick = System.currentTimeMillis();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        drawer.setVisibility(View.VISIBLE);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Each document's img, txt and uri fields are stored at the same index. The arrays are sized
     * to the result count before the loop, so i never runs past them. On failure the error is only
     * logged and the arrays keep their previous values, which are null before the first successful
     * fetch.
     */
    public void getmapps() {

        db.collection("mrbeeapps")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            int i = 0;
                            imgs = new String[task.getResult().size()];
                            uris = new String[task.getResult().size()];
                            nombres = new String[task.getResult().size()];
                            tamaño = task.getResult().size();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                imgs[i] = document.get("img").toString();
                                nombres[i] = document.get("txt").toString();
                                uris[i++] = document.get("uri").toString();
                            }

                        } else {
                            Log.d("tag", "Error getting documents: ", task.getException());
                        }

                    }
                });


    }

    /**
     * Builds one bordered row per fetched entry, with the image on the left and the centred name
     * on the right. Example: three documents give rows with ids 0, 1 and 2. When tamaño is 0,
     * nothing is added. The ticker calls this only once, guarded by cargado.
     */
    public void generarMoreApps() {
        LinearLayout ln = findViewById(R.id.layout1);
        for (int i = 0; i < tamaño; i++) {
            LinearLayout layoutImgTxt = new LinearLayout(this);
            layoutImgTxt.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout layoutSoloTxt = new LinearLayout(this);
            layoutSoloTxt.setOrientation(LinearLayout.VERTICAL);
            // iv must be replaced before loadImageFromUrl is called, because the loader targets
            // that field; each row therefore gets its own image view.
            iv = new ImageView(this);
            loadImageFromUrl(imgs[i]);
            TextView txtV = new TextView(this);
            txtV.setText(nombres[i]);
            // setHeight and setWidth take pixels, while setTextSize takes scaled pixels.
            txtV.setHeight(250);
            txtV.setWidth(1000);
            txtV.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            txtV.setTextSize(24);

            txtV.setGravity(Gravity.CENTER_VERTICAL);
            txtV.setTextColor(Color.BLACK);
            iv.setPadding(30, 0, 20, 0);
            iv.setMaxHeight(150);
            layoutImgTxt.addView(iv);
            layoutSoloTxt.addView(txtV);
            layoutSoloTxt.setGravity(Gravity.CENTER);
            layoutImgTxt.setPadding(0, 30, 0, 30);
            layoutImgTxt.setBackgroundResource(R.drawable.border);
            // the view id is the index of the app in uris
            // The click handler reads this id back to find the row's entry in uris.
            layoutImgTxt.setId(i);
            layoutImgTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the row's link with ACTION_VIEW in any app that handles it.
                    n = v.getId();
                    Uri uri = Uri.parse(uris[n]);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i);
                }
            });
            layoutImgTxt.addView(layoutSoloTxt);
            ln.addView(layoutImgTxt);
        }
    }

    ImageView iv;

    /**
     * Picasso loads the image asynchronously into the current iv and shows the button_press
     * drawable if the load fails. Exceptions thrown while starting the request are ignored,
     * leaving the view empty.
     */
    private void loadImageFromUrl(String url) {
        try {
            Picasso.with(this)
                    .load(url)
                    .error(R.drawable.button_press)
                    .into(iv, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * Shows the drawer together with the close button. The ticker hides both again only once the
     * drawer is no longer open.
     */
    public void abrir(View view) {
        drawer.openDrawer(GravityCompat.START);
        drawer.setVisibility(View.VISIBLE);
        btnCerrar.setVisibility(View.VISIBLE);
    }

    /**
     * Opens a fixed link with ACTION_VIEW.
     */
    public void Social(View view) {
        Uri uri = Uri.parse("https://links.example/sampleapps");
        Intent intenturi = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intenturi);
    }

    public void cerrar(View view) {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            // Closed without animation: a hidden drawer is not drawn, so an animated close
            // would never finish and the drawer would stay open.
            drawer.closeDrawer(GravityCompat.START, false);
            // Restores the main layout and hides the close button that abrir showed.
            drawer.setVisibility(View.INVISIBLE);
            constraint.setVisibility(View.VISIBLE);
            btnCerrar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Single-threaded executor, so ticks never overlap; each tick only posts its work to the UI
     * thread.
     */
    private ScheduledExecutorService scheduler2;


    /**
     * Counts ticks since the drawer was last hidden. While the drawer stays open it keeps growing,
     * so closing it lets the next tick hide it.
     */
    int tiempo = 0;

    //HILOS
    public void hilos() {

        // Ticks every second, with the work moved onto the UI thread because it touches views.
        // onResume calls this again whenever mostrar is false, so the previous ticker stops first.
        if (scheduler2 != null) scheduler2.shutdownNow();
        scheduler2 = Executors.newSingleThreadScheduledExecutor();
        scheduler2.scheduleAtFixedRate(new Runnable() {
            public void run() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Example: the drawer has been open for five ticks and the user closes it;
                        // at the next tick tiempo is at least 2, so the views are hidden and
                        // tiempo is reset to 0.
                        if (tiempo >= 2 && !drawer.isDrawerOpen(GravityCompat.START)) {

                            drawer.closeDrawers();
                            btnCerrar.setVisibility(View.INVISIBLE);
                            drawer.setVisibility(View.INVISIBLE);
                            constraint.setVisibility(View.VISIBLE);
                            tiempo = 0;
                        }
                        // uris stays null until a fetch succeeds. cargado is never reset, so the
                        // rows are added only once, even when onResume restarts the ticker.
                        if (uris != null && !cargado) {
                            generarMoreApps();
                            cargado = true;
                        }
                        tiempo++;

                    }
                });
            }
        }, 1, 1, TimeUnit.SECONDS);//cada 1segundo

    }

    boolean permission = false;
    private boolean mostrar = false;

    Boolean fuera = false;

    /**
     * Recreating the player makes each press start the song from the beginning, and the GIF
     * restarts from its first frame. Clearing the handler removes a stop posted by an earlier
     * press. Example: with a 30000 ms song, a second press at 20 s cancels the stop due at 30 s
     * and schedules one at 50 s.
     */
    public void reproducir() {
        mp.reset();
        mp.stop();
        mp.release();
        mp = MediaPlayer.create(this, R.raw.song);
        mp.start();
        ((GifDrawable)buttonGifImage1.getDrawable()).reset();
        ((GifDrawable)buttonGifImage1.getDrawable()).start();

        //--
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            public void run() {
                ((GifDrawable)buttonGifImage1.getDrawable()).stop();
            }
        }, mp.getDuration());

    }

    //Share
    public void compartirApp(View view) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String appId = getString(R.string.idApp);
        // Shares a store listing link built from the idApp string resource, letting the user pick
        // the target app from a chooser.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appId);
        startActivity(Intent.createChooser(shareIntent, "Share with"));
    }

    public void pulsacionCancion(View view) {
        reproducir();
    }


    /**
     * Returns true only if the mobile or the Wi-Fi network is in the CONNECTED state; either
     * lookup may return null when the device lacks that network type. Other network types count as
     * offline.
     */
    public boolean conexion() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE
        );
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mobile != null && mobile.getState() ==
                NetworkInfo.State.CONNECTED) ||
                (wifi != null && wifi.getState()
                        == NetworkInfo.State.CONNECTED);
    }

    /**
     * Shows a dialog with no buttons; setCancelable(true) lets the back key dismiss it.
     */
    public void crearDialogo(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(title).setMessage(message)
                .setIcon(R.drawable.button_up)
                .setCancelable(true);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same dialog as above, but with the connection error strings from resources.
     */
    public void crearDialogo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(R.string.eConexion1).setMessage(R.string.eConexion2)
                .setIcon(R.drawable.button_up)
                .setCancelable(true);
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void reset() {
        // Launch intent for this package; FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an
        // existing instance of the target.
        Intent mStartActivity = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mStartActivity);
    }

    /**
     * Requests both storage permissions together, but only when write access is not yet granted.
     */
    public static void verifyStoragePermissions(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Resetting mostrar makes the next onResume restart the ticker.
        mostrar = false;
        mp.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mostrar = false;
        mp.stop();
        mp.release();
        // Stops the ticker so that no further ticks post UI work after the activity is destroyed.
        scheduler2.shutdownNow();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // mostrar is only ever assigned false in this class, so every resume restarts the ticker,
        // including the first one, which replaces the ticker that onCreate started.
        if (!mostrar) {
            hilos();
        }
        mp.reset();
        mp.stop();
        mp.release();
        // A fresh player is needed because onStop leaves the old one stopped, and a stopped
        // MediaPlayer cannot start again without being prepared.
        mp = MediaPlayer.create(this, R.raw.song);
    }

    private View mLayout;

    ImageButton ib;
    int carga = 0;

    /**
     * When the permission is missing, this only requests it and copies nothing, so the user has to
     * tap again after granting it. Otherwise it copies the raw song into Downloads as the
     * nombreCancion string plus ".mp3". If that file already exists, nothing is written and no
     * dialog appears.
     */
    public void descargarCancion(View view) {

        try {
            // checkSelfPermission returns PERMISSION_DENIED (-1) when the permission is missing
            // and PERMISSION_GRANTED (0) when held, so anything else means the request is
            // needed.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
            } else {
                InputStream in = activity.getResources().openRawResource(R.raw.song);

                String nombre = getString(R.string.nombreCancion);
                nombre += ".mp3";

                File destino = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), nombre);

                if (!destino.exists()) {
                    try (OutputStream f = new FileOutputStream(destino)) {

                        // Copies in 1024-byte chunks, writing only the len bytes actually read on
                        // each pass.
                        byte[] buff = new byte[1024];
                        int len = 0;
                        while ((len = in.read(buff, 0, buff.length)) != -1) {
                            f.write(buff, 0, len);
                        }
                    } catch (FileNotFoundException e) {
                        // Returning here skips the success dialog, so it appears only after a
                        // complete copy.
                        Log.i("Test", "Setup::copyResources - " + e.getMessage());
                        return;
                    } catch (IOException e) {
                        Log.i("Test", "Setup::copyResources - " + e.getMessage());
                        return;
                    } finally {
                        // Closes the input stream; the output stream is closed by the
                        // try-with-resources.
                        in.close();
                    }
                    crearDialogo("Downloaded succesfully.", "The song it's in phone's download folder.");

                }
            }
        } catch (Exception e) {
            // Catches any other failure, including an exception thrown by the close above, and
            // prints it to standard error.
            System.err.println(e);
        }
    }

}
