/*
 * Each test launches the app, opens the settings page with MiddlewareProxy.executorAction and
 * checks what the page keeps. One test covers a login length picked in its dialog, and the other a
 * screen-off timeout the system already holds. A new AppLauncher is built before each test and
 * stopped after it.
 */
package com.evtanix.android.component.v14;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.provider.Settings;
import android.widget.Spinner;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.AppLauncher;
import com.evtanix.plat.android.Hexin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ActionRequest;
import unnamed.SharedPrefs;

/** The settings page the first page's menu opens: a choice made there is kept. */
@RunWith(RobolectricTestRunner.class)
public class SystemConfigTest {
    private AppLauncher launcher;

    @Before
    public void startServers() throws Exception {
        launcher = new AppLauncher();
    }

    @After
    public void stopServers() {
        launcher.stop();
    }

    @Test
    public void theTradeLoginLengthChosenInSettingsIsSaved() throws Exception {
        Hexin hexin = launcher.launch(null);
        // This action request brings up SystemConfig as the page of the current tab, and the idle
        // lets the switch finish before the page is looked up.
        MiddlewareProxy.executorAction(new ActionRequest(1, 1726));
        AppLauncher.idle(300);
        SystemConfig settings = AppLauncher.find(hexin.getUiManager().getCurrentTabItem().getContainer(), SystemConfig.class);
        assertNotNull("the settings page is shown", settings);

        settings.findViewById(R.id.account_login_length_layout).performClick();
        // The click shows the length choice dialog, whose SystemSettingLoginLength view holds the
        // options as its children.
        Dialog dialog = ShadowDialog.getLatestDialog();
        SystemSettingLoginLength choice = AppLauncher.find(dialog.getWindow().getDecorView(), SystemSettingLoginLength.class);
        // Child 0 is the option that the asserts below read as 15 minutes, and the OK button
        // confirms it.
        choice.getChildAt(0).performClick();
        dialog.findViewById(R.id.ok_btn).performClick();
        assertEquals("the row shows the choice", "15分钟", ((Spinner) settings.findViewById(R.id.account_login_length)).getSelectedItem());
        // The read falls back to 30 when the key is absent, so getting 15 shows that the choice
        // was stored.
        assertEquals(15, SharedPrefs.getInt(RuntimeEnvironment.getApplication(), "_sp_quitweituo_timeout", "quitweituo_timeout", 30));
    }

    @Test
    public void aScreenTimeoutNotInTheListIsKeptWhenSettingsOpen() throws Exception {
        // 300000 ms is five minutes, a value the test name says is not in the page's list. It is
        // put into the system settings before launch so the page finds it when it opens.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 300000);
        Hexin hexin = launcher.launch(null);
        MiddlewareProxy.executorAction(new ActionRequest(1, 1726));
        AppLauncher.idle(300);
        assertNotNull("the settings page is shown",
                AppLauncher.find(hexin.getUiManager().getCurrentTabItem().getContainer(), SystemConfig.class));

        // Opening the page must leave the system value as it was, not replace it with one of the
        // listed choices.
        assertEquals(300000, Settings.System.getInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
    }
}
