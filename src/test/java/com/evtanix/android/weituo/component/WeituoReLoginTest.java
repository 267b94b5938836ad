package com.evtanix.android.weituo.component;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AccountManager;
import unnamed.UserAccount;

/** Silent trade re-login (ReLoginManager) with the password the last good login kept. */
@RunWith(RobolectricTestRunner.class)
public class WeituoReLoginTest {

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
    public void aFailedLoginLogsTheLastAccountInAgain() {
        app.loginAndWait();
        final UserAccount account = AccountManager.getInstance().getLatestAccount();
        assertEquals(TradeTestSupport.TRADE_PASSWORD, account.getToken());
        final long loggedIn = account.getTime();

        app.login("999999");
        TradeTestSupport.await("re-logged in", () -> AccountManager.getInstance().getLatestAccount().getTime() > loggedIn);
        assertEquals(TradeTestSupport.ACCOUNT, AccountManager.getInstance().getLatestAccount().getAccount());
    }
}
