/*
 * A plain linear layout whose background takes the theme's color whenever onInitTheme is called.
 */
package com.evtanix.android.view.inputmethod;

import android.content.Context;
import android.widget.LinearLayout;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;

/**
 * Bottom area of the soft keyboard.
 */
public class KeyboardBottomAreaComponentContainer extends LinearLayout {

    public KeyboardBottomAreaComponentContainer(Context context) {
        super(context);
    }

    /**
     * The color is read only at call time, so the background follows a theme change only after
     * another call.
     */
    public void onInitTheme() {
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.key_board_rightview_color));
    }
}
