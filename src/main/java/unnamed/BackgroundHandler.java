package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

/** A handler on one shared background thread, for work that must stay off the main thread. */
public class BackgroundHandler {
    private static Handler handler;

    public static synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("BackgroundHandler");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
