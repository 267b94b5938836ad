/*
 * Starts the whole app under Robolectric with native graphics, prints the visible texts of each
 * screen it passes on the way to Hexin, and saves a PNG of the decor view. The chat broker, chat
 * SDK service and push server are started before the launch and stopped in the finally block, so
 * they are shut down even when a launch fails. When the frame property is set, one more navigation
 * action runs after Hexin has settled and that screen is shown and saved the same way.
 */
package com.evtanix.plat.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.imsdk.service.HXIMService;
import com.evtanix.middleware.MiddlewareProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.ChatBroker;
import standin.ChatStandIn;
import standin.PushServerStandIn;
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
        AppLauncher launcher = new AppLauncher();
        Application app = RuntimeEnvironment.getApplication();
        // The broker listens on the port the app's own mq_port resource names, so the app finds it
        // with no configuration change; parseInt throws if that resource is not a plain integer.
        ChatBroker.start(Integer.parseInt(app.getString(R.string.mq_port)));
        ChatStandIn.install();
        PushServerStandIn push = PushServerStandIn.start(PushServerStandIn.PORT);
        // Robolectric creates no bound service: hand the chat SDK's service to its binder
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, HXIMService.class),
                new ComponentName(app, HXIMService.class), Robolectric.setupService(HXIMService.class).onBind(new Intent()));
        try {
            // The listener gets every screen the launch passes through before Hexin, and prints
            // those screens with no screenshot since the PNG argument is null.
            Activity hexin = launcher.launch(new AppLauncher.StartListener() {
                @Override
                public void onScreen(String name, Activity activity) throws Exception {
                    show(name, activity, null);
                }
            });
            settle();
            show("Hexin", hexin, "target/start.png");
            String frame = System.getProperty("frame");
            if (frame != null && frame.length() > 0) {
                // Action 1 with the page id opens that page; a frame value that is not a number
                // makes parseInt throw before any navigation happens.
                MiddlewareProxy.executorAction(new ActionRequest(1, Integer.parseInt(frame)));
                settle();
                // Falls back to Hexin when the middleware reports no current activity, so show
                // never receives null.
                Activity shown = MiddlewareProxy.getCurrentActivity() != null ? MiddlewareProxy.getCurrentActivity() : hexin;
                show("frame " + frame, shown, "target/start-" + frame + ".png");
            }
        } finally {
            launcher.stop();
            push.stop();
            ChatBroker.stop();
        }
    }

    private static void settle() throws InterruptedException {
        // Ten rounds of idle(200) give timers and posted work several chances to run before the
        // screen is read.
        for (int i = 0; i < 10; i++) {
            AppLauncher.idle(200);
        }
    }

    /**
     * The screenshot is taken only when a path is given and the decor view has been laid out,
     * because Bitmap.createBitmap rejects a zero width or height.
     */
    private static void show(String title, Activity activity, String png) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + title + " (" + activity.getClass().getSimpleName() + ")");
        printTexts(root);
        if (png != null && root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // A view that throws while drawing stops the drawing, but the partly drawn bitmap is
            // still written, so a screenshot exists even then.
            try {
                root.draw(new Canvas(bitmap));
            } catch (RuntimeException e) {
                System.out.println("   (drawing stopped at a view: " + e.getMessage() + ")");
            }
            File file = new File(png);
            // Creates the target folder when it is missing, since FileOutputStream does not create
            // parent folders.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("   screenshot " + file.getPath());
        }
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is hidden, so the whole hidden subtree
        // is skipped rather than printed.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels are printed; empty texts are
        // left out.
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
