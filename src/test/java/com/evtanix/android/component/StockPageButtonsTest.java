package com.evtanix.android.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.RuntimeParam;

@RunWith(RobolectricTestRunner.class)
public class StockPageButtonsTest {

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
    public void bottomBarAddsAndRemovesTheSelfStock() {
        GGButton bar = app.show(new GGButton(app.activity()));
        for (int id : new int[] {R.id.add, R.id.more}) {
            TextView button = new TextView(app.activity());
            button.setId(id);
            bar.addView(button);
        }
        bar.onFinishInflate();
        bar.parseRuntimeParam(new RuntimeParam(1, new EQBasicStockInfo("黄金T+D", "AUTD")));
        bar.onForeground();

        bar.findViewById(R.id.add).performClick();
        QuoteTestSupport.idle();
        assertTrue(MiddlewareProxy.isSelfStock("AUTD"));
        assertEquals(View.VISIBLE, bar.findViewById(R.id.more).getVisibility());

        bar.findViewById(R.id.more).performClick();
        QuoteTestSupport.idle();
        assertFalse(MiddlewareProxy.isSelfStock("AUTD"));
    }
}
