package unnamed;

import android.content.Context;
import android.widget.Toast;

/** A toast of the given text shown for the given time in milliseconds (up to 2 s short, else long). */
public class CustomToast {
    private final Toast toast;

    public CustomToast(Context context, String text, int durationMillis) {
        toast = Toast.makeText(context, text, durationMillis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    public void show() {
        toast.show();
    }
}
