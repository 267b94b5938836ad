/*
 * Drives the app's push channel end to end against a local push server. startPush makes the app
 * start services, and runUntil runs each started PushService or PushMessageReceiver by hand until
 * the server has seen a request of the given subtype. The tests then check the bind request, the
 * feedback for a delivered message, the notification shown and the message kept by AppPushManager.
 * The tap tests launch Hexin through AppLauncher, pause it, deliver a message and replay the
 * notification's content intent into the paused activity to see which page opens. tearDown
 * disconnects the shared connection, releases the AppPushManager singleton and stops the server
 * and launcher.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evtanix.android.common.net.CommunicationManager;
import com.evtanix.android.common.net.ConnectionManager;
import com.evtanix.android.pushservice.PushService;
import com.evtanix.android.service.push.PushMessageReceiver;
import com.evtanix.plat.android.AppLauncher;
import com.evtanix.plat.android.Hexin;
import com.evtanix.plat.android.LoginAndRegisterActivity;

import androidx.test.platform.app.InstrumentationRegistry;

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
public class AppPushManagerTest {
    /**
     * Started fresh for each test on a fixed port; it reports the requests the app sends and
     * pushes messages to a bound app id.
     */
    private PushServerStandIn server;
    private Application app;
    /**
     * Set only by the tap tests, so tearDown stops it only when it is not null.
     */
    private AppLauncher launcher;

    @Before
    public void setUp() throws Exception {
        server = PushServerStandIn.start(PushServerStandIn.PORT);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The connection manager and AppPushManager are singletons that outlive a test, so they
        // are disconnected and released here before the server is stopped.
        CommunicationManager.getInstance().getmConnectionManager().disconnectServer();
        AppPushManager.release();
        server.stop();
        if (launcher != null) {
            launcher.stop();
        }
    }

    /** Runs the services the app started, as the system would, until the server saw that request. */
    private String runUntil(int subtype) throws Exception {
        // Polls for at most 8 seconds of wall time and returns null on timeout, so callers that
        // parse the result then fail.
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            // Idling the main looper first lets posted work run and start further services before
            // the queue is read.
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(app).getNextStartedService();
            // With no service to run, the server is asked for a request of this subtype with a
            // wait of 20, and any body it returns ends the loop.
            if (intent == null || intent.getComponent() == null) {
                String body = server.awaitRequest(subtype, 20);
                if (body != null) {
                    return body;
                }
            } else if (PushService.class.getName().equals(intent.getComponent().getClassName())) {
                // Robolectric records started services without running them, so each start is
                // created and given one start command here, as the system would; intents for other
                // components are dropped.
                Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
            } else if (PushMessageReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(PushMessageReceiver.class, intent).create().startCommand(0, 1);
            }
        }
        return null;
    }

    @Test
    public void pushedMessageIsStoredAndNotified() throws Exception {
        AppPushManager.getInstance().startPush();
        // The bind must carry app id 137, the id every later push in this class targets.
        JSONObject bind = new JSONObject(runUntil(ConnectionManager.SUBTYPE_BIND));
        assertEquals("137", bind.getString("APPID"));

        // APPMSG is itself a JSON string, so its quotes are escaped twice.
        String message = "{\"APPID\":\"137\",\"ID\":\"2001\",\"TITLE\":\"alert\",\"DESC\":\"600000 above 10.00\","
                + "\"APPMSG\":\"{\\\"ACT\\\":\\\"60\\\",\\\"C\\\":\\\"600000\\\"}\"}";
        // The server must report one delivery for app id 137.
        assertEquals(1, server.push("137", message));
        // The app answers a received message with a feedback request of TYPE PR naming the push ID
        // 2001.
        JSONObject received = new JSONObject(runUntil(ConnectionManager.SUBTYPE_FEEDBACK));
        assertEquals("PR", received.getString("TYPE"));
        assertEquals("2001", received.getString("PUSHID"));
        // Idling once more lets main-looper work finish before the notification and the stored
        // message are checked.
        ShadowLooper.idleMainLooper();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        // The notification text must come from DESC, which holds 600000.
        assertTrue(shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence("android.text").toString()
                .contains("600000"));
        AppPushMessage stored = AppPushManager.getInstance().getPushMessage(1);
        assertNotNull("the message is kept in push.db", stored);
        assertEquals("2001", stored.getPushId());
    }

    @Test
    public void aRepeatedPushIdWithALeadingZeroIsShownOnce() throws Exception {
        AppPushManager.getInstance().startPush();
        // Waiting for the bind ensures the manager has started; the message is then passed to
        // receivePushMessage directly, without the server.
        runUntil(ConnectionManager.SUBTYPE_BIND);
        AppPushMessage push = new AppPushMessage();
        push.setAppId("137");
        // The leading zero is part of the case: the same ID 0700 arrives twice and only one
        // notification may result.
        push.setPushId("0700");
        push.setDesc("gold alert");
        push.setAppMsg("{\"ACT\":\"60\",\"C\":\"600000\"}");
        AppPushManager.getInstance().receivePushMessage(push);
        AppPushManager.getInstance().receivePushMessage(push);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
    }

    /** The app runs in the background when the message comes; a tap on its notification brings Hexin back with it. */
    private Hexin tapPushedNotification(String appMsg) throws Exception {
        launcher = new AppLauncher();
        Hexin hexin = launcher.launch(null);
        // Pausing Hexin puts the app in the background before the message arrives.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(hexin);
        AppPushManager.getInstance().startPush();
        String message = new JSONObject().put("APPID", "137").put("ID", "2002").put("TITLE", "alert")
                .put("DESC", "tap me").put("APPMSG", appMsg).toString();
        // The start's own push connection may still be replaced by this one: push once one is bound.
        int sent = 0;
        // At most 50 rounds of waiting for a bind and pushing; a round in which the server
        // delivered to no one sleeps 100 ms before the next.
        for (int i = 0; i < 50 && sent == 0; i++) {
            runUntil(ConnectionManager.SUBTYPE_BIND);
            sent = server.push("137", message);
            Thread.sleep(sent == 0 ? 100 : 0);
        }
        assertTrue(sent > 0);
        runUntil(ConnectionManager.SUBTYPE_FEEDBACK);
        ShadowLooper.idleMainLooper();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        // Sending the content intent plays the user's tap, and Robolectric records the activity
        // start it causes.
        shown.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(Hexin.class.getName(), tap.getComponent().getClassName());
        // The recorded intent is handed to the existing Hexin instance, which then resumes;
        // idle(500) lets the page switch settle.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(hexin, tap);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(hexin);
        AppLauncher.idle(500);
        return hexin;
    }

    @Test
    public void tapOnAStockAlertOpensTheStockPage() throws Exception {
        Hexin hexin = tapPushedNotification("{\"ACT\":\"60\",\"C\":\"AUTD\"}");
        // The opened page must have id 2351, and the stored message's flag reads 1 after the tap.
        assertEquals(2351, hexin.getUiManager().getCurrentTabItem().getId());
        assertEquals(1, AppPushManager.getInstance().getPushMessage(1).getFlag());
    }

    @Test
    public void tapOnALinkMessageOpensItsPage() throws Exception {
        // ACT 70 carries a URL in A, here on the local host.
        Hexin hexin = tapPushedNotification("{\"ACT\":\"70\",\"A\":\"http://127.0.0.1:18080/news.html\"}");
        assertEquals(2804, hexin.getUiManager().getCurrentTabItem().getId());
    }

    @Test
    public void tapOnAnAdviserMessageOpensTheChatAskingAGuestToLogIn() throws Exception {
        // The adviser chat payload is a JSON string nested in the PAYLOAD field of APPMSG.
        String payload = new JSONObject().put("mid", "m1").put("sid", "adviser").put("rid", "u1").put("rtype", "private")
                .put("cindex", "private_adviser").put("body", new JSONObject().put("content", "hi")).toString();
        Hexin hexin = tapPushedNotification(new JSONObject().put("ACT", "80").put("PAYLOAD", payload).toString());
        // No user is logged in, so the next activity Hexin starts must be the login screen.
        Intent login = shadowOf(hexin).getNextStartedActivity();
        assertNotNull("the chat asks for a login first", login);
        assertEquals(LoginAndRegisterActivity.class.getName(), login.getComponent().getClassName());
    }
}
