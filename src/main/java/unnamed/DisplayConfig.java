package unnamed;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen metrics of the chart and tab views.
 */
public class DisplayConfig {

    public static float density;
    public static float scaledDensity;
    /** Screen width against the 480 px design width. */
    public static float screenScale;
    /** Pixels taken off the chart text sizes. */
    public static int textSizeOffset;

    static {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        density = metrics.density;
        scaledDensity = metrics.scaledDensity;
        screenScale = Math.min(metrics.widthPixels, metrics.heightPixels) / 480f;
    }
}
