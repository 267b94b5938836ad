/*
 * Hosts one key panel, picked by an integer type, and passes that panel's key presses on to a soft
 * keyboard. Callers set the type and the soft keyboard, then call onFinishInit. For type 14 or 15
 * that call inflates a layout, registers this container as the panel's key listener when the panel
 * is KeyboardThemeable, and swaps the panel in for any existing children. onInitTheme then colours
 * the panel, and each key press comes back through onHexinKey as a bare key code.
 */
package com.evtanix.android.view.inputmethod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evtanix.android.moneyshot.R;

import unnamed.KeyboardThemeable;
import unnamed.MultiTypeSoftKeyboard;

public class KeyboardHeaderAreaComponentContainer extends LinearLayout implements MultiTypeSoftKeyboard.HexinKeyListener {

    /**
     * Read only by inflateKeyboard, so it must be set before onFinishInit. The default 0 matches
     * no case, so no panel is built.
     */
    private int keyboardType;

    /**
     * Stays null when the inflated view is not KeyboardThemeable. In that case onInitTheme does
     * nothing and the panel's keys are never routed to this container.
     */
    private KeyboardThemeable keyboardFrame;

    private MultiTypeSoftKeyboard softKeyboard;

    public KeyboardHeaderAreaComponentContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public KeyboardHeaderAreaComponentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardHeaderAreaComponentContainer(Context context) {
        super(context);
    }

    public void setSoftKeyboard(MultiTypeSoftKeyboard keyboard) {
        softKeyboard = keyboard;
    }

    public void setKeyboardType(int type) {
        keyboardType = type;
    }

    /**
     * Returns false and leaves the current children alone when the type has no layout. On success,
     * removeAllViews makes a repeat call replace the old panel rather than add a second one. The
     * panel spans the full width and wraps its height.
     */
    public boolean onFinishInit() {
        boolean ready = false;
        final View keyboardView = inflateKeyboard();
        if (keyboardView != null) {
            if (keyboardView instanceof KeyboardThemeable) {
                keyboardFrame = (KeyboardThemeable) keyboardView;
                keyboardFrame.setOnHexinKeyListener(this);
            }
            final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            removeAllViews();
            addView(keyboardView, lp);
            ready = true;
        }
        return ready;
    }

    public void onInitTheme() {
        // 初始化主题
        if (keyboardFrame != null) {
            keyboardFrame.initTheme();
        }
    }

    /**
     * Passing this as parent with attachToRoot false lets the layout's root params resolve against
     * this LinearLayout without attaching the view yet. onFinishInit then adds the view with its
     * own params.
     */
    private View inflateKeyboard() {
        View view = null;
        switch (keyboardType) {
            case 14: {
                final LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.view_weituo_order_price_header_keyboard, this, false);
                break;
            }
            case 15: {
                final LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.view_weituo_order_volume_header_keyboard, this, false);
                break;
            }
        }
        return view;
    }

    @Override
    public boolean onHexinKey(int code, String label, String name) {
        boolean handled = false;
        if (softKeyboard != null) {
            softKeyboard.onKey(code, null);
            handled = true;
        }
        return handled;
    }
}
