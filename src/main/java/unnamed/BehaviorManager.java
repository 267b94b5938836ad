package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;

/**
 * The debug page's behaviour panel: while it is open, its handler takes the behaviour records
 * (arg1 0) and statistics URLs (arg1 2) the app sends and shows each as a line of the float panel.
 */
public class BehaviorManager {
    private static BehaviorManager instance;
    private final Context context;
    private CbasFloatInfoController panel;
    private Handler handler;

    private BehaviorManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BehaviorManager getInstance(Context context) {
        if (instance == null) {
            instance = new BehaviorManager(context);
        }
        return instance;
    }

    /** Null while the panel is closed. */
    public Handler getHandler() {
        return handler;
    }

    public void showPanel() {
        if (panel != null) {
            return;
        }
        panel = new CbasFloatInfoController(context);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (panel != null && msg.obj != null) {
                    CbasInfoItem item = new CbasInfoItem();
                    item.setText(String.valueOf(msg.obj));
                    item.setColorIndex(msg.arg1);
                    item.setSpannable(new SpannableStringBuilder(String.valueOf(msg.obj)));
                    panel.showInfo(item);
                }
            }
        };
        panel.show();
    }

    public void closeFloatView() {
        if (panel != null) {
            panel.dismiss();
            panel = null;
            handler = null;
        }
    }
}
