package com.evtanix.android.component.share;

import android.content.Context;
import android.util.AttributeSet;

/** The second share panel: the same channel buttons as WeixinDialog2, in its own layout. */
public class WeixinDialog3 extends WeixinDialog2 {

    public WeixinDialog3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
