package com.evtanix.android.cbas;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** The scrolling area around the behaviour panel's lines. */
public class CBASScrollContainer extends ScrollView {

    public CBASScrollContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
