/*
 * Drives a buy-then-close round trip through a stock page's flash-order panel, after setUp has
 * launched the app and logged in. The test opens the page for one instrument and buys one lot at
 * 281 through the shared flashOrder helper. It then closes the panel, reopens it once the holding
 * shows, and sells the same lot at 279 from the close-long side. Every step waits through
 * TradeTestSupport.await, which polls the main looper, so each view must be shown before it is
 * tapped.
 */
package com.evtanix.android.weituo.component;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ActionParam;
import unnamed.ActionRequest;
import unnamed.FlashOrderManager;

/** The flash-order panel on the stock page (opened while the remote switch is on) against the trading desk. */
@RunWith(RobolectricTestRunner.class)
public class FlashOrderTest {

    /**
     * Rebuilt in each setUp and stopped in tearDown, so no launcher or session carries over
     * between tests.
     */
    private TradeTestSupport app;

    @Before
    public void setUp() throws Exception {
        app = new TradeTestSupport();
        app.start();
        // Runs only after start has waited for the server connection, since the login page talks
        // to the trading desk.
        app.loginAndWait();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** On the stock page's flash-order panel: type price and lots, send, confirm; the result shows on the order button. */
    private void flashOrder(String price, String lots) {
        // Price and lots are set as text directly, bypassing the soft keyboard.
        app.<TextView>view(R.id.stockprice).setText(price);
        app.<TextView>view(R.id.order_number_text).setText(lots);
        app.view(R.id.bottom_order_layout).performClick();
        // Goes on once the buy/sell entry layout is no longer visible, which is the sign used here
        // that the confirm stage has replaced it.
        TradeTestSupport.await("confirm panel", () -> app.shown(R.id.buy_or_sell_content_layout) == null);
        app.view(R.id.confirm_btn_layout).performClick();
        // Taken from resources so the check follows the app's own success wording.
        String success = RuntimeEnvironment.getApplication().getString(R.string.flashorder_weituo_success);
        // shown returns null while the view or any ancestor is hidden, so the null check must come
        // before the text cast.
        TradeTestSupport.await("order accepted", () -> app.shown(R.id.orderTextView) != null
                && success.equals(((TextView) app.shown(R.id.orderTextView)).getText().toString()));
    }

    @Test
    public void flashOrderPanelOnTheStockPageOpensAndClosesAPosition() {
        ActionRequest stockPage = new ActionRequest(1, 2205);
        // The stock page needs its instrument as a parameter; here it is gold T+D.
        stockPage.setParam(new ActionParam(1, new EQBasicStockInfo("黄金T+D", "AUTD", "81")));
        app.open(stockPage);
        TradeTestSupport.await("order button", () -> app.shown(R.id.xiadan) != null);
        app.view(R.id.xiadan).performClick();
        TradeTestSupport.await("flash-order panel", () -> app.shown(R.id.buyTextView) != null);
        app.view(R.id.buyTextView).performClick();
        // Buying one lot gives the close-long side a holding to read later.
        flashOrder("281", "1");

        app.view(R.id.closeLayout).performClick();
        // The panel must be gone before the late keyboard calls below, or they would reach a live
        // panel.
        TradeTestSupport.await("panel closed", () -> app.shown(R.id.flash_order_base_container) == null);
        // A keyboard change that arrives after the panel is gone (the delayed show) is ignored.
        FlashOrderManager.getInstance().setKeyboardShown(RuntimeEnvironment.getApplication(), true);
        FlashOrderManager.getInstance().setKeyboardShown(RuntimeEnvironment.getApplication(), false);
        app.view(R.id.xiadan).performClick();
        // The close label turning color_white is the signal that the one-lot holding has been
        // read.
        int holding = RuntimeEnvironment.getApplication().getColor(R.color.color_white);
        TradeTestSupport.await("holding read", () -> app.shown(R.id.pingTextView) != null
                && ((TextView) app.shown(R.id.pingTextView)).getCurrentTextColor() == holding);
        app.view(R.id.pingTextView).performClick();
        TradeTestSupport.await("close-long panel", () -> app.shown(R.id.bottom_order_layout) != null);
        // The close-long panel comes prefilled with the 1 lot bought above.
        assertEquals("1", app.<TextView>view(R.id.order_number_text).getText().toString());
        // Sells at 279, below the buy price, and closes the position.
        flashOrder("279", "1");
    }
}
