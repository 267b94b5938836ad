package com.evtanix.hximclient.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The chat page's title: the advisor's name once allocated.
 */
public class TitleBarView extends TextView {

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * A null title keeps the one shown; type is the advisor's role.
     */
    public void setTitle(String title, String type) {
        if (title != null) {
            setText(title);
        }
        setTag(type);
    }
}
