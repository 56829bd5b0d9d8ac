// Stand-in for android-gif-drawable's GifDrawable: it shows the GIF's first picture and keeps
// whether it is running, which it is from creation on, as the real one; it does not step frames.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

public class GifDrawable extends BitmapDrawable implements Animatable {
    private boolean running = true;

    public GifDrawable(Resources res, int id) {
        super(res, BitmapFactory.decodeResource(res, id));
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** Restarts from the first frame, the only one this stand-in shows. */
    public void reset() {
        invalidateSelf();
    }
}
