/*
 * Tests the background connection service against a local quote server and a second server for
 * behaviour logs, both started fresh for each test. Setup writes the user file and a one-entry
 * server list pointing at the quote server, then creates and starts the service, which connects
 * and authenticates on its own. Most tests first wait for that authentication, then drive the
 * service through requests, network loss and return, server switches and callbacks, and check what
 * the servers saw. The service is destroyed before the servers are stopped.
 */
package com.evtanix.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import standin.QuoteServer;
import unnamed.AuthListener;
import unnamed.BehaviorLogger;
import unnamed.BinaryResponse;
import unnamed.CommunicationManager;
import unnamed.DataChannel;
import unnamed.InstanceIdManager;
import unnamed.ServerMessage;
import unnamed.RequestManager;
import unnamed.ServerInfo;

/**
 * The quote connection from the service's start command, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunicationServiceTest {

    /**
     * Pushes quote tables at the interval set in setUp and announces the behaviour-log server to
     * the client.
     */
    private QuoteServer server;
    /**
     * Receives behaviour-log uploads; tests read them back with uploads().
     */
    private QuoteServer cbas;
    private ServiceController<CommunicationService> service;

    /**
     * A page that only collects replies. Each message the middleware routes to its instance id is
     * queued in arrival order, so tests can read them one at a time.
     */
    static class Page implements DataChannel {
        final BlockingQueue<ServerMessage> replies = new LinkedBlockingQueue<ServerMessage>();

        @Override
        public void request() {
        }

        @Override
        public void receive(ServerMessage message2) {
            replies.add(message2);
        }

        /**
         * Waits up to 10 seconds for the next reply. A timeout yields null, which fails the
         * instanceof check, so the assertion covers both a missing reply and a reply of another
         * type.
         */
        StuffTableStruct nextTable() throws InterruptedException {
            ServerMessage m = replies.poll(10, TimeUnit.SECONDS);
            assertTrue("a table reply, got " + m, m instanceof StuffTableStruct);
            return (StuffTableStruct) m;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The quote server is configured here and started only at the end of its setup, after the
        // behaviour-log server it announces is already running under session tag "s1".
        server = QuoteServer.standard(0);
        server.setPushInterval(300);
        cbas = QuoteServer.cbas(0).start();
        server.announceCbas(cbas, "s1", 0);
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        // The user file lives in files/store and holds CRLF-separated key=value pairs in GBK
        // encoding.
        File store = new File(context.getFilesDir(), "store");
        store.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(store, "champions.dat"))) {
            out.write("userid=900001\r\nusername=tester\r\n".getBytes("GBK"));
        }
        try (FileOutputStream out = context.openFileOutput("address.xml", Context.MODE_PRIVATE)) {
            out.write(("<servers><server name=\"test\" ip=\"127.0.0.1\" tcp_port=\"" + server.getPort()
                    + "\" net=\"1\"/></servers>").getBytes("UTF-8"));
        }
        Intent intent = new Intent(context, CommunicationService.class);
        intent.putExtra("hexin_connect_hangqing_flag_key", "hexin_connect_hangqing_flag");
        // create() then startCommand(0, 1) runs onCreate and onStartCommand with flags 0 and start
        // id 1, which begins the connection.
        service = Robolectric.buildService(CommunicationService.class, intent).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        // The service goes first so its connections close before the servers they point at are
        // stopped.
        service.destroy();
        server.stop();
        cbas.stop();
    }

    /**
     * Polls up to 200 times, 50 ms apart, so it waits about 10 seconds. Each round idles the main
     * looper so work the service posts to the main thread runs.
     */
    private void awaitAuthenticated() throws InterruptedException {
        for (int i = 0; i < 200 && !service.get().isConnected(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("authenticated", service.get().isConnected());
    }

    @Test
    public void connectsAuthenticatesAndRoutesQuoteTablesWithRealtimePushes() throws Exception {
        awaitAuthenticated();

        Page page = new Page();
        int instanceId = InstanceIdManager.acquireInstanceId(page);
        // Asks for two stocks in market 81 with a row count of 15. The reply is routed back to the
        // page through the instance id acquired just above.
        MiddlewareProxy.request(2350, 1206, instanceId, "stocklist=AUTD|AGTD\r\nmarketlist=81|81\r\nrowcount=15");

        StuffTableStruct table = page.nextTable();
        // Two codes were requested, so the table has 2 rows even though the row count allows 15.
        // Column 4 holds the codes in request order, and column 10 holds the price read here.
        assertEquals(2, table.getRowCount());
        assertEquals("AUTD", table.getData(4)[0]);
        assertEquals("AGTD", table.getData(4)[1]);
        String firstPrice = table.getData(10)[0];

        String pushed = firstPrice;
        // Pushes come every 300 ms. The loop reads at most 15 further tables and stops at the
        // first whose first price differs.
        for (int i = 0; i < 15 && pushed.equals(firstPrice); i++) {
            pushed = page.nextTable().getData(10)[0];
        }
        assertNotEquals("real-time pushes carry moving prices", firstPrice, pushed);
    }

    @Test
    public void theBehaviourLogServerTheAuthReplyNamesTakesTheLogs() throws Exception {
        awaitAuthenticated();
        CommunicationManager connection = service.get().getConnectionManager();
        // Only polls the flag and does not idle the main looper, so behaviour-log authentication
        // is expected to finish off the main thread.
        for (int i = 0; i < 200 && !connection.isCbasAuthed(); i++) {
            Thread.sleep(50);
        }
        assertTrue("behaviour-log session authenticated", connection.isCbasAuthed());
        // The tag matches the "s1" given in announceCbas during setup.
        assertEquals("s1", connection.getSessionTag());

        MiddlewareProxy.saveBehaviorStr("cbas.test");
        // a tapped push whose message has no server id is logged with time stamp 0
        service.get().getDataCache().logPush("", 1);
        boolean uploaded = false;
        boolean pushLogged = false;
        // Uploads may arrive separately, so each flag is ORed across all uploads seen and the loop
        // stops once both have appeared, or after about 10 seconds.
        for (int i = 0; i < 200 && !(uploaded && pushLogged); i++) {
            Thread.sleep(50);
            for (String upload : cbas.uploads()) {
                // The saved key shows up with a "gj_" prefix, followed by a tab-separated count of
                // 1.
                uploaded |= upload.contains("gj_cbas.test\t1\t");
                // The push logged above shows up as "gj_push" with the 0 time stamp and the 1
                // passed to logPush.
                pushLogged |= upload.contains("gj_push.0.1\t13\t");
            }
        }
        assertTrue("the log reached the behaviour-log server: " + cbas.uploads(), uploaded);
        assertTrue("the push log reached the behaviour-log server: " + cbas.uploads(), pushLogged);
    }

    /** With the service gone there is no user info; the offline records saved before stay in the file. */
    @Test
    public void aNetworkSampleLoggedWithNoUserKeepsTheSavedRecords() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = context.openFileOutput("saveConnectInfo.txt", Context.MODE_PRIVATE)) {
            out.write("userName=tester&netinfos=saved".getBytes("UTF-8"));
        }
        // The logger is taken while the service is still alive; after destroy() the service no
        // longer provides user info.
        BehaviorLogger log = service.get().getDataCache();
        service.destroy();
        log.logNetwork(1, 10, 20, "dns", new String[] {"127.0.0.1"}, 0, "a", "b", 1, 1);
        // The line written before logNetwork is still in the file, so logging with no user leaves
        // the saved records in place.
        assertTrue(log.readFile("saveConnectInfo.txt").contains("userName=tester&netinfos=saved"));
    }

    @Test
    public void frameOnlyQueriesAnswerTheSessionUserAndToken() throws Exception {
        awaitAuthenticated();
        final BlockingQueue<ServerMessage> replies = new LinkedBlockingQueue<ServerMessage>();
        // Registers with the shared RequestManager, so every reply it hands out is added to the
        // queue, whatever was asked.
        RequestManager.getInstance().addListener(new RequestManager.ReceiveListener() {
            @Override
            public void notifyReceiveSucc(ServerMessage response) {
                replies.add(response);
            }
        });

        RequestManager.getInstance().request(2200);
        // Each poll waits up to 10 seconds for the reply to the request just sent.
        BinaryResponse user = (BinaryResponse) replies.poll(10, TimeUnit.SECONDS);
        assertEquals(2200, user.getMessageId());
        // Answering 2200 needs only the frame. The body is the session's user id as UTF-8 text.
        assertEquals(service.get().getRuntimeData().getUserId(), new String(user.getBody(), "UTF-8"));

        RequestManager.getInstance().request(2699);
        BinaryResponse token = (BinaryResponse) replies.poll(10, TimeUnit.SECONDS);
        assertEquals(2699, token.getMessageId());
        assertTrue(token.getBody().length > 0);
    }

    @Test
    public void networkLossDisconnectsAndItsReturnReconnects() throws Exception {
        awaitAuthenticated();
        // isConnected() is false straight after the call; the server-side socket may close a
        // little later, hence the polling below.
        service.get().notifyNetworkDisconnected(1);
        assertFalse(service.get().isConnected());
        for (int i = 0; i < 100 && server.connectionCount() > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, server.connectionCount());

        service.get().notifyNetworkConnected(1);
        awaitAuthenticated();
        // After the network returns there is exactly one connection, not one left over plus a new
        // one.
        assertEquals(1, server.connectionCount());
    }

    @Test
    public void aSessionCallbackHearsEachAuthenticationUntilItIsRemoved() throws Exception {
        awaitAuthenticated();
        final AtomicInteger removedHeard = new AtomicInteger();
        final AtomicInteger keptHeard = new AtomicInteger();
        AuthListener removed = success -> removedHeard.incrementAndGet();
        service.get().addSessionCallback(removed);
        service.get().addSessionCallback(success -> keptHeard.incrementAndGet());
        // Holds the count of the kept callback after the previous round, so each round checks that
        // it heard a new authentication.
        int heardBefore = 0;
        for (int round = 1; round <= 2; round++) {
            int removedBefore = removedHeard.get();
            service.get().notifyNetworkDisconnected(1);
            service.get().notifyNetworkConnected(1);
            awaitAuthenticated();
            for (int i = 0; i < 200 && keptHeard.get() <= heardBefore; i++) {
                Thread.sleep(50);
            }
            assertTrue(keptHeard.get() > heardBefore);
            heardBefore = keptHeard.get();
            // Round 1 expects the removed callback to be called too. It is removed at the end of
            // that round, so round 2 expects its count to stay put.
            assertEquals(round == 1, removedHeard.get() > removedBefore);
            service.get().removeSessionCallback(removed);
        }
    }

    @Test
    public void screenTurningOffWithNoTaskShownKeepsTheSession() throws Exception {
        awaitAuthenticated();
        // With these arguments the service keeps the connection it already has.
        service.get().onAppStateChanged(true, false);
        assertTrue(service.get().isConnected());
    }

    @Test
    public void switchingServerReconnectsAndAuthenticatesThere() throws Exception {
        awaitAuthenticated();
        // A second quote server on its own port; the service is pointed at it directly rather than
        // through the server list.
        QuoteServer other = QuoteServer.standard(0).start();
        try {
            MiddlewareProxy.connectSwitchServer(new ServerInfo("other", "127.0.0.1", other.getPort(), false, 1, 0));
            // Waits for the new server to see a connection, then for authentication there, then
            // for the old server's connection to close.
            for (int i = 0; i < 200 && other.connectionCount() == 0; i++) {
                Thread.sleep(50);
            }
            awaitAuthenticated();
            assertEquals(1, other.connectionCount());
            for (int i = 0; i < 100 && server.connectionCount() > 0; i++) {
                Thread.sleep(50);
            }
            assertEquals(0, server.connectionCount());
        } finally {
            // Stops the extra server even when an assertion fails, so it does not outlive the
            // test.
            other.stop();
        }
    }
}
