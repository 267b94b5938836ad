package com.evtanix.plat.android;

import static org.junit.Assert.assertEquals;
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

import java.io.FileOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.QuoteServer;
import unnamed.DataChannel;
import unnamed.InstanceIdManager;
import unnamed.Message2;

/**
 * The quote connection from the service's start command, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunicationServiceTest {

    private QuoteServer server;
    private ServiceController<CommunicationService> service;

    static class Page implements DataChannel {
        final BlockingQueue<Message2> replies = new LinkedBlockingQueue<Message2>();

        @Override
        public void request() {
        }

        @Override
        public void receive(Message2 message2) {
            replies.add(message2);
        }

        StuffTableStruct nextTable() throws InterruptedException {
            Message2 m = replies.poll(10, TimeUnit.SECONDS);
            assertTrue("a table reply, got " + m, m instanceof StuffTableStruct);
            return (StuffTableStruct) m;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = QuoteServer.standard(0);
        server.setPushInterval(300);
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = context.openFileOutput("address.xml", Context.MODE_PRIVATE)) {
            out.write(("<servers><server name=\"test\" ip=\"127.0.0.1\" tcp_port=\"" + server.getPort()
                    + "\" net=\"1\"/></servers>").getBytes("UTF-8"));
        }
        Intent intent = new Intent(context, CommunicationService.class);
        intent.putExtra("hexin_connect_hangqing_flag_key", "hexin_connect_hangqing_flag");
        service = Robolectric.buildService(CommunicationService.class, intent).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        service.destroy();
        server.stop();
    }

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
        MiddlewareProxy.request(2350, 1206, instanceId, "stocklist=AUTD|600000\r\nmarketlist=74|17\r\nrowcount=15");

        StuffTableStruct table = page.nextTable();
        assertEquals(2, table.getRowCount());
        assertEquals("Au(T+D)", table.getData(55)[0]);
        assertEquals("600000", table.getData(4)[1]);
        String firstPrice = table.getData(10)[0];

        String pushed = firstPrice;
        for (int i = 0; i < 10 && pushed.equals(firstPrice); i++) {
            pushed = page.nextTable().getData(10)[0];
        }
        assertNotEquals("real-time pushes carry moving prices", firstPrice, pushed);

        MiddlewareProxy.requestStopRealTimeData(2350);
        MiddlewareProxy.request(2350, 1206, instanceId, "stocklist=AUTD\r\nmarketlist=74");
        page.nextTable();
        assertEquals(1, server.connectionCount());
    }
}
