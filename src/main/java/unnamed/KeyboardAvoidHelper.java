/*
 * Lifts a view above the on-screen keyboard by setting its bottom margin. While attached, a global
 * layout listener compares the visible display frame with the window height on each layout pass.
 * When more than a quarter of the height is hidden, it treats the keyboard as open; if the focused
 * EditText ends below the visible area, it sets the bottom margin to the hidden height. When the
 * keyboard closes, the margin is reset to zero. attachKeyboardListener and detachKeyboardListener
 * work on the same listener instance and both do nothing below KitKat.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evtanix.android.moneyshot.R;
import com.evtanix.util.HexinUtils;

public class KeyboardAvoidHelper {
    private View view;
    /**
     * A single listener object, so detach removes exactly what attach registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // 键盘状态监听
            do {
                if (null == view) {
                    break;
                }
                // 获取屏幕的高度
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                int screenHeight = HexinUtils.getWindowHeight();

                //输入法的高度
                int heightDifferent = screenHeight - r.bottom;
                // With a window height of 1920 and a visible bottom of 1100, the difference of 820
                // exceeds 480, so the keyboard counts as open.
                if (heightDifferent > screenHeight / 4) {
                    // 打开输入法时计算确认按钮显示位置
                    View focusV = view.findFocus();
                    if (null != focusV && focusV instanceof EditText) {
                        int[] location = new int[2];
                        focusV.getLocationInWindow(location);
                        // Bottom edge of the focused field in window coordinates; at or above the
                        // visible bottom it is already visible and nothing changes.
                        int editY = location[1] + focusV.getHeight();
                        if (editY - r.bottom <= 0) {
                            break;
                        }
                        // Only LinearLayout and RelativeLayout parameters are adjusted; a view
                        // with any other parent type is left alone.
                        if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                            layoutParams.bottomMargin = heightDifferent;
                            view.requestLayout();
                        } else if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            layoutParams.bottomMargin = heightDifferent;
                            view.requestLayout();
                        }
                    } else if (null == focusV) {//万一没焦点
                        // With no focus, the view itself requests it so a later layout pass can
                        // find a field.
                        view.requestFocus();
                    } else if (focusV instanceof ListView) {//不再列表项中的edittext显示之处理
                        ListView list = (ListView) focusV;
                        // Each LinearLayout row is searched for its value_edit field, and every
                        // one that holds text requests focus, so the last such row ends up
                        // focused.
                        int count = list.getChildCount();
                        for (int i = 0; i < count; i++) {
                            if (list.getChildAt(i) instanceof LinearLayout) {
                                EditText editText = (EditText) ((LinearLayout) list.getChildAt(i)).findViewById(R.id.value_edit);
                                if (null != editText && !TextUtils.isEmpty(editText.getText())) {
                                    editText.requestFocus();
                                }
                            }
                        }

                    }

                } else {
                    /******关闭键盘时补丁******/
                    if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                        // Resetting only a positive margin avoids calling requestLayout on every
                        // pass, since each layout triggers this listener again.
                        if (layoutParams.bottomMargin > 0) {
                            layoutParams.bottomMargin = 0;
                            view.requestLayout();
                        }
                    } else if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        if (layoutParams.bottomMargin > 0) {
                            layoutParams.bottomMargin = 0;
                            view.requestLayout();
                        }
                    }
                }
            } while (false);
        }
    };

    public KeyboardAvoidHelper(View view) {
        this.view = view;
    }

    public void attachKeyboardListener() {
        // Below KitKat, attaching registers nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4后
            if (null != view && null != keyboardLayoutListener) {
                final ViewTreeObserver vto = view.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(keyboardLayoutListener);
            }
        }
    }

    /**
     * Must be called with the same view that was attached, for example before the view is
     * discarded, so the observer no longer holds the listener.
     */
    public void detachKeyboardListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4后
            if (null != view && null != keyboardLayoutListener) {
                final ViewTreeObserver vto = view.getViewTreeObserver();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    vto.removeGlobalOnLayoutListener(keyboardLayoutListener);
                } else {
                    vto.removeOnGlobalLayoutListener(keyboardLayoutListener);
                }
            }
        }
    }
}
