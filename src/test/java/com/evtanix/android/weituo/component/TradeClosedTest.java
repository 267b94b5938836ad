package com.evtanix.android.weituo.component;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;

import com.evtanix.android.moneyshot.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import standin.HttpStandIn;
import unnamed.StringResourceManager;

/** With the remote trade switch off, the trade tab hands off to an outside trading app (page 11603), or downloads it. */
@RunWith(RobolectricTestRunner.class)
public class TradeClosedTest {

    /**
     * Package name the tests install, resolve and expect to be started.
     */
    private static final String TRADING_APP = "com.eno.android.hj.page";

    /**
     * JUnit makes a new instance per test, so each test gets its own support object; start is
     * called inside each test, after its setup.
     */
    private final TradeTestSupport app = new TradeTestSupport();

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void tradeTabOpensTheInstalledTradingApp() throws Exception {
        // An empty switch map turns the remote trade switch off, so the tab shows the hand-off
        // page instead of trading.
        HttpStandIn.addEndpoint("version_control_config", params -> "{\"switch\": {}}");
        Application context = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        PackageInfo installed = new PackageInfo();
        installed.packageName = TRADING_APP;
        // Installing the package alone is not enough to launch it; the launcher intent below must
        // also resolve.
        packages.installPackage(installed);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = TRADING_APP;
        launcher.activityInfo.name = TRADING_APP + ".Main";
        // The resolve entry must match a MAIN/LAUNCHER intent aimed at the package, which is what
        // a launch-by-package lookup queries.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(TRADING_APP), launcher);
        app.start();

        // The fourth tab-bar child is the trade tab.
        app.<ViewGroup>view(R.id.hexin_tabbar).getChildAt(3).performClick();
        TradeTestSupport.await("trade closed page", () -> app.shown(R.id.downloadLayout) != null);
        // A null previous dialog accepts any dialog that shows a checkbox.
        TradeTestSupport.awaitDialog(null, R.id.checkBox);
        // Confirming the dialog is what triggers the hand-off.
        TradeTestSupport.dialogText(R.id.ok_btn, true);
        Intent started;
        // Other activities may have started first, so started intents are drained until one
        // targets the trading app; a null result ends the loop and fails the assertion.
        do {
            started = shadowOf(context).getNextStartedActivity();
        } while (started != null && (started.getComponent() == null
                || !TRADING_APP.equals(started.getComponent().getPackageName())));
        assertTrue("the trading app started", started != null);
    }

    @Test
    public void withoutTheTradingAppTheTabDownloadsItToTheInstaller() throws Exception {
        HttpStandIn.addEndpoint("version_control_config", params -> "{\"switch\": {}}");
        // The download is saved to external storage, which must read as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.start();

        Uri apk = downloadFromTheTradeTab().getData();
        assertEquals("jyzx.apk", apk.getLastPathSegment());
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(apk)) {
            assertArrayEquals(Files.readAllBytes(new File("stubs/standin/web/jyzx.apk").toPath()), in.readAllBytes());
        }
    }

    /** Android 7 and later refuse to hand a file:// address to another app: the installer gets a content address it may read. */
    @Test
    public void theInstallerGetsAContentAddressItMayRead() throws Exception {
        HttpStandIn.addEndpoint("version_control_config", params -> "{\"switch\": {}}");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.start();

        Intent installer = downloadFromTheTradeTab();
        // A content scheme, not file, is what Android 7 and later let another app receive.
        assertEquals("content", installer.getData().getScheme());
        // Without this flag the installer could not open the content address.
        assertTrue("read permission", (installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** A download address whose last part has no extension (dots only in the host): the app is saved under the default name. */
    @Test
    public void aDownloadAddressWithoutExtensionUsesTheDefaultName() throws Exception {
        HttpStandIn.addEndpoint("version_control_config", params -> "{\"switch\": {}}");
        // This endpoint's address ends in a last segment with no dot, so no file name can be taken
        // from it.
        HttpStandIn.addEndpoint("trading_app", params -> "apk");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.start();
        // Both download address strings are overridden so whichever one the page uses points at
        // the extension-less endpoint.
        StringResourceManager.getInstance().putOverrideString("jyzx_download_url", "http://127.0.0.1:18080/trading_app");
        StringResourceManager.getInstance().putOverrideString("yjt_download_url", "http://127.0.0.1:18080/trading_app");

        try {
            assertEquals(TradeClosed.DEFAULT_APP_NAME + ".apk", new File(downloadFromTheTradeTab().getData().getPath()).getName());
        } finally {
            StringResourceManager.getInstance().removeOverrideString("jyzx_download_url");
            StringResourceManager.getInstance().removeOverrideString("yjt_download_url");
        }
    }

    /** Taps the trade tab, then the download row, and returns the installer the download hands on to. */
    private Intent downloadFromTheTradeTab() {
        app.<ViewGroup>view(R.id.hexin_tabbar).getChildAt(3).performClick();
        TradeTestSupport.await("trade closed page", () -> app.shown(R.id.downloadLayout) != null);
        app.view(R.id.downloadLayout).performClick();
        // One-element array, because the lambda cannot assign a local variable yet must hand the
        // intent back.
        Intent[] installer = new Intent[1];
        TradeTestSupport.await("the installer", () -> {
            // Drains started activities on each poll; the loop stops once an installer has been
            // kept, and the kept intent survives later polls.
            for (Intent next; installer[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                // Only an intent typed as an Android package archive counts as the installer; any
                // other intent is dropped.
                installer[0] = "application/vnd.android.package-archive".equals(next.getType()) ? next : null;
            }
            return installer[0] != null;
        });
        return installer[0];
    }
}
