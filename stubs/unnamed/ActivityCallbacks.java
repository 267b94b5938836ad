// Stand-in for the Alipay authorisation helper that PaySupport drives (the Alipay SDK is not
// served): it takes the request and answers nothing, so every payment stays unpaid.
package unnamed;

import android.content.Context;

public class ActivityCallbacks {

    /** Told the outcome of the authorisation (this stand-in never calls it: unpaid). */
    public interface AuthListener {
        void cookieUpdated(boolean result, String data);
    }

    private final Context context;
    private AuthListener authListener;

    public ActivityCallbacks(Context context) {
        this.context = context;
    }

    public void setAuthListener(AuthListener listener) {
        authListener = listener;
    }

    public void requestAuth(String url, int timeoutMillis) {
        Logger.log("ActivityCallbacks", "payment not available, unpaid: " + url);
    }
}
