/*
 * Handles a web page's request to open a plugin activity. It parses the JSON event data for a
 * scheme, a package name, a class name and an optional params object, copies the params into a
 * DLIntent as string extras, and asks BullBundleManager to start that intent when the scheme has a
 * receiver and a network is available. Failures are reported back through onActionCallBack with a
 * JSON object built by getResponseJsonObj: empty data, malformed JSON, a missing field, or a
 * scheme with no receiver. Parsed values live in instance fields, and paramsMap is cleared at the
 * start of each event so params from an earlier call do not carry into the next intent.
 */
package com.evtanix.android.component.webjs;

import android.text.TextUtils;
import android.webkit.WebView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.bull.BullBundleManager;
import com.evtanix.util.HexinUtils;
import com.ryg.dynamicload.internal.DLIntent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ToastUtil;

/**
 * <p>Description: 启动插件的JS Bridge </p>
 */
public class StartPluginJSBridge extends BaseJavaScriptInterface {
    private static final String SCHEME = "scheme";

    private static final String PNAME = "pname";

    private static final String CNAME = "cname";

    private static final String PARAMS = "params";

    private String mScheme = null;

    private String mPname = null;

    private String mCname = null;

    /**
     * Filled by parseParamsMessage and read when the intent is built; it is shared across calls,
     * so it has to be cleared before each parse.
     */
    private HashMap<String, String> paramsMap = new HashMap<String, String>();

    private static final String URL_PREFIX_HTTPS = "https";

    private static final String URL_PREFIX_HTTP = "http";

    private static final int CODE_FAIL = 0;

    private static final String CODE = "code";

    private static final String CONTENT = "content";

    @Override
    public void onEventAction(WebView webView, final String event, String data) {
        super.onEventAction(webView, event, data);
        // Null or empty data ends the event with a failure callback, and nothing is parsed.
        if (TextUtils.isEmpty(data)) {
            onActionCallBack(getResponseJsonObj("参数为空", CODE_FAIL));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optString returns an empty string for a missing key, so an absent field is caught by
            // the emptiness check below rather than by an exception.
            mScheme = jsonObject.optString(SCHEME);
            mPname = jsonObject.optString(PNAME);
            mCname = jsonObject.optString(CNAME);
            mScheme = jsonObject.optString(SCHEME);
            paramsMap.clear();
            // Params are optional: an empty or malformed params string leaves the map empty, and
            // the intent is still launched without extras.
            parseParamsMessage(jsonObject.optString(PARAMS));
            // Scheme, package and class must all be non-empty; if any one is missing, the
            // parameter-error callback is sent.
            if (!TextUtils.isEmpty(mScheme) && !TextUtils.isEmpty(mPname)
                    && !TextUtils.isEmpty(mCname)) {
                // A launch is attempted only when BullBundleManager reports a receiver for the
                // scheme.
                if (BullBundleManager.getInstance().isSchemeHasReceiver(mScheme)) {
                    DLIntent intent = new DLIntent(mPname, mCname);
                    // Each param becomes a string extra under its own key.
                    for (String key : paramsMap.keySet()) {
                        String value = paramsMap.get(key);
                        if (!TextUtils.isEmpty(value) && value.trim().startsWith(URL_PREFIX_HTTPS)) {
                            value = value.replace(URL_PREFIX_HTTPS, URL_PREFIX_HTTP);
                        }
                        intent.putExtra(key, value);
                    }
                    // With a null WebView there is no Context, so nothing is launched and no
                    // callback is sent.
                    if (webView != null) {
                        // A network type of 0 counts as no connection. A non-zero type starts the
                        // bundle activity; 0 shows the network-unavailable warning toast instead.
                        if (HexinUtils.currentNetworkType(webView.getContext()) != 0) {
                            BullBundleManager.getInstance().startBundleActivity(webView.getContext(), intent);
                        } else if (HexinUtils.currentNetworkType(webView.getContext()) == 0) {
                            ToastUtil.showWarningToast(webView.getContext(), webView.getContext().getResources()
                                    .getString(R.string.network_not_avaliable),
                                    4000, 0);
                        }

                    }
                } else {
                    onActionCallBack(getResponseJsonObj("scheme没有接受者", CODE_FAIL));
                }
                

            } else {
                onActionCallBack(getResponseJsonObj("参数错误", CODE_FAIL));
            }
        } catch (JSONException e) {
            // Only the JSONObject constructor throws here, on malformed data, and that case is
            // reported as a parameter error.
            e.printStackTrace();
            onActionCallBack(getResponseJsonObj("参数错误", CODE_FAIL));
        } 
    }

    /**
     * Builds the failure payload. The code is stored as a string ("0" for CODE_FAIL), and the
     * content is URL-encoded as UTF-8 with '+' turned into %20, so "no receiver" becomes
     * "no%20receiver". A null msg gives empty content. On a JSON or encoding error, the exception
     * is printed and the partly filled object is returned.
     */
    protected JSONObject getResponseJsonObj(String msg, int code) {
        JSONObject jsonObject = new JSONObject();
        String content = "";
        if (msg != null) {
            content = msg;
        }
      
        try {
            jsonObject.put(CODE, "" + code);
            jsonObject.put(CONTENT, URLEncoder.encode(content, "utf-8").replaceAll("[+]", "%20"));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Copies each top-level key of the params object into paramsMap through optString, so numbers
     * or nested objects are stored in their string form and repeated keys overwrite earlier ones.
     * Returns false for null, empty or malformed input and true otherwise.
     */
    private boolean parseParamsMessage(String params) {
        boolean isValid = false;
        if (params != null && !"".equals(params)) {
            isValid = true;
            try {
                JSONObject jsonObject = new JSONObject(params);
                Iterator it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = it.next().toString();
                    String value = jsonObject.optString(key);
                    if (key != null && value != null) {
                        paramsMap.put(key, value);
                    }
                }
            }
            catch (JSONException e) {
                isValid = false;
                e.printStackTrace();
            }
        }
        return isValid;
    }
}
