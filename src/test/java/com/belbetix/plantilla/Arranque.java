/*
 * Runs the whole app once without assertions: MainActivityTest.lanzar starts it, a loop lets it
 * work for a while, then the window is saved as a picture and imprimir walks the view tree
 * depth-first.
 */
package com.belbetix.plantilla;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start (README): Robolectric hosts the app. It is launched as a launcher does, runs three
 * seconds on the sample data, then its window is drawn into target/pantalla.png and the texts on
 * screen are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        MainActivity actividad = MainActivityTest.lanzar().get();
        // Each round sleeps 100 ms of real time, for work on other threads, and advances the
        // looper clock 100 ms, so 30 rounds make the three seconds.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        View ventana = actividad.getWindow().getDecorView();
        Bitmap imagen = Bitmap.createBitmap(ventana.getWidth(), ventana.getHeight(), Bitmap.Config.ARGB_8888);
        ventana.draw(new Canvas(imagen));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist there.
        try (FileOutputStream archivo = new FileOutputStream("target/pantalla.png")) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, archivo);
        }
        imprimir(ventana);
    }

    private static void imprimir(View vista) {
        // isShown is false when this view or any ancestor is not visible, and returning before the
        // loop skips the whole subtree.
        if (!vista.isShown()) {
            return;
        }
        CharSequence texto = vista instanceof TextView ? ((TextView) vista).getText() : vista.getContentDescription();
        if (texto != null && texto.length() > 0) {
            System.out.println(texto);
        }
        for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
            imprimir(((ViewGroup) vista).getChildAt(i));
        }
    }
}
