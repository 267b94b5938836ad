/*
 * Changes passwords and logs out from the trade manage page, after a login in setUp.
 * changePassword goes from the manage page into info settings, picks the capital or trade password
 * row, fills the old, new and confirm fields and submits. The caller then waits for the toast or
 * error dialog. Toasts are reset before submitting and the latest dialog is recorded before
 * acting, so each wait sees only what its own action produced.
 */
package com.evtanix.android.weituo.component;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ActionRequest;

/** Manage page (10002), info settings (10003) and password change against the trading desk. */
@RunWith(RobolectricTestRunner.class)
public class TradeSettingTest {

    private TradeTestSupport app;

    @Before
    public void setUp() throws Exception {
        app = new TradeTestSupport();
        app.start();
        app.loginAndWait();
        // Every test starts on the manage page, page 10002.
        app.open(new ActionRequest(1, 10002));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * row picks which password to change, capital or trade.
     */
    private void changePassword(int row, String oldPassword, String newPassword) {
        // Opens the info settings page that holds the password rows.
        app.view(R.id.rl_tradeInfoSetting).performClick();
        TradeTestSupport.idle();
        app.view(row).performClick();
        TradeTestSupport.idle();
        app.<TextView>view(R.id.et_oldPwd).setText(oldPassword);
        app.<TextView>view(R.id.et_newPwd).setText(newPassword);
        // The confirm field gets the same new password, so only the old-password check can refuse.
        app.<TextView>view(R.id.et_newPwdConfirm).setText(newPassword);
        // Cleared so the wait below cannot match a toast left from earlier.
        ShadowToast.reset();
        app.view(R.id.submitBtn).performClick();
    }

    @Test
    public void capitalPasswordChanges() {
        changePassword(R.id.rl_changeCapitalPwd, TradeTestSupport.CAPITAL_PASSWORD, "246810");
        TradeTestSupport.await("changed", () -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tradePasswordChangeLogsOutAndTheNewPasswordLogsIn() {
        changePassword(R.id.rl_changeTradePwd, TradeTestSupport.TRADE_PASSWORD, "135790");
        TradeTestSupport.await("changed", () -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // Changing the trade password ends the session, which brings the login page back.
        TradeTestSupport.await("login page", () -> app.shown(R.id.weituo_btn_login) != null);
        app.login("135790");
        // The order page appearing shows the new password was accepted.
        TradeTestSupport.await("order page", () -> app.shown(R.id.rl_maiduo) != null);
    }

    @Test
    public void wrongOldPasswordIsRefused() {
        // Recorded so awaitDialog waits for a dialog opened after this point.
        Dialog before = ShadowDialog.getLatestDialog();
        changePassword(R.id.rl_changeCapitalPwd, "000000", "246810");
        TradeTestSupport.awaitDialog(before, R.id.ok_btn);
        assertEquals("原密码错误", TradeTestSupport.dialogText(R.id.prompt_content, false));
    }

    @Test
    public void logoutReturnsToTheLoginPage() {
        Dialog before = ShadowDialog.getLatestDialog();
        app.view(R.id.rl_exit).performClick();
        TradeTestSupport.awaitDialog(before, R.id.ok_btn);
        // Confirms the logout prompt.
        TradeTestSupport.dialogText(R.id.ok_btn, true);
        TradeTestSupport.await("login page", () -> app.shown(R.id.weituo_btn_login) != null);
    }
}
