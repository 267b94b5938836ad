/*
 * Tests the performance monitor's crash, block and leak paths under Robolectric, with an HTTP
 * endpoint that records each posted form. setUp registers that endpoint, starts the server and
 * then the monitor, after which the default uncaught handler is an ExceptionHandler. It then
 * empties the exception folder and the upload queue so each test sees only its own files and
 * posts. The crash tests write one exception file through that handler, then either start the
 * monitor again to upload it or run the sender past the daily limit. The block and leak tests turn
 * their checks on through SharedPrefs before starting the monitor with the application's own
 * parameter.
 */
package com.evtanix.performancemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Printer;

import com.evtanix.performancemonitor.exceptionmonitor.ExceptionHandler;

import com.evtanix.plat.android.HexinApplication;
import com.evtanix.plat.android.TestHexinApplication;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.HttpStandIn;
import unnamed.SharedPrefs;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PerformanceMonitorTest {
    /**
     * Holds up to 10 forms; the monitor uploads in the background, so tests poll this queue with a
     * timeout.
     */
    private final BlockingQueue<Map<String, String>> uploads = new ArrayBlockingQueue<Map<String, String>>(10);
    private Application app;
    private Thread.UncaughtExceptionHandler previous;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Saved so that tearDown can put back the handler the monitor replaced; otherwise later
        // tests in this JVM would send uncaught exceptions through the monitor's handler.
        previous = Thread.getDefaultUncaughtExceptionHandler();
        // Runs for each post to MonitorInfoReceive.php, records its form fields and answers ok.
        HttpStandIn.addEndpoint("MonitorInfoReceive.php", params -> {
            uploads.add(params);
            return "ok";
        });
        HttpStandIn.start();
        PerformanceMonitor.start(parameter());
        // Removes files left by earlier tests or uploaded by the start call above, so crash() can
        // expect exactly one file.
        File[] old = new File(CommonInfo.ROOT_PATH + "/performancemonitor/exception/").listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        // Drops any form that the start call above posted.
        uploads.clear();
    }

    /** As HexinApplication.createPerformanceParameter sets it up: crashes restart the service. */
    private EntryParameter parameter() {
        EntryParameter parameter = new EntryParameter();
        parameter.setContext(app);
        parameter.setMpmContext(new PerformanceMonitorContext());
        parameter.setExceptionSwitch(true);
        parameter.setTriggerIntent(PendingIntent.getService(app, 0x84, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        parameter.setTriggerIntentClassName("CommunicationService");
        return parameter;
    }

    @After
    public void tearDown() {
        HttpStandIn.stop();
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    /**
     * Calls createExceptionInfo directly instead of throwing, so the test thread survives; the
     * folder must then hold exactly one file.
     */
    private File crash() {
        ((ExceptionHandler) Thread.getDefaultUncaughtExceptionHandler())
                .createExceptionInfo(new IllegalStateException("boom"));
        File[] files = new File(CommonInfo.ROOT_PATH + "/performancemonitor/exception/").listFiles();
        assertNotNull(files);
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void crashIsSavedAndUploadedOnNextStart() throws Exception {
        File saved = crash();

        // A second start finds the saved file and posts it; monitor type 1 marks a crash report.
        PerformanceMonitor.start(parameter());
        Map<String, String> form = uploads.poll(10, TimeUnit.SECONDS);
        assertNotNull("the saved crash is posted", form);
        assertEquals("1", form.get(Configuration.MONITOR_TYPE));
        assertTrue(form.get(Configuration.MONITOR_INFO).contains("exceptionType=IllegalStateException"));
        assertEquals(app.getPackageName(), form.get(Configuration.PACKAGE_NAME));
        // The file is deleted after the upload and possibly on another thread, so the test waits
        // up to 50 × 100 ms = 5 s.
        for (int i = 0; i < 50 && saved.exists(); i++) {
            Thread.sleep(100);
        }
        assertFalse("an uploaded file is deleted", saved.exists());
    }

    /** A crash whose stack text passes 1 MiB only in encoded bytes (Chinese message) is saved, cut to size. */
    @Test
    public void aCrashWithALongChineseMessageIsSaved() throws Exception {
        // 409,600 copies of U+6C49: under 1 MiB counted in chars, but 1,228,800 bytes in UTF-8,
        // over the 1,048,576 of 1 MiB.
        char[] message = new char[400 * 1024];
        java.util.Arrays.fill(message, '\u6c49');
        ((ExceptionHandler) Thread.getDefaultUncaughtExceptionHandler())
                .createExceptionInfo(new IllegalStateException(new String(message)));
        File[] files = new File(CommonInfo.ROOT_PATH + "/performancemonitor/exception/").listFiles();
        assertNotNull(files);
        assertEquals(1, files.length);
    }

    @Test
    public void crashesOverTheDailyLimitAreDroppedUnsent() throws Exception {
        // Stores today's date as yyyyMMdd with the count already at HISTORY_UPLOAD_LIMIT, so the
        // next send is over the limit.
        app.getSharedPreferences(Configuration.UPLOAD_COUNT_FILE, Context.MODE_PRIVATE).edit()
                .putString(Configuration.UPLOAD_COUNT_FILE_DATE_KEY, new SimpleDateFormat("yyyyMMdd").format(new Date()))
                .putInt(Configuration.UPLOAD_COUNT_FILE_COUNT_KEY, Configuration.HISTORY_UPLOAD_LIMIT).commit();
        File saved = crash();

        // Runs the sender on this thread, so its outcome is visible at once: the file is deleted
        // and no form is posted.
        new SendRunnable(saved.getPath()).run();
        assertFalse(saved.exists());
        assertEquals(0, uploads.size());
    }

    @Test
    @Config(application = TestHexinApplication.class)
    public void aMainThreadBlockPastTheThresholdIsSampledAndUploaded() throws Exception {
        // The block check is switched on through this preference before start builds the monitor
        // from the application's parameter.
        SharedPrefs.putBoolean(app, "_sp_check_block", "check_block", true);
        PerformanceMonitor.start(((HexinApplication) app).createPerformanceParameter());
        // Robolectric's main looper skips the message logger: it is called here as Looper.loop calls it.
        Printer logger = ReflectionHelpers.getField(Looper.getMainLooper(), "mLogging");
        // Calls the logger with the markers Looper.loop uses around each dispatch.
        // SystemClock.sleep moves Robolectric's clock 1 s and Thread.sleep lets 1.1 s of real time
        // pass, so the block is long on either clock and the sampler has time to read the main
        // thread's stack.
        logger.println(">>>>> Dispatching");
        SystemClock.sleep(1000);
        Thread.sleep(1100);
        logger.println("<<<<< Finished");

        Map<String, String> form = uploads.poll(10, TimeUnit.SECONDS);
        assertNotNull("the block file is posted", form);
        // Type 3 is a block report; the sampled stack contains this test method's name because the
        // main thread was inside it during the block.
        assertEquals("3", form.get(Configuration.MONITOR_TYPE));
        String info = form.get(Configuration.MONITOR_INFO);
        assertTrue(info, info.contains("blockTime="));
        assertTrue("the sampled main-thread stack", info.contains("aMainThreadBlockPastTheThresholdIsSampledAndUploaded"));
    }

    /** The monitor's leak clock is Robolectric's, so the 30 s grace period passes without waiting. */
    @Test
    @Config(application = TestHexinApplication.class, instrumentedPackages = "com.evtanix.performancemonitor.leakmonitor")
    public void anActivityStillHeldAfterDestroyIsWrittenToTheLeakLog() throws Exception {
        // Robolectric has no per-process memory info (getProcessMemoryInfo gives null): only another process is listed.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo("other", android.os.Process.myPid() + 1, null)));
        // Robolectric gives no memory info for this process, so the only listed process is another
        // one with the next pid.
        SharedPrefs.putBoolean(app, "_sp_check_leak", "check_leak", true);
        PerformanceMonitor.start(((HexinApplication) app).createPerformanceParameter());
        File log = new File(CommonInfo.ROOT_PATH + Configuration.FILE_PATH + Configuration.LEAK_PATH, "all_leak.log");
        // Deleted so that text from an earlier run cannot end the loop below.
        log.delete();
        // Created, set up and destroyed while this local still holds it, which is what the monitor
        // records as a leak.
        Activity held = Robolectric.buildActivity(Activity.class).setup().destroy().get();

        String text = "";
        // Each pass moves the main looper 10 s and sleeps 100 ms of real time for the monitor's
        // thread, for up to 60 passes, until the log mentions leakObject.
        for (int i = 0; i < 60 && !text.contains("leakObject"); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            Thread.sleep(100);
            text = log.exists() ? new String(Files.readAllBytes(log.toPath()), "UTF-8") : "";
        }
        assertTrue(text, text.contains("monitorType=" + Configuration.LEAK_MONITOR));
        // The held object is logged as its class name, the URL-encoded @ (%40) and its hash code
        // in hex.
        assertTrue(text.contains(held.getClass().getName() + "%40" + Integer.toHexString(held.hashCode())));
    }
}
