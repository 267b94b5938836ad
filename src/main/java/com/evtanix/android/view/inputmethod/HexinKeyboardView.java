/*
 * Extends the platform keyboard view with two hooks. A long press on a key whose first code is the
 * delete code is offered to a listener first, and the default long-press handling runs only when
 * the listener declines or the key is another one. A height given to forceResize replaces the
 * measured height on the next layout pass, with the view's padding added on top.
 */
package com.evtanix.android.view.inputmethod;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * Keyboard view of the in-app soft keyboard: a long press on the delete key goes to a listener first,
 * and a keyboard can be laid out at the size of the one it replaces.
 */
public class HexinKeyboardView extends KeyboardView {

    public interface OnHexinKeyLongClickListener {
        boolean onHexinKeyLongClick(Keyboard.Key key);
    }

    private OnHexinKeyLongClickListener longClickListener;
    private int forcedHeight;

    public HexinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HexinKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnHexinKeyLongClickListener(OnHexinKeyLongClickListener listener) {
        longClickListener = listener;
    }

    @Override
    protected boolean onLongPress(Keyboard.Key key) {
        // The listener's answer decides: true consumes the long press, false lets the keyboard
        // view handle it as usual.
        if (longClickListener != null && key.codes[0] == Keyboard.KEYCODE_DELETE
                && longClickListener.onHexinKeyLongClick(key)) {
            return true;
        }
        return super.onLongPress(key);
    }

    public int getKeyboardHeight() {
        Keyboard keyboard = getKeyboard();
        // Includes vertical padding; 0 when no keyboard is set.
        return keyboard == null ? 0 : keyboard.getHeight() + getPaddingTop() + getPaddingBottom();
    }

    public void forceResize(int width, int height) {
        forcedHeight = height;
        requestLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: forced height 600 with 10 px padding at top and bottom measures 620; a height
        // of 0 or less keeps the normal measurement.
        if (forcedHeight > 0) {
            setMeasuredDimension(getMeasuredWidth(), forcedHeight + getPaddingTop() + getPaddingBottom());
        }
    }
}
