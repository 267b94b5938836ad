/*
 * Serves an update file list through the upgrade_base_url endpoint and checks three update flows
 * at launch. A downloaded ordinary upgrade opens the install page, whose button hands the apk to
 * the installer. A downloaded forced upgrade finishes the app on cancel, and a fresh download
 * shows its progress percentage. offered sets up the list, clears the stored sync time and
 * releases AutoUpdateManager; downloaded also records the apk as fetched in FileListStore. page
 * finds a view in the current tab or else in the latest dialog, and each test's teardown makes the
 * endpoint answer null again.
 */
package com.evtanix.android.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.plat.android.AppLauncher;
import com.evtanix.plat.android.Hexin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.HttpStandIn;
import unnamed.ApkDownloadManager;
import unnamed.AutoUpdateManager;
import unnamed.FileEntry;
import unnamed.FileListStore;
import unnamed.SharedPrefs;

/** Update downloads: the progress page follows a download, and a version downloaded on an earlier run is offered for install at the next start. */
@RunWith(RobolectricTestRunner.class)
public class UpdateInstallTest {
    private AppLauncher launcher;

    @Before
    public void startServers() throws Exception {
        launcher = new AppLauncher();
    }

    @After
    public void stopServers() {
        // The endpoint is set to answer null again, so a later launch gets no update list.
        HttpStandIn.addEndpoint("upgrade_base_url", params -> null);
        launcher.stop();
    }

    /**
     * Some update pages show as dialogs, so the latest dialog is searched when the current tab
     * lacks the view.
     */
    private static <T> T page(Hexin hexin, Class<T> type) {
        T found = AppLauncher.find(hexin.getUiManager().getCurrentTabItem().getContainer(), type);
        return found != null ? found : AppLauncher.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type);
    }

    /** The file list names version 99 for this purpose. */
    private static void offered(String purpose) {
        // One apk entry, version 99.0.0, file app.apk, with the given purpose; the tests pass
        // upgrade and upgrade_f.
        HttpStandIn.addEndpoint("upgrade_base_url", params -> "<filelist protocol=\"1\"><file><type>apk</type><updateid>1</updateid>"
                + "<appletversion>99.0.0</appletversion><option>add</option><purpose>" + purpose + "</purpose>"
                + "<filename>app.apk</filename><url>http://127.0.0.1:18080/app.apk</url><tip>new</tip></file></filelist>");
        // Sync time 0 and a released AutoUpdateManager, so the next launch handles updates without
        // state left from before.
        SharedPrefs.putLong(RuntimeEnvironment.getApplication(), "_sp_syn_time_after_auth_success", "syn_auto_update", 0);
        AutoUpdateManager.getInstance().release();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Version 99 is offered for this purpose and lies downloaded in the update store. */
    private static File downloaded(String purpose) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        offered(purpose);
        // The entry matches the offered one: same version, option, purpose and file name.
        FileEntry entry = new FileEntry();
        entry.setAppletVersion("99.0.0");
        entry.setOption("add");
        entry.setPurpose(purpose);
        entry.setFileName("app.apk");
        Vector<FileEntry> files = new Vector<FileEntry>();
        files.add(entry);
        // The apk's content is the text new version, which the install test reads back through the
        // content URI.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "app.apk"))) {
            out.write("new version".getBytes("UTF-8"));
        }
        FileListStore store = new FileListStore();
        // The file list is stored first, and then the download of app.apk is reported against it.
        store.updateFileList(files, app.getCacheDir().getPath());
        store.onFileDownloaded(app.getCacheDir().getPath(), "app.apk", null, files);
        // The path where the tests expect the reported apk; the install URI must point at this
        // file.
        return new File(app.getExternalCacheDir(), "10jqka/app.apk");
    }

    @Test
    public void aDownloadedVersionIsOfferedForInstallOnTheNextStart() throws Exception {
        File apk = downloaded("upgrade");
        Hexin hexin = launcher.launch(null);
        AppLauncher.waitFor(() -> hexin.getUiManager().getCurrentTabItem().getId() == UpdateInstall.DIALOGID);

        page(hexin, UpdateInstall.class).findViewById(R.id.btn_update).performClick();
        // The installer intent may be started from the application or from the activity, so both
        // are checked.
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (installer == null) {
            installer = shadowOf(hexin).getNextStartedActivity();
        }
        // The MIME type of an Android package.
        assertEquals("application/vnd.android.package-archive", installer.getType());
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(installer.getData())) {
            assertEquals("new version", new String(in.readAllBytes(), "UTF-8"));
        }
        // The data URI must be the FileProvider URI of the expected file under the
        // ApkDownloadManager.FILE_PROVIDER authority.
        assertEquals(FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), ApkDownloadManager.FILE_PROVIDER, apk),
                installer.getData());
    }

    @Test
    public void aForcedInstallCannotBeSkipped() throws Exception {
        downloaded("upgrade_f");
        Hexin hexin = launcher.launch(null);
        AppLauncher.waitFor(() -> hexin.getUiManager().getCurrentTabItem().getId() == UpdateInstallForce.DIALOGID);

        // On the forced page, cancel must finish the activity.
        page(hexin, UpdateInstallForce.class).findViewById(R.id.btn_cancel).performClick();
        AppLauncher.idle(300);
        assertTrue("cancel leaves the app", hexin.isFinishing());
    }

    @Test
    public void theProgressPageShowsTheDownloadedPercentage() throws Exception {
        CountDownLatch rest = new CountDownLatch(1);
        // Announces 4000 bytes but sends only 1000 before blocking on rest, so the download is
        // held at 1000 of 4000, which is 25%.
        HttpStandIn.addHandler("app.apk", exchange -> {
            exchange.sendResponseHeaders(200, 4000);
            OutputStream out = exchange.getResponseBody();
            out.write(new byte[1000]);
            out.flush();
            try {
                rest.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            out.write(new byte[3000]);
            out.close();
        });
        offered("upgrade");
        Hexin hexin = launcher.launch(null);
        try {
            // Page 2052 is where UpdateFriendly offers the download, and its ok button starts it.
            AppLauncher.waitFor(() -> hexin.getUiManager().getCurrentTabItem().getId() == 2052);
            page(hexin, UpdateFriendly.class).findViewById(R.id.btn_ok).performClick();
            // Polls until the progress page is current and its notice shows 25%.
            AppLauncher.waitFor(() -> hexin.getUiManager().getCurrentTabItem().getId() == DownloadProgress.DIALOGID
                    && ((TextView) page(hexin, DownloadProgress.class).findViewById(R.id.download_progress_notice))
                            .getText().toString().contains("25%"));
        } finally {
            // Lets the handler send the last 3000 bytes and close, even when waiting fails, so its
            // thread is not left blocked.
            rest.countDown();
        }
    }
}
