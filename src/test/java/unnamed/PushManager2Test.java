package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evtanix.android.common.net.CommunicationManager;
import com.evtanix.android.common.net.ConnectionManager;
import com.evtanix.android.pushservice.PushService;
import com.evtanix.android.service.push.PushMessageReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.PushServerStandIn;

/** The app's own push channel, from startPush to the stored message and its notification. */
@RunWith(RobolectricTestRunner.class)
public class PushManager2Test {
    private PushServerStandIn server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = PushServerStandIn.start(PushServerStandIn.PORT);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        CommunicationManager.getInstance().getmConnectionManager().disconnectServer();
        PushManager2.release();
        server.stop();
    }

    /** Runs the services the app started, as the system would, until the server saw that request. */
    private String runUntil(int subtype) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null || intent.getComponent() == null) {
                String body = server.awaitRequest(subtype, 20);
                if (body != null) {
                    return body;
                }
            } else if (PushService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
            } else if (PushMessageReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(PushMessageReceiver.class, intent).create().startCommand(0, 1);
            }
        }
        return null;
    }

    @Test
    public void pushedMessageIsStoredAndNotified() throws Exception {
        PushManager2.getInstance().startPush();
        JSONObject bind = new JSONObject(runUntil(ConnectionManager.SUBTYPE_BIND));
        assertEquals("137", bind.getString("APPID"));

        String message = "{\"APPID\":\"137\",\"ID\":\"2001\",\"TITLE\":\"alert\",\"DESC\":\"600000 above 10.00\","
                + "\"APPMSG\":\"{\\\"ACT\\\":\\\"60\\\",\\\"C\\\":\\\"600000\\\"}\"}";
        assertEquals(1, server.push("137", message));
        JSONObject received = new JSONObject(runUntil(ConnectionManager.SUBTYPE_FEEDBACK));
        assertEquals("PR", received.getString("TYPE"));
        assertEquals("2001", received.getString("PUSHID"));
        ShadowLooper.idleMainLooper();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        assertTrue(shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence("android.text").toString()
                .contains("600000"));
        AppPushMessage stored = PushManager2.getInstance().getPushMessage(1);
        assertNotNull("the message is kept in push.db", stored);
        assertEquals("2001", stored.getPushId());
    }
}
