package unnamed;

import android.app.Activity;

import com.evtanix.android.component.share.ShareHXDataModel;

/**
 * Shares text, a web page or a local picture to a QQ friend (channel 4) or QZone (channel 5).
 */
public class QqShareHelper {

    private static final String QQ_APP_KEY = "YOUR_QQ_APP_ID";

    private final Activity activity;

    public QqShareHelper(Activity activity) {
        this.activity = activity;
    }

    public void shareDefault(ShareHXDataModel data, int from) {
        send(from);
    }

    public void share(ShareHXDataModel data, int from) {
        send(from);
    }

    public void shareLocalImage(ShareHXDataModel data, int from) {
        send(from);
    }

    private void send(int from) {
        if (activity != null) {
            TencentShareApi.getInstance(QQ_APP_KEY, activity).share(activity, from == 5 ? "qzone" : "qq");
        }
    }
}
