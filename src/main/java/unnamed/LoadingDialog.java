/*
 * Builds a modal progress dialog in code: a spinner followed by a message text, padded on every
 * side. A back press dismisses it and then tells the listener, while release clears the listener
 * first, so closing it from code stays silent.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A spinner with an optional message; its dismiss listener hears when the user sends it away. */
public class LoadingDialog extends Dialog {

    public interface DismissListener {
        void onDismiss();
    }

    private final TextView messageView;
    private DismissListener dismissListener;

    public LoadingDialog(Context context) {
        // Theme 0 gives the platform's default dialog theme.
        this(context, 0);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Converts 16dp to pixels using the screen density; at density 3.0 this gives 48 pixels,
        // and the int cast drops any fraction.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(messageView);
        setContentView(layout);
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setLoadingText(String text) {
        setMessage(text);
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    public void removeDismissListener(DismissListener listener) {
        // The listener is cleared only when it is the registered one, so a caller holding an older
        // listener cannot remove a newer one.
        if (dismissListener == listener) {
            dismissListener = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The listener runs after the default back handling.
        super.onBackPressed();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /** Drops the listener and closes the dialog. */
    public void release() {
        dismissListener = null;
        dismiss();
    }
}
