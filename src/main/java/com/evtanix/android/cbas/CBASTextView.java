package com.evtanix.android.cbas;

import android.content.Context;
import android.widget.TextView;

/** One line of the behaviour panel. */
public class CBASTextView extends TextView {

    public CBASTextView(Context context) {
        super(context);
        setTextSize(12);
    }
}
