/*
 * Places orders through the order page, then checks the cancel and filled-order tabs of page
 * 11605. order() buys one lot at a given price and waits for the 委托成功 toast. table() opens a tab
 * and waits for an exact row count. click() taps a row and idles the looper. prompts() counts
 * shown dialogs that are not LoadingDialog. In the cancel test, orders at 281 and 270 produce rows
 * whose 3001 values read 0 and 1. Tapping both rows must raise the prompt count by exactly one.
 */
package com.evtanix.android.weituo.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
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
import unnamed.SubPageActionRequest;
import unnamed.LoadingDialog;
import unnamed.TableDisplayData;

/** Cancel (11607) and filled orders (11608) against the stand-in's trading desk. */
@RunWith(RobolectricTestRunner.class)
public class WeiTuoCheDanColumnDragableTableTest {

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

    private void order(String price) {
        app.open(new SubPageActionRequest(1, 11605, 11606));
        app.<TextView>view(R.id.stockprice).setText(price);
        app.<TextView>view(R.id.stock_quantity).setText("1");
        Dialog before = ShadowDialog.getLatestDialog();
        app.view(R.id.rl_maiduo).performClick();
        TradeTestSupport.awaitDialog(before, R.id.ok_btn);
        // Toasts are cleared before accepting, so the wait below matches this order's toast and
        // not the previous order's.
        ShadowToast.reset();
        TradeTestSupport.dialogText(R.id.ok_btn, true);
        TradeTestSupport.await("order accepted", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("委托成功"));
    }

    private TableDisplayData table(int page, int rows) {
        app.open(new ActionRequest(1, 11605));
        app.tab(page);
        WeiTuoBaseColumnDragableTable table = (WeiTuoBaseColumnDragableTable) app.view(R.id.dragable_listview).getParent();
        TradeTestSupport.await("table rows", () -> table.getSimpleListAdapter().getData() != null
                && table.getSimpleListAdapter().getData().getRowCount() == rows);
        return table.getSimpleListAdapter().getData();
    }

    private void click(int row) {
        ListView list = app.view(R.id.dragable_listview);
        // A row view is built through the adapter and passed to performItemClick. Both position
        // and id are the row index.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        TradeTestSupport.idle();
    }

    /** Dialogs shown so far, without the waits that a request shows until its reply. */
    private static int prompts() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Each request shows a LoadingDialog until its reply, so counting those would make the
            // total depend on how many requests ran.
            count += dialog instanceof LoadingDialog ? 0 : 1;
        }
        return count;
    }

    @Test
    public void cancelsARestingOrderAndOnlyCancellableRowsAskForIt() {
        order("281");
        order("270");
        TableDisplayData orders = table(11607, 2);
        assertEquals("0", orders.getValue(0, 3001));
        assertEquals("1", orders.getValue(1, 3001));
        // The count is taken before the two clicks. It must end exactly one higher, which shows
        // that row 0, whose 3001 value is 0, opened no prompt.
        int shown = prompts();
        click(0);
        click(1);
        // Passing null as the earlier dialog lets any dialog with ok_btn end the wait.
        TradeTestSupport.awaitDialog(null, R.id.ok_btn);
        assertTrue(TradeTestSupport.dialogText(R.id.prompt_content, false).contains("委托2"));
        assertEquals("the filled row sent no cancel", shown + 1, prompts());
        // The cancel prompt is captured so the wait after ok_btn finds the next dialog, which must
        // start with 撤单成功.
        Dialog confirm = ShadowDialog.getLatestDialog();
        TradeTestSupport.dialogText(R.id.ok_btn, true);
        TradeTestSupport.awaitDialog(confirm, R.id.ok_btn);
        assertTrue(TradeTestSupport.dialogText(R.id.prompt_content, false).startsWith("撤单成功"));
    }

    @Test
    public void filledOrdersPageListsTheFill() {
        order("281");
        TableDisplayData fills = table(11608, 1);
        // The single fill row must show Au(T+D) in column 2102 and the lot count of 1 in column
        // 2129.
        assertEquals("Au(T+D)", fills.getValue(0, 2102));
        assertEquals("1", fills.getValue(0, 2129));
    }
}
