/*
 * Turns the leak check on in shared preferences, opens a stock page through an action request,
 * keeps a reference to one of the page's components, goes back, and then waits for a dialog naming
 * that component's class. The held reference keeps the closed page reachable, so it stays in a
 * local variable until the final assertion reads it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.AppLauncher;
import com.evtanix.plat.android.Hexin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** With leak checks on, a closed stock page that something still holds is reported in a dialog. */
@RunWith(RobolectricTestRunner.class)
public class LeakWatcherTest {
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
    public void aClosedPageStillHeldIsReported() throws Exception {
        // Written before the launch, so the flag is already stored when the app starts.
        SharedPrefs.putBoolean(RuntimeEnvironment.getApplication(), "_sp_check_leak", "check_leak", true);
        Hexin hexin = launcher.launch(null);
        ActionRequest open = new ActionRequest(1, 2205);
        open.setParam(new ActionParam(1, new EQBasicStockInfo("gold", "AUTD")));
        MiddlewareProxy.executorAction(open);
        AppLauncher.idle(500);
        AbstractTab page = hexin.getUiManager().getCurrentTabItem();
        // Confirms which page the request opened before anything is taken from it; this id differs
        // from the one in the request.
        assertEquals(2351, page.getId());
        Object held = AppLauncher.find(page.getContainer(), PageComponent.class);
        MiddlewareProxy.back();
        AppLauncher.idle(500);

        AlertDialog alert = null;
        // Runs up to 50 rounds, each sleeping one second of real time and then running the looper
        // for up to ten seconds, because the check runs in the background and may need several
        // passes. A dialog with a different title leaves alert null, so the loop continues.
        for (int i = 0; i < 50 && alert == null; i++) {
            Thread.sleep(1000);
            AppLauncher.idle(10000);
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            alert = latest != null && "内存泄漏提醒：".equals(String.valueOf(shadowOf(latest).getTitle())) ? latest : null;
        }
        assertNotNull("a leak dialog", alert);
        // The message must contain the fully qualified class name of the component held above.
        assertTrue(shadowOf(alert).getMessage().toString().contains(held.getClass().getName()));
    }
}
