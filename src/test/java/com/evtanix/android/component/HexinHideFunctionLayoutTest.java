/*
 * Checks under Robolectric that the hidden debug page's two log keys turn their switches on and
 * save them in shared preferences. It also checks that a speed-log entry lands in a file under the
 * app's files directory, and that the QA info string comes back empty.
 */
package com.evtanix.android.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.Logger;

/** The hidden debug page's log switches: kept for the next start, and the speed log goes to files. */
@RunWith(RobolectricTestRunner.class)
public class HexinHideFunctionLayoutTest {

    @Test
    public void logSwitchesAreKeptAndSpeedLogIsWritten() {
        Application app = RuntimeEnvironment.getApplication();
        // The page is inflated with no parent and never shown, so the test calls its key handler
        // directly instead of going through touch.
        HexinHideFunctionLayout page = (HexinHideFunctionLayout) LayoutInflater.from(app)
                .inflate(R.layout.page_hexin_hide_funciton, null);

        page.manageSpecilKey(HexinHideFunctionLayout.SET_LOG);
        assertTrue(Logger.isLogEnabled());
        // The flag is read back from the preference file and key that a later start would read, so
        // a pass means the switch outlives the process.
        assertTrue(app.getSharedPreferences("log_off_on_state_info", Context.MODE_PRIVATE)
                .getBoolean("log_key_is_open", false));
        assertEquals("打开log开关", ShadowToast.getTextOfLatestToast());

        page.manageSpecilKey(HexinHideFunctionLayout.SET_SPEED_LOG);
        assertTrue(app.getSharedPreferences("log_off_on_state_info", Context.MODE_PRIVATE)
                .getBoolean("log_key_speed_is_open", false));
        // Once the speed switch is on, a single write must create info.log under files/log; the
        // call's other arguments are not checked.
        Logger.writeToFile("info", 2201, -1, 7, "sendBuffer");
        assertTrue(new File(app.getFilesDir(), "log/info.log").exists());
    }

    @Test
    public void appInfoLeavesOutThePushTokenWhileTheCommunicationServiceIsNotRunning() {
        // No communication service is running in the test process, and the whole QA info string is
        // expected to be empty.
        assertEquals("", MiddlewareProxy.getQAInfo());
    }
}
