package com.evtanix.android.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.android.component.curve.view.landscape.LandScapeCurvePageContainer;
import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.AppLauncher;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.Hexin;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.plat.android.LandscapeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import unnamed.AccountManager;
import unnamed.ActionRequest;
import unnamed.ActionRequest2;

/** The stock code database with its HTTP search, and the trade page's order book, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class StockSearchAndTabsTest {

    private AppLauncher launcher;
    private Hexin hexin;

    @Before
    public void start() throws Exception {
        QuoteTestSupport.storeUser();
        AccountManager.getInstance().reset();
        launcher = new AppLauncher();
        hexin = launcher.launch(null);
        QuoteTestSupport.await("connected", () -> CommunicationService.getInstance() != null && CommunicationService.getInstance().isConnected());
    }

    @After
    public void stop() {
        if (launcher != null) {
            launcher.stop();
        }
    }

    private static String market(String code) {
        Cursor c = MiddlewareProxy.queryWithSql("select market from hx_stocklist where code = '" + code + "'");
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * The code database is copied from the assets at start and names the first page's quote grid.
     * Its stocks open by code alone, so the landscape page looks a picked stock's market up: in the
     * database, or for a code the database no longer holds, with the stock_search_url service,
     * whose answer goes back into the database.
     */
    @Test
    public void aPickedStockGetsItsMarketFromTheDatabaseOrTheSearch() throws Exception {
        File db = new File(HexinApplication.getInstance().getFilesDir().getParentFile(), "databases/hexin.db");
        assertTrue("hexin.db copied from the assets", db.isFile());
        assertEquals("218", market("XAG"));
        MiddlewareProxy.syncStocklist("", new String[] {"", "code"}, new String[][] {{"-", "XAG"}}, MiddlewareProxy.getMaxVersion(), true);
        assertEquals(null, market("XAG"));

        clickRow(hexin.getWindow().getDecorView(), R.id.tv_typeName, "黄金T+D");
        AppLauncher.idle(300);
        Configuration turned = new Configuration(hexin.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        hexin.onConfigurationChanged(turned);
        Intent landIntent = shadowOf(hexin).getNextStartedActivity();
        RuntimeEnvironment.setQualifiers("+land");
        LandscapeActivity land = Robolectric.buildActivity(LandscapeActivity.class, landIntent).setup().get();
        AppLauncher.idle(300);
        land.findViewById(R.id.ll_stockinfo_container).performClick();
        AppLauncher.idle(300);
        LandScapeCurvePageContainer page = null;
        for (View v : views(land.getWindow().getDecorView(), new java.util.ArrayList<View>())) {
            page = v instanceof LandScapeCurvePageContainer ? (LandScapeCurvePageContainer) v : page;
        }
        final LandScapeCurvePageContainer shownPage = page;
        assertEquals(2362, shownPage.getCurFrameid());
        clickRow(land.findViewById(R.id.lv_stocklist), R.id.tv_stockname, "伦敦银");
        QuoteTestSupport.await("XAG's market 218 pages", () -> shownPage.getCurFrameid() == 2354);
        QuoteTestSupport.await("XAG stored", () -> "218".equals(market("XAG")));
        clickRow(land.findViewById(R.id.lv_stocklist), R.id.tv_stockname, "白银T+D");
        QuoteTestSupport.await("AGTD's market 81 pages", () -> shownPage.getCurFrameid() == 2362);
        RuntimeEnvironment.setQualifiers("+port");
    }

    /** Clicks the clickable row holding a text view with this id and text. */
    private static void clickRow(View root, int id, String text) {
        View row = null;
        for (View v : views(root, new java.util.ArrayList<View>())) {
            if (v.getId() == id && text.equals(((TextView) v).getText().toString())) {
                row = v;
            }
        }
        assertNotNull(text, row);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    private static java.util.List<View> views(View root, java.util.List<View> into) {
        into.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), into);
            }
        }
        return into;
    }

    /** The order page's five levels show the stand-in's book for the chosen product; a tapped level fills the price box. */
    @Test
    public void tradeOrderBookShowsTheLevelsAndATappedPriceFillsThePriceBox() throws Exception {
        MiddlewareProxy.executorAction(new ActionRequest(1, 11601));
        AppLauncher.idle(300);
        ((TextView) shown(R.id.weituo_edit_account)).setText("880001");
        ((TextView) shown(R.id.weituo_edit_trade_password)).setText("111111");
        shown(R.id.weituo_btn_login).performClick();
        QuoteTestSupport.await("logged in", () -> AccountManager.getInstance().getLatestAccount() != null);
        MiddlewareProxy.executorAction(new ActionRequest2(1, 11605, 11606));
        AppLauncher.idle(300);

        final StockWDMMView book = (StockWDMMView) shown(R.id.five_buy_sale);
        QuoteTestSupport.await("order book", () -> book.getCurrenrPrice(StockWDMMView.ZUIXINJIAINDEX) != null);
        double sell1 = Double.parseDouble(book.getCurrenrPrice(StockWDMMView.SELLINDEX));
        double latest = Double.parseDouble(book.getCurrenrPrice(StockWDMMView.ZUIXINJIAINDEX));
        double buy1 = Double.parseDouble(book.getCurrenrPrice(StockWDMMView.BUYINDEX));
        assertTrue(sell1 > latest && latest > buy1);
        assertTrue(Double.parseDouble(book.getCurrenrPrice(0)) > sell1);

        book.draw(new Canvas(Bitmap.createBitmap(Math.max(1, book.getWidth()), Math.max(1, book.getHeight()), Bitmap.Config.ARGB_8888)));
        String tapped = book.getCurrenrPrice(StockWDMMView.SELLINDEX);
        long now = SystemClock.uptimeMillis();
        book.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, book.getWidth() / 2f, book.getHeight() / 2f - 2, 0));
        AppLauncher.idle(500);
        assertEquals(tapped, ((TextView) shown(R.id.stockprice)).getText().toString());
    }

    private View shown(int id) {
        View found = find(hexin.getWindow().getDecorView(), id);
        assertNotNull(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), found);
        return found;
    }

    private static View find(View root, int id) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root.getId() == id) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
