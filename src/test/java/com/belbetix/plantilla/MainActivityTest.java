/*
 * Tests MainActivity under Robolectric, each starting it through lanzar, which registers a 3 s
 * media info for the raw song and builds the activity from the launcher intent. datos, run before
 * every test, points the Firestore stub at an empty temporary folder, so a collection exists only
 * if a test writes its JSON file first. Helpers tap labelled children, let the drawer settle, poll
 * with real sleeps for background threads and count ticker ticks. Tests read and set the
 * activity's fields mp, drawer, btnCerrar and tiempo directly.
 */
package com.belbetix.plantilla;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.belbetix.test.BuildConfig;
import com.belbetix.test.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifDrawable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A new empty folder for each test, removed afterwards; masAppsSinColeccionNoCreaFilas relies
     * on it holding no collection file.
     */
    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    /** Starts the app as a launcher does; the song gets a 3 s duration. */
    static ActivityController<MainActivity> lanzar() {
        Application app = RuntimeEnvironment.getApplication();
        // MediaInfo(3000, 0) gives a 3000 ms duration and no preparation delay, and it applies
        // only to a player whose data source is this exact android.resource URI.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.song),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start, post-create, resume and visible; the
        // controller is returned so tests can drive later lifecycle steps.
        return Robolectric.buildActivity(MainActivity.class, lanzador).setup();
    }

    @Before
    public void datos() {
        // Set before lanzar runs in the test; the stub reads the property each time a collection's
        // get() starts its thread.
        System.setProperty("firestore.dir", carpeta.getRoot().getPath());
    }

    private static GifDrawable gif(MainActivity a) {
        return (GifDrawable) ((ImageView) a.findViewById(R.id.gifImageView)).getDrawable();
    }

    private static void pulsar(MainActivity a, String texto) {
        // Only direct children of the constraint layout are searched, by exact text; every match
        // is clicked, and no match clicks nothing without failing.
        ViewGroup pantalla = a.findViewById(R.id.constraint);
        for (int i = 0; i < pantalla.getChildCount(); i++) {
            View v = pantalla.getChildAt(i);
            if (v instanceof TextView && texto.equals(((TextView) v).getText().toString())) {
                v.performClick();
            }
        }
    }

    /** An animated drawer settles once the window is drawn. */
    private static void asentar(MainActivity a) {
        // Advances the looper clock a second so posted animation steps run before the draw.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View v = a.getWindow().getDecorView();
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper();
    }

    /** Lets real time pass, for the ticker, the Firestore thread and Picasso, until the condition holds. */
    private static void esperar(Callable<Boolean> condicion) throws Exception {
        // At most 100 rounds of 50 ms real time and 100 ms looper time, about 5 s real in all; the
        // loop ends as soon as the condition holds.
        for (int i = 0; i < 100 && !condicion.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(condicion.call());
    }

    private static String textoDelDialogo(boolean titulo) {
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        return String.valueOf(titulo ? shadowOf(dialogo).getTitle() : shadowOf(dialogo).getMessage());
    }

    @Test
    public void lanzamientoConConexion() {
        MainActivity a = lanzar().get();
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // PREPARED right after launch because the registered media info has no preparation delay.
        assertEquals(State.PREPARED, shadowOf(a.mp).getState());
        // The GIF stub runs from creation, so stopped here means the activity stopped it.
        assertFalse(gif(a).isRunning());
        assertEquals("Ad", ((TextView) a.findViewById(R.id.adView)).getText().toString());
        ViewGroup contenido = a.findViewById(android.R.id.content);
        // Child 0 is the activity's layout; the app-open ad stub appends its label through
        // addContentView, so it is child 1.
        assertEquals("App-open ad", ((TextView) contenido.getChildAt(1)).getText().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void lanzamientoSinConexionSoloMuestraElDialogo() {
        ConnectivityManager red = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the mobile network's info is what makes the launch take the no-connection path.
        shadowOf(red).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        MainActivity a = lanzar().get();
        assertEquals("No connection", textoDelDialogo(true));
        assertEquals(a.getString(R.string.eConexion2), textoDelDialogo(false));
        // An empty banner means loadAd, which writes Ad in the stub, was not called, and the
        // single child below means no app-open label was added.
        assertEquals("", ((TextView) a.findViewById(R.id.adView)).getText().toString());
        assertEquals(1, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void cancionYGifArrancanJuntosYElGifParaAlAcabar() {
        MainActivity a = lanzar().get();
        // The launch player is kept to check that a tap releases it and plays a new one.
        MediaPlayer anterior = a.mp;
        a.findViewById(R.id.BtnCancion).performClick();
        assertEquals("the old player is released", State.END, shadowOf(anterior).getState());
        assertTrue(a.mp.isPlaying());
        assertTrue(gif(a).isRunning());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        a.findViewById(R.id.BtnCancion).performClick();
        // Four seconds after the first tap the first 3 s song would have ended; the GIF still
        // running shows that end did not stop the restarted GIF.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue("the first tap's stop was dropped", gif(a).isRunning());
        assertTrue(a.mp.isPlaying());
        // Five seconds in, the second song, started at 2 s, reaches its 3 s end and the GIF stops.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(gif(a).isRunning());
    }

    @Test
    public void sinPermisoSePideYConElLaCancionSeCopia() throws Exception {
        MainActivity a = lanzar().get();
        // Nothing is granted at launch, so both storage permissions are asked.
        MainActivity.verifyStoragePermissions(a);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
        pulsar(a, "Download");
        String[] escritura = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(escritura, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity.verifyStoragePermissions(a);
        // With write granted verifyStoragePermissions asks nothing, so the last request is still
        // the one from Download.
        assertArrayEquals("nothing asked once granted", escritura, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        File copia = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "song.mp3");
        // A dangling link named song.mp3 in Downloads, pointing into a folder that does not exist,
        // makes writing the copy fail.
        Files.createSymbolicLink(copia.toPath(), carpeta.getRoot().toPath().resolve("falta/song.mp3"));
        pulsar(a, "Download");
        assertNull("a failed copy is not told as done", ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(copia.delete());
        pulsar(a, "Download");
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/res/raw/song.mp3")), Files.readAllBytes(copia.toPath()));
        assertEquals("Downloaded succesfully.", textoDelDialogo(true));
    }

    @Test
    public void compartirEnlazaALaApp() {
        MainActivity a = lanzar().get();
        pulsar(a, "Share");
        Intent selector = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        assertEquals("Share with", selector.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("text/plain", envio.getType());
        // BuildConfig here is that of com.belbetix.test, whose APPLICATION_ID the shared text must
        // end with.
        assertTrue(envio.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + BuildConfig.APPLICATION_ID));
    }

    @Test
    public void socialAbreSuEnlace() {
        MainActivity a = lanzar().get();
        pulsar(a, "Social");
        Intent enlace = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, enlace.getAction());
        assertEquals("https://links.example/sampleapps", enlace.getDataString());
    }

    @Test
    public void cajonAbrirCerrarYAtras() {
        MainActivity a = lanzar().get();
        pulsar(a, "More apps");
        asentar(a);
        assertTrue(a.drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(View.VISIBLE, a.drawer.getVisibility());
        assertEquals(View.VISIBLE, a.btnCerrar.getVisibility());
        a.btnCerrar.performClick();
        asentar(a);
        assertFalse(a.drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(View.INVISIBLE, a.drawer.getVisibility());
        assertEquals(View.INVISIBLE, a.btnCerrar.getVisibility());
        a.abrir(null);
        asentar(a);
        // Back with the drawer open only closes it: no finish and no exit toast.
        a.onBackPressed();
        asentar(a);
        assertFalse(a.drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(a.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void elementoDeNavegacionCierraElCajonYElTemporizadorOcultaLaCapa() throws Exception {
        final MainActivity a = lanzar().get();
        NavigationView navegacion = a.findViewById(R.id.nav_view);
        // Menu.add with a title alone gives the item id 0, which performIdentifierAction(0, 0)
        // then finds.
        navegacion.getMenu().add("App");
        a.abrir(null);
        asentar(a);
        assertTrue(navegacion.getMenu().performIdentifierAction(0, 0));
        asentar(a);
        assertFalse(a.drawer.isDrawerOpen(GravityCompat.START));
        // The drawer closes at once but turns INVISIBLE only later, from the timer, so this waits
        // in real time.
        esperar(() -> a.drawer.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void masAppsUnaFilaPorDocumento() throws Exception {
        String icono = new File("src/main/res/drawable/button_up.png").getAbsolutePath();
        // Two documents for the mrbeeapps collection, one with an icon that exists and one
        // without; written before launch so the stub's read finds them.
        Files.write(carpeta.getRoot().toPath().resolve("mrbeeapps.json"), ("[{\"img\":\"file://" + icono
                + "\",\"txt\":\"Uno\",\"uri\":\"https://uno.example\"},"
                + "{\"img\":\"file:///no/existe.png\",\"txt\":\"Dos\",\"uri\":\"https://dos.example\"}]").getBytes("UTF-8"));
        final MainActivity a = lanzar().get();
        final LinearLayout lista = a.findViewById(R.id.layout1);
        // Rows and icons arrive from other threads, the stub's read and image loading, so this
        // polls until both rows have a drawable.
        esperar(() -> lista.getChildCount() == 2 && icono(lista, 0).getDrawable() != null && icono(lista, 1).getDrawable() != null);
        // A further 1.1 s, past one more second, shows the rows are not rebuilt later.
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper();
        assertEquals("built once", 2, lista.getChildCount());
        // Each row holds the icon at child 0 and, at child 1, a group whose first child is the
        // label.
        assertEquals("Uno", ((TextView) ((ViewGroup) ((ViewGroup) lista.getChildAt(0)).getChildAt(1)).getChildAt(0)).getText().toString());
        assertTrue(shadowOf(icono(lista, 0).getDrawable()).getCreatedFromResId() != R.drawable.button_press);
        // The missing file falls back to button_press, which the working icon does not use.
        assertEquals(R.drawable.button_press, shadowOf(icono(lista, 1).getDrawable()).getCreatedFromResId());
        lista.getChildAt(1).performClick();
        assertEquals("https://dos.example", shadowOf(a).getNextStartedActivity().getDataString());
    }

    private static ImageView icono(LinearLayout lista, int fila) {
        return (ImageView) ((ViewGroup) lista.getChildAt(fila)).getChildAt(0);
    }

    @Test
    public void masAppsSinColeccionNoCreaFilas() throws Exception {
        MainActivity a = lanzar().get();
        // With no mrbeeapps.json in the empty folder the stub's read fails; the wait is for the
        // log under tag that follows.
        esperar(() -> !ShadowLog.getLogsForTag("tag").isEmpty());
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((LinearLayout) a.findViewById(R.id.layout1)).getChildCount());
    }

    @Test
    public void dobleAtrasParaSalir() throws Exception {
        MainActivity a = lanzar().get();
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        // 2.1 s passes the 2000 ms window; reset clears the first toast so the next assertion sees
        // a new one.
        Thread.sleep(2100);
        ShadowToast.reset();
        a.onBackPressed();
        assertFalse("a press after 2000 ms starts again", a.isFinishing());
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void laMusicaParaAlSalirYSePreparaAlVolver() throws Exception {
        ActivityController<MainActivity> controlador = lanzar();
        MainActivity a = controlador.get();
        a.findViewById(R.id.BtnCancion).performClick();
        controlador.pause().stop();
        MediaPlayer parado = a.mp;
        assertEquals(State.STOPPED, shadowOf(parado).getState());
        controlador.restart().resume();
        assertEquals(State.END, shadowOf(parado).getState());
        assertEquals(State.PREPARED, shadowOf(a.mp).getState());
        // In 1.2 s a single one-second ticker gives one or two ticks.
        assertTrue("one ticker, not one per start", tics(a) <= 2);
        controlador.pause().stop().destroy();
        assertEquals(State.END, shadowOf(a.mp).getState());
        assertEquals("no ticks after destroy", 0, tics(a));
    }

    /** Ticks of the one-second ticker in 1.2 s. */
    private static int tics(MainActivity a) throws InterruptedException {
        ShadowLooper.idleMainLooper();
        // Starting from -100 the count reads as an offset: after one tick tiempo is -99 and 1 is
        // returned, provided each tick adds one.
        a.tiempo = -100;
        Thread.sleep(1200);
        ShadowLooper.idleMainLooper();
        return a.tiempo + 100;
    }

    @Test
    public void reiniciarLanzaLaActividadDeInicio() {
        MainActivity a = lanzar().get();
        a.reset();
        Intent inicio = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), inicio.getComponent().getClassName());
        assertTrue((inicio.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
