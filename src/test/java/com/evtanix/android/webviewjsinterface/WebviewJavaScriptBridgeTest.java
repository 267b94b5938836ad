package com.evtanix.android.webviewjsinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.evtanix.android.component.fenshitab.CompactWebView;

import java.lang.reflect.Method;
import java.net.URLDecoder;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.HttpStandIn;

@RunWith(RobolectricTestRunner.class)
public class WebviewJavaScriptBridgeTest {

    @BeforeClass
    public static void startWeb() throws Exception {
        HttpStandIn.start();
    }

    @AfterClass
    public static void stopWeb() {
        HttpStandIn.stop();
    }

    private static String callFromPage(WebView webView, String name, String params) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface(WebviewJavaScriptBridge.JS_OBJECT_NAME);
        Method callNative = bridge.getClass().getMethod("callNative", String.class, String.class, String.class);
        callNative.setAccessible(true);
        String before = shadowOf(webView).getLastLoadedUrl();
        callNative.invoke(bridge, name, "cb7", params);
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String last = shadowOf(webView).getLastLoadedUrl();
            if (last != null && !last.equals(before)) {
                return last;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void pageHttpGetIsAnsweredThroughItsCallback() throws Exception {
        WebView webView = new CompactWebView(RuntimeEnvironment.getApplication()) {
        };
        WebviewJavaScriptBridge.getInstance().addJavascriptInterface(webView);

        String answer = callFromPage(webView, "httpGetFunc",
                "{\"host\":\"http://127.0.0.1:" + HttpStandIn.PORT + "/loginAndRegister_req_number_url\"}");

        String prefix = "javascript:" + WebviewJavaScriptBridge.CALLBACK_FUNCTION + "(\"cb7\",";
        assertTrue(answer, answer.startsWith(prefix));
        JSONObject result = new JSONObject(answer.substring(prefix.length(), answer.length() - 1));
        assertEquals("200", result.getString("code"));
        JSONObject feed = new JSONObject(URLDecoder.decode(result.getString("content"), "utf-8"));
        assertEquals("95000", feed.getString("TEL"));
    }

    @Test
    public void namesWithoutClassAndMissingParamsAnswerNothingOrAnError() throws Exception {
        WebView webView = new CompactWebView(RuntimeEnvironment.getApplication()) {
        };
        WebviewJavaScriptBridge.getInstance().addJavascriptInterface(webView);

        assertNull(callFromPage(webView, "getLocation", "{}"));
        String answer = callFromPage(webView, "httpGetFunc", "");
        assertTrue(answer, answer.contains("\"code\":\"-1\""));
    }
}
