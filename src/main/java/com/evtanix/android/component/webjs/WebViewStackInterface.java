/*
 * Forwards a web page's request to open a URL in a given stack mode to the hosting WebView, which
 * must implement the nested WebViewStackAdjustListener. onEventAction parses url and stackmode
 * from the JSON data and posts adjustStack to the WebView's own thread. Requests with a missing
 * url or mode, or from a WebView without the listener, are dropped silently.
 */
package com.evtanix.android.component.webjs;

import android.text.TextUtils;
import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewStackInterface extends BaseJavaScriptInterface {

    private static final String KEY_URL = "url";

    private static final String KEY_STACKMODE = "stackmode";

    /**
     * The mode string is passed to adjustStack exactly as received; these constants are not
     * compared against it here.
     */
    public static final String STACKMODE_STANDARD = "standard";

    public static final String STACKMODE_SINGLE_STACK = "singleStack";

    @Override
    public void onEventAction(final WebView webView, String event, String data) {
        super.onEventAction(webView, event, data);
        if (webView != null && event != null && data != null) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                final String url = jsonObject.optString(KEY_URL);
                final String stackMode = jsonObject.optString(KEY_STACKMODE);
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(stackMode) && webView instanceof WebViewStackAdjustListener) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            ((WebViewStackAdjustListener) webView).adjustStack(url, stackMode);
                        }
                    });
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public interface WebViewStackAdjustListener {
        void adjustStack(String url, String mode);
    }
}
