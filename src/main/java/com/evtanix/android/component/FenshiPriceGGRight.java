package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The price panel right of the intraday curve on the stock page; FenshiFrameLayout shows and hides it
 * with the curve's expansion.
 */
public class FenshiPriceGGRight extends LinearLayout {

    public FenshiPriceGGRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
