/*
 * Tests the login and register activity against a local HTTP server and a quote server, with the
 * connection service started and connected before each test. Each test opens the activity by
 * intent, drives password, QQ, Weibo or WeChat login, and checks that the activity finishes with a
 * successful auth result and that the user name and saved login are set. A second opening then
 * shows what the saved login changes: a pre-filled name or a quick-login page.
 */
package com.evtanix.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtanix.android.component.Login;
import com.evtanix.android.component.QuickLogin;
import com.evtanix.android.component.share.SinaWeiBoShare;
import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.wxapi.WXEntryActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import standin.HttpStandIn;
import standin.QuoteServer;
import unnamed.AuthInfo;
import unnamed.LoginManager;

@RunWith(RobolectricTestRunner.class)
public class LoginAndRegisterActivityTest {
    private QuoteServer quotes;
    private ServiceController<CommunicationService> service;

    /** The stand-in servers and the connection service the app starts; the login shell is opened by intent. */
    @Before
    public void startApp() throws Exception {
        // The HTTP server answers registration and login; it starts before the app so the first
        // requests find it.
        HttpStandIn.start();
        quotes = QuoteServer.standard(0).start();
        Context context = RuntimeEnvironment.getApplication();
        // The server list names only the quote server, so the service connects there.
        try (FileOutputStream out = context.openFileOutput("address.xml", Context.MODE_PRIVATE)) {
            out.write(("<servers><server name=\"standin\" ip=\"127.0.0.1\" tcp_port=\"" + quotes.getPort()
                    + "\" net=\"1\"/></servers>").getBytes("UTF-8"));
        }
        Intent intent = new Intent(context, CommunicationService.class);
        intent.putExtra("hexin_connect_hangqing_flag_key", "hexin_connect_hangqing_flag");
        service = Robolectric.buildService(CommunicationService.class, intent).create().startCommand(0, 1);
        // Waits up to 200 idle rounds of about 50 ms each, roughly 10 seconds, for the service to
        // connect.
        for (int i = 0; i < 200 && !service.get().isConnected(); i++) {
            idle();
        }
        assertTrue(service.get().isConnected());
    }

    @After
    public void stopApp() {
        // Destroys the service before stopping the servers it is connected to.
        service.destroy();
        quotes.stop();
        HttpStandIn.stop();
    }

    private static void idle() throws InterruptedException {
        // Sleeps so background threads can progress, then runs whatever they posted to the main
        // thread.
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
    }

