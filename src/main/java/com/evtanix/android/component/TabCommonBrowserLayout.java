package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The frame of a fenshi web tab; it keeps the height of the page loaded in it.
 */
public class TabCommonBrowserLayout extends LinearLayout {

    public TabCommonBrowserLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getMinHeight() {
        return getMinimumHeight();
    }

    public void setMinHeight(int minHeight) {
        setMinimumHeight(minHeight);
    }
}
