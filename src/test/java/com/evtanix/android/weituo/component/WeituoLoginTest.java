package com.evtanix.android.weituo.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import standin.AccountDesk;
import unnamed.AccountManager;
import unnamed.ActionRequest;
import unnamed.DialogMessage;
import unnamed.UserAccount;

/** Trade login (page 11601) against the stand-in's trading desk, with the key exchange. */
@RunWith(RobolectricTestRunner.class)
public class WeituoLoginTest {

    private TradeTestSupport app;

    @Before
    public void setUp() throws Exception {
        app = new TradeTestSupport();
        app.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void tradeTabShowsTheGateThenLoginThenTheOrderPage() {
        app.<ViewGroup>view(R.id.hexin_tabbar).getChildAt(3).performClick();
        TradeTestSupport.await("account gate", () -> app.shown(R.id.openAccountBtn) != null);
        app.view(R.id.skip).performClick();
        TradeTestSupport.await("login page", () -> app.shown(R.id.weituo_btn_login) != null);
        app.loginAndWait();
        app.<ViewGroup>view(R.id.hexin_tabbar).getChildAt(3).performClick();
        TradeTestSupport.await("order page", () -> app.shown(R.id.rl_maiduo) != null);
    }

    @Test
    public void accountInfoLookupAfterAuthFindsTheTradeAccount() {
        app.loginAndWait();
        app.connect();
        TradeTestSupport.await("account info", () -> MiddlewareProxy.getUserInfo().getAccountInfo() != null
                && TradeTestSupport.ACCOUNT.equals(MiddlewareProxy.getUserInfo().getAccountInfo().getAccountId()));
    }

    /** Silent trade re-login (ReLoginManager) with the password the last good login kept. */
    @Test
    public void aFailedLoginLogsTheLastAccountInAgain() {
        app.loginAndWait();
        final UserAccount account = AccountManager.getInstance().getLatestAccount();
        assertEquals(TradeTestSupport.TRADE_PASSWORD, account.getToken());
        final long loggedIn = account.getTime();

        app.login("999999");
        TradeTestSupport.await("re-logged in", () -> AccountManager.getInstance().getLatestAccount().getTime() > loggedIn);
        assertEquals(TradeTestSupport.ACCOUNT, AccountManager.getInstance().getLatestAccount().getAccount());
    }

    /**
     * A user who traded switches to another app user and back by password (the server links no
     * trade account to the name's new login): the broker-account list follows the user, and the
     * trade tab goes through the account page to the login page with the saved account.
     */
    @Test
    public void afterSwitchingUserAndBackTheTradeTabOffersTheSavedAccount() {
        app.loginAndWait();
        AccountDesk.register("tester", "pw1");
        AccountDesk.register("other", "pw2");
        app.switchUser("other", "pw2");
        assertEquals(0, AccountManager.getInstance().copyAccounts().size());
        app.switchUser("tester", "pw1");
        app.<ViewGroup>view(R.id.hexin_tabbar).getChildAt(3).performClick();
        TradeTestSupport.await("login page", () -> app.shown(R.id.weituo_btn_login) != null);
        assertEquals(TradeTestSupport.ACCOUNT, AccountManager.getInstance().copyAccounts().get(0).getAccount());
        assertEquals(TradeTestSupport.ACCOUNT, app.<TextView>view(R.id.weituo_edit_account).getText().toString());
    }

    /** A 3046 notice for the login frame that comes without content text: the login page stays usable. */
    @Test
    public void anEmergencyNoticeWithoutTextKeepsTheLoginPage() {
        app.open(new ActionRequest(1, 11601));
        View login = app.view(R.id.weituo_btn_login);
        while (!(login instanceof AbstractWeituoLogin)) {
            login = (View) login.getParent();
        }
        DialogMessage notice = new DialogMessage(Collections.singletonMap("id", "3046"));
        ReflectionHelpers.setField(notice, "frameId", 11601);
        ((AbstractWeituoLogin) login).handle(notice);
        TradeTestSupport.idle();
        assertNotNull(app.shown(R.id.weituo_btn_login));
    }
}
