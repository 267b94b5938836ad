package com.evtanix.android.lgt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class LgtEditText extends EditText {
    public LgtEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
