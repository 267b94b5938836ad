/*
 * Edit text that hands the back key to a listener before the input method sees it, so the listener
 * decides what happens instead.
 */
package com.evtanix.android.lgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Comment editor that tells its listener when the back key closes the keyboard.
 */
public class LgtEditText extends EditText {

    public interface OnBackKeyListener {
        void onBackKey();
    }

    private OnBackKeyListener onBackKeyListener;

    public LgtEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBackKeyListener(OnBackKeyListener listener) {
        onBackKeyListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key's release reaches the listener; the press goes to super, so the listener
        // runs once per back key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && onBackKeyListener != null) {
            onBackKeyListener.onBackKey();
            // Returning true consumes the release, so the input method does not act on it itself.
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
