// Stand-in for the emoticon keyboard library's image loader (not served): the display
// methods an app overrides per uri scheme.
package sj.keyboard.utils.imageloader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader implements ImageBase {

    protected final Context context;

    public ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    protected abstract void displayImageFromFile(String uri, ImageView imageView);

    protected abstract void displayImageFromNetwork(String uri, Object imageView);

    protected abstract void displayImageFromAssets(String uri, ImageView imageView);
}
