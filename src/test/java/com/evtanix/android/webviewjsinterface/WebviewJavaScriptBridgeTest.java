/*
 * Exercises WebviewJavaScriptBridge as a page would. Each test attaches the bridge to a
 * CompactWebView or a Browser and calls callNative by reflection with callback id cb7. It then
 * reads the answer as the next javascript: URL the view loads. Answers come on the main looper,
 * some after a background request to HttpStandIn, so awaitAnswer idles the looper and polls for a
 * URL that differs from the one loaded before the call. The server runs once for the whole class,
 * and tests add their own endpoints to it. The small helpers strip the callback prefix and parse
 * the JSON or string argument.
 */
package com.evtanix.android.webviewjsinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.evtanix.android.component.Browser;
import com.evtanix.android.component.fenshitab.CompactWebView;
import com.evtanix.android.moneyshot.R;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLDecoder;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.HttpStandIn;

@RunWith(RobolectricTestRunner.class)
public class WebviewJavaScriptBridgeTest {

    /**
     * Started once for the class rather than for each test.
     */
    @BeforeClass
    public static void startWeb() throws Exception {
        HttpStandIn.start();
    }

    @AfterClass
    public static void stopWeb() {
        HttpStandIn.stop();
    }

    /**
     * Calls callNative as page JavaScript would, with callback id cb7, and returns the answer URL,
     * or null if none loads within the wait.
     */
    private static String callFromPage(WebView webView, String name, String params) throws Exception {
        // Fetches the object the bridge registered on the view under JS_OBJECT_NAME.
        Object bridge = shadowOf(webView).getJavascriptInterface(WebviewJavaScriptBridge.JS_OBJECT_NAME);
        Method callNative = bridge.getClass().getMethod("callNative", String.class, String.class, String.class);
        // setAccessible lets the reflective call go through even when the class of the bridge
        // object is not public.
        callNative.setAccessible(true);
        // The URL loaded before the call is the baseline, so an earlier answer is not taken for
        // this one. An answer identical to that URL is not seen as new.
        String before = shadowOf(webView).getLastLoadedUrl();
        callNative.invoke(bridge, name, "cb7", params);
        return awaitAnswer(webView, before);
    }

    @Test
    public void pageHttpGetIsAnsweredThroughItsCallback() throws Exception {
        WebView webView = new CompactWebView(RuntimeEnvironment.getApplication()) {
        };
        // Registers the bridge on the view so that callFromPage can find it.
        WebviewJavaScriptBridge.getInstance().addJavascriptInterface(webView);

        String answer = callFromPage(webView, "httpGetFunc",
                "{\"host\":\"http://127.0.0.1:" + HttpStandIn.PORT + "/loginAndRegister_req_number_url\"}");

        // Answers have the form javascript:CALLBACK("cb7",<json>), so cutting this prefix and the
        // closing parenthesis leaves the JSON.
        String prefix = "javascript:" + WebviewJavaScriptBridge.CALLBACK_FUNCTION + "(\"cb7\",";
        assertTrue(answer, answer.startsWith(prefix));
        JSONObject result = new JSONObject(answer.substring(prefix.length(), answer.length() - 1));
        assertEquals("200", result.getString("code"));
        // content is URL-encoded, so it is decoded before it is parsed.
        JSONObject feed = new JSONObject(URLDecoder.decode(result.getString("content"), "utf-8"));
        assertEquals("95000", feed.getString("TEL"));
    }

    @Test
    public void namesWithoutClassAndMissingParamsAnswerNothingOrAnError() throws Exception {
        WebView webView = new CompactWebView(RuntimeEnvironment.getApplication()) {
        };
        WebviewJavaScriptBridge.getInstance().addJavascriptInterface(webView);

        // getLocation gets no answer, so no URL loads and the wait ends with null after 60 rounds
        // of 50 ms, about 3 seconds.
        assertNull(callFromPage(webView, "getLocation", "{}"));
        // An empty params string still gets an answer, and it carries code -1.
        String answer = callFromPage(webView, "httpGetFunc", "");
        assertTrue(answer, answer.contains("\"code\":\"-1\""));
    }

