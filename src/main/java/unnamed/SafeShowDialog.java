/*
 * Dialog whose show() does nothing unless its context, or the base context under a theme wrapper,
 * is an Activity that is not finishing.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;

public class SafeShowDialog extends Dialog {

    public SafeShowDialog(Context context, int res) {
        super(context, res);
    }

    @Override
    public void show() {
        // Themed dialogs wrap their context, so the Activity is checked one level down.
        if (getContext() instanceof ContextThemeWrapper) {
            Context context = ((ContextThemeWrapper)getContext()).getBaseContext();
            if (context instanceof Activity && !((Activity)context).isFinishing()) {
                super.show();
            }
        }else if(getContext() instanceof Activity && !((Activity)getContext()).isFinishing()){
            super.show();
        }
    }
}
