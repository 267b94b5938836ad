package com.evtanix.android.weituo.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import unnamed.AccountManager;
import unnamed.LoginRequest;
import unnamed.Message2;
import unnamed.ReLoginManager;
import unnamed.UserAccount;
import unnamed.WeituoLoginManager;

/**
 * Trading auto-relogin: after the connection is renewed, the last account logs in again with its
 * saved token.
 */
@RunWith(RobolectricTestRunner.class)
public class ReLoginManagerTest {

    private final TradeTestSupport support = new TradeTestSupport();

    @Before
    public void setUp() throws Exception {
        support.start();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void renewedSessionLogsTheLastAccountBackIn() {
        support.loginAndWait();
        support.connect();
        UserAccount last = AccountManager.getInstance().getLatestAccount();
        final AtomicReference<String> outcome = new AtomicReference<String>();
        boolean started = ReLoginManager.getInstance().tryLoginLastAccount(false, false, new WeituoLoginManager.LoginCallback() {
            @Override
            public void onLoginSuccess(String account, String accountType, LoginRequest request) {
                outcome.set("success " + account);
            }

            @Override
            public void onLoginFailure(String account, String accountType, LoginRequest request) {
                outcome.set("failure " + account);
            }

            @Override
            public void onLoginComplete(Message2 message, LoginRequest request) {
            }
        }, last.getAccountNature());

        assertTrue("a saved account with a token starts the relogin", started);
        TradeTestSupport.await("relogin answered", () -> outcome.get() != null);
        assertEquals("success " + TradeTestSupport.ACCOUNT, outcome.get());
    }
}