    /**
     * Fails the test on a null or non-callback answer, then parses the JSON argument.
     */
    private static JSONObject answerOf(String answer) throws Exception {
        String prefix = "javascript:" + WebviewJavaScriptBridge.CALLBACK_FUNCTION + "(\"cb7\",";
        assertTrue(answer, answer != null && answer.startsWith(prefix));
        return new JSONObject(answer.substring(prefix.length(), answer.length() - 1));
    }

    @Test
    public void pageHttpPostSendsItsParamsAndGetsTheReply() throws Exception {
        // The endpoint echoes back the code param it received, which shows the params travel with
        // the POST.
        HttpStandIn.addEndpoint("js_post_echo", params -> "{\"got\":\"" + params.get("code") + "\"}");
        WebView webView = new CompactWebView(RuntimeEnvironment.getApplication()) {
        };
        WebviewJavaScriptBridge.getInstance().addJavascriptInterface(webView);

        JSONObject result = answerOf(callFromPage(webView, "httpPostFunc", "{\"host\":\"http://127.0.0.1:"
                + HttpStandIn.PORT + "/js_post_echo\",\"params\":{\"code\":\"600000\"}}"));

        assertEquals("200", result.getString("code"));
        assertEquals("600000", new JSONObject(URLDecoder.decode(result.getString("content"), "utf-8")).getString("got"));
    }

    @Test
    public void pageHttpGetSendsItsParams() throws Exception {
        // The same echo over GET shows the bridge sends the params with the GET request.
        HttpStandIn.addEndpoint("js_get_echo", params -> "{\"got\":\"" + params.get("code") + "\"}");
        WebView webView = new CompactWebView(RuntimeEnvironment.getApplication()) {
        };
        WebviewJavaScriptBridge.getInstance().addJavascriptInterface(webView);

        JSONObject result = answerOf(callFromPage(webView, "httpGetFunc", "{\"host\":\"http://127.0.0.1:"
                + HttpStandIn.PORT + "/js_get_echo\",\"params\":{\"code\":\"600000\"}}"));

        assertEquals("200", result.getString("code"));
        assertEquals("600000", new JSONObject(URLDecoder.decode(result.getString("content"), "utf-8")).getString("got"));
    }

    @Test
    public void pageCallPhoneDialsTheNumberOnConfirm() throws Exception {
        // A real activity is used so the confirm dialog can show and the dial intent it starts is
        // recorded.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new CompactWebView(activity) {
        };
        WebviewJavaScriptBridge.getInstance().addJavascriptInterface(webView);

