/*
 * Tests the main screen end to end through an AppLauncher, which brings up the app with its
 * servers and lets tests read the current page id and the real-time subscriptions per page. Tests
 * launch the app, drive it through URL actions, executor actions, tab clicks, back presses,
 * rotation and a WeChat message, and then check which page id is shown, which activities were
 * started and which pages hold quote subscriptions. idle() gives each step about 300 ms before it
 * is checked.
 */
package com.evtanix.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.HxURLIntent;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ActionBack;
import unnamed.ActionParam;
import unnamed.ActionRequest;
import unnamed.ActionWithFlag;
import unnamed.PageNode;
import unnamed.SharedPrefs;
import unnamed.TabUIManager;

@RunWith(RobolectricTestRunner.class)
public class HexinTest {
    private AppLauncher launcher;

    @Before
    public void startServers() throws Exception {
        // Constructing the launcher comes before launch(); a failure here leaves the field null,
        // which the teardown checks.
        launcher = new AppLauncher();
    }

    @After
    public void stopServers() {
        if (launcher != null) {
            launcher.stop();
        }
    }

    private Hexin launch() throws Exception {
        // Launches with a null argument; the WeChat test relies on a pending start from an earlier
        // step instead.
        return launcher.launch(null);
    }

    private static void idle() throws InterruptedException {
        AppLauncher.idle(300);
    }

    @Test
    public void launchShowsTheFirstTabAndPagesOpenSwitchAndGoBack() throws Exception {
        // The day theme is saved before launch so the app reads it at startup.
        SharedPrefs.putInt(RuntimeEnvironment.getApplication(), "_sp_system_theme", "system_theme", ThemeManager.DAY);
        Hexin hexin = launch();
        assertEquals(ThemeManager.DAY, ThemeManager.getCurrentTheme());
        boolean shortcut = false;
        // Scans every broadcast sent so far; one with the install-shortcut action is enough.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            shortcut |= "com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction());
        }
        assertTrue("the launcher installs its shortcut", shortcut);
        TabUIManager ui = hexin.getUiManager();
        ViewGroup tabBar = (ViewGroup) hexin.findViewById(R.id.hexin_tabbar);
        assertEquals("Home", ((TextView) tabBar.getChildAt(0)).getText().toString());
        assertEquals("Trade", ((TextView) tabBar.getChildAt(3)).getText().toString());
        // The bar has at least six children; the sixth is hidden, while the fourth reads "Trade".
        assertEquals(View.GONE, tabBar.getChildAt(5).getVisibility());
        assertEquals(0, ui.getCurrentIndex());
        // The first tab opens on page 9001.
        assertEquals(9001, AppLauncher.currentPageId(hexin));

        // The URL's action "ymtz" with webid 2806 opens page 2806 inside the current tab, whose
        // container then fills the page area.
        new HxURLIntent().loadResource(null, hexin, "http://127.0.0.1/client.html?action=ymtz^webid=2806", null);
        idle();
        assertEquals(2806, AppLauncher.currentPageId(hexin));
        ViewGroup pageArea = (ViewGroup) hexin.findViewById(R.id.hexin_page_container);
        assertTrue(pageArea.getChildAt(0) == ui.getCurrentTabItem().getContainer());

        // Goes back one step, from 2806 to the tab's first page 9001.
        MiddlewareProxy.executorAction(new ActionBack(1));
        idle();
        assertEquals(9001, AppLauncher.currentPageId(hexin));

        // The fifth tab shows page 2802; pressing back from there returns to the first tab.
        tabBar.getChildAt(4).performClick();
        idle();
        assertEquals(4, ui.getCurrentIndex());
        assertEquals(2802, AppLauncher.currentPageId(hexin));

