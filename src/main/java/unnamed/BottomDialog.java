/*
 * Dialog whose window sits at the bottom of the screen, laid out in screen coordinates, does not
 * take focus and has no dimmed background; the style is applied in the constructor. The key
 * handlers only delegate to Dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;

class BottomDialog extends Dialog {
    
    public BottomDialog(Context context, int theme) {
        super(context, theme);
        
        applyWindowStyle();
    }
    
    private void applyWindowStyle() {
        // Gravity is written back through setAttributes. The setFlags call below has
        // FLAG_DIM_BEHIND in its mask but not in its value, so it clears dimming while setting the
        // other two flags.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        
        // 不获取焦点，并去掉背景变暗
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                   WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                           | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }
}
