/*
 * Static helpers for user feedback. openMarket sends a view intent with a market: URI for a
 * package and reports whether an activity could be started. showFeedBackDialog inflates a
 * FeedBackView, gives it the callback and an optional style, and shows it in a title-less dialog
 * that a touch outside does not cancel.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Window;

import com.evtanix.android.feedback.FeedBackView;
import com.evtanix.android.moneyshot.R;

public class FeedBackDialogHelper {
    /**
     * 应用商店链接 market://details?id=
     */
    public static boolean openMarket(Context context, String packageName) {
        // Returns false for a null or empty package, a null context, or any exception while
        // starting the activity, for example when nothing handles market: links.
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        if (context == null) {
            return false;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            // NEW_TASK lets a non-Activity context, such as the application context, start the
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * show feed back popup
     */
    public static void showFeedBackDialog(Context context, int theme, FeedBackCallback callback, FeedBackStyle style) {
        if (context == null) {
            return;
        }
        // Returns without showing anything unless the context is an Activity that is not finishing
        // and a callback is given. The Activity provides the layout inflater and the window the
        // dialog attaches to.
        if (!(context instanceof Activity)) {
            return;
        }
        if (callback == null) {
            return;
        }
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            return;
        }
        FeedBackView feedbackView = (FeedBackView) activity.getLayoutInflater().inflate(R.layout.view_feedback_dialog, null);
        feedbackView.setFeedBackCallBack(callback);
        if (style != null) {
            feedbackView.setStyle(style);
        }
        Dialog dialog = null;
        // 0 selects the default dialog theme; any other value is passed as a theme resource.
        if (theme == 0) {
            dialog = new Dialog(context);
        } else {
            dialog = new Dialog(context, theme);
        }

        dialog.setCanceledOnTouchOutside(false);
        // requestFeature must come before setContentView, otherwise the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(feedbackView);
        feedbackView.setDialog(dialog);
        dialog.show();
    }
}
