package com.evtanix.android.lgt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PostView extends LinearLayout {
    public PostView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
