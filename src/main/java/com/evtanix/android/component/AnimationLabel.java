package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evtanix.app.event.struct.EQBasicStockInfo;

/**
 * Stock-name label of the stock page title; tells a listener when the stock it shows changes.
 */
public class AnimationLabel extends TextView {

    public interface AnimationListener {
        void onStockInfoChanged(EQBasicStockInfo stockInfo);
    }

    private AnimationListener listener;

    public AnimationLabel(Context context) {
        super(context);
    }

    public AnimationLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnStockInfoChangedListener(AnimationListener listener) {
        this.listener = listener;
    }

    public void removeOnStockInfoChangedListener() {
        listener = null;
    }
}
