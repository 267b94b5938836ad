/*
 * Drives the hidden debug-function page against a launched Hexin activity and checks its
 * URL-modify dialog. The dialog filters the configured URLs by key, downloads a test tab config
 * and, once confirmed, applies the edited URLs and test mode. startApp launches the app into the
 * shared fields for each test. stopApp clears the proxy properties before it stops the launcher,
 * so a proxy set in one test does not reach the next.
 */
package com.evtanix.android.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.plat.android.AppLauncher;
import com.evtanix.plat.android.Hexin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import standin.HttpStandIn;
import unnamed.StringResourceManager;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * A new launcher is created in startApp and stopped in stopApp, so each test gets its own
     * launched app.
     */
    private AppLauncher launcher;
    private Hexin hexin;

    @Before
    public void startApp() throws Exception {
        launcher = new AppLauncher();
        // launch(null) returns the Hexin activity that the test inflates views into and whose
        // files dir it reads.
        hexin = launcher.launch(null);
    }

    @After
    public void stopApp() {
        // Cleared here so the proxy settings a test makes do not carry over to later tests in the
        // same JVM.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        launcher.stop();
    }

    /** The debug URL override: test host configs come through the JVM's proxy setting from the stand-in. */
    @Test
    public void modifyUrlDialogOverridesAConfiguredUrlAndFetchesTheTestTabConfig() throws Exception {
        // Set before any view is inflated, so every request the page makes afterwards uses them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(HttpStandIn.PORT));
        View hidden = LayoutInflater.from(hexin).inflate(R.layout.page_hexin_hide_funciton, null);
        hexin.addContentView(hidden, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ((EditText) hidden.findViewById(R.id.function_editview)).setText("HEXIN");
        // Entering the text in the function field leads to the item dialog read next, and the idle
        // lets that dialog show before getLatestAlertDialog is called.
        AppLauncher.idle(700);
        // Position 5 is the entry whose dialog holds the ModifyUrlView looked up below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        AppLauncher.idle(300);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ModifyUrlView view = AppLauncher.find(dialog.getWindow().getDecorView(), ModifyUrlView.class);
        ListView list = (ListView) view.findViewById(R.id.lv);
        // The list fills asynchronously, so the test waits for two rows before it asserts the
        // exact count.
        AppLauncher.waitFor(() -> list.getAdapter().getCount() >= 2);
        assertEquals(2, list.getAdapter().getCount());

        ((EditText) view.findViewById(R.id.et_key)).setText("pool");
        // Typing the key narrows the adapter at once to the one matching entry, with no wait.
        assertEquals(1, list.getAdapter().getCount());
        // The row view comes straight from the adapter, and the URL and checkbox set on it are
        // what stock_pool_url reads back after the dialog is confirmed.
        View row = list.getAdapter().getView(0, null, list);
        ((EditText) row.findViewById(R.id.et_test_url)).setText("http://127.0.0.1:18080/stock_pool_test2");
        ((CheckBox) row.findViewById(R.id.cbox)).setChecked(true);

        Button tabConfig = (Button) view.findViewById(R.id.b_download_tabconfig);
        tabConfig.performClick();
        // The initialized flag of StringResourceManager marks the end of the tab-config download,
        // and only then are the button text and the saved file checked.
        AppLauncher.waitFor(StringResourceManager.getInstance()::isInitialized);
        assertEquals("已经启用测试tabconfig", tabConfig.getText().toString());
        // The test_tabconfig file in the app's files dir must contain a "tabs" key, which shows
        // that the downloaded config was written.
        assertTrue(new String(Files.readAllBytes(new File(hexin.getFilesDir(), "test_tabconfig").toPath()), "UTF-8")
                .contains("\"tabs\""));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppLauncher.idle(100);
        assertEquals("http://127.0.0.1:18080/stock_pool_test2", StringResourceManager.getString(R.string.stock_pool_url));
        assertEquals("http://127.0.0.1:18080/zone_url_index", StringResourceManager.getString(R.string.zone_url_index));
        assertTrue(StringResourceManager.getInstance().isTestMode());
    }
}
