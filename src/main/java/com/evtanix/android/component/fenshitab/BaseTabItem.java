/*
 * Abstract tab of the fenshi tab bar: each subclass decides how it draws its default and selected
 * backgrounds, shows or hides its new-item tip, and sets its name.
 */
package com.evtanix.android.component.fenshitab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * One tab of the fenshi tab bar.
 */
public abstract class BaseTabItem extends RelativeLayout {

    public BaseTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseTabItem(Context context) {
        super(context);
    }

    public abstract void setDefaultBg();

    public abstract void setSelectedBg();

    public abstract void showNewTip(boolean visible);

    public abstract void setTabName(String tabName);
}
