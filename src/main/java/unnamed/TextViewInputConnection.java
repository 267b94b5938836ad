package unnamed;

import android.text.Editable;
import android.view.inputmethod.BaseInputConnection;
import android.widget.TextView;

/**
 * Input connection of the in-app keyboard: edits go straight into the target text view.
 */
public class TextViewInputConnection extends BaseInputConnection {

    private final TextView textView;

    public TextViewInputConnection(TextView textView) {
        super(textView, true);
        this.textView = textView;
    }

    @Override
    public Editable getEditable() {
        return textView.getEditableText();
    }

    @Override
    public boolean performEditorAction(int actionCode) {
        textView.onEditorAction(actionCode);
        return true;
    }
}
