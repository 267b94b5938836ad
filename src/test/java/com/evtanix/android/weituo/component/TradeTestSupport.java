package com.evtanix.android.weituo.component;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.AppLauncher;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.Hexin;
import com.evtanix.plat.android.LoginAndRegisterActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import unnamed.AccountManager;
import unnamed.ActionBase;
import unnamed.ActionRequest;
import unnamed.ServerInfo;

/**
 * Starts the app from its launcher with the stand-in servers (demo trade account 880001) as a
 * returning named user, and drives trade pages through the app's own navigation.
 */
class TradeTestSupport {

    static final String ACCOUNT = "880001";
    static final String TRADE_PASSWORD = "111111";
    static final String CAPITAL_PASSWORD = "222222";

    private AppLauncher launcher;
    private Hexin hexin;

    void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File store = new File(context.getFilesDir(), "store");
        store.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(store, "champions.dat"))) {
            out.write("userid=900001\r\nusername=tester\r\n".getBytes("GBK"));
        }
        AccountManager.getInstance().reset();
        launcher = new AppLauncher();
        hexin = launcher.launch(null);
        await("connected", () -> CommunicationService.getInstance() != null && CommunicationService.getInstance().isConnected());
    }

    /** A new connection to the same server: the trading desk sees a session that has not logged in. */
    void connect() {
        int before = launcher.quotes.connectionCount();
        MiddlewareProxy.connectSwitchServer(new ServerInfo("again", "127.0.0.1", launcher.quotes.getPort(), false, 1, 0));
        await("reconnected", () -> launcher.quotes.connectionCount() >= before
                && CommunicationService.getInstance().isConnected());
    }

    /** Settings' switch-account item, then a password login as this app user on the login screen it opens. */
    void switchUser(String name, String password) {
        open(new ActionRequest(1, 1726));
        view(R.id.system_config_switch_account).performClick();
        LoginAndRegisterActivity login = Robolectric.buildActivity(LoginAndRegisterActivity.class,
                shadowOf(hexin).getNextStartedActivity()).setup().get();
        idle();
        ((TextView) login.findViewById(R.id.user_name_input)).setText(name);
        ((TextView) login.findViewById(R.id.password_input)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        await("logged in as " + name, () -> login.isFinishing() && name.equals(MiddlewareProxy.getUserInfo().getUserName()));
        idle();
    }

    void stop() {
        if (launcher != null) {
            launcher.stop();
        }
    }

    void open(ActionBase action) {
        MiddlewareProxy.executorAction(action);
        idle();
    }

    /** Taps the label of sub-page page in the shown page's tab bar. */
    void tab(int page) {
        AppLauncher.tapTab(hexin.getWindow().getDecorView(), page);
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
        idle();
    }

    /** The shown view with this id in the main window. */
    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        View found = shown(id);
        assertTrue("a shown view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), found != null);
        return (T) found;
    }

    View shown(int id) {
        return find(hexin.getWindow().getDecorView(), id);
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
    /** The latest dialog shown, leaving out the waits that a request shows until its reply. */
    static Dialog latestPrompt() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!(shown.get(i) instanceof unnamed.LoadingDialog)) {
                return shown.get(i);
            }
        }
        return null;
    }

    static String dialogText(int id, boolean click) {
        Dialog dialog = latestPrompt();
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
            Dialog dialog = latestPrompt();
            return dialog != null && dialog != previous && dialog.isShowing() && dialog.findViewById(id) != null;
        });
    }

    static void idle() {
        try {
            AppLauncher.idle(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void await(String what, BooleanSupplier condition) {
        long deadline = System.nanoTime() + 10_000_000_000L;
        for (int i = 0; (i < 200 || System.nanoTime() < deadline) && !condition.getAsBoolean(); i++) {
            idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }
}
