/*
 * Checks quote table pages against the quote server that QuoteTestSupport starts. It covers the
 * international gold table and its sorting, the order of the self-stock table, and the rise
 * ranking with its period tabs. Pages are reached either through middleware actions, as a user's
 * taps would reach them, or by inflating a layout and requesting its data through open. Rows are
 * counted through the table model, which is null until data arrives.
 */
package com.evtanix.android.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.LayoutInflater;
import android.view.View;

import android.widget.TextView;

import com.evtanix.android.component.hangqing.HangQingGJGJSTable;
import com.evtanix.android.component.hangqing.HangQingJieDuanTJContainer;
import com.evtanix.android.component.hangqing.HangQingJieDuanTJTable;
import com.evtanix.android.component.hangqing.HangQingSelfcodeTableLandscape;
import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.AppLauncher;

import unnamed.ActionRequest;

@RunWith(RobolectricTestRunner.class)
public class QuoteTablesTest {

    private final QuoteTestSupport app = new QuoteTestSupport();

    @Before
    public void start() throws Exception {
        app.start();
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Returns 0 while the model is null, so awaits can poll before the first reply.
     */
    private static int rows(ColumnDragableTable table) {
        return table.getModel() == null ? 0 : table.getModel().getRowCount();
    }

    /** Shows a table page as the page framework does: foreground, then its request. */
    private <T extends ColumnDragableTable> T open(int layout, Class<T> kind) {
        // show adds the inflated page to the main window and idles the main looper before the
        // table is looked up.
        View page = app.show(LayoutInflater.from(app.activity()).inflate(layout, null));
        T table = kind.cast(page.findViewById(R.id.columnDragableTable));
        // onForeground comes before request, in the page framework's order; the middleware flush
        // follows the request.
        table.onForeground();
        table.request();
        MiddlewareProxy.requestFlush(true);
        return table;
    }

    @Test
    public void goldTableRowsArriveAndResortAndTheSelfStockListShowsTheAddedStockFirst() {
        // The quotes tab (2309), then a tap on its tab bar's label of the international gold page (2357).
        app.open(new ActionRequest(1, 2309));
        AppLauncher.tapTab(app.activity().getWindow().getDecorView(), 2357);
        QuoteTestSupport.await("gold page", () -> app.shown(HangQingGJGJSTable.class) != null);
        final HangQingGJGJSTable gold = app.shown(HangQingGJGJSTable.class);
        QuoteTestSupport.await("gold rows", () -> rows(gold) > 0);
        // Clicking header column 0 sorts by that column; the sort state kept for the model's kind
        // must then carry "sortid=10" in its request string.
        gold.header.getScrollableView().findViewById(0).performClick();
        assertTrue(ColumnDragableTable.getSortStateData(gold.getModel().getKind()).getSortRequestStr().contains("sortid=10"));

        // AUTD is added after AGTD yet must show at row 0, column 4 of the self-stock table, so
        // the latest added code comes first.
        MiddlewareProxy.addSelfcode("AGTD", "白银T+D");
        MiddlewareProxy.addSelfcode("AUTD", "黄金T+D");
        final HangQingSelfcodeTableLandscape self = open(R.layout.page_selfstock, HangQingSelfcodeTableLandscape.class);
        QuoteTestSupport.await("self rows", () -> rows(self) >= 2);
        assertEquals("AUTD", self.getModel().getValue(0, 4));
    }

    @Test
    public void riseRankingComesInOrderAndAPeriodTabRelabelsItAndTheBrownRankingHasNoPeriodTabs() {
        // The first page's "stock picking" entry opens the rise ranking page of this id.
        app.open(new ActionRequest(1, 2317));
        QuoteTestSupport.await("ranking page", () -> app.shown(HangQingJieDuanTJTable.class) != null);
        final HangQingJieDuanTJTable ranking = app.shown(HangQingJieDuanTJTable.class);
        QuoteTestSupport.await("ranking rows", () -> rows(ranking) > 1);
        // Each row's rise must be no larger than the one above, i.e. descending order.
        for (int row = 1; row < rows(ranking); row++) {
            assertTrue(rise(ranking, row - 1) >= rise(ranking, row));
        }

        // The 30-day tab must relabel header column 1; the idle lets the click's handler run
        // first.
        app.activity().findViewById(R.id.day30).performClick();
        QuoteTestSupport.idle();
        assertEquals("30日涨幅", ((TextView) ranking.header.getScrollableView().findViewById(1)).getText().toString());

        // The "brown" ranking has no periods: its page hides the bar with the period tabs.
        app.open(new ActionRequest(1, 2321));
        // Waits for both the page id and the container view, so the check does not run on the
        // previous page's views.
        QuoteTestSupport.await("brown ranking", () -> MiddlewareProxy.getUiManager().getCurrentPage().getPageId() == 2321
                && app.shown(HangQingJieDuanTJContainer.class) != null);
        assertFalse(app.shown(HangQingJieDuanTJContainer.class).findViewById(R.id.day30).isShown());
    }

    private static double rise(ColumnDragableTable table, int row) {
        // Reads the value at data id 35292 as percent text and strips the sign before parsing;
        // e.g. "3.25%" gives 3.25. A value that does not parse throws.
        return Double.parseDouble(table.getModel().getValue(row, 35292).replace("%", ""));
    }
}
