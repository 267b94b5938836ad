/*
 * Runs the push client end to end against PushServerStandIn. startWork makes the service connect
 * and authenticate, and then a bind, a delivered push and a click report each reach the server as
 * a request of its own subtype. Robolectric only records started services, so runServicesUntil
 * plays the system's part. It creates a PushService for each start request and returns the first
 * other intent that carries the awaited callback action. The server starts before each test, and
 * the client connection is closed before the server stops.
 */
package com.evtanix.android.pushservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evtanix.android.common.net.CommunicationManager;
import com.evtanix.android.common.net.ConnectionManager;
import com.evtanix.android.pushservice.message.PushMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.PushServerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushServiceTest {
    /**
     * The receiver class given to the client, and the component expected on the restart callback
     * intent.
     */
    private static final String RECEIVER = "com.evtanix.android.service.push.PushMessageReceiver";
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
        server.stop();
    }

    /** Runs the push-service requests the app started, as the system would; returns other intents. */
    private Intent runServicesUntil(String callbackAction, long timeoutMillis) throws InterruptedException {
        // Polls until the deadline; a null result means the timeout passed with no matching
        // callback.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // Each call removes the next recorded started-service intent, so an intent handled
            // here is not seen again.
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                // Nothing is queued yet, so the loop waits briefly for the background work of the
                // service to start more.
                Thread.sleep(20);
            } else if (intent.getComponent() != null
                    && PushService.class.getName().equals(intent.getComponent().getClassName())) {
                // Each request gets a newly built service that is created and started with flags 0
                // and start id 1.
                Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
            } else if (callbackAction.equals(intent.getStringExtra("callbackaction"))) {
                // An intent that is neither for the service nor the awaited action is consumed and
                // skipped.
                return intent;
            }
        }
        return null;
    }

    @Test
    public void bindsReceivesAndReportsPushes() throws Exception {
        Client client = new Client();
        client.setAppId("137");
        client.setUid("u1");
        client.setPackageName(app.getPackageName());
        client.setMessageReceiverAction("com.evtanix.android.moneyshot.push.action");
        client.setMessageReceiverName(RECEIVER);
        PushManager.startWork(app, client);

        // Waits up to 5 s for the restart callback, which comes once the service has connected and
        // authenticated.
        Intent restart = runServicesUntil("callbackaction_restart", 5000);
        assertNotNull("the service connects and authenticates", restart);
        assertEquals(RECEIVER, restart.getComponent().getClassName());
        // The auth request has arrived by the time the restart callback is seen, so no wait is
        // given.
        JSONObject auth = new JSONObject(server.awaitRequest(ConnectionManager.SUBTYPE_AUTH, 0));
        assertEquals("hexin-push-cert", auth.getString("CERT"));

        PushManager.bind(app, PushManager.getClientInfoForCache(app));
        // "none" matches no callback, so this call only runs the service start that the bind
        // caused, for up to 300 ms.
        runServicesUntil("none", 300);
        JSONObject bind = new JSONObject(server.awaitRequest(ConnectionManager.SUBTYPE_BIND, 5000));
        assertEquals("u1", bind.getString("UID"));

        // APPMSG is itself JSON, escaped inside a string field of the message.
        String message = "{\"APPID\":\"137\",\"ID\":\"1001\",\"TITLE\":\"t\",\"DESC\":\"price alert\","
                + "\"APPMSG\":\"{\\\"ACT\\\":\\\"60\\\",\\\"C\\\":\\\"600000\\\"}\"}";
        assertEquals(1, server.push("137", message));
        Intent delivered = runServicesUntil("callbackaction_pushmsg", 5000);
        assertNotNull(delivered);
        // The delivered PushMessage carries the ID from the server and the uid that was bound.
        PushMessage pushMessage = delivered.getParcelableExtra("callbackmsg");
        assertEquals("1001", pushMessage.getPushId());
        assertEquals("u1", pushMessage.getUid());

        // The click report goes out through the service as a FEEDBACK request with TYPE PC.
        PushManager.onPushClick(app, pushMessage);
        runServicesUntil("none", 300);
        JSONObject feedback = new JSONObject(server.awaitRequest(ConnectionManager.SUBTYPE_FEEDBACK, 5000));
        assertEquals("PC", feedback.getString("TYPE"));
        // At least four requests cover auth, bind and feedback plus at least one more.
        assertTrue(server.requests().size() >= 4);
    }
}
