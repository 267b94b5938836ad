/*
 * Robolectric tests that launch the app through AppLauncher and check how it reacts once running:
 * URL protocol calls from web pages, broadcasts from the system or from other apps, theme changes,
 * the configuration refresh, the update download and the low-battery quote stop. Each test gets a
 * new launcher in the @Before method. The @After method sets three shared HTTP endpoints back to
 * handlers that return null, so replies one test installs are not served to the next, and then
 * stops the launcher. Several tests poll with AppLauncher.waitFor because replies and broadcasts
 * are handled on background threads.
 */
package com.evtanix.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.component.Browser;
import com.evtanix.android.component.CommonBrowserLayout;
import com.evtanix.android.component.UpdateFriendly;
import com.evtanix.android.component.firstpage.FirstPage;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.bull.module.NetworkChangeObserver;
import com.evtanix.middleware.HxURLIntent;
import com.evtanix.middleware.MiddlewareProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import standin.HttpStandIn;
import unnamed.AccountManager;
import unnamed.ActionParam;
import unnamed.ActionRequest;
import unnamed.AutoUpdateManager;
import unnamed.ConfigGroupManager;
import unnamed.RuntimeParam;
import unnamed.SharedPrefs;
import unnamed.UserAccount;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * Created fresh before each test; the null check in stopServers covers a constructor that
     * failed before the field was set.
     */
    private AppLauncher launcher;

    @Before
    public void startServers() throws Exception {
        launcher = new AppLauncher();
    }

    @After
    public void stopServers() {
        HttpStandIn.addEndpoint("upgrade_base_url", params -> null);
        HttpStandIn.addEndpoint("app.apk", params -> null);
        HttpStandIn.addEndpoint("firstpage_config_url_guijinshu", params -> null);
        if (launcher != null) {
            launcher.stop();
        }
    }

    /** The host lists no tasks by itself; the service asks whether the app's task is on top. */
    private static void putOnTop(Hexin hexin) {
        // A single task whose top activity is Hexin's component, so a check for "is the app in
        // front" finds the app on top.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = hexin.getComponentName();
        shadowOf((ActivityManager) hexin.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void webPagesTalkToTheClientThroughItsUrlProtocol() throws Exception {
        Hexin hexin = launcher.launch(null);
        HxURLIntent intent = new HxURLIntent();
        WebView page = new WebView(hexin);
        // Two history entries give the goback action something to return to; the goBack call is
        // counted on the shadow below.
        shadowOf(page).pushEntryToHistory("http://127.0.0.1:18080/firstpage_help");
        shadowOf(page).pushEntryToHistory("http://127.0.0.1:18080/servepage_help");

        // Parameters after the action are separated by '^'; this call adds AUTD to the self-stock
        // list, and the next call reads that list back.
        intent.urlLoading(page, "http://127.0.0.1/client.html?action=addselfstock^stockcode=AUTD", null, null, hexin, null, false);
        intent.urlLoading(page, "http://127.0.0.1/client.html?action=getselfstock^callback=cb", null, null, hexin, null, false);
        String answer = shadowOf(page).getLastLoadedUrl();
        // The reply is delivered by loading a javascript: URL that calls the named callback, here
        // cb, with the list, so the list must contain AUTD.
        assertTrue(answer, answer.startsWith("javascript:cb('") && answer.contains("AUTD"));

        intent.urlLoading(page, "http://127.0.0.1/client.html?action=goback", null, null, hexin, null, false);
        assertEquals(1, shadowOf(page).getGoBackInvocations());

        Intent dial = new Intent("android.intent.action.DIAL", Uri.parse("tel:10086"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dialer";
        // Without a registered handler the DIAL intent would not resolve in Robolectric;
        // registering a dialer lets the app start it and lets the test read the started intent.
        shadowOf(hexin.getPackageManager()).addResolveInfoForIntent(dial, dialer);
        intent.urlLoading(page, "tel://10086", null, null, hexin, null, false);
        assertEquals("tel:10086", shadowOf(hexin).getNextStartedActivity().getDataString());

        intent.urlLoading(page, "mailto:help@127.0.0.1", null, null, hexin, null, false);
        Intent mail = shadowOf(hexin).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("help@127.0.0.1", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void aStockJumpFromAnotherAppOpensTheStockPageOnStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The stock jump is broadcast before the app starts, and idle(100) lets the receiver store
        // it so the launch can act on it.
        app.sendBroadcast(new Intent().setClass(app, JumpFromOtherAppReceiver.class)
                .putExtra("param_type", "stock_assistant").putExtra("param_stock_code", "AUTD")
                .putExtra("param_stock_name", "gold").putExtra("param_target_pageid", 2205));
        AppLauncher.idle(100);
        Hexin hexin = launcher.launch(null);
        // The request names target page 2205, but the test waits for page 2351 and expects the
        // stock code to arrive unchanged.
        AppLauncher.waitFor(() -> AppLauncher.currentPageId(hexin) == 2351);
        assertEquals("AUTD", hexin.getUiManager().getCurrentPage().getStockCode());
    }

    @Test
    public void connectivityChangesReachTheAppsNetworkObservers() throws Exception {
        launcher.launch(null);
        CopyOnWriteArrayList<Object> changes = new CopyOnWriteArrayList<>();
        NetworkChangeObserver.getInstance().addObserver((observable, arg) -> changes.add(arg));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppLauncher.idle(300);
        // Exactly one change is expected for one broadcast, so a broadcast delivered twice to the
        // observers would fail the test.
        assertEquals(1, changes.size());
    }

    @Test
    public void homeKeyClosesTheAppsDialogs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Hexin hexin = launcher.launch(null);
        // Putting Hexin on top and sending SCREEN_ON first means the app treats itself as in the
        // foreground when the home-key broadcast arrives.
        putOnTop(hexin);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AlertDialog dialog = new AlertDialog.Builder(hexin).setMessage("m").create();
        // The dialog goes into Hexin's dialog queue, which lets the home-key handling find it and
        // close it.
        hexin.getDialogQueue().add(dialog);
        dialog.show();
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        AppLauncher.idle(300);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void screenOffLogsOutOfTradingAfterTheTimeout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CopyOnWriteArrayList<String> quits = new CopyOnWriteArrayList<>();
        // Quote-server page 1817 requests are recorded by their reqctrl value; "2021" marks the
        // request the test waits for after the screen goes off.
        launcher.quotes.addPageHandler(1817, (request, connection) -> quits.add(request.params.get("reqctrl")));
        Hexin hexin = launcher.launch(null);
        UserAccount account = new UserAccount();
        account.setAccount("880001");
        account.updateTime();
        // A logged-in trading account with a current update time is needed, or there would be no
        // session for the timeout to end.
        AccountManager.getInstance().getAccounts().add(account);
        // A timeout of 0 means the screen-off logout does not wait at all.
        SharedPrefs.putInt(app, "_sp_quitweituo_timeout", "quitweituo_timeout", 0);

        putOnTop(hexin);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppLauncher.waitFor(() -> quits.contains("2021"));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppLauncher.idle(300);
        // After the screen comes back on, Hexin is expected to show page 9001.
        assertEquals(9001, AppLauncher.currentPageId(hexin));
    }

    @Test
    public void nightThemeRepaintsTheFirstPageDark() throws Exception {
        // Starting from DAY makes the single changeMode call below switch to NIGHT.
        SharedPrefs.putInt(RuntimeEnvironment.getApplication(), "_sp_system_theme", "system_theme", ThemeManager.DAY);
        Hexin hexin = launcher.launch(null);
        FirstPage firstPage = AppLauncher.find(hexin.getUiManager().getCurrentTabItem().getContainer(), FirstPage.class);
        ThemeManager.changeMode();
        AppLauncher.idle(300);
        assertEquals(ThemeManager.NIGHT, ThemeManager.getCurrentTheme());
        int night = hexin.getResources().getColor(R.color.global_bg_night);
        assertEquals(night, ((ColorDrawable) firstPage.getBackground()).getColor());
        int text = ThemeManager.getColor(hexin, R.color.text_light_color);
        // For an ARGB colour, the low byte is the blue channel; above 0x80 is taken as a light
        // text colour.
        assertTrue("night text is light", (text & 0xFF) > 0x80);
        // Switches the theme back, leaving ThemeManager in day mode after the test.
        ThemeManager.changeMode();
    }

    @Test
    public void configGroupsFromTheQuoteServerRefreshTheFirstPageNodes() throws Exception {
        AtomicInteger fetches = new AtomicInteger();
        String nodes = new String(Files.readAllBytes(Paths.get("stubs/standin/web/firstpage_config_url_guijinshu.json")), "UTF-8");
        HttpStandIn.addEndpoint("firstpage_config_url_guijinshu", params -> {
            fetches.incrementAndGet();
            return nodes;
        });
        launcher.launch(null);
        // The second of idle lets start-time fetches finish first, so the counter snapshot below
        // counts only the refresh that requestConfig triggers.
        AppLauncher.idle(1000);
        int before = fetches.get();
        ConfigGroupManager.getInstance().requestConfig();
        AppLauncher.waitFor(() -> fetches.get() > before);
    }

    @Test
    public void updatingFromTheNoticeDownloadsTheNewVersionAndOpensTheInstaller() throws Exception {
        HttpStandIn.addEndpoint("app.apk", params -> "new version");
        // The file list describes an apk whose URL points at the app.apk endpoint above, so the
        // download returns "new version".
        HttpStandIn.addEndpoint("upgrade_base_url", params -> "<filelist protocol=\"1\"><file><type>apk</type><updateid>1</updateid>"
                + "<appletversion>99.0.0</appletversion><option>add</option><purpose>upgrade</purpose><filename>app.apk</filename>"
                + "<url>http://127.0.0.1:18080/app.apk</url><tip>new</tip></file></filelist>");
        // A sync time of 0 and a released AutoUpdateManager make the launch run the update check
        // again instead of skipping it as already done.
        SharedPrefs.putLong(RuntimeEnvironment.getApplication(), "_sp_syn_time_after_auth_success", "syn_auto_update", 0);
        AutoUpdateManager.getInstance().release();
        Hexin hexin = launcher.launch(null);
        AppLauncher.waitFor(() -> AppLauncher.currentPageId(hexin) == 2052);
        View notice = AppLauncher.find(hexin.getUiManager().getCurrentTabItem().getContainer(), UpdateFriendly.class);
        // The update notice is looked for first in the current page and then in the latest dialog.
        if (notice == null) {
            notice = AppLauncher.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), UpdateFriendly.class);
        }
        // Marks external storage as mounted before the click, so the download has somewhere to
        // write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        notice.findViewById(R.id.btn_ok).performClick();
        AtomicReference<Intent> installer = new AtomicReference<>();
        // The installer intent can be started from the application or from the activity, so both
        // are checked; only an intent with the apk MIME type counts.
        AppLauncher.waitFor(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started == null) {
                started = shadowOf(hexin).getNextStartedActivity();
            }
            if (started != null && "application/vnd.android.package-archive".equals(started.getType())) {
                installer.set(started);
            }
            return installer.get() != null;
        });
        // Reading the installer's URI through the content resolver shows that the file handed over
        // holds exactly the bytes the endpoint served.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(installer.get().getData())) {
            assertEquals("new version", new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /** The in-app browser page (2804) on a page of the HTTP stand-in. */
    private static Browser openBrowser(Hexin hexin) throws Exception {
        ActionRequest open = new ActionRequest(1, 2804);
        // RuntimeParam 19 carries the browser entity with the title and the URL the page loads.
        open.setParam(new RuntimeParam(19, CommonBrowserLayout.createCommonBrowserEnity("Help", "http://127.0.0.1:18080/servepage_help")));
        MiddlewareProxy.executorAction(open);
        AppLauncher.idle(300);
        // Returns the Browser view found in the current tab's container; the 300 ms idle lets the
        // page open before the search.
        return AppLauncher.find(hexin.getUiManager().getCurrentTabItem().getContainer(), Browser.class);
    }

    @Test
    public void webPagesRaiseClientEventsThroughTheHexinProtocol() throws Exception {
        Hexin hexin = launcher.launch(null);
        Browser browser = openBrowser(hexin);
        WebViewClient client = shadowOf(browser).getWebViewClient();

        // The content parameter is URL-decoded before it reaches the share intent: "%20" becomes a
        // space.
        client.shouldOverrideUrlLoading(browser, "http://eqhexin/softshare?subject=Gold&content=See%20the%20gold%20price");
        Intent share = shadowOf(hexin).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("See the gold price", share.getStringExtra(Intent.EXTRA_TEXT));

        client.shouldOverrideUrlLoading(browser, "http://eqhexin/changeUser");
        AppLauncher.idle(300);
        // The changeUser event ends in a started LoginAndRegisterActivity; the idle lets the
        // posted work run first.
        Intent login = shadowOf(hexin).getNextStartedActivity();
        assertEquals(LoginAndRegisterActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void lowBatteryStopsTheShownStockPagesRealTimeQuotesUnlessTurnedOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        launcher.launch(null);
        ActionRequest open = new ActionRequest(1, 2205);
        // Opening page 2205 for this stock makes real-time subscriptions appear on page 2351,
        // which the wait below checks.
        open.setParam(new ActionParam(1, new EQBasicStockInfo("Gold", "AU9999", "41")));
        MiddlewareProxy.executorAction(open);
        AppLauncher.waitFor(() -> launcher.subscriptionsOn(2351) > 0);
        SharedPreferences electric = app.getSharedPreferences("electric_setting.dat", Context.MODE_PRIVATE);
        // commit writes synchronously, so the setting is in place before the broadcast is handled.
        electric.edit().putBoolean("isautomatic", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        // The real sleep gives background threads time to act on the broadcast, so a positive
        // count afterwards shows the quotes were kept, not merely not yet stopped.
        Thread.sleep(500);
        AppLauncher.idle(300);
        assertTrue(launcher.subscriptionsOn(2351) > 0);
        // With automatic mode on, the same broadcast must bring page 2351's subscriptions down to
        // zero.
        electric.edit().putBoolean("isautomatic", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        AppLauncher.waitFor(() -> launcher.subscriptionsOn(2351) == 0);
    }
}
