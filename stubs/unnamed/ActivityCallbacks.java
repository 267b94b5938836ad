// Stand-in for the Alipay authorisation helper that PaySupport drives (the Alipay SDK is not
// served): it takes the request and answers nothing, so every payment stays unpaid.
package unnamed;

import android.content.Context;

public class ActivityCallbacks {

    /** Told when a payment went through (it never does with this stand-in). */
    public interface AuthListener {
        void notifyPaySuccess();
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
