/*
 * Runs the stock page's bottom bar and its five-level/details box inside the app that
 * QuoteTestSupport starts before and stops after each test. The bar test builds a GGButton by hand
 * and checks that its add and more buttons change the self-stock state of AUTD. The listener test
 * opens and leaves the stock page through action requests. It reads UserInfo's private
 * userChangeListeners list by reflection to see which box is registered.
 */
package com.evtanix.android.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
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

import java.util.List;

import org.robolectric.util.ReflectionHelpers;

import unnamed.ActionParam;
import unnamed.ActionRequest;
import unnamed.RuntimeParam;
import unnamed.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class StockPageButtonsTest {

    /**
     * Supplies the activity, shows views in it, opens pages and idles the main looper; its start
     * and stop bracket every test.
     */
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
        // The bar is built in code, so its add and more children are added by id before
        // onFinishInflate runs.
        for (int id : new int[] {R.id.add, R.id.more}) {
            TextView button = new TextView(app.activity());
            button.setId(id);
            bar.addView(button);
        }
        bar.onFinishInflate();
        // The runtime param sets AUTD as the bar's stock, and onForeground brings the bar up as if
        // its page were shown.
        bar.parseRuntimeParam(new RuntimeParam(1, new EQBasicStockInfo("黄金T+D", "AUTD")));
        bar.onForeground();

        // Adding must make AUTD a self stock and show the more button, whose click then removes
        // the stock again.
        bar.findViewById(R.id.add).performClick();
        QuoteTestSupport.idle();
        assertTrue(MiddlewareProxy.isSelfStock("AUTD"));
        assertEquals(View.VISIBLE, bar.findViewById(R.id.more).getVisibility());

        bar.findViewById(R.id.more).performClick();
        QuoteTestSupport.idle();
        assertFalse(MiddlewareProxy.isSelfStock("AUTD"));
    }

    /**
     * The stock page's five-level/details box listens to the shared user info while it is shown;
     * leaving the page lets go of it, and opening the page again listens with the new box.
     */
    @Test
    public void stockPageBoxStopsListeningToTheUserWhenThePageIsLeft() {
        app.open(stockPage());
        GGBasePageButton first = app.shown(GGBasePageButton.class);
        assertTrue(userListeners().contains(first));

        app.open(new ActionRequest(1, 2201));
        assertFalse(userListeners().contains(first));

        app.open(stockPage());
        GGBasePageButton second = app.shown(GGBasePageButton.class);
        assertNotSame(first, second);
        assertTrue(userListeners().contains(second));
        assertFalse(userListeners().contains(first));
    }

    private static ActionRequest stockPage() {
        // Request (1, 2351), carrying AUTD as its param, opens the stock page.
        ActionRequest request = new ActionRequest(1, 2351);
        request.setParam(new ActionParam(1, new EQBasicStockInfo("黄金T+D", "AUTD")));
        return request;
    }

    private static List<?> userListeners() {
        UserInfo info = MiddlewareProxy.getUserInfo();
        // Reads the private field by reflection; the element type is not needed, hence List<?>.
        return ReflectionHelpers.getField(info, "userChangeListeners");
    }
}
