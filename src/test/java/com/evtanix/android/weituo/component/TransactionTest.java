/*
 * Drives the order-entry page through the views a user touches and checks what the app shows after
 * each reply. Before every test, setUp starts the app, logs in to trading and opens sub-page 11606
 * of 11605, so each test begins logged in on the order page. order() fills price and lots, clicks
 * a direction button, reads the confirmation text and accepts it. holdings() switches to the
 * holdings table and waits until it returns rows for Au(T+D). Every wait goes through
 * TradeTestSupport.await, so checks poll for replies instead of assuming they have arrived.
 */
package com.evtanix.android.weituo.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.view.HexinBaseLayout;
import com.evtanix.middleware.MiddlewareProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import unnamed.SubPageActionRequest;
import unnamed.HoldingItem;

/** Order entry and holdings (pages 11605/11606) against the stand-in's trading desk. */
@RunWith(RobolectricTestRunner.class)
public class TransactionTest {

    private TradeTestSupport app;

    @Before
    public void setUp() throws Exception {
        app = new TradeTestSupport();
        app.start();
        app.loginAndWait();
        app.open(new SubPageActionRequest(1, 11605, 11606));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Types price and lots, presses an order button and confirms the 3137 dialog. */
    private String order(int button, String price, String lots) {
        app.<TextView>view(R.id.stockprice).setText(price);
        app.<TextView>view(R.id.stock_quantity).setText(lots);
        // The latest dialog is captured before the click, so awaitDialog waits for a newer one
        // with ok_btn and not for a dialog left from an earlier step.
        Dialog before = ShadowDialog.getLatestDialog();
        app.view(button).performClick();
        TradeTestSupport.awaitDialog(before, R.id.ok_btn);
        // The prompt text is read before ok_btn is pressed, because that press closes the dialog.
        // Callers check it for the direction wording, such as 卖出开仓 for rl_maikong.
        String confirm = TradeTestSupport.dialogText(R.id.prompt_content, false);
        // Toasts are cleared before accepting, so the caller's 委托成功 wait sees only this order's
        // toast. A second order in the same test would otherwise match the first one's toast.
        ShadowToast.reset();
        TradeTestSupport.dialogText(R.id.ok_btn, true);
        return confirm;
    }

    private List<HoldingItem> holdings() {
        app.view(R.id.rl_leftImageView).performClick();
        WeiTuoChiCangColumnDragableTable table = app.view(R.id.chiCangTable);
        // A null list means the table has no Au(T+D) rows yet, so the same call is polled until it
        // returns a list.
        TradeTestSupport.await("holdings", () -> table.getChiCangListModlesByMetalCode("Au(T+D)") != null);
        return table.getChiCangListModlesByMetalCode("Au(T+D)");
    }

    @Test
    public void buyOpensALongHoldingShownInTheTable() {
        order(R.id.rl_maiduo, "281", "2");
        TradeTestSupport.await("order accepted", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("委托成功"));
        List<HoldingItem> holdings = holdings();
        assertEquals(1, holdings.size());
        assertTrue(holdings.get(0).isLong());
        assertEquals("2", holdings.get(0).getHandNumber());
    }

    @Test
    public void directionCodesOpenShortAndCloseLong() {
        assertTrue(order(R.id.rl_maikong, "279", "1").contains("卖出开仓"));
        TradeTestSupport.await("short opened", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("委托成功"));
        List<HoldingItem> holdings = holdings();
        assertTrue(holdings.get(0).isShort());
        assertTrue(order(R.id.rl_pingcang, "281", "1").contains("买入平仓"));
        TradeTestSupport.await("short closed", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("委托成功"));
    }

    @Test
    public void showsMaxLotsAndMarginFromTheInstrumentFactors() {
        app.<TextView>view(R.id.stockprice).setText("280");
        // With price 280 the view is expected to show 5. After a quantity of 2 is typed, the same
        // tv_maxQuantity view is expected to read 39200.00.
        TradeTestSupport.await("max lots", () -> "5".equals(app.<TextView>view(R.id.tv_maxQuantity).getText().toString()));
        app.<TextView>view(R.id.stock_quantity).setText("2");
        assertEquals("39200.00", app.<TextView>view(R.id.tv_maxQuantity).getText().toString());
    }

    @Test
    public void insufficientFundsShowsTheDepositTip() {
        order(R.id.rl_maiduo, "281", "10");
        // Four getParent() steps climb from the scroll view to the HexinBaseLayout page. The tip
        // is expected as that page's last child: a visible TextView containing 资金不足, triggered
        // here by 10 lots at 281.
        HexinBaseLayout page = (HexinBaseLayout) app.view(R.id.scrollview).getParent().getParent().getParent().getParent();
        TradeTestSupport.await("deposit tip", () -> {
            View bar = page.getChildAt(page.getChildCount() - 1);
            return bar instanceof TextView && bar.getVisibility() == View.VISIBLE
                    && ((TextView) bar).getText().toString().contains("资金不足");
        });
    }

    @Test
    public void backOnTheOrderPageAfterAReconnectTheDeskAsksForTheTradeLogin() {
        // The current account is still the trade account after connect(). Leaving through tab 0
        // and coming back through tab 3 must still land on the trade login page.
        app.connect();
        assertEquals(TradeTestSupport.ACCOUNT, MiddlewareProxy.getCurrentAccount());
        app.<ViewGroup>view(R.id.hexin_tabbar).getChildAt(0).performClick();
        // Lets the switch to tab 0 finish on the main looper before tab 3 is clicked.
        TradeTestSupport.idle();
        app.<ViewGroup>view(R.id.hexin_tabbar).getChildAt(3).performClick();
        TradeTestSupport.await("login page", () -> app.shown(R.id.weituo_btn_login) != null);
    }
}
