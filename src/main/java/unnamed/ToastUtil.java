/*
 * Every entry point funnels into makeToast, which does not read the type argument. The show
 * variants call show before returning, while the make variants leave that to the caller.
 */
package unnamed;

import android.content.Context;

/** Toasts by text, time in milliseconds and kind (callers pass 0-4; all kinds show as plain text). */
public class ToastUtil {

    public static CustomToast makeToast(Context context, String text, int durationMillis, int type) {
        return new CustomToast(context, text, durationMillis);
    }

    public static CustomToast makeToast(Context context, String text, int durationMillis, int type, int gravity, int yOffset) {
        CustomToast toast = makeToast(context, text, durationMillis, type);
        // Only the vertical offset can be passed; the horizontal offset is fixed at 0.
        toast.setGravity(gravity, 0, yOffset);
        return toast;
    }

    public static CustomToast makeText(Context context, String text, int durationMillis, int type) {
        return makeToast(context, text, durationMillis, type);
    }

    public static CustomToast showToast(Context context, String text, int durationMillis, int type) {
        CustomToast toast = makeToast(context, text, durationMillis, type);
        toast.show();
        return toast;
    }

    public static CustomToast show(Context context, String text, int durationMillis, int type) {
        return showToast(context, text, durationMillis, type);
    }

    /**
     * Shows exactly like showToast; nothing marks it as a warning.
     */
    public static CustomToast showWarningToast(Context context, String text, int durationMillis, int type) {
        return showToast(context, text, durationMillis, type);
    }
}
