package com.evtanix.android.weituo.component;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.android.component.StockWDMMView;
import com.evtanix.android.moneyshot.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ActionRequest2;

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
        app.open(new ActionRequest2(1, 11605, 11606));
        final StockWDMMView book = app.view(R.id.five_buy_sale);
        TradeTestSupport.await("order book", () -> book.getCurrenrPrice(StockWDMMView.BUYINDEX) != null);
        double buy1 = Double.parseDouble(book.getCurrenrPrice(StockWDMMView.BUYINDEX));
        assertTrue(Double.parseDouble(book.getCurrenrPrice(StockWDMMView.SELLINDEX)) > buy1);

        // Drawing lays out the rows that a touch is mapped to.
        book.draw(new Canvas(Bitmap.createBitmap(book.getWidth(), book.getHeight(), Bitmap.Config.ARGB_8888)));
        ViewGroup buyPanel = app.view(R.id.rl_buy);
        int before = buyPanel.getChildCount();
        long now = SystemClock.uptimeMillis();
        book.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, book.getHeight() - 1, 0));
        TextView floating = (TextView) buyPanel.getChildAt(before);
        assertTrue(Double.parseDouble(floating.getText().toString()) < buy1);
    }
}
