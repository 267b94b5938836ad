package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evtanix.android.component.fenshitab.TabBrower;
import com.evtanix.android.moneyshot.R;

import unnamed.PageComponent;
import unnamed.RuntimeParam;
import unnamed.TabParam;

/**
 * The frame of a fenshi web tab; it keeps the height of the page loaded in it and loads the
 * tab's address for the shown stock (RuntimeParam 54 from TabContentView).
 */
public class TabCommonBrowserLayout extends LinearLayout implements PageComponent {

    public TabCommonBrowserLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getMinHeight() {
        return getMinimumHeight();
    }

    public void setMinHeight(int minHeight) {
        setMinimumHeight(minHeight);
    }

    @Override
    public void parseRuntimeParam(RuntimeParam param) {
        if (param != null && param.getType() == 54 && param.getValue() instanceof TabParam) {
            ((TabBrower) findViewById(R.id.browser)).loadCustomerUrl(((TabParam) param.getValue()).text);
        }
    }

    @Override
    public void onPageFinishInflate() {
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void onRemove() {
        ((TabBrower) findViewById(R.id.browser)).destroy();
    }

    @Override
    public void onForeground() {
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }
}
