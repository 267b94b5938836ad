package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.evtanix.plat.android.HexinApplication;

/**
 * Collects a web page, or cancels its collection when it is already collected, in the local
 * collection list, and answers through CollectManager (type 2 collect, type 3 cancel).
 */
public class CollectionToastHelper {

    private static final String SP_COLLECTION = "sp_web_collection";

    /**
     * Returns true when a request was made; its answer comes later through CollectManager.
     */
    public static boolean collect(String title, String url, String key) {
        final int type;
        final int retCode;
        if (TextUtils.isEmpty(url)) {
            type = 2;
            retCode = -2;
        } else {
            SharedPreferences sp = HexinApplication.getInstance().getSharedPreferences(SP_COLLECTION,
                    Context.MODE_PRIVATE);
            if (sp.contains(url)) {
                sp.edit().remove(url).commit();
                type = 3;
            } else {
                sp.edit().putString(url, (title == null ? "" : title) + "\t" + (key == null ? "" : key)).commit();
                type = 2;
            }
            retCode = 0;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                CollectManager.getInstance().response(retCode, type);
            }
        });
        return true;
    }

    public static void updateCollectView(TextView collectView, boolean collected) {
        if (collectView != null) {
            collectView.setSelected(collected);
        }
    }

    public static void showToast(Context context, String text) {
        ToastUtil.showToast(context, text, 2000, 1);
    }
}
