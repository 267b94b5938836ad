/*
 * Hosts a Browser view and loads a URL passed in as a runtime parameter, adding a session id to
 * the URL when one is available. onPageFinishInflate looks up the browser, parseRuntimeParam loads
 * pages into it, and onRemove destroys it. Because of this, parseRuntimeParam depends on inflation
 * having finished and cannot be used after removal. The page hides both the title bar and the
 * bottom bar.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.evtanix.android.moneyshot.R;
import com.evtanix.util.HexinUtils;

import unnamed.ComponentContainer;
import unnamed.PageComponent;
import unnamed.RuntimeParam;
import unnamed.TitleStruct;

/**
 * 我的——模拟 页面
 */
public class MyMoniPage extends LinearLayout implements PageComponent, ComponentContainer {

    /**
     * Assigned in onPageFinishInflate and set back to null in onRemove, so it is null before
     * inflation and after removal.
     */
    Browser browser;

    public MyMoniPage(Context context) {
        super(context);
    }

    public MyMoniPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPageFinishInflate() {
        browser = (Browser) findViewById(R.id.browser);
    }

    public int OnNotifyProcess(String str) {
        return 0;
    }

    @Override
    public void onComponentContainerForeground() {

    }

    @Override
    public void onForeground() {

    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onComponentContainerBackground() {

    }

    @Override
    public void onRemove() {
        browser.destroy();
        // Once this runs, a later parseRuntimeParam would dereference null, so removal has to be
        // the last call on this page.
        browser = null;
    }

    @Override
    public void onComponentContainerRemove() {

    }

    @Override
    public void onActivity() {

    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    @Override
    public void parseRuntimeParam(RuntimeParam paramObj) {
        // 19：参数为要加载的地址
        if (paramObj.getValueType() == 19) {
            Object obj = paramObj.getValue();
            if (obj != null) {
                String url = obj.toString();
                // The session id is added only when it is non-null and non-empty; otherwise the
                // URL is loaded exactly as the parameter gave it.
                String ssid = HexinUtils.getSSIDInfo();
                if (ssid != null && !"".equals(ssid)) {
                    url = HexinUtils.formatGphoneURL(url, "_ssid=", ssid);
                }
                browser.loadUrl(url);
            }
        }
    }

    @Override
    public TitleStruct getTitleStruct() {
        TitleStruct struct = new TitleStruct();
        struct.setTitleVisible(false);
        return struct;
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

}
