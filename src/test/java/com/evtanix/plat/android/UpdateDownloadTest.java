package com.evtanix.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.evtanix.android.moneyshot.R;
import com.evtanix.util.HexinUtils;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.HttpStandIn;
import unnamed.AutoUpdateManager;

/** Accepting the friendly update downloads the new version, which then goes to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {
    private AppLauncher launcher;

    @Before
    public void startServers() throws Exception {
        for (int i = 0; launcher == null; i++) {
            try {
                launcher = new AppLauncher();
            } catch (java.net.BindException busy) {
                if (i == 100) {
                    throw busy;
                }
                Thread.sleep(1000);
            }
        }
    }

    @After
    public void stopServers() {
        HttpStandIn.addEndpoint("upgrade_base_url", params -> null);
        HttpStandIn.addEndpoint("app.apk", params -> null);
        launcher.stop();
    }

    @Test
    public void acceptedUpdateIsDownloadedAndInstalled() throws Exception {
        HttpStandIn.addEndpoint("upgrade_base_url", params -> "<filelist protocol=\"1\"><file><type>apk</type>"
                + "<updateid>1</updateid><appletversion>99.0.0</appletversion><option>add</option>"
                + "<purpose>upgrade</purpose><filename>app.apk</filename><url>http://127.0.0.1:18080/app.apk</url>"
                + "<tip>new</tip></file></filelist>");
        HttpStandIn.addEndpoint("app.apk", params -> "new version");
        Hexin hexin = launcher.launch(null);
        for (int i = 0; i < 60 && hexin.getUiManager().getCurrentTabItem().getId() != 2052; i++) {
            AppLauncher.idle(200);
        }
        Dialog notice = ShadowDialog.getLatestDialog();
        assertNotNull(notice);
        notice.findViewById(R.id.btn_ok).performClick();

        File downloaded = new File(HexinUtils.getExternalCacheDir(), "10jqka/app.apk");
        for (int i = 0; i < 60 && !downloaded.exists(); i++) {
            AppLauncher.idle(200);
        }
        assertTrue("the new version is downloaded", downloaded.exists());

        AutoUpdateManager.getInstance().getFileListManager().installUpdate();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
