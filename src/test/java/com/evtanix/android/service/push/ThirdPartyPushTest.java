/*
 * Sets the phone maker by rewriting Build.MANUFACTURER, then sets a user id on a created
 * CommunicationService and opens push through PushConnectManager. It then waits until PushBindDesk
 * holds a token for that user. Messages are delivered through the vendor push classes, and the
 * test checks the resulting notification or started activity. tearDown stops HttpStandIn, releases
 * AppPushManager and restores the manufacturer so later tests see the real value.
 */
package com.evtanix.android.service.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.evtanix.plat.android.AppLauncher;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.Hexin;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.HttpStandIn;
import standin.PushBindDesk;
import unnamed.PushConnectManager;
import unnamed.AppPushManager;

/** Xiaomi and Huawei push on their phones: registration binds the user (and stopping unbinds), messages reach the app. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyPushTest {
    /**
     * Builds a push payload for app id 137 whose APPMSG is escaped JSON; only the ID differs
     * between tests.
     */
    private static String message(String id) {
        return "{\"APPID\":\"137\",\"ID\":\"" + id + "\",\"TITLE\":\"t\",\"DESC\":\"gold alert\","
                + "\"APPMSG\":\"{\\\"ACT\\\":\\\"60\\\",\\\"C\\\":\\\"600000\\\"}\"}";
    }
    private String manufacturer;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Saved so that tearDown can restore it after openPushOn overwrites the static field.
        manufacturer = Build.MANUFACTURER;
        app = RuntimeEnvironment.getApplication();
        HttpStandIn.start();
    }

    @After
    public void tearDown() {
        HttpStandIn.stop();
        // AppPushManager holds static state, so it is released after each test.
        AppPushManager.release();
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
    }

    private void openPushOn(String phoneMaker) {
        // The maker is set before openPush runs, so the vendor picked there follows it.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", phoneMaker);
        CommunicationService service = Robolectric.buildService(CommunicationService.class).create().get();
        // u1 is the user the bind records the token under and the one tokenOf looks up.
        service.getRuntimeData().setUserId("u1");
        PushConnectManager.getInstance().openPush();
        // Runs the main-thread work that openPush posted; registration itself is awaited by the
        // waitFor in each test.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void huaweiTokenIsBoundAndMessageShown() throws Exception {
        openPushOn("HUAWEI");
        // The first argument of tokenOf picks the vendor, "hw" here and "mi" in the Xiaomi test.
        AppLauncher.waitFor(() -> PushBindDesk.tokenOf("hw", "u1") != null);

        com.huawei.android.pushagent.api.PushManager.deliver(app, message("3001").getBytes("UTF-8"));
        ShadowLooper.idleMainLooper();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification shows that the delivered message was displayed.
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void xiaomiRegistrationIsBoundAndClickOpensHexin() throws Exception {
        openPushOn("Xiaomi");
        AppLauncher.waitFor(() -> PushBindDesk.tokenOf("mi", "u1") != null);

        // A delivery of kind "clicked" must start Hexin with ACCESS set to PUSH.
        MiPushClient.deliver(app, "clicked", message("3002"));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Hexin.class.getName(), started.getComponent().getClassName());
        assertEquals("PUSH", started.getStringExtra("ACCESS"));

        // Stopping push unbinds the user, so the Xiaomi token for u1 goes away.
        PushConnectManager.getInstance().stopPush();
        AppLauncher.waitFor(() -> PushBindDesk.tokenOf("mi", "u1") == null);
    }
}
