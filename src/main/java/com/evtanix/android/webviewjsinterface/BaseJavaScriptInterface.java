/*
 * Remembers the web view and callback id of the latest call, and sends each answer back by loading
 * a script that calls the page's bridge callback with that id and the result. The four-argument
 * onEventAction stores the id and then calls the three-argument one, which in this class stores
 * the web view.
 */
package com.evtanix.android.webviewjsinterface;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * One JavaScript interface of a web view. The bridge calls onEventAction with the page's callback
 * id, the interface name and the page's parameter string; onActionCallBack answers the page.
 */
public class BaseJavaScriptInterface {

    protected WebView mWebView;

    protected String mCallbackId;

    public void onEventAction(WebView webView, String cbid, String controlName, String params) {
        mCallbackId = cbid;
        onEventAction(webView, controlName, params);
    }

    public void onEventAction(WebView webView, String controlName, String params) {
        mWebView = webView;
    }

    /**
     * A null result reaches the page as JavaScript null.
     */
    public void onActionCallBack(JSONObject result) {
        callPage(result == null ? "null" : result.toString());
    }

    public void onActionCallBack(String result) {
        // Plain text is quoted into a JavaScript string; null becomes an empty string.
        callPage(JSONObject.quote(result == null ? "" : result));
    }

    private void callPage(String argument) {
        // The local copy keeps the posted script aimed at this web view; once onInterfaceRemoved
        // clears the field, later answers are dropped. Example: id cb3 and result {"a":1} load
        // javascript:hexinBridgeCallback("cb3",{"a":1}).
        final WebView webView = mWebView;
        if (webView == null) {
            return;
        }
        final String script = "javascript:" + WebviewJavaScriptBridge.CALLBACK_FUNCTION + "("
                + JSONObject.quote(mCallbackId == null ? "" : mCallbackId) + "," + argument + ")";
        // WebView must be used on the main thread, so the script is posted there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(script);
            }
        });
    }

    public void onInterfaceRemoved() {
        mWebView = null;
    }
}
