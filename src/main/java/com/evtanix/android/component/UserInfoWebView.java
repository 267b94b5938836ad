/*
 * Hosts a Browser child that loads a URL given by a runtime param and reloads when notified that
 * cookies changed. Inflation finds the browser and registers this view as its cookie listener, and
 * onRemove unregisters, destroys and nulls it. A cookie notification posts to the view's thread.
 * If the browser still exists, it then loads the URL returned by MiddlewareProxy.getUserCenterUrl,
 * which overwrites the stored url.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.CookieUpdateListener;
import unnamed.PageComponent;
import unnamed.RuntimeParam;

public class UserInfoWebView extends LinearLayout implements PageComponent,
        CookieUpdateListener {

    private Browser browser = null;
    private String url;

    public UserInfoWebView(Context context) {
        super(context);
    }

    public UserInfoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        browser = (Browser) findViewById(R.id.browser);
        browser.addCookieUpdatedListener(this);
    }

    @Override
    public void onPageFinishInflate() {
    }

    public int OnNotifyProcess(String arg0) {
        return 0;
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void onForeground() {
    }

    @Override
    public void onRemove() {
        // The listener is removed before destroy, so no later notification reaches the destroyed
        // browser. After this step, browser is null.
        browser.removeCookieUpdatedListener(this);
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
        if (param != null) {
            // Only value type 19 is read. Its value is stored through setUrl and then passed to
            // loadCustomerUrl.
            if (param.getValueType() == 19) {
                String url = (String) param.getValue();
                setUrl(url);
                browser.loadCustomerUrl(url);
            }
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void notityUserInfoCookieUpdate(String message) {
        // post runs the reload on the view's UI thread. The null check inside it covers a
        // notification that arrives after onRemove.
        post(new Runnable() {

            @Override
            public void run() {
                if (browser != null) {
                    url = MiddlewareProxy.getUserCenterUrl(getContext());
                    browser.loadUrl(url);
                }
            }
        });
    }
}
