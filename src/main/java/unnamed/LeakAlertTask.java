/*
 * Runnable that shows a leak message in a one-button alert; LeakWatcher posts it to the main
 * thread.
 */
package unnamed;

import android.app.AlertDialog;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

public class LeakAlertTask implements Runnable {

    private String message;

    public LeakAlertTask(String message) {
        this.message = message;
    }

    @Override
    public void run() {
        showLeakDialog(this.message);
    }

    void showLeakDialog(String message) {
        // Nothing is shown when there is no current activity or the utility's finished-activity
        // check returns true; otherwise the dialog is built on the UI manager's activity.
        if (MiddlewareProxy.getCurrentActivity() == null
                || HexinUtils.isHexinActivityFinished()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(
                MiddlewareProxy.getUiManager().getActivity());
        builder.setTitle("内存泄漏提醒：");
        builder.setMessage(message);
        builder.setPositiveButton(R.string.button_ok, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
