package com.evtanix.android.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.evtanix.android.component.hangqing.HangQingGJGJSTable;
import com.evtanix.android.component.hangqing.HangQingSelfcodeTableLandscape;
import com.evtanix.middleware.MiddlewareProxy;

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

    private static int rows(ColumnDragableTable table) {
        return table.getModel() == null ? 0 : table.getModel().getRowCount();
    }

    @Test
    public void goldTableShowsTheServedRowsAndSortsByATappedColumn() {
        app.open(new ActionRequest(1, 2202));
        final HangQingGJGJSTable table = app.shown(HangQingGJGJSTable.class);
        QuoteTestSupport.await("gold rows", () -> rows(table) > 0);

        table.header.getScrollableView().findViewById(0).performClick();
        QuoteTestSupport.await("re-sorted", () -> ColumnDragableTable.getSortStateData(table.getModel().getKind()) != null);
        assertTrue(ColumnDragableTable.getSortStateData(table.getModel().getKind()).getSortRequestStr().contains("sortid=10"));
    }

    @Test
    public void selfStockListShowsTheAddedStockFirst() {
        MiddlewareProxy.addSelfcode("AGTD", "白银T+D");
        MiddlewareProxy.addSelfcode("AUTD", "黄金T+D");
        app.open(new ActionRequest(1, 2201));
        final HangQingSelfcodeTableLandscape table = app.shown(HangQingSelfcodeTableLandscape.class);
        QuoteTestSupport.await("self rows", () -> rows(table) >= 2);
        assertEquals("AUTD", table.getModel().getValue(0, 4));
    }
}
