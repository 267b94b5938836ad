package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.webkit.WebViewClient;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtanix.android.component.Browser;
import com.evtanix.android.component.CommonBrowserLayout;
import com.evtanix.android.component.share.ShareHXDataModel;
import com.evtanix.android.component.share.SinaWeiBoShare;
import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.AppLauncher;
import com.evtanix.plat.android.Hexin;
import com.evtanix.plat.android.LoginAndRegisterActivity;
import com.evtanix.android.webviewjsinterface.WebviewJavaScriptBridge;
import com.evtanix.plat.android.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.uppay.PayActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AccountDesk;
import standin.HttpStandIn;
import standin.PayDesk;

/** Pay links in the app's web pages (UnionPay with its order polling, WeChat Pay, Alipay's pay table) and the page's share panel. */
@RunWith(RobolectricTestRunner.class)
public class PayAndShareTest {
    /**
     * Base URL of the page; each link appends its query after the trailing question mark.
     */
    private static final String PAGE = "http://127.0.0.1:" + HttpStandIn.PORT + "/pay_page?";

    private AppLauncher launcher;
    private Hexin hexin;
    private Browser browser;

    @Before
    public void startApp() throws Exception {
        launcher = new AppLauncher();
        hexin = launcher.launch(null);
        AccountDesk.register("payer", "pw1");
        LoginAndRegisterActivity login = Robolectric.buildActivity(LoginAndRegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginAndRegisterActivity.class)).setup().get();
        AppLauncher.idle(300);
        ((EditText) login.findViewById(R.id.user_name_input)).setText("payer");
        ((EditText) login.findViewById(R.id.password_input)).setText("pw1");
        login.findViewById(R.id.btn_login).performClick();
        // On success the login activity finishes itself, and waitFor blocks until it has.
        AppLauncher.waitFor(login::isFinishing);
        assertEquals("payer", MiddlewareProxy.getUserInfo().getUserName());

