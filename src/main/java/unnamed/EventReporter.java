package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.LoginAndRegisterActivity;

/**
 * Hands navigation actions to the UI, on the main thread (replies arrive on a worker): page
 * requests to the UiManager, back to its back handling,
 * the login action to the login screen. Each action is recorded for the page statistics.
 */
public class EventReporter {

    public static void dispatch(final ActionBase action) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dispatch(action);
                }
            });
            return;
        }
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (action == null || uiManager == null) {
            return;
        }
        if (action instanceof ActionRequest) {
            StatHelper.updatePageStack(action);
            uiManager.handleRequest((ActionRequest) action);
        } else if (action instanceof ActionBack) {
            uiManager.onBackPressed();
        } else if (action instanceof ActionWithFlag) {
            ActionWithFlag login = (ActionWithFlag) action;
            Activity activity = uiManager.getActivity();
            Intent intent = new Intent(activity, LoginAndRegisterActivity.class);
            intent.putExtra("gotopagekey", login.getPageKey());
            if (login.getExtra() != null) {
                intent.putExtra("param", login.getExtra());
            }
            activity.startActivity(intent);
        }
    }
}
