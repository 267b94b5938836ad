package com.evtanix.performancemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evtanix.performancemonitor.exceptionmonitor.ExceptionHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.HttpStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PerformanceMonitorTest {
    private final BlockingQueue<Map<String, String>> uploads = new ArrayBlockingQueue<Map<String, String>>(10);
    private Application app;
    private Thread.UncaughtExceptionHandler previous;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        previous = Thread.getDefaultUncaughtExceptionHandler();
        HttpStandIn.addEndpoint("MonitorInfoReceive.php", params -> {
            uploads.add(params);
            return "ok";
        });
        HttpStandIn.start();
        PerformanceMonitor.start(parameter());
        File[] old = new File(CommonInfo.ROOT_PATH + "/performancemonitor/exception/").listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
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

        PerformanceMonitor.start(parameter());
        Map<String, String> form = uploads.poll(10, TimeUnit.SECONDS);
        assertNotNull("the saved crash is posted", form);
        assertEquals("1", form.get(Configuration.MONITOR_TYPE));
        assertTrue(form.get(Configuration.MONITOR_INFO).contains("exceptionType=IllegalStateException"));
        assertEquals(app.getPackageName(), form.get(Configuration.PACKAGE_NAME));
        for (int i = 0; i < 50 && saved.exists(); i++) {
            Thread.sleep(100);
        }
        assertFalse("an uploaded file is deleted", saved.exists());
    }

    @Test
    public void crashesOverTheDailyLimitAreDroppedUnsent() throws Exception {
        app.getSharedPreferences(Configuration.UPLOAD_COUNT_FILE, Context.MODE_PRIVATE).edit()
                .putString(Configuration.UPLOAD_COUNT_FILE_DATE_KEY, new SimpleDateFormat("yyyyMMdd").format(new Date()))
                .putInt(Configuration.UPLOAD_COUNT_FILE_COUNT_KEY, Configuration.HISTORY_UPLOAD_LIMIT).commit();
        File saved = crash();

        new SendRunnable(saved.getPath()).run();
        assertFalse(saved.exists());
        assertEquals(0, uploads.size());
    }
}
