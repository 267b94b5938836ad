package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * One parameter row (index_param_edit) of the indicator parameter page.
 */
public class IndexSettingParamItem extends LinearLayout {

    public IndexSettingParamItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
