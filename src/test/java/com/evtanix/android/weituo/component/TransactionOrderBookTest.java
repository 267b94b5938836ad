package com.evtanix.android.weituo.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.evtanix.android.component.StockWDMMView;
import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import unnamed.SubPageActionRequest;

/** The trade page's order book (StockWDMMView, page 1211) against the stand-in's quotes. */
@RunWith(RobolectricTestRunner.class)
public class TransactionOrderBookTest {

    private final TradeTestSupport app = new TradeTestSupport();

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void bookFillsForTheChosenInstrumentAndATappedBuyLevelFloatsItsPrice() throws Exception {
        app.start();
        app.loginAndWait();
        app.open(new SubPageActionRequest(1, 11605, 11606));
        final StockWDMMView book = app.view(R.id.five_buy_sale);
        TradeTestSupport.await("order book", () -> book.getCurrenrPrice(StockWDMMView.BUYINDEX) != null);
        double buy1 = Double.parseDouble(book.getCurrenrPrice(StockWDMMView.BUYINDEX));
        // Best sell must be above best buy for the book to be well formed.
        assertTrue(Double.parseDouble(book.getCurrenrPrice(StockWDMMView.SELLINDEX)) > buy1);

        // Drawing lays out the rows that a touch is mapped to.
        book.draw(new Canvas(Bitmap.createBitmap(book.getWidth(), book.getHeight(), Bitmap.Config.ARGB_8888)));
        ViewGroup buyPanel = app.view(R.id.rl_buy);
        // The floating label is expected as the panel's next child, at this index.
        int before = buyPanel.getChildCount();
        long now = SystemClock.uptimeMillis();
        // A tap at the bottom edge hits the lowest buy level, whose price must be below buy one.
        book.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, book.getHeight() - 1, 0));
        TextView floating = (TextView) buyPanel.getChildAt(before);
        assertTrue(Double.parseDouble(floating.getText().toString()) < buy1);
    }

    @Test
    public void pickingTheTPlusNProductShowsItsBookAndAnEmptyBookIsNoFault() throws Exception {
        app.start();
        app.loginAndWait();
        app.open(new SubPageActionRequest(1, 11605, 11606));
        final StockWDMMView book = app.view(R.id.five_buy_sale);
        TradeTestSupport.await("order book", () -> book.getCurrenrPrice(StockWDMMView.BUYINDEX) != null);
        // Kept so a change of value below can show the book reloaded for another product.
        final String firstVolume = book.getCurrenrPrice(StockWDMMView.BUYINDEX + 1);

        app.view(R.id.tv_type).performClick();
        TradeTestSupport.idle();
        GridView types = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        // Robolectric does not lay out grid items by itself; populating them makes getChildAt work
        // for the click.
        shadowOf(types).populateItems();
        int position = 0;
        // Scans until the item with trade code AUTN1 is found.
        while (!"AUTN1".equals(((Transaction.StockType) types.getItemAtPosition(position)).getTradeCode())) {
            position++;
        }
        types.performItemClick(types.getChildAt(position), position, position);
        TradeTestSupport.idle();
        assertEquals("黄金T+N1", app.<TextView>view(R.id.tv_type).getText().toString());
        // Waits until the second value also differs from the first product's, so an unchanged book
        // is not mistaken for the new one.
        TradeTestSupport.await("T+N book", () -> book.getCurrenrPrice(StockWDMMView.BUYINDEX) != null
                && book.getCurrenrPrice(StockWDMMView.BUYINDEX + 1) != null
                && !book.getCurrenrPrice(StockWDMMView.BUYINDEX + 1).equals(firstVolume));

        // A code the server quotes no levels for answers a table without them.
        book.receive(new StuffTableStruct(0, new int[] {10}, new String[][] {{}}, new int[][] {{}},
                new HashMap<Integer, Object>(), new HashMap<Integer, Integer>(), 0));
        // The test passes if processing the empty table raises nothing.
        TradeTestSupport.idle();
    }

    @Test
    public void clearWipesTheBookItShows() {
        StockWDMMView book = new StockWDMMView(RuntimeEnvironment.getApplication());
        // A one-row table whose single column carries 280.00, which the view reads as buy one.
        book.receive(new StuffTableStruct(1, new int[] {24}, new String[][] {{"280.00"}}, new int[][] {{0}},
                new HashMap<Integer, Object>(), new HashMap<Integer, Integer>(), 0));
        assertEquals("280.00", book.getCurrenrPrice(StockWDMMView.BUYINDEX));
        book.clear();
        // After clear the view reports no price at all, not an empty string.
        assertNull(book.getCurrenrPrice(StockWDMMView.BUYINDEX));
    }
}
