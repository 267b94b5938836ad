/*
 * Drives the app under Robolectric through its settings page, its splash and first-page ads, and
 * its file manager. Each check looks where a setting takes effect: saved preferences, system
 * settings, the window, quote connections or the next started activity. Each test gets a fresh
 * AppLauncher before it runs and stops it afterwards. Most tests launch the main Hexin activity
 * through it and reach the settings page with openSettings. Waiting is done by polling with
 * AppLauncher.waitFor, or by idling for a fixed number of milliseconds with AppLauncher.idle.
 */
package com.evtanix.android.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.evtanix.android.component.ad.HxAdManager;
import com.evtanix.android.component.ad.OpeningAdvertising;
import com.evtanix.android.component.firstpage.AdsYunYing;
import com.evtanix.android.component.v14.SystemConfig;
import com.evtanix.android.component.v14.SystemSettingServierselect;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.HXSwitchButton;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.AndroidLogoActivity;
import com.evtanix.plat.android.AppLauncher;
import com.evtanix.plat.android.FileManagerActivity;
import com.evtanix.plat.android.Hexin;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.HttpStandIn;
import standin.QuoteServer;
import unnamed.ActionRequest;
import unnamed.AppPushManager;
import unnamed.SharedPrefs;

/** The settings page opened from the app, the splash ad of the ads host, and the file manager. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndAdsTest {
    /**
     * Rebuilt before every test; tests use it to launch Hexin and to read the connections of its
     * quotes server.
     */
    private AppLauncher launcher;

    @Before
    public void startServers() throws Exception {
        launcher = new AppLauncher();
    }

    @After
    public void stopServers() {
        // Runs even when the test fails, as every @After method does.
        launcher.stop();
    }

    /**
     * Sends action request (1, 1726) through MiddlewareProxy, idles 300 ms so the page switch can
     * finish, then looks up the SystemConfig view in the current tab's container; the assertion
     * fails the calling test if it is missing.
     */
    private static SystemConfig openSettings(Hexin hexin) throws Exception {
        MiddlewareProxy.executorAction(new ActionRequest(1, 1726));
        AppLauncher.idle(300);
        SystemConfig settings = AppLauncher.find(hexin.getUiManager().getCurrentTabItem().getContainer(), SystemConfig.class);
        assertNotNull("the settings page is shown", settings);
        return settings;
    }

    @Test
    public void theServerChosenInSettingsIsTheOneTheAppReconnectsTo() throws Exception {
        // A second quote server besides the launcher's own, whose port is read back with getPort.
        QuoteServer telecom = QuoteServer.standard(0).start();
        try {
            try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("address.xml", Context.MODE_PRIVATE)) {
                out.write(("<servers><server name=\"cmcc\" ip=\"127.0.0.1\" tcp_port=\"" + launcher.quotes.getPort() + "\" net=\"1\"/>"
                        + "<server name=\"telecom\" ip=\"127.0.0.1\" tcp_port=\"" + telecom.getPort() + "\" net=\"3\"/></servers>").getBytes("UTF-8"));
            }
            Hexin hexin = launcher.launch(null);
            SystemConfig settings = openSettings(hexin);

            // Opens the server chooser dialog from the settings row, picks child 2 of its
            // SystemSettingServierselect list and confirms with ok.
            settings.findViewById(R.id.system_config_server).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            AppLauncher.find(dialog.getWindow().getDecorView(), SystemSettingServierselect.class).getChildAt(2).performClick();
            dialog.findViewById(R.id.ok_btn).performClick();
            // The switch counts as done only once the extra server has exactly one connection and
            // the launcher's server has none, so the old connection must be closed as well.
            AppLauncher.waitFor(() -> telecom.connectionCount() == 1 && launcher.quotes.connectionCount() == 0);
            // The settings row must then show entry 2 of the select_server array, the same index
            // as the picked child.
            assertEquals(hexin.getResources().getStringArray(R.array.select_server)[2],
                    ((TextView) settings.findViewById(R.id.select_server)).getText().toString());
        } finally {
            // Stopped even when waiting or an assertion fails.
            telecom.stop();
        }
    }

    @Test
    public void themeAndScreenRowsKeepTheirChoicesAndFeedbackOpensTheHelpPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Saves DAY as the theme before launch, so the switch below starts from day.
        SharedPrefs.putInt(app, "_sp_system_theme", "system_theme", ThemeManager.DAY);
        Hexin hexin = launcher.launch(null);
        SystemConfig settings = openSettings(hexin);

        settings.findViewById(R.id.system_config_switch_daynight).performClick();
        assertEquals(ThemeManager.NIGHT, ThemeManager.getCurrentTheme());
        // Only the in-memory theme is reset, so NIGHT after AndroidLogoActivity is created can
        // only come from the saved preference.
        ThemeManager.setCurrentTheme(ThemeManager.DAY);
        Robolectric.buildActivity(AndroidLogoActivity.class).create();
        assertEquals("the launcher reads the saved theme", ThemeManager.NIGHT, ThemeManager.getCurrentTheme());

        // ACCELEROMETER_ROTATION is 0 or 1, so one click must turn it into 1 - rotation: 0 becomes
        // 1 and 1 becomes 0.
        int rotation = Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        settings.findViewById(R.id.system_config_auto_rotate).performClick();
        assertEquals(1 - rotation, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
        ((Spinner) settings.findViewById(R.id.screen_standby_spinner)).setSelection(4);
        AppLauncher.idle(300);
        // Spinner position 4 is expected to store a screen-off timeout of 600000 ms, which is ten
        // minutes.
        assertEquals(600000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));

        // The feedback row must switch the current tab to page 2804, whose browser loads the
        // feedback_and_help_page_url string.
        settings.findViewById(R.id.system_config_feedback).performClick();
        AppLauncher.idle(500);
        assertEquals(2804, hexin.getUiManager().getCurrentTabItem().getId());
        Browser browser = (Browser) hexin.findViewById(R.id.browser);
        assertEquals(hexin.getString(R.string.feedback_and_help_page_url), shadowOf(browser).getLastLoadedUrl());
    }

    @Test
    public void theSplashAdOfTheAdListShowsAtTheNextStartAndATapOpensItsPage() throws Exception {
        // The first launch fetches the ad list, and the cached ad_list.txt shows it has been saved
        // for the next start.
        launcher.launch(null);
        AppLauncher.waitFor(() -> new File(RuntimeEnvironment.getApplication().getCacheDir(), "ad_list.txt").exists());

        // A fresh AndroidLogoActivity stands for the next start; the test waits until its
        // launch_ad image has a drawable.
        Activity logo = Robolectric.buildActivity(AndroidLogoActivity.class).setup().get();
        ImageView ad = (ImageView) logo.findViewById(R.id.launch_ad);
        AppLauncher.waitFor(() -> ad.getDrawable() != null);
        assertEquals(View.VISIBLE, logo.findViewById(R.id.skip_btn).getVisibility());

        // Tapping the ad must start Hexin with the ad's page in the jumpurl extra.
        ad.performClick();
        // A one-element array lets the lambda keep the intent it finds. getNextStartedActivity
        // hands out each started intent only once, so after the first non-null result it is not
        // polled again.
        Intent[] main = new Intent[1];
        AppLauncher.waitFor(() -> main[0] != null || (main[0] = shadowOf(logo).getNextStartedActivity()) != null);
        assertEquals(Hexin.class.getName(), main[0].getComponent().getClassName());
        assertEquals("http://127.0.0.1:" + HttpStandIn.PORT + "/firstpage_help", main[0].getStringExtra("jumpurl"));
    }

    @Test
    public void splashAdsTakeTurnsWithinTheirTimeAndShowForThreeToEightSeconds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OpeningAdvertising ads = loadedSplashAds(app);

        Map<Integer, Integer> shown = new HashMap<Integer, Integer>();
        int last = -1;
        // Four draws with two eligible ads: since no ad may repeat back to back, they must
        // alternate, and the map ends with exactly two keys, each holding that ad's showAdTime.
        for (int i = 0; i < 4; i++) {
            OpeningAdvertising.ShowOpenAdDataModel ad = ads.getOpeningPic();
            assertTrue("no ad twice in a row", ad.adId != last);
            last = ad.adId;
            shown.put(ad.adId, ad.showAdTime);
        }
        // Ad 1001 is expected to show for 3 and ad 1004 for 8; ad 1005 must never be drawn.
        Map<Integer, Integer> expected = new HashMap<Integer, Integer>();
        expected.put(1001, 3);
        expected.put(1004, 8);
        assertEquals("the expired ad 1005 is left out", expected, shown);
    }

    @Test
    public void aSplashAdWithoutAnEndTimeIsLeftOutAndTheOthersStillShow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The served list is the file on disk with its "endtime":"1", entry removed, so one ad in
        // it has no end time.
        File list = new File("stubs/standin/web/ads_url.json");
        HttpStandIn.addEndpoint("ads_url", params -> new String(Files.readAllBytes(list.toPath()), "UTF-8")
                .replace("\"endtime\":\"1\",", ""));
        try {
            OpeningAdvertising ads = loadedSplashAds(app);
            // Whichever ad is drawn, it must be 1001 or 1004.
            int shown = ads.getOpeningPic().adId;
            assertTrue("ad " + shown, shown == 1001 || shown == 1004);
        } finally {
            // Puts the unchanged file back behind ads_url even when loading or the assertion
            // fails.
            HttpStandIn.addEndpoint("ads_url", params -> new String(Files.readAllBytes(list.toPath()), "UTF-8"));
        }
    }

    /** Fetches the ad list and waits until the splash ads' pictures are loaded. */
    private static OpeningAdvertising loadedSplashAds(Application app) throws Exception {
        // The ad list file must exist in the cache before OpeningAdvertising is built and asked
        // for its pictures.
        HxAdManager.getInstance(app).requestAds();
        AppLauncher.waitFor(() -> new File(app.getCacheDir(), "ad_list.txt").exists());
        OpeningAdvertising ads = new OpeningAdvertising(app);
        // The listener counts the latch down once the pictures are loaded, and waitFor polls the
        // count until that has happened.
        CountDownLatch loaded = new CountDownLatch(1);
        ads.addListener(loaded::countDown);
        ads.requestAdListPic();
        AppLauncher.waitFor(() -> loaded.getCount() == 0);
        return ads;
    }

    /** A start whose first page asks for the ad picture while an earlier start's first page downloads it shows the ad. */
    @Test
    public void theFirstPageAdShowsAtAStartWhileAnEarlierStartDownloadsItsPicture() throws Exception {
        // asked opens when the picture is first requested; held keeps the answer back until the
        // second start has begun.
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch held = new CountDownLatch(1);
        // The picture is answered once released, on a thread of its own: the stand-in serves one request at a time.
        HttpStandIn.addHandler("firstpage_ad_yunying.png", exchange -> new Thread(() -> {
            try {
                asked.countDown();
                held.await();
                byte[] png = Files.readAllBytes(new File("stubs/standin/web/firstpage_ad_yunying.png").toPath());
                exchange.sendResponseHeaders(200, png.length);
                exchange.getResponseBody().write(png);
                exchange.close();
            } catch (Exception e) {
                // A failure inside the handler thread surfaces as an AssertionError on that
                // thread.
                throw new AssertionError(e);
            }
        }).start());
        // First start: its first page asks for the picture, and the request stays unanswered.
        launcher.launch(null);
        AppLauncher.waitFor(() -> asked.getCount() == 0);
        // Second start while the download is still held; only after it is the picture released.
        Hexin again = launcher.launch(null);
        held.countDown();
        AdsYunYing ad = AppLauncher.find(again.getWindow().getDecorView(), AdsYunYing.class);
        // The second start's AdsYunYing must end up showing an ImageView.
        AppLauncher.waitFor(() -> AppLauncher.findShown(ad, ImageView.class) != null);
    }

    @Test
    public void theFileManagerListsTheSdcardAndOpensAFolder() throws Exception {
        // With storage mounted, logs/a.txt is created empty under the external storage directory
        // for the sdcard button to list.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStorageDirectory(), "logs");
        folder.mkdirs();
        new FileOutputStream(new File(folder, "a.txt")).close();
        Activity manager = Robolectric.buildActivity(FileManagerActivity.class).setup().get();

        manager.findViewById(R.id.btn_file_type_sdcard).performClick();
        ListView list = (ListView) manager.findViewById(R.id.filemanager_list);
        // Finds the row of the logs folder, which is listed with a trailing slash; if no row
        // matches, row stays -1.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            row = "logs/".equals(list.getAdapter().getItem(i)) ? i : row;
        }
        // Clicking the folder lists its contents: the parent entry .. first, then a.txt with its
        // size, 0 because the file was written empty.
        list.performItemClick(null, row, row);
        assertEquals("..", list.getAdapter().getItem(0));
        assertEquals("a.txt  0", list.getAdapter().getItem(1));
    }

    @Test
    public void theBrightnessSetUnderPowerSavingIsSavedAndTheWindowFollowsIt() throws Exception {
        Hexin hexin = launcher.launch(null);
        openSettings(hexin).findViewById(R.id.system_config_power_saving_setting).performClick();
        AppLauncher.idle(300);
        // Row 1 of the power-saving list opens the page holding the brightness SeekBar.
        ListView rows = AppLauncher.find(hexin.getUiManager().getCurrentTabItem().getContainer(), ElectricSetting.class);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        AppLauncher.idle(300);
        // Progress 51 must be saved as brighten in electric_setting.dat and applied to the window
        // as a brightness of 0.2.
        AppLauncher.find(hexin.getUiManager().getCurrentTabItem().getContainer(), SeekBar.class).setProgress(51);
        AppLauncher.idle(100);
        assertEquals(51, hexin.getSharedPreferences("electric_setting.dat", Context.MODE_PRIVATE).getInt("brighten", -1));
        assertEquals(0.2f, hexin.getWindow().getAttributes().screenBrightness, 0.001f);
        // A new Hexin activity stands for the next start and must apply 0.2 again.
        Hexin next = Robolectric.buildActivity(Hexin.class).setup().get();
        AppLauncher.idle(100);
        assertEquals("the next start keeps it", 0.2f, next.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void pushSwitchedOffIsSavedAndPushRegistersNoMore() throws Exception {
        Hexin hexin = launcher.launch(null);
        openSettings(hexin).findViewById(R.id.system_config_push_setting).performClick();
        AppLauncher.idle(300);
        HXSwitchButton push = AppLauncher.find(hexin.getUiManager().getCurrentTabItem().getContainer(), HXSwitchButton.class);
        // Push is on by default.
        assertTrue("push is on until switched off", push.isChecked());
        push.performClick();
        assertFalse(HexinUtils.getPushState());
        // Forgets the services started so far, so only what startPush does is checked.
        shadowOf(hexin.getApplication()).clearStartedServices();
        AppPushManager.getInstance().startPush();
        assertNull("no bind to the push service", shadowOf(hexin.getApplication()).getNextStartedService());
    }
}
