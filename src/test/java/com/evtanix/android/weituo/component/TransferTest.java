/*
 * Runs bank-to-account and account-to-bank transfers through the transfer pages and checks the
 * dialogs and history tables that follow. transfer() fills amount and password and returns the
 * first prompt's text. confirm() accepts that prompt, expects a second prompt containing 成功, and
 * closes it. table() reopens page 11620 on a given tab and waits for an exact row count. The
 * history checks therefore need confirm() to have finished before table() is called.
 */
package com.evtanix.android.weituo.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ActionRequest;
import unnamed.SubPageActionRequest;
import unnamed.TableDisplayData;

/** Bank/account transfers (11620-11624) against the stand-in's trading desk. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    private TradeTestSupport app;

    @Before
    public void setUp() throws Exception {
        app = new TradeTestSupport();
        app.start();
        app.loginAndWait();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Fills amount and password, presses transfer and returns the first dialog's content. */
    private String transfer(int passwordId, String amount) {
        app.<TextView>view(R.id.transfer_money).setText(amount);
        // The password field differs by direction: tests pass deal_password for bank-to-account
        // and money_password for account-to-bank.
        app.<TextView>view(passwordId).setText(TradeTestSupport.CAPITAL_PASSWORD);
        Dialog before = ShadowDialog.getLatestDialog();
        app.view(R.id.button_transfer).performClick();
        TradeTestSupport.awaitDialog(before, R.id.ok_btn);
        return TradeTestSupport.dialogText(R.id.prompt_content, false);
    }

    private void confirm() {
        // The confirmation dialog is captured before ok_btn is pressed, so the wait that follows
        // finds the result dialog shown after it.
        Dialog confirm = ShadowDialog.getLatestDialog();
        TradeTestSupport.dialogText(R.id.ok_btn, true);
        TradeTestSupport.awaitDialog(confirm, R.id.ok_btn);
        assertTrue(TradeTestSupport.dialogText(R.id.prompt_content, false).contains("成功"));
        TradeTestSupport.dialogText(R.id.ok_btn, true);
    }

    private TableDisplayData table(int page, int rows) {
        app.open(new ActionRequest(1, 11620));
        app.tab(page);
        WeiTuoBaseColumnDragableTable table = (WeiTuoBaseColumnDragableTable) app.view(R.id.dragable_listview).getParent();
        // The wait needs the exact row count, not just non-null data. The table is read only once
        // the expected rows, one in both tests, are present.
        TradeTestSupport.await("table rows", () -> table.getSimpleListAdapter().getData() != null
                && table.getSimpleListAdapter().getData().getRowCount() == rows);
        return table.getSimpleListAdapter().getData();
    }

    @Test
    public void bankToAccountRefusesOverTheLimitThenTransfersAndListsIt() {
        app.open(new SubPageActionRequest(1, 11620, 11621));
        // An amount of 50000.01 is expected to be refused with the wt_zijin_max_money_zhuanru_tip
        // text instead of a confirmation. The next line closes that dialog before the 1000
        // transfer is tried.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wt_zijin_max_money_zhuanru_tip),
                transfer(R.id.deal_password, "50000.01"));
        TradeTestSupport.dialogText(R.id.ok_btn, true);
        assertTrue(transfer(R.id.deal_password, "1000").contains("1000.00"));
        confirm();
        TableDisplayData history = table(11623, 1);
        // The history row's 3659 column must show the amount with two decimals: 1000 becomes
        // 1000.00.
        assertEquals("1000.00", history.getValue(0, 3659));
    }

    @Test
    public void accountToBankShowsTheBalanceAndRecordsTheFlow() {
        app.open(new ActionRequest(1, 11620));
        app.tab(11622);
        // The exact text 100000.0元 must appear before transferring. After 500 goes out, the flow
        // row shows -500.00 in column 4041 and 100000 − 500 = 99500.00 in column 4044.
        TradeTestSupport.await("transferable balance", () -> "100000.0元".equals(
                app.<TextView>view(R.id.tv_cantransfermoney_text).getText().toString()));
        assertTrue(transfer(R.id.money_password, "500").contains("500.00"));
        confirm();
        TableDisplayData flow = table(11624, 1);
        assertEquals("-500.00", flow.getValue(0, 4041));
        assertEquals("99500.00", flow.getValue(0, 4044));
    }
}
