/*
 * Feeds hand-built StuffTableStruct tables straight into the tick list, the order book and the
 * queue view, with no server involved, and checks what each view keeps or reports. ticks builds
 * rows of strings for columns 1, 10 and 49, with or without the append flag. queued builds queue
 * entries numbered from 1. Tests that read an adapter count or a height idle the main looper
 * first, so queued UI work runs before they read.
 */
package com.evtanix.android.component;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evtanix.middleware.data.mobile.StuffTableStruct;

import unnamed.PriceSelectListener;

@RunWith(RobolectricTestRunner.class)
public class StockOrderBookTest {

    /**
     * Row i holds 10:i, 380.i and i, with every color 0; append decides whether the table carries
     * StuffTableStruct.FLAG_APPEND.
     */
    private static StuffTableStruct ticks(int rows, boolean append) {
        String[][] values = new String[3][rows];
        int[][] colors = new int[3][rows];
        for (int i = 0; i < rows; i++) {
            values[0][i] = "10:" + i;
            values[1][i] = "380." + i;
            values[2][i] = String.valueOf(i);
        }
        return new StuffTableStruct(rows, new int[] {1, 10, 49}, values, colors,
                new HashMap<Integer, Object>(), new HashMap<Integer, Integer>(), append ? StuffTableStruct.FLAG_APPEND : 0);
    }

    @Test
    public void appendedTicksDropTheOldestOnesPastTwoHundred() {
        StockCJMX list = new StockCJMX(RuntimeEnvironment.getApplication());
        // Called by hand because the list is built in code rather than inflated.
        list.onFinishInflate();
        // 190 rows followed by 20 appended are expected to leave 190 rows; later, 100 rows
        // followed by 150 appended leave 150.
        list.receive(ticks(190, false));
        list.receive(ticks(20, true));
        // Idles the main looper so the adapter reflects the received tables before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(190, list.getAdapter().getCount());

        list.receive(ticks(100, false));
        list.receive(ticks(150, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(150, list.getAdapter().getCount());
    }

    @Test
    public void missingLevelsReachThePriceListenerAsEmpty() {
        StockWDMM book = new StockWDMM(RuntimeEnvironment.getApplication());
        // One-element holder so the anonymous listener can hand the prices back to the test.
        final String[][] seen = new String[1][];
        book.addStockWDMMSelectChangeListner(new PriceSelectListener() {
            public void notifyPriceChange(String[] prices) {
                seen[0] = prices;
            }

            public void notifySelectPrice(String str) {
            }

            public void notifyRunGuideAnimatin(MotionEvent ev, Context context, String prefName, float guideViewHeight,
                                               float canvasHeight, View guideAnimatView) {
            }

            public boolean needShowGuideAnimation() {
                return false;
            }

            public boolean isCanClickItemView() {
                return false;
            }
        });
        // One row whose columns 30, 31, 24 and 25 hold 380.2, 5, 380.1 and 7. The listener must
        // get ten price slots: 380.2 in slot 4, 380.1 in slot 5 and null in the eight levels the
        // table lacks. The volumes 5 and 7 do not appear.
        book.receive(new StuffTableStruct(1, new int[] {30, 31, 24, 25}, new String[][] {{"380.2"}, {"5"}, {"380.1"}, {"7"}},
                new int[4][1], new HashMap<Integer, Object>(), new HashMap<Integer, Integer>(), 0));
        assertArrayEquals(new String[] {null, null, null, null, "380.2", "380.1", null, null, null, null}, seen[0]);
    }

    /**
     * Entries are {"1","1"}, {"2","1"} and so on, one per entry requested.
     */
    private static Vector<String[]> queued(int entries) {
        Vector<String[]> values = new Vector<String[]>();
        for (int i = 0; i < entries; i++) {
            values.add(new String[] {String.valueOf(i + 1), "1"});
        }
        return values;
    }

    /** Rows are as tall as the text, which the native graphics measure. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void queueTakesTheRowsItsNewEntriesNeed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Queue queue = new Queue(activity);
        queue.setValues(queued(4));
        // Laid out with a wrap_content height, so the view's own measurement decides how tall it
        // is.
        activity.setContentView(queue, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();
        // Four entries give the height of one row, which is the unit for the next check.
        int row = queue.getHeight();
        assertTrue(row > 0);

        queue.setValues(queued(9));
        shadowOf(Looper.getMainLooper()).idle();
        // Nine entries must take exactly three such rows.
        assertEquals(3 * row, queue.getHeight());
    }
}
