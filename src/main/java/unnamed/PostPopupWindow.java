package unnamed;

import android.content.Context;
import android.widget.TextView;

/**
 * The editor of a new post: the comment editor with its own send-button text.
 */
public class PostPopupWindow extends CommentPopupWindow {

    public PostPopupWindow(Context context) {
        super(context);
    }

    public void setSendButtonText(String text) {
        TextView sendButton = getSendButton();
        if (sendButton != null) {
            sendButton.setText(text);
        }
    }
}
