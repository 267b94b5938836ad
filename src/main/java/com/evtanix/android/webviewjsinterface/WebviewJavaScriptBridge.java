/*
 * Keeps one bridge object for the app that injects a small page script, receives the page's calls
 * through a JavaScript interface object, and routes each call to a lazily created interface
 * instance. Calls arrive off the main thread and are posted to it before dispatch. Interface
 * instances are cached per web view and per name, so an interface keeps its state across a page's
 * calls until onWebviewPageRemove drops them. Only the web view last registered or shown receives
 * the page script after a load.
 */
package com.evtanix.android.webviewjsinterface;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Joins the pages of the app's web views to the interfaces of JavaScriptInterfaceFactory. A page
 * calls callNativeHandler(name, params, callback); the named interface, one per web view, answers
 * through the callback.
 */
public class WebviewJavaScriptBridge {

    public static final String JS_OBJECT_NAME = "hexinBridge";

    public static final String CALLBACK_FUNCTION = "hexinBridgeCallback";

    /**
     * Defines window.callNativeHandler once per page; each call gets a fresh id cb0, cb1 and so
     * on, stores the page's function under it, and sends non-string data as JSON text. The native
     * side answers by calling window.hexinBridgeCallback with that id.
     */
    private static final String PAGE_SCRIPT = "javascript:(function(){if(window.callNativeHandler)return;"
            + "var cbs={},n=0;window.callNativeHandler=function(name,data,cb){var id='cb'+(n++);if(cb)cbs[id]=cb;"
            + JS_OBJECT_NAME + ".callNative(name,id,typeof data=='string'?data:JSON.stringify(data));};"
            + "window." + CALLBACK_FUNCTION + "=function(id,data){if(cbs[id])cbs[id](data);};})()";

    private static WebviewJavaScriptBridge sInstance;

    /**
     * Weak keys let a collected web view's interfaces be dropped without an explicit remove.
     */
    private final Map<WebView, Map<String, BaseJavaScriptInterface>> mInterfaces =
            new WeakHashMap<WebView, Map<String, BaseJavaScriptInterface>>();

    private WebView mCurrentWebView;

    public static synchronized WebviewJavaScriptBridge getInstance() {
        if (sInstance == null) {
            sInstance = new WebviewJavaScriptBridge();
        }
        return sInstance;
    }

    public void addJavascriptInterface(final WebView webView) {
        mCurrentWebView = webView;
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void callNative(final String name, final String cbid, final String params) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dispatch(webView, name, cbid, params);
                    }
                });
            }
        }, JS_OBJECT_NAME);
    }

    public synchronized void dispatch(WebView webView, String name, String cbid, String params) {
        Map<String, BaseJavaScriptInterface> interfaces = mInterfaces.get(webView);
        if (interfaces == null) {
            interfaces = new HashMap<String, BaseJavaScriptInterface>();
            mInterfaces.put(webView, interfaces);
        }
        BaseJavaScriptInterface jsInterface = interfaces.get(name);
        if (jsInterface == null) {
            jsInterface = JavaScriptInterfaceFactory.createInterface(name);
            // A name with no registered class, or one that cannot be created, is ignored and the
            // page's callback is never called.
            if (jsInterface == null) {
                return;
            }
            interfaces.put(name, jsInterface);
        }
        jsInterface.onEventAction(webView, cbid, name, params);
    }

    public void onWebviewPageLoadFinish() {
        if (mCurrentWebView != null) {
            // A new page starts without the helper functions, so this is needed after each load.
            mCurrentWebView.loadUrl(PAGE_SCRIPT);
        }
    }

    public void onWebviewShow(WebView webView) {
        mCurrentWebView = webView;
    }

    public synchronized void onWebviewPageRemove(WebView webView) {
        Map<String, BaseJavaScriptInterface> interfaces = mInterfaces.remove(webView);
        if (interfaces != null) {
            for (BaseJavaScriptInterface jsInterface : interfaces.values()) {
                // Clearing each interface's web view stops answers to the removed page.
                jsInterface.onInterfaceRemoved();
            }
        }
        if (mCurrentWebView == webView) {
            mCurrentWebView = null;
        }
    }
}