        ActionRequest open = new ActionRequest(1, 2804);
        // The entity carries the title and URL the browser opens.
        open.setActionParam(new ActionParam(19, CommonBrowserLayout.createCommonBrowserEnity("Pay", PAGE)));
        MiddlewareProxy.executorAction(open);
        AppLauncher.idle(500);
        // Looked up after the idle, once the browser view is in the layout.
        browser = (Browser) hexin.findViewById(R.id.browser);
    }

    @After
    public void stopApp() {
        // Resets the stub's static result, which payOrderInUnionPayApp sets to success, so that
        // value cannot carry over into another test.
        PayActivity.setPayResult("fail");
        launcher.stop();
    }

    private void tapLink(String query) {
        // Calling shouldOverrideUrlLoading directly acts as a tap on a link in the page; the query
        // picks the pay or share action.
        WebViewClient client = shadowOf(browser).getWebViewClient();
        client.shouldOverrideUrlLoading(browser, PAGE + query);
    }

    private Intent awaitPayScreen() throws Exception {
        // Up to 100 rounds of 100 ms. Any other started activity is taken off the queue and
        // skipped, and null means the pay screen never opened.
        for (int i = 0; i < 100; i++) {
            AppLauncher.idle(100);
            Intent started = shadowOf(hexin).getNextStartedActivity();
            if (started != null && PayActivity.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    private void payOrderInUnionPayApp() throws Exception {
        tapLink("op=SDKUNION&sid=9101&ptype=1&activityid=7&month=1&price=6");
        Intent pay = awaitPayScreen();
        assertNotNull(pay);
        // The trade number handed to the pay screen must start with TN.
        assertTrue(pay.getStringExtra("tn").startsWith("TN"));
        PayActivity.setPayResult("success");
        PayActivity screen = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        // Passes the pay screen's result code and intent back to the main activity, as if the
        // screen had returned, and that raises the success dialog checked next.
        shadowOf(hexin).receiveResult(pay, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        assertEquals(hexin.getString(R.string.pay_success),
                ((TextView) done.findViewById(R.id.prompt_content)).getText().toString());
        done.findViewById(R.id.ok_btn).performClick();
    }

    private boolean awaitToast(int text, long millisStep) throws Exception {
        // Checks before each step, so a toast that was already shown returns at once. It allows at
        // most 80 steps of millisStep ms each, for example 80 × 2000 ms = 160 s of looper time.
        for (int i = 0; i < 80 && !ShadowToast.showedToast(hexin.getString(text)); i++) {
            AppLauncher.idle(millisStep);
        }
        return ShadowToast.showedToast(hexin.getString(text));
    }

    @Test
    public void unionPayOrderLeftUnpaidIsPolledUntilTheAppGivesUp() throws Exception {
        payOrderInUnionPayApp();
        // While it waits for confirmation, the order number is kept under the user's name.
        assertNotNull(UnionPayManager.getOrderNumbers().get("payer"));

        // Nobody marks this order paid, so the polling runs out and shows the failure toast. The
        // long step gives the scheduled polls time to run.
        assertTrue(awaitToast(R.string.unpay_valid_failed, 2000));
        // Giving up also removes the order from the map.
        assertTrue(UnionPayManager.getOrderNumbers().isEmpty());
    }

    /** The paid order refreshes the passport; the user stays signed in, so a WeChat Pay order follows for him. */
    @Test
    public void unionPayOrderPaidAtTheServerEndsThePollingWithSuccessThenWeChatPayOrders() throws Exception {
        payOrderInUnionPayApp();
        // The next poll should find the order marked paid at the desk.
        PayDesk.markPaid(UnionPayManager.getOrderNumbers().get("payer"));

        assertTrue(awaitToast(R.string.gold_recharge_success, 1000));
        // Success must end the polling before the polling times out.
        assertFalse(ShadowToast.showedToast(hexin.getString(R.string.unpay_valid_failed)));
        assertTrue(UnionPayManager.getOrderNumbers().isEmpty());
        // The user is still signed in after the passport refresh.
        assertEquals("payer", MiddlewareProxy.getUserInfo().getUserName());

        tapLink("op=SDKWXPAY&sid=9101&ptype=1&activityid=7&month=1&price=6");
        // The WeChat SDK stub records its last request, and a PayReq there means the order reply
        // came back.
        AppLauncher.waitFor(() -> WXAPIFactory.lastRequest() instanceof PayReq);
        // A non-empty prepay id shows that the order reply was parsed.
        assertTrue(((PayReq) WXAPIFactory.lastRequest()).prepayId.length() > 0);
        assertFalse(ShadowToast.showedToast(hexin.getString(R.string.order_error_msg)));
    }

    @Test
    public void alipayPayTableOpensOnlyWhenAlipayIsInstalled() throws Exception {
        // With Alipay not installed, the link must not load anything new.
        String before = shadowOf(browser).getLastLoadedUrl();
        tapLink("op=pay_tbl&mode=3");
        AppLauncher.idle(300);
        assertEquals(before, shadowOf(browser).getLastLoadedUrl());

        // The only change between the two taps is a package with the Alipay package name installed
        // in the shadow package manager.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(hexin.getPackageManager()).installPackage(alipay);
        tapLink("op=pay_tbl&mode=3");
        AppLauncher.idle(300);
        assertFalse(before.equals(shadowOf(browser).getLastLoadedUrl()));
        // The newly loaded URL carries the link's query.
        assertTrue(shadowOf(browser).getLastLoadedUrl().contains("op=pay_tbl&mode=3"));
    }

    private void pageShare(String json) throws Exception {
        // The bridge is fetched under its registered JavaScript name. callNative is then invoked
        // by reflection with a handler name, a callback id and the JSON argument, the way a page
        // call would pass them, and setAccessible lets the call go through regardless of the
        // method's access.
        Object bridge = shadowOf(browser).getJavascriptInterface(WebviewJavaScriptBridge.JS_OBJECT_NAME);
        java.lang.reflect.Method callNative = bridge.getClass().getMethod("callNative", String.class, String.class, String.class);
        callNative.setAccessible(true);
        callNative.invoke(bridge, "hexinShare", "cb1", json);
    }

    /** A view not yet drawn has no picture: the share goes on without one instead of crashing. */
    @Test
    public void viewShareOfAnUndrawnViewHasNoPicture() throws Exception {
        // A bmpRes set to the view source asks for a picture of the given view, and this view has
        // never been laid out or drawn.
        ShareHXDataModel data = new ShareDataBuilder(hexin).buildShareData("{\"type\":2,\"title\":\"Gold chart\",\"bmpRes\":"
                + ShareConstants.BMP_SOURCE_VIEW + "}", new View(hexin));
        assertEquals(null, data.getLocalPath());
    }

    @Test
    public void pageSharePanelSendsToWeChatMomentsAndWeibo() throws Exception {
        Robolectric.buildActivity(SinaWeiBoShare.class,
                new Intent(hexin, SinaWeiBoShare.class).putExtra("INTENT_OPERATION", 2)).setup();
        pageShare("{\"type\":1,\"title\":\"Gold today\",\"content\":\"AU up\",\"url\":\"" + PAGE
                + "\",\"actionKey\":\"gold_share\"}");
        AppLauncher.idle(300);
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        // Channels are found by view tag. The clicks below and the activities they start show that
        // tag 2 leads to WeChat and tag 3 to Weibo.
        View channels = panel.getWindow().getDecorView();

        channels.findViewWithTag("2").performClick();
        // Choosing a channel closes the panel.
        assertFalse(panel.isShowing());
        Intent weChatAnswer = shadowOf(hexin).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), weChatAnswer.getComponent().getClassName());
        // Cleared so that the next toast read is the one shown by the WeChat answer screen.
        ShadowToast.reset();
        // The answer screen finishes itself right after showing its success toast.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer).setup().get().isFinishing());
        assertEquals(" 分享成功 ", ShadowToast.getTextOfLatestToast());

        channels.findViewWithTag("3").performClick();
        Intent weibo = shadowOf(hexin).getNextStartedActivity();
        assertEquals(SinaWeiBoShare.class.getName(), weibo.getComponent().getClassName());
        // The share data travels as a parcelable under the sina extra, and its title and URL come
        // from the page's JSON.
        ShareHXDataModel sent = weibo.getParcelableExtra("sina");
        assertEquals("Gold today", sent.getTitle());
        assertEquals(PAGE, sent.getUrl());
        SinaWeiBoShare post = Robolectric.buildActivity(SinaWeiBoShare.class, weibo).setup().get();
        // The post screen shows the sending tip and finishes.
        assertEquals(hexin.getString(R.string.share_send_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(post.isFinishing());
    }

    @Test
    public void pageSharesAWebPictureInOnePanelOnceItIsDownloaded() throws Exception {
        Robolectric.buildActivity(SinaWeiBoShare.class,
                new Intent(hexin, SinaWeiBoShare.class).putExtra("INTENT_OPERATION", 2)).setup();
        // As on a device, a picture not yet in the share cache decodes to null, so the builder downloads it.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Counts the dialogs shown before the share, so the two new ones can be found by index.
        int shownBefore = ShadowDialog.getShownDialogs().size();
        pageShare("{\"type\":2,\"title\":\"Gold chart\",\"bmpRes\":1,\"bmpUrl\":\"http://127.0.0.1:"
                + HttpStandIn.PORT + "/firstpage_ad_yunying.png\",\"actionKey\":\"gold_chart\"}");
        List<View> panels = new ArrayList<View>();
        // Up to 50 rounds of 100 ms, each scanning every shown dialog for a Weibo button; the loop
        // stops once a share panel is found.
        for (int i = 0; i < 50 && panels.isEmpty(); i++) {
            AppLauncher.idle(100);
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                View weiboButton = shown.getWindow().getDecorView().findViewWithTag("3");
                if (weiboButton != null) {
                    panels.add(weiboButton);
                }
            }
        }
        AppLauncher.idle(300);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Exactly two new dialogs are expected: first the loading dialog, shown during the
        // download and closed by now, then a single share panel.
        assertEquals(shownBefore + 2, shown.size());
        assertTrue(shown.get(shownBefore) instanceof LoadingDialog);
        assertFalse(shown.get(shownBefore).isShowing());

        panels.get(0).performClick();
        Intent weibo = shadowOf(hexin).getNextStartedActivity();
        ShareHXDataModel sent = weibo.getParcelableExtra("sina");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/standin/web/firstpage_ad_yunying.png")),
                Files.readAllBytes(Paths.get(sent.getLocalPath())));
        // The downloaded file must also decode, unlike the uncached picture above.
        assertNotNull(BitmapFactory.decodeFile(sent.getLocalPath()));
        SinaWeiBoShare post = Robolectric.buildActivity(SinaWeiBoShare.class, weibo).setup().get();
        assertEquals(hexin.getString(R.string.share_send_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(post.isFinishing());
    }
}