        callFromPage(webView, "webCallPhone", "{\"phoneNumber\":\"95000\"}");
        // Nothing is dialled until the OK button of the dialog is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();

        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the number as a tel: URI.
        assertEquals("tel:95000", dial.getDataString());
    }

    @Test
    public void pageCallPhoneShowsItsNoteAsWritten() throws Exception {
        WebView webView = new CompactWebView(Robolectric.buildActivity(Activity.class).setup().get()) {
        };
        WebviewJavaScriptBridge.getInstance().addJavascriptInterface(webView);

        callFromPage(webView, "webCallPhone", "{\"phoneNumber\":\"95000\",\"numberMessage\":\"fee 0.5%\"}");

        TextView content = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.prompt_content);
        // The note follows the prompt after a newline, unchanged, percent sign included.
        assertEquals("Call 95000?\nfee 0.5%", content.getText().toString());
    }

    @Test
    public void pageSelfCodeQueryAnswersEachCodeWithItsSelfState() throws Exception {
        WebView webView = new CompactWebView(RuntimeEnvironment.getApplication()) {
        };
        WebviewJavaScriptBridge.getInstance().addJavascriptInterface(webView);

        JSONObject result = answerOf(callFromPage(webView, "selfCodeAction",
                "{\"action\":\"queryStocks\",\"selfCodeList\":[{\"stockcode\":\"300033\"}]}"));

        assertEquals(40, result.getInt("state"));
        assertEquals("300033", result.getJSONArray("selfCodeList").getJSONObject(0).getString("stockcode"));
        // With nothing saved as a self code, 300033 comes back with isSelfCode false.
        assertEquals(false, result.getJSONArray("selfCodeList").getJSONObject(0).getBoolean("isSelfCode"));
    }

    @Test
    public void pageSessionIdWithoutLoginAnswersEmpty() throws Exception {
        WebView webView = new CompactWebView(RuntimeEnvironment.getApplication()) {
        };
        WebviewJavaScriptBridge.getInstance().addJavascriptInterface(webView);

        // With nobody logged in, sessionid is an empty string rather than absent.
        assertEquals("", answerOf(callFromPage(webView, "getSessionId", "{}")).getString("sessionid"));
    }

    @Test
    public void pageFontControllerSetsTheBrowserTextZoom() throws Exception {
        Browser browser = new Browser(Robolectric.buildActivity(Activity.class).setup().get());
        WebviewJavaScriptBridge.getInstance().addJavascriptInterface(browser);

        // fontsize 3 sets the text zoom of the browser's settings to 120.
        callFromPage(browser, "webViewFontController", "{\"fontsize\":\"3\"}");

        assertEquals(120, browser.getSettings().getTextZoom());
    }

    /**
     * Like answerOf, but for an answer whose argument is a JSON string; JSONTokener unquotes it to
     * its text, which the caller parses again.
     */
    private static String textOf(String answer) throws Exception {
        String prefix = "javascript:" + WebviewJavaScriptBridge.CALLBACK_FUNCTION + "(\"cb7\",";
        assertTrue(answer, answer != null && answer.startsWith(prefix));
        return (String) new org.json.JSONTokener(answer.substring(prefix.length(), answer.length() - 1)).nextValue();
    }

    /**
     * Builds an activity-backed CompactWebView with the bridge attached.
     */
    private static WebView pageIn(Activity activity) {
        WebView webView = new CompactWebView(activity) {
        };
        WebviewJavaScriptBridge.getInstance().addJavascriptInterface(webView);
        return webView;
    }

    /**
     * Each round idles the main looper so posted loads run, then checks for a new URL. After 60
     * rounds, about 3 seconds of sleeps, it gives up with null.
     */
    private static String awaitAnswer(WebView webView, String before) throws Exception {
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
    public void pageToastAndDatePickerReachTheUserAndThePickedDateComesBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = pageIn(activity);

        // The toast text is checked through ShadowToast, and the callback answer is not checked.
        callFromPage(webView, "hxDialog", "{\"type\":\"toast\",\"msg\":\"Saved\"}");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // The picker opens on the given date, and the test then sets a different one on it.
        callFromPage(webView, "showDatePicker", "{\"type\":\"datePicker\",\"msg\":\"2026-03-05\"}");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 11 is December and the answer reads 2026-12-24.
        picker.getDatePicker().updateDate(2026, 11, 24);
        // The baseline is taken after the picker opened, so the answer to the click is the next
        // new URL.
        String before = shadowOf(webView).getLastLoadedUrl();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("javascript:" + WebviewJavaScriptBridge.CALLBACK_FUNCTION + "(\"cb7\",\"2026-12-24\")",
                awaitAnswer(webView, before));
    }

    @Test
    public void pageStartsAnInstalledAppOrOffersTheDownload() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = pageIn(activity);
        String jump = "{\"jumptype\":\"1\",\"jumpscheme\":\"demoapp\",\"packagename\":\"com.example.demo\","
                + "\"paramstring\":\"from=web&code=600000\",\"downloadurl\":\"http://127.0.0.1:" + HttpStandIn.PORT
                + "/demo_apk\",\"appname\":\"demo\"}";

        // With the package not installed, the page gets a download dialog and no activity starts.
        callFromPage(webView, "startApplication", jump);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.demo";
        // Once a package of that name is installed, the same call starts the app instead.
        shadowOf(activity.getPackageManager()).installPackage(installed);
        callFromPage(webView, "startApplication", jump);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("demoapp://", started.getDataString());
        assertEquals("600000", started.getStringExtra("code"));
        assertEquals("web", started.getStringExtra("from"));
    }

    @Test
    public void pagePluginWithoutReceiverIsRefused() throws Exception {
        WebView webView = pageIn(Robolectric.buildActivity(Activity.class).setup().get());

        JSONObject result = answerOf(callFromPage(webView, "startPlugin",
                "{\"scheme\":\"demoplugin\",\"pname\":\"com.example.plugin\",\"cname\":\"Main\"}"));

        // No activity answers the demoplugin scheme, so the answer has code 0 and a URL-encoded
        // message about the missing receiver.
        assertEquals("0", result.getString("code"));
        assertEquals("scheme没有接受者", URLDecoder.decode(result.getString("content"), "utf-8"));
    }

    @Test
    public void pagePdfIsDownloadedToTheCacheAndOtherTypesRefused() throws Exception {
        // This body is what must end up in the saved file.
        HttpStandIn.addEndpoint("report_pdf", params -> "%PDF-1.4 report");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = pageIn(activity);
        String url = "http://127.0.0.1:" + HttpStandIn.PORT + "/report_pdf";

        // The answer is a JSON string that holds JSON, hence textOf followed by a second parse.
        JSONObject other = new JSONObject(textOf(callFromPage(webView, "HXDownloadFile",
                "{\"url\":\"" + url + "\",\"filetype\":\"DOC\"}")));
        // Any type other than PDF gets responsecode -2 and saves nothing.
        assertEquals(-2, other.getInt("responsecode"));

        JSONObject pdf = new JSONObject(textOf(callFromPage(webView, "HXDownloadFile",
                "{\"url\":\"" + url + "\",\"filetype\":\"PDF\"}")));
        // responsecode 0 accepts the PDF request, and the download runs while a dialog shows.
        assertEquals(0, pdf.getInt("responsecode"));
        // The file is saved under exampleapp/PDF in the external cache dir.
        File dir = new File(activity.getExternalCacheDir(), "exampleapp/PDF");
        // The dialog closes when the download ends, and up to 60 rounds of 50 ms wait for that.
        for (int i = 0; i < 60 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // Exactly one file is there because the DOC request saved nothing.
        assertEquals(1, dir.listFiles().length);
        assertEquals("%PDF-1.4 report", new String(java.nio.file.Files.readAllBytes(dir.listFiles()[0].toPath()), "UTF-8"));
    }

    @Test
    public void pageSingleStackGoesBackToTheNamedPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Browser browser = new Browser(activity);
        // Set as the activity's content so the browser is attached to a window.
        activity.setContentView(browser);
        WebviewJavaScriptBridge.getInstance().addJavascriptInterface(browser);
        String base = "http://127.0.0.1:" + HttpStandIn.PORT + "/";
        // Three history entries are pushed, with pay.html as the current one.
        for (String page : new String[] {"list.html", "detail.html", "pay.html"}) {
            shadowOf(browser).pushEntryToHistory(base + page);
        }

        // singleStack names list.html, an entry already in the history, as the page to go back to.
        callFromPage(browser, "adjustWebViewStack", "{\"url\":\"" + base + "list.html\",\"stackmode\":\"singleStack\"}");
        // Idles so that the navigation the bridge posted runs before the history is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(base + "list.html", browser.copyBackForwardList().getCurrentItem().getUrl());
    }
}
