/*
 * Holds the right-hand key panel, chosen by an integer type, and forwards its key presses to a
 * soft keyboard as codes. The caller sets the type and the soft keyboard, then calls onFinishInit
 * to inflate the panel. The container registers itself as the panel's listener when the panel is
 * KeyboardThemeable, and then adds the panel filling both dimensions. Types 10 and 11 each have
 * their own layout, while 14 and 15 share one.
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

public class KeyboardRightAreaComponentContainer extends LinearLayout implements MultiTypeSoftKeyboard.HexinKeyListener {

    /**
     * Must be set before onFinishInit. Types 10, 11, 14 and 15 produce a panel; any other value,
     * including the default 0, yields none.
     */
    private int keyboardType;

    /**
     * Null when the inflated panel is not KeyboardThemeable, which disables both onInitTheme and
     * key routing from the panel.
     */
    private KeyboardThemeable keyboardFrame;

    private MultiTypeSoftKeyboard softKeyboard;

    public KeyboardRightAreaComponentContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public KeyboardRightAreaComponentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardRightAreaComponentContainer(Context context) {
        super(context);
    }

    public void setSoftKeyboard(MultiTypeSoftKeyboard keyboard) {
        softKeyboard = keyboard;
    }

    public void setKeyboardType(int type) {
        keyboardType = type;
    }

    /**
     * Existing children are not removed, so calling this twice with a valid type stacks two
     * panels. Returns false, adding nothing, when inflateKeyboard returns null.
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
                    ViewGroup.LayoutParams.MATCH_PARENT);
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
     * For example, type 15 falls through from case 14 and inflates the same right-hand layout,
     * while type 13 matches no case and returns null.
     */
    private View inflateKeyboard() {
        View view = null;
        switch (keyboardType) {
            case 10: {
                final LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.flash_order_volume_keyboard_rightview, this, false);
                break;
            }
            case 11: {
                final LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.flash_order_price_keyboard_rightview, this, false);
                break;
            }
            case 14:
            case 15: {
                final LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.view_weituo_order_price_right_keyboard, this, false);
                break;
            }
        }
        return view;
    }

    @Override
    public boolean onHexinKey(int code, String label, String name) {
        // Forwards only the key code, with null as onKey's second argument. The press counts as
        // handled only when a soft keyboard has been set.
        boolean handled = false;
        if (softKeyboard != null) {
            softKeyboard.onKey(code, null);
            handled = true;
        }
        return handled;
    }

}
