package com.evtanix.android.component.v14;

import android.content.Context;
import android.util.AttributeSet;

/** The trade login-length choice (15 min, 30 min, never), one row each in component_login_length. */
public class SystemSettingLoginLength extends SystemSettingServierselect {

    public SystemSettingLoginLength(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