    /** What the register page's form posts. */
    private static void registerOnWebPage(String name, String password) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + HttpStandIn.PORT + "/register").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("username=" + name + "&password=" + password).getBytes("UTF-8"));
        }
        // Registration must succeed with HTTP 200 before the login under test uses the account.
        assertEquals(200, post.getResponseCode());
    }

    private static ActivityController<LoginAndRegisterActivity> openLogin() throws Exception {
        ActivityController<LoginAndRegisterActivity> login = Robolectric.buildActivity(LoginAndRegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginAndRegisterActivity.class)).setup();
        // Twenty idle rounds, about a second, let the screen finish loading whatever it fetches
        // when it opens.
        for (int i = 0; i < 20; i++) {
            idle();
        }
        return login;
    }

    private static boolean awaitFinish(LoginAndRegisterActivity activity) throws Exception {
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            idle();
        }
        return activity.isFinishing();
    }

    private static boolean authSucceeded(LoginAndRegisterActivity activity) {
        // Success means result code 2 and an intent whose "is_auth_success" is true; a missing
        // extra counts as false.
        return shadowOf(activity).getResultCode() == 2
                && shadowOf(activity).getResultIntent().getBooleanExtra("is_auth_success", false);
    }

    @Test
    public void registeredUserLogsInWithPasswordAndWrongPasswordIsRefused() throws Exception {
        registerOnWebPage("goldfan", "s3cret");
        LoginAndRegisterActivity activity = openLogin().get();
        View page = ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(page instanceof Login);

        ((EditText) page.findViewById(R.id.user_name_input)).setText("goldfan");
        ((EditText) page.findViewById(R.id.password_input)).setText("wrong");
        page.findViewById(R.id.btn_login).performClick();
        // Forty rounds, about two seconds, are given to the wrong password; the activity must
        // still be open afterwards.
        for (int i = 0; i < 40; i++) {
            idle();
        }
        assertFalse(activity.isFinishing());

        ((EditText) page.findViewById(R.id.password_input)).setText("s3cret");
        page.findViewById(R.id.btn_login).performClick();
        assertTrue(awaitFinish(activity));
        assertTrue(authSucceeded(activity));
        assertEquals("goldfan", MiddlewareProxy.getUserInfo().getUserName());
        // A real login replaces any temporary user info.
        assertFalse(MiddlewareProxy.isUserInfoTemp());

        View next = ((android.view.ViewGroup) openLogin().get().findViewById(android.R.id.content)).getChildAt(0);
        // Reopening the screen shows the login page with the last user name already filled in.
        assertEquals("goldfan", ((EditText) next.findViewById(R.id.user_name_input)).getText().toString());
    }

    @Test
    public void qqSignInBindsItsAccountAndIsOfferedAsQuickLoginNextTime() throws Exception {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Installs a package with that name so the login screen finds it and takes the QQ login
        // path.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        LoginAndRegisterActivity activity = openLogin().get();
        activity.findViewById(R.id.tencent_login_imgview).performClick();
        assertTrue(awaitFinish(activity));
        assertTrue(authSucceeded(activity));
        // The bound account's user name is the third-party id with a "mo_" prefix.
        assertEquals("mo_QQSTANDIN0001", MiddlewareProxy.getUserInfo().getUserName());

        AuthInfo saved = LoginManager.getInstance().getLoginAuth();
        // The saved login has type 2, and the next opening shows the quick-login page naming the
        // account with a "qq_" prefix.
        assertEquals(2, saved.loginType);
        LoginAndRegisterActivity again = openLogin().get();
        View page = ((android.view.ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(page instanceof QuickLogin);
        assertEquals("qq_QQSTANDIN0001", ((TextView) page.findViewById(R.id.third_quick_login_name)).getText().toString());
        page.findViewById(R.id.third_quick_login_layout).performClick();
        assertTrue(awaitFinish(again));
        assertTrue(authSucceeded(again));
    }

    @Test
    public void weiboSignInReturnsThroughItsActivityAndBinds() throws Exception {
        LoginAndRegisterActivity activity = openLogin().get();
        activity.findViewById(R.id.sina_login_imgview).performClick();
        // The Weibo button starts its activity for a result, not directly.
        Intent weibo = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SinaWeiBoShare.class.getName(), weibo.getComponent().getClassName());

        SinaWeiBoShare auth = Robolectric.buildActivity(SinaWeiBoShare.class, weibo).setup().get();
        assertEquals(911, shadowOf(auth).getResultCode());
        // The 911 result set by that activity is handed back to the login activity by hand, with
        // no data intent.
        shadowOf(activity).receiveResult(weibo, 911, null);
        assertTrue(awaitFinish(activity));
        assertTrue(authSucceeded(activity));
        assertEquals("mo_5000000001", MiddlewareProxy.getUserInfo().getUserName());
    }

    @Test
    public void weChatSignInAnswersThroughItsCallbackAndBindsWithTheUnionId() throws Exception {
        LoginAndRegisterActivity activity = openLogin().get();
        activity.findViewById(R.id.weixin_login_imgview).performClick();
        // The WeChat button starts the entry activity, which finishes as soon as it has handled
        // the answer.
        Intent answer = shadowOf(activity).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());

        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
        assertTrue(awaitFinish(activity));
        assertTrue(authSucceeded(activity));
        AuthInfo saved = LoginManager.getInstance().getLoginAuth();
        // A WeChat login is saved as type 2's sibling type 3 with a non-empty union id, and the
        // user name is "mo_" followed by the open id.
        assertEquals(3, saved.loginType);
        assertFalse(saved.getUnionId().isEmpty());
        assertEquals("mo_" + saved.getOpenId(), MiddlewareProxy.getUserInfo().getUserName());
    }

    @Test
    public void loginPageShowsTheTipsOfTheServiceNumberFeed() throws Exception {
        View page = ((android.view.ViewGroup) openLogin().get().findViewById(android.R.id.content)).getChildAt(0);
        TextView tips = (TextView) page.findViewById(R.id.login_tips);
        // Waits up to 60 rounds, about three seconds, for the tips text to arrive and be shown.
        for (int i = 0; i < 60 && tips.getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals("Log in with your account or register a new one.", tips.getText().toString());
    }
}
