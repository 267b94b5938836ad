package com.evtanix.android.weituo.component;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.Hexin;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import standin.QuoteServer;
import unnamed.AccountManager;
import unnamed.ActionBase;
import unnamed.ActionRequest;

/**
 * Starts the quote/trade stand-in (demo trade account 880001), the communication service as a
 * returning named user and the main activity, and drives trade pages through the app's own
 * navigation.
 */
class TradeTestSupport {

    static final String ACCOUNT = "880001";
    static final String TRADE_PASSWORD = "111111";
    static final String CAPITAL_PASSWORD = "222222";

    QuoteServer server;
    private ServiceController<CommunicationService> service;
    private ActivityController<Hexin> activity;

    TradeTestSupport start() throws Exception {
        server = QuoteServer.standard(0).start();
        Context context = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = context.openFileOutput("address.xml", Context.MODE_PRIVATE)) {
            out.write(("<servers><server name=\"test\" ip=\"127.0.0.1\" tcp_port=\"" + server.getPort()
                    + "\" net=\"1\"/></servers>").getBytes("UTF-8"));
        }
        File store = new File(context.getFilesDir(), "store");
        store.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(store, "champions.dat"))) {
            out.write("userid=900001\r\nusername=tester\r\n".getBytes("GBK"));
        }
        connect();
        activity = Robolectric.buildActivity(Hexin.class).setup();
        return this;
    }

    /** A new connection: the trading desk sees a session that has not logged in. */
    void connect() {
        if (service != null) {
            service.destroy();
        }
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, CommunicationService.class);
        intent.putExtra("hexin_connect_hangqing_flag_key", "hexin_connect_hangqing_flag");
        service = Robolectric.buildService(CommunicationService.class, intent).create().startCommand(0, 1);
        await("connected", () -> service.get().isConnected());
    }

    void stop() {
        activity.pause().stop().destroy();
        service.destroy();
        server.stop();
    }

    void open(ActionBase action) {
        MiddlewareProxy.executorAction(action);
        idle();
    }

    void login(String password) {
        open(new ActionRequest(1, 11601));
        this.<TextView>view(R.id.weituo_edit_account).setText(ACCOUNT);
        this.<TextView>view(R.id.weituo_edit_trade_password).setText(password);
        view(R.id.weituo_btn_login).performClick();
    }

    void loginAndWait() {
        login(TRADE_PASSWORD);
        await("logged in", () -> AccountManager.getInstance().getLatestAccount() != null);
    }

    /** The shown view with this id in the main window. */
    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        View found = shown(id);
        assertTrue("a shown view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), found != null);
        return (T) found;
    }

    View shown(int id) {
        return find(activity.get().getWindow().getDecorView(), id);
    }

    private static View find(View root, int id) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root.getId() == id) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Text of the latest dialog's view with this id; with click, the view is clicked. */
    static String dialogText(int id, boolean click) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a dialog", dialog != null && dialog.isShowing());
        View view = dialog.findViewById(id);
        String text = view instanceof TextView ? String.valueOf(((TextView) view).getText()) : "";
        if (click) {
            view.performClick();
            idle();
        }
        return text;
    }

    /** Waits until a new dialog shows a view with this id. */
    static void awaitDialog(final Dialog previous, final int id) {
        await("a dialog with " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog != previous && dialog.isShowing() && dialog.findViewById(id) != null;
        });
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static void await(String what, BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }
}
