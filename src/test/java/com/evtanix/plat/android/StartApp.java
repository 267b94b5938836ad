package com.evtanix.plat.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.android.view.GuideView;
import com.evtanix.middleware.MiddlewareProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.HttpStandIn;
import standin.QuoteDesk;
import standin.QuoteServer;
import unnamed.ActionRequest;

/**
 * The start command (not part of the test run): starts the app under Robolectric from its
 * launcher with the stand-in servers, goes through the splash (and the guide) into Hexin, prints
 * the texts on screen and saves target/start.png. -Dframe=ID then opens page ID through the app's
 * navigation and shows it the same way (target/start-ID.png).
 *
 *   mvn -B -q test -Dtest=StartApp [-Dframe=2804]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        HttpStandIn.start();
        QuoteServer quotes = new QuoteServer(QuoteServer.DEFAULT_PORT);
        new QuoteDesk().register(quotes);
        quotes.start();
        try {
            Activity logo = Robolectric.buildActivity(AndroidLogoActivity.class).setup().get();
            Intent main = null;
            for (int i = 0; i < 200 && main == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                View content = ((ViewGroup) logo.findViewById(android.R.id.content)).getChildAt(0);
                if (content instanceof GuideView) {
                    show("guide", logo, null);
                    content.performClick();
                }
                main = shadowOf(logo).getNextStartedActivity();
            }
            if (main == null) {
                throw new AssertionError("the splash did not start Hexin");
            }
            Activity hexin = Robolectric.buildActivity(Hexin.class, main).setup().get();
            settle();
            show("Hexin", hexin, "target/start.png");
            String frame = System.getProperty("frame");
            if (frame != null && frame.length() > 0) {
                MiddlewareProxy.executorAction(new ActionRequest(1, Integer.parseInt(frame)));
                settle();
                Activity shown = MiddlewareProxy.getCurrentActivity() != null ? MiddlewareProxy.getCurrentActivity() : hexin;
                show("frame " + frame, shown, "target/start-" + frame + ".png");
            }
        } finally {
            quotes.stop();
            HttpStandIn.stop();
        }
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    private static void show(String title, Activity activity, String png) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + title + " (" + activity.getClass().getSimpleName() + ")");
        printTexts(root);
        if (png != null && root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(png);
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("   screenshot " + file.getPath());
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
