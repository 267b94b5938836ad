/*
 * Holds the left-hand key panel of a composite keyboard and forwards its key presses to a soft
 * keyboard as key codes. The caller sets the type and the soft keyboard, then calls onFinishInit,
 * which inflates a panel only for type 12. The container becomes the panel's key listener when the
 * panel is KeyboardThemeable. onInitTheme re-colours the panel, and onHexinKey relays each press.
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

public class KeyboardLeftAreaComponentContainer extends LinearLayout implements MultiTypeSoftKeyboard.HexinKeyListener {

    /**
     * Must be set before onFinishInit; any value other than 12 yields no panel.
     */
    private int keyboardType;

    /**
     * Null unless the inflated panel implements KeyboardThemeable; theming and key routing both
     * depend on it.
     */
    private KeyboardThemeable keyboardFrame;

    private MultiTypeSoftKeyboard softKeyboard;

    public KeyboardLeftAreaComponentContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public KeyboardLeftAreaComponentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardLeftAreaComponentContainer(Context context) {
        super(context);
    }

    public void setSoftKeyboard(MultiTypeSoftKeyboard keyboard) {
        softKeyboard = keyboard;
    }

    public void setKeyboardType(int type) {
        keyboardType = type;
    }

    /**
     * Unlike the header container, this does not clear existing children, so each successful call
     * adds one more panel. The panel fills both width and height. Returns false when the type has
     * no layout.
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
     * Inflated against this parent without attaching, so onFinishInit controls when and how it is
     * added.
     */
    private View inflateKeyboard() {
        View view = null;
        switch (keyboardType) {
            case 12: {
                final LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.view_flash_order_left_keyboard, this, false);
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
