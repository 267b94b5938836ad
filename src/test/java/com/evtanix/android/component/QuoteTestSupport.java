/*
 * Brings the app up against local servers for Robolectric tests and tears it down again. start
 * runs in a fixed order: HTTP server, quote server with MetalCloudDesk registered, an address file
 * that points the app at that server's port, the stored user, the communication service until it
 * reports a connection, and only then the Hexin activity. Tests reach the running app through
 * activity, show, open and shown, and wait with idle and await, which pump the main looper. stop
 * undoes start in reverse and skips any part that was never started.
 */
package com.evtanix.android.component;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.AppLauncher;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.Hexin;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import standin.HttpStandIn;
import standin.MetalCloudDesk;
import standin.QuoteServer;
import unnamed.ActionBase;

/** Starts the quote stand-in, the HTTP stand-in, the communication service and Hexin. */
class QuoteTestSupport {

    /**
     * The user id written by storeUser, under which the tests read alarms and self codes from
     * MetalCloudDesk.
     */
    static final String USER_ID = "900001";

    QuoteServer server;
    final MetalCloudDesk cloud = new MetalCloudDesk();
    private ServiceController<CommunicationService> service;
    private ActivityController<Hexin> activity;

    QuoteTestSupport start() throws Exception {
        HttpStandIn.start();
        server = QuoteServer.standard(0);
        cloud.register(server);
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = context.openFileOutput("address.xml", Context.MODE_PRIVATE)) {
            out.write(("<servers><server name=\"test\" ip=\"127.0.0.1\" tcp_port=\"" + server.getPort()
                    + "\" net=\"1\"/></servers>").getBytes("UTF-8"));
        }
        storeUser();
        Intent intent = new Intent(context, CommunicationService.class);
        intent.putExtra("hexin_connect_hangqing_flag_key", "hexin_connect_hangqing_flag");
        service = Robolectric.buildService(CommunicationService.class, intent).create().startCommand(0, 1);
        // Hexin is set up only after the service reports a connection.
        await("connected", () -> service.get().isConnected());
        activity = Robolectric.buildActivity(Hexin.class).setup();
        return this;
    }

    /** The signed-in user the app reads at start. */
    static void storeUser() throws Exception {
        File store = new File(RuntimeEnvironment.getApplication().getFilesDir(), "store");
        store.mkdirs();
        // One key=value per line, CRLF line ends, GBK encoding.
        try (FileOutputStream out = new FileOutputStream(new File(store, "champions.dat"))) {
            out.write(("userid=" + USER_ID + "\r\nusername=tester\r\n").getBytes("GBK"));
        }
    }

    /** The user's self-stock list as the app keeps it on file ("code,name#..."), read at start. */
    static void storeSelfStocks(String list) throws Exception {
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("tester_selfstock_list", Context.MODE_PRIVATE)) {
            // Written in the platform default charset, unlike the GBK user file.
            out.write(list.getBytes());
        }
    }

    android.app.Activity activity() {
        return activity.get();
    }

    /** Puts a page view into the main window, as a shown page is. */
    <T extends View> T show(T view) {
        activity.get().addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        idle();
        return view;
    }

    void stop() {
        // Each part is stopped only if start got that far, so stop also works after a start that
        // failed partway; the activity goes down before the service and the servers.
        if (activity != null) {
            activity.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        if (server != null) {
            server.stop();
        }
        HttpStandIn.stop();
    }

    void open(ActionBase action) {
        MiddlewareProxy.executorAction(action);
        idle();
    }

    /** The first shown view of this class in the main window, or null. */
    <T extends View> T shown(Class<T> kind) {
        return AppLauncher.findShown(activity.get().getWindow().getDecorView(), kind);
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static void await(String what, BooleanSupplier condition) {
        // Polls up to 600 times, 50 ms apart with a looper idle between, about 30 seconds in all;
        // the final assert names what never happened, and an interrupt becomes a test failure.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }
}
