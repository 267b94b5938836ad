/*
 * Saves a push server record that points at a local quote server, then has the default
 * uncaught-exception handler record a crash, which is expected to schedule an alarm. The test
 * takes the intent from the next scheduled alarm, starts the communication service with it, and
 * expects exactly one connection to the quote server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.evtanix.performancemonitor.exceptionmonitor.ExceptionHandler;
import com.evtanix.plat.android.CommunicationService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.QuoteServer;

/** The session keeper: after a crash the alarm restarts the service, which reconnects the server it saved. */
@RunWith(RobolectricTestRunner.class)
public class PushConnectManagerTest {

    @Test
    public void afterACrashTheServiceComesBackAndReconnectsTheSavedServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The saved record uses this server's actual port, read back with getPort.
        QuoteServer cbas = QuoteServer.cbas(0).start();
        File dir = new File(app.getCacheDir(), "push");
        dir.mkdirs();
        // The record is a series of key=value pairs, each ending in a semicolon: session id,
        // address and port.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "pushServerinfo.txt"))) {
            out.write(("SessId=s1;Addr=127.0.0.1;Port=" + cbas.getPort() + ";").getBytes("UTF-8"));
        }
        ((ExceptionHandler) Thread.getDefaultUncaughtExceptionHandler()).createExceptionInfo(new IllegalStateException("boom"));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Unwraps the alarm's PendingIntent to the intent it would fire. If no alarm was
        // scheduled, this line fails with a NullPointerException.
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();

        ServiceController<CommunicationService> service = Robolectric.buildService(CommunicationService.class, restart)
                .create().startCommand(0, 1);
        try {
            // Waits up to 50 × 100 ms = 5 s of real time for the service's background connect.
            for (int i = 0; i < 50 && cbas.connectionCount() == 0; i++) {
                Thread.sleep(100);
            }
            // Exactly one connection; a second would mean a duplicate reconnect.
            assertEquals(1, cbas.connectionCount());
        } finally {
            // Both run in finally, so a failed assertion still destroys the service and stops the
            // server.
            service.destroy();
            cbas.stop();
        }
    }
}
