/*
 * Two tests around a per-user cache file in the app's cache directory. The first launches the app
 * and waits for the account query reply to be written for the current user id. The second writes a
 * session file and a cached reply for user 900001 before launching, then checks that the mobile
 * number is filled in from that reply. Both files are written and read as GBK bytes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.AppLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The user-info cache: the account query's reply kept per user and read at the next start. */
@RunWith(RobolectricTestRunner.class)
public class MobileDataCacheTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private AppLauncher launcher;

    @Before
    public void setUp() throws Exception {
        launcher = new AppLauncher();
    }

    @After
    public void tearDown() {
        launcher.stop();
    }

    @Test
    public void theAccountQueryReplyIsKeptForTheSessionUser() throws Exception {
        launcher.launch(null);
        File cached = null;
        // Up to 200 rounds of 50 ms. The file name is rebuilt each round because the user id may
        // change while the launch is still settling.
        for (int i = 0; i < 200 && (cached == null || !cached.exists()); i++) {
            AppLauncher.idle(50);
            cached = new File(context.getCacheDir(), MiddlewareProxy.getUserId() + "_user_info_cache.xml");
        }
        assertTrue("cached", cached.exists());
        // Decoded as GBK, the charset the second test also writes with, so the check reads the
        // text as stored.
        String xml = new String(Files.readAllBytes(cached.toPath()), "GBK");
        // The xml itself is the failure message, so a mismatch shows what was actually cached.
        assertTrue(xml, xml.contains("<query_account/>") && xml.contains("userid=\"" + MiddlewareProxy.getUserId() + "\""));
    }

    @Test
    public void aKeptReplyFillsTheUserInfoAtTheNextStart() throws Exception {
        File store = new File(context.getFilesDir(), "store");
        store.mkdirs();
        // A stored session for user 900001, written before the launch so that the cached reply
        // below belongs to the session user.
        try (FileOutputStream out = new FileOutputStream(new File(store, "champions.dat"))) {
            out.write("userid=900001\r\nusername=tester\r\n".getBytes("GBK"));
        }
        try (FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), "900001_user_info_cache.xml"))) {
            // A kept reply with ret code 0 whose item carries the mobile number the test expects
            // later.
            out.write(("<root><query_account/><ret code=\"0\" msg=\"\"/><item userid=\"900001\" ckemail=\"t@example.com\""
                    + " ckmobile=\"13800000000\" online=\"1\" flag_gcx=\"0\"/></root>").getBytes("GBK"));
        }
        launcher.launch(null);
        for (int i = 0; i < 200 && !"13800000000".equals(MiddlewareProxy.getUserInfo().getMobile()); i++) {
            AppLauncher.idle(50);
        }
        // The extra idle after the loop lets pending work finish, so the assertion would still
        // catch a later overwrite of the mobile number.
        AppLauncher.idle(500);
        assertEquals("13800000000", MiddlewareProxy.getUserInfo().getMobile());
    }
}