        hexin.onBackPressed();
        idle();
        assertEquals(0, ui.getCurrentIndex());
    }

    @Test
    public void leavingAPageStopsItsRealTimeQuotes() throws Exception {
        Hexin hexin = launch();
        ViewGroup tabBar = (ViewGroup) hexin.findViewById(R.id.hexin_tabbar);
        // On launch the home page subscribes on 2350. Switching to the second tab must move the
        // subscription to 2201 and drop 2350, and the fifth tab then drops 2201.
        AppLauncher.waitFor(() -> launcher.subscriptionsOn(2350) > 0);
        tabBar.getChildAt(1).performClick();
        AppLauncher.waitFor(() -> launcher.subscriptionsOn(2201) > 0 && launcher.subscriptionsOn(2350) == 0);
        tabBar.getChildAt(4).performClick();
        AppLauncher.waitFor(() -> launcher.subscriptionsOn(2201) == 0);
    }

    /** The home page is left for a page without a node: its real-time data is stopped without a crash. */
    @Test
    public void leavingTheHomePageForAPageWithoutNode() throws Exception {
        launch();
        assertTrue(MiddlewareProxy.getLastPageNode().isHomePage());
        // Asking to stop real-time data for a null node, while the home page is last, must return
        // without throwing.
        MiddlewareProxy.requestStopRealTimeData((PageNode) null);
    }

    @Test
    public void weChatAppMessageStartsTheAppOnItsStockPage() throws Exception {
        assertTrue(WXAPIFactory.openAppMessage(RuntimeEnvironment.getApplication(), "a_AUTD_1"));
        // The first started activity carries the WeChat message. The entry activity handling it
        // finishes at once and starts the logo activity, the usual start of the app.
        Intent message = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, message).setup().get().isFinishing());
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AndroidLogoActivity.class.getName(), start.getComponent().getClassName());

        Hexin hexin = launch();
        // After launch the app opens stock page 2351 for the code "AUTD" taken from the message.
        AppLauncher.waitFor(() -> AppLauncher.currentPageId(hexin) == 2351);
        assertEquals("AUTD", hexin.getUiManager().getCurrentPage().getStockCode());
    }

    @Test
    public void loginActionOpensTheLoginScreen() throws Exception {
        Hexin hexin = launch();
        // The second argument, 3, is forwarded to the login screen as "gotopagekey".
        MiddlewareProxy.executorAction(new ActionWithFlag(1, 3, false));
        Intent login = shadowOf(hexin).getNextStartedActivity();
        assertEquals(LoginAndRegisterActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(3, login.getIntExtra("gotopagekey", 0));
    }

    @Test
    public void turningAStockPageOpensItsLandscapeFormAndComesBack() throws Exception {
        Hexin hexin = launch();
        ActionRequest open = new ActionRequest(1, 2205);
        open.setParam(new ActionParam(1, new EQBasicStockInfo("Gold", "AU9999", "41")));
        MiddlewareProxy.executorAction(open);
        idle();
        // Asking for frame 2205 with a stock shows page id 2351.
        assertEquals(2351, AppLauncher.currentPageId(hexin));
        Configuration turned = new Configuration(hexin.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        hexin.onConfigurationChanged(turned);
        Intent landIntent = shadowOf(hexin).getNextStartedActivity();
        assertEquals(LandscapeActivity.class.getName(), landIntent.getComponent().getClassName());
        // Landscape goes to a separate activity, told to show frame 2354.
        assertEquals(2354, landIntent.getIntExtra("landscapeFrameId", 0));

        // The qualifiers are switched before the landscape activity is built so it inflates
        // landscape resources, and back to portrait before the rotation back.
        RuntimeEnvironment.setQualifiers("+land");
        LandscapeActivity land = Robolectric.buildActivity(LandscapeActivity.class, landIntent).setup().get();
        idle();
        assertEquals(2354, land.getFrameManager().getCurrentStockPage().getId());
        RuntimeEnvironment.setQualifiers("+port");
        Configuration back = new Configuration(land.getResources().getConfiguration());
        back.orientation = Configuration.ORIENTATION_PORTRAIT;
        land.onConfigurationChanged(back);
        assertTrue(land.isFinishing());
        // Turning back finishes the activity with result code 1 and the portrait frame 2205 in its
        // result.
        assertEquals(1, shadowOf(land).getResultCode());
        Intent result = shadowOf(land).getResultIntent();
        assertEquals(2205, result.getIntExtra("portraitFrameId", 0));

        // Moves to page 9001 first, so the returned result has to bring the stock page back rather
        // than find it already shown.
        MiddlewareProxy.executorAction(new ActionRequest(1, 9001));
        idle();
        // The landscape result is delivered to the main activity by hand and must restore page
        // 2351 with the stock code set earlier.
        shadowOf(hexin).receiveResult(landIntent, 1, result);
        idle();
        assertEquals(2351, AppLauncher.currentPageId(hexin));
        assertEquals("AU9999", hexin.getUiManager().getCurrentPage().getStockCode());
    }
}
