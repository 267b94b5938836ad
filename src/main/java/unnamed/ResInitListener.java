package unnamed;

import android.app.Activity;
import android.os.Handler;

/**
 * Registered by the launcher while the app's resources load: when the app exits meanwhile, the
 * launcher closes too, and the handler (if any) gets the message what.
 */
public class ResInitListener implements AppExitListener {
    private final Activity activity;
    private final Handler handler;
    private final int what;
    private final String tag;

    public ResInitListener(Activity activity, Handler handler, int what, String tag) {
        this.activity = activity;
        this.handler = handler;
        this.what = what;
        this.tag = tag;
    }

    @Override
    public void onAppExit() {
        Logger.log("ResInitListener", "app exit " + tag);
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
