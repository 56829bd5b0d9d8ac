// Stand-in for android-gif-drawable's view, whose native library no JVM here can load: it holds a
// GifDrawable of the GIF that android:src names.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int gif = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
        setImageDrawable(new GifDrawable(getResources(), gif));
    }
}
