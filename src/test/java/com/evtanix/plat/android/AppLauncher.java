package com.evtanix.plat.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.android.view.ButtonBar;
import com.evtanix.android.view.GuideView;
import com.evtanix.middleware.MiddlewareProxy;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.HttpStandIn;
import standin.QuoteServer;
import unnamed.ScrollablePage;
import unnamed.TabStateHolder;

/**
 * Starts the app the way Android does, under Robolectric, with the stand-in servers: the quote
 * server on a free port (written to the address.xml the app reads first), the HTTP stand-in,
 * the launcher through its splash and guide, the CommunicationService it starts, then Hexin.
 */
public final class AppLauncher {
    public final QuoteServer quotes;
    private ServiceController<CommunicationService> service;

    public AppLauncher() throws Exception {
        // A new process starts on the stock page's first tab; tests share one JVM's statics.
        TabStateHolder.resetTabType();
        // FileProvider keeps the roots it read in a static map; each test's external cache is a new folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        HttpStandIn.start();
        quotes = QuoteServer.standard(0);
        quotes.start();
        Context context = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = context.openFileOutput("address.xml", Context.MODE_PRIVATE)) {
            out.write(("<servers><server name=\"standin\" ip=\"127.0.0.1\" tcp_port=\"" + quotes.getPort()
                    + "\" net=\"1\"/></servers>").getBytes("UTF-8"));
        }
    }

    /** Runs the launcher until it starts Hexin (pressing through the guide), then opens Hexin. */
    public Hexin launch(StartListener listener) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity logo = Robolectric.buildActivity(AndroidLogoActivity.class).setup().get();
        Intent main = null;
        for (int i = 0; i < 200 && main == null; i++) {
            idle(300);
            startService(app);
            View content = ((ViewGroup) logo.findViewById(android.R.id.content)).getChildAt(0);
            if (content instanceof GuideView) {
                if (listener != null) {
                    listener.onScreen("guide", logo);
                }
                content.performClick();
            }
            main = shadowOf(logo).getNextStartedActivity();
        }
        if (main == null) {
            throw new AssertionError("the launcher did not start Hexin");
        }
        Hexin hexin = Robolectric.buildActivity(Hexin.class, main).setup().get();
        idle(300);
        return hexin;
    }

    /** Robolectric runs no service by itself: create the one the app started and let AppFrame bind it. */
    private void startService(Application app) {
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null || service != null) {
            return;
        }
        service = Robolectric.buildService(CommunicationService.class, intent).create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CommunicationService.class),
                service.get().onBind(intent));
    }

    /** How many real-time requests on this frame the quote stand-in keeps pushing. */
    public int subscriptionsOn(int frameId) {
        int count = 0;
        for (QuoteServer.Connection connection : quotes.connections()) {
            for (QuoteServer.Request request : connection.subscriptions().values()) {
                count += request.frameId == frameId ? 1 : 0;
            }
        }
        return count;
    }

    /** The first view of this type in the tree under view. */
    public static <T> T find(View view, Class<T> type) {
        return ScrollablePage.find(view, type);
    }

    /** The first shown view of this type in the tree under root. */
    public static <T extends View> T findShown(View root, Class<T> kind) {
        if (kind.isInstance(root) && root.isShown()) {
            return kind.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = findShown(((ViewGroup) root).getChildAt(i), kind);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper in 200 ms steps until the condition holds: at least 100 steps and 10 s of real time. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.nanoTime() + 10_000_000_000L;
        for (int i = 0; (i < 100 || System.nanoTime() < deadline) && !condition.getAsBoolean(); i++) {
            idle(200);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Taps, where a finger lands, the label of sub-page page in the tab bar shown under root, and
     * checks the label has a text size and the tap opened the page and marked its label selected.
     */
    public static void tapTab(View root, int page) {
        ButtonBar bar = findShown(root, ButtonBar.class);
        TextView label = bar.tabViews.get(bar.getDataIdList().indexOf(page));
        assertTrue("label of " + page + " shown with a text size", label.isShown() && label.getTextSize() > 0);
        int[] at = new int[2];
        int[] of = new int[2];
        bar.getLocationInWindow(at);
        label.getLocationInWindow(of);
        float x = of[0] - at[0] + label.getWidth() / 2f;
        float y = of[1] - at[1] + label.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("a tap on its label opens " + page, MiddlewareProxy.getCurrentPageId() == page && label.isSelected());
    }

    public static int currentPageId(Hexin hexin) {
        return hexin.getUiManager().getCurrentTabItem().getId();
    }

    public static void idle(long millis) throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public void stop() {
        if (service != null) {
            service.destroy();
        }
        quotes.stop();
        HttpStandIn.stop();
    }

    public interface StartListener {
        void onScreen(String name, Activity activity) throws Exception;
    }
}
