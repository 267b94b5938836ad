/*
 * Shows the order book and the tick list for AUTD in the app that QuoteTestSupport starts, has
 * each send its request, and waits until quote data arrives in them. The order book check takes
 * row 8 of tableData as the first sell price and row 10 as the first buy price, and requires the
 * sell price above the buy price.
 */
package com.evtanix.android.component;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.RuntimeParam;

@RunWith(RobolectricTestRunner.class)
public class StockPageDataTest {

    private final QuoteTestSupport app = new QuoteTestSupport();

    @Before
    public void start() throws Exception {
        app.start();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void orderBookAndTicksOfTheShownStockArrive() {
        RuntimeParam gold = new RuntimeParam(1, new EQBasicStockInfo("黄金T+D", "AUTD"));
        final StockWDMM book = app.show(new StockWDMM(app.activity()));
        book.parseRuntimeParam(gold);
        book.request();
        // The stock page controller sends the buffered requests of its components at once.
        MiddlewareProxy.requestFlush(true);
        QuoteTestSupport.await("order book", () -> book.tableData != null && book.tableData[8] != null);
        double sell1 = Double.parseDouble(book.tableData[8][0]);
        double buy1 = Double.parseDouble(book.tableData[10][0]);
        assertTrue(sell1 > buy1);

        // The tick list goes through the same order: finish inflating by hand, set the stock,
        // request, then flush.
        final StockCJMX ticks = app.show(new StockCJMX(app.activity()));
        ticks.onFinishInflate();
        ticks.parseRuntimeParam(gold);
        ticks.request();
        MiddlewareProxy.requestFlush(true);
        QuoteTestSupport.await("ticks", () -> ticks.getAdapter().getCount() > 0);
    }
}
