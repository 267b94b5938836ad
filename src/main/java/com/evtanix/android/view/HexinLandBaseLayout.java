package com.evtanix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The landscape activity's content area; it holds the landscape page shown. */
public class HexinLandBaseLayout extends FrameLayout {

    public HexinLandBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
