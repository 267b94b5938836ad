package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A toast of the given text shown for the given time in milliseconds (up to 2 s short, else long).
 * Callers on reply and network threads are served on the main looper.
 */
public class CustomToast {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final String text;
    private final int duration;
    private Integer gravity;
    private int xOffset;
    private int yOffset;

    public CustomToast(Context context, String text, int durationMillis) {
        this.context = context;
        this.text = text;
        this.duration = durationMillis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public void show() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(this::show);
            return;
        }
        Toast toast = Toast.makeText(context, text, duration);
        if (gravity != null) {
            toast.setGravity(gravity, xOffset, yOffset);
        }
        toast.show();
    }
}
