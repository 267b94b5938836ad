/*
 * Page that shows a Browser loading a bind-mobile URL. The URL is built from a string-resource
 * template plus a product value taken from the runtime parameter. While in the foreground, the
 * browser is registered as the current page's back-at-top listener. On remove, the browser is
 * destroyed.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import unnamed.PageComponent;
import unnamed.RuntimeParam;
import unnamed.StringResourceManager;
import unnamed.TechManager;

/**
 * 
 * 短信付费功能, 用于引导绑定手机号码。
 * 
 */
public class SendSMSPayBindMobile extends LinearLayout implements PageComponent{
    
    /**
     * 绑定手机号码url
     */
    private String bindMobileUrl;

    /**
     * 页面内容视图
     */
    private Browser browser;
    
    public SendSMSPayBindMobile(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUrl();
    }

    public SendSMSPayBindMobile(Context context) {
        super(context);
        initUrl();
    }
    
    /**
     * 初始化url
     */
    private void initUrl() {
        // Runs in both constructors, so the template is ready before parseRuntimeParam formats it.
        this.bindMobileUrl = StringResourceManager.getString(R.string.send_smspay_bindmobile_url);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onForeground, onRemove and parseRuntimeParam all use browser, so the layout must contain
        // this view.
        browser = (Browser) findViewById(R.id.browser);
    }

    @Override
    public void onPageFinishInflate() {
        
    }

    public int OnNotifyProcess(String content) {
        return 0;
    }

    @Override
    public void onBackground() {
        // Both null checks guard the chained calls. With no UI manager or current page, nothing is
        // unregistered.
        if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getCurrentPage() != null) {
            MiddlewareProxy.getUiManager().getCurrentPage().removeOnBackActionOnTopListener();
        }
    }

    @Override
    public void onForeground() {
        if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getCurrentPage() != null) {
            // The browser gets back actions while the page is on top, until onBackground removes
            // it.
            MiddlewareProxy.getUiManager().getCurrentPage().setOnBackActionOnTopListener(browser);
        }
    }

    @Override
    public void onRemove() {
        // browser is null after this, so no other method that touches it may run after onRemove.
        browser.destroy();
        browser = null;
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
    public void parseRuntimeParam(RuntimeParam param) {
        // Only type 0 parameters are handled; all others are ignored.
        if (param != null && param.getType() == 0) {
            Object data = param.getData();
            if (data instanceof String) {
                String data_str = (String)data;
                // A String is accepted only when it equals "113" or "101"; any other string loads
                // nothing.
                if (data_str.equals("113") || data_str.equals("101")) {
                    // The formatted result is kept apart from the template, so a later call
                    // formats the template again.
                    String url = HexinUtils.formatString(bindMobileUrl, data_str);
                    browser.loadCustomerUrl(url);
                }
            } else if (data instanceof Integer) {
                /**
                 * 使用TechManager查找对应名称
                 */
                String product = TechManager.getInstance().getTechNameById((Integer) data);
                // A null name from TechManager loads nothing.
                if (product != null) {
                    String url = HexinUtils.formatString(bindMobileUrl, product);
                    browser.loadCustomerUrl(url);
                }
            }
        }
    }
    

}
