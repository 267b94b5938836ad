/*
 * Robolectric tests of the quote chart pages, each with a freshly launched app that is stopped
 * afterwards. Charts are either inflated and laid out directly at 800 x 480 (show) or reached
 * through middleware navigation (open). Quote data arrives asynchronously, so tests poll
 * QuoteTestSupport.await before asserting on data. Synthetic touches built by fingers and pinch
 * drive zoom, pan, crosshair and indicator cycling, and draw records the text a view paints. Other
 * tests cover stock page tabs, indicator parameters, landscape switching, ex-rights adjustment and
 * release of a closed page.
 */
package com.evtanix.android.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.android.component.curve.view.CurveSurfaceView;
import com.evtanix.android.component.curve.view.DpKlinePage;
import com.evtanix.android.component.curve.view.FenshiVerticalPage;
import com.evtanix.android.component.curve.view.landscape.LandCurvePageBottomBar;
import com.evtanix.android.component.fenshitab.TabBar;
import com.evtanix.android.component.fenshitab.TabBrower;
import com.evtanix.android.component.fenshitab.component.GGNewsComponent;
import com.evtanix.android.component.fenshitab.view.FenShiHeadLineView;
import com.evtanix.android.component.fenshitab.view.HangQingInfoTableView;
import com.evtanix.android.moneyshot.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.AppLauncher;
import com.evtanix.plat.android.Hexin;
import com.evtanix.plat.android.LandscapeActivity;
import com.evtanix.android.component.hangqing.HangQingGJGJSTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import unnamed.ActionBack;
import unnamed.ActionParam;
import unnamed.ActionRequest;
import unnamed.StockActionRequest;
import unnamed.ChartData;
import unnamed.ChartElement;
import unnamed.CurveLegend;
import unnamed.CurveTextItem;
import unnamed.CurveUnit;
import unnamed.FenshiUnit;
import unnamed.KlineUnit;
import unnamed.RuntimeParam;
import unnamed.TechCurveUnit;
import unnamed.TechManager;
import unnamed.ZoomTable;

@RunWith(RobolectricTestRunner.class)
public class CurveChartTest {

    /**
     * Created in start for every test, so no app state carries over between tests.
     */
    private AppLauncher launcher;
    private Hexin hexin;

    @Before
    public void start() throws Exception {
        launcher = new AppLauncher();
        // The main activity, used as the inflation context and as the window searched for shown
        // views.
        hexin = launcher.launch(null);
    }

    @After
    public void stop() {
        launcher.stop();
    }

    /** The landscape chart page of a layout for gold T+D, laid out 800 x 480 and brought to the front. */
    private CurveSurfaceView show(int layout) {
        // Inflating with hexin gives the page the running app's context.
        View page = LayoutInflater.from(hexin).inflate(layout, null);
        CurveSurfaceView curve = (CurveSurfaceView) page.findViewById(R.id.curveview);
        // The stock is handed to the chart before layout and onForeground, so the first request
        // asks for gold T+D, market "81".
        curve.parseRuntimeParam(new RuntimeParam(1, new EQBasicStockInfo("黄金T+D", "AUTD", "81")));
        // Exact 800 x 480 sizes give each unit's scale holder real bounds; touch coordinates and
        // draw depend on them.
        page.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 800, 480);
        // Starting the chart only sends the requests; callers must await the data.
        curve.onForeground();
        return curve;
    }

    /** Opens a stock page through the app's navigation, as a quote list's row does. */
    private View open(int frame) {
        return open(frame, new EQBasicStockInfo("黄金T+D", "AUTD", "81"));
    }

    private View open(int frame, EQBasicStockInfo stock) {
        // ActionParam(1, stock) carries the stock to the page that frame opens; idling lets
        // navigation finish, and the decor view is returned so findShown can search the whole
        // window.
        ActionRequest open = new ActionRequest(1, frame);
        open.setParam(new ActionParam(1, stock));
        MiddlewareProxy.executorAction(open);
        QuoteTestSupport.idle();
        return hexin.getWindow().getDecorView();
    }

    private static <T extends CurveUnit> T unit(CurveSurfaceView curve, Class<T> kind) {
        // Returns the first child of the chart root that is of the given class, in child order;
        // having none is a test failure.
        for (ChartElement element : curve.getCurveRootView().getChildren()) {
            if (kind.isInstance(element)) {
                return kind.cast(element);
            }
        }
        throw new AssertionError("no " + kind.getSimpleName());
    }

    private static int count(CurveUnit unit) {
        // A unit without data counts as 0, so await can poll count before the first reply arrives.
        ChartData data = unit.getCurveObject();
        return data == null ? 0 : data.getDataCount();
    }

    private static String draw(View view) {
        // Robolectric's shadow canvas records each drawText call. Every text is followed by a
        // space, so a check such as "昨收 280.00 " matches a label and the value drawn after it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        StringBuilder drawn = new StringBuilder();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            drawn.append(shadowOf(canvas).getDrawnTextEvent(i).text).append(' ');
        }
        return drawn.toString();
    }

    private static MotionEvent fingers(int action, float x, float y, float span) {
        // A positive span gives two pointers with ids 0 and 1, the second span px to the right of
        // the first; otherwise there is one pointer.
        int count = span > 0 ? 2 : 1;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = x + i * span;
            at[i].y = y;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with precision 1 and zero meta, button and edge
        // flags.
        return MotionEvent.obtain(now, now, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Spreads (step > 0) or closes two fingers on the chart, from span `from` in 15 px steps. */
    private static void pinch(CurveSurfaceView curve, float x, float y, int from, int step) {
        // First finger down, then pointer index 1 going down. Forty moves each change the span by
        // step, then both lift: from 60 with step 15 ends at 660, and from 660 with step -15 ends
        // at 60.
        curve.onTouchEvent(fingers(MotionEvent.ACTION_DOWN, x, y, 0));
        curve.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, from));
        for (int i = 1; i <= 40; i++) {
            curve.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, x, y, from + i * step));
        }
        curve.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, from + 40 * step));
        curve.onTouchEvent(fingers(MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void klineZoomsWithinItsBoundsPansByTouchAndCyclesIndicatorsByTap() {
        final CurveSurfaceView curve = show(R.layout.page_metal_jgs_kline_h);
        final KlineUnit candles = unit(curve, KlineUnit.class);
        QuoteTestSupport.await("candles", () -> count(candles) > 0);
        draw(curve);
        // The fingers go 20 px inside the candle graph's left edge, at its vertical middle.
        float x = candles.getScaleHolder().left + 20;
        float y = candles.getScaleHolder().top + candles.getScaleHolder().height / 2f;

        // Index of the last zoom level; a wide spread must clamp there and not go past it.
        int widest = ZoomTable.getZoomCount() - 1;
        pinch(curve, x, y, 60, 15);
        assertEquals(widest, curve.getZoomIndex());
        // At that level the visible window, end minus start, holds getDrawCount(widest) candles.
        assertEquals(curve.getDrawCount(widest), candles.getGraphModel().getEnd() - candles.getGraphModel().getStart());

        int start = candles.getGraphModel().getStart();
        // A one-finger drag of 100 px to the right moves start back by 100 /
        // getSecondaryZoomValue(widest) candles, and a drag must not show the crosshair.
        curve.onTouchEvent(fingers(MotionEvent.ACTION_DOWN, x, y, 0));
        curve.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, x + 100, y, 0));
        curve.onTouchEvent(fingers(MotionEvent.ACTION_UP, x + 100, y, 0));
        assertEquals(start - 100 / ZoomTable.getSecondaryZoomValue(widest), candles.getGraphModel().getStart());
        assertTrue(!curve.isCursorVisible());

        // Closing the fingers from 660 to 60 clamps the zoom at index 0.
        pinch(curve, x, y, 660, -15);
        assertEquals(0, curve.getZoomIndex());

        final TechCurveUnit tech = unit(curve, TechCurveUnit.class);
        QuoteTestSupport.await("indicator", () -> count(tech) > 0);
        int before = tech.getTechId();
        // Tap point: a third of the way across the indicator graph, at its middle height.
        float tx = tech.getScaleHolder().left + tech.getScaleHolder().width / 3f;
        float ty = tech.getScaleHolder().top + tech.getScaleHolder().height / 2f;
        curve.onTouchEvent(fingers(MotionEvent.ACTION_DOWN, tx, ty, 0));
        curve.onTouchEvent(fingers(MotionEvent.ACTION_UP, tx, ty, 0));
        // A tap switches the indicator id at once; its data source catches up later, so the test
        // waits until the source's tech id matches.
        assertNotEquals(before, tech.getTechId());
        QuoteTestSupport.await("next indicator", () -> tech.getDataSource() != null && tech.getDataSource().getTechId() == tech.getTechId());
        assertEquals("MACD(12,26,9)", tech.getDataSource().getLegend().getTitle());
        // Four more taps end on indicator 6017, whose legend is BOLL with three line labels.
        for (int i = 0; i < 4; i++) {
            curve.onTouchEvent(fingers(MotionEvent.ACTION_DOWN, tx, ty, 0));
            curve.onTouchEvent(fingers(MotionEvent.ACTION_UP, tx, ty, 0));
        }
        QuoteTestSupport.await("BOLL", () -> tech.getDataSource() != null && tech.getDataSource().getTechId() == 6017);
        CurveLegend boll = tech.getDataSource().getLegend();
        assertEquals("BOLL(20,2) [MID, UPPER, LOWER]",
                boll.getTitle() + " " + boll.getTextItems().stream().map(CurveTextItem::getLabel).collect(Collectors.toList()));
        draw(curve);
    }

    @Test
    public void stockPageShowsTheAskedStocksChartHeadLineAndOrderBook() {
        // Page 2205 holds the intraday chart, the head line, the info table and the order book.
        View root = open(2205);
        final FenshiUnit prices = unit(AppLauncher.findShown(root, FenshiVerticalPage.class), FenshiUnit.class);
        final FenShiHeadLineView head = AppLauncher.findShown(root, FenShiHeadLineView.class);
        final HangQingInfoTableView table = AppLauncher.findShown(root, HangQingInfoTableView.class);
        final StockWDMM book = AppLauncher.findShown(root, StockWDMM.class);
        QuoteTestSupport.await("intraday points", () -> count(prices) >= 120);
        // The order book counts as filled once its ninth entry is set.
        QuoteTestSupport.await("order book", () -> book.tableData != null && book.tableData[8] != null);
        QuoteTestSupport.await("head line", () -> !"--".equals(head.getZuiXinJiaData()[0]));
        double price = Double.parseDouble(head.getZuiXinJiaData()[0]);
        // The latest price must lie within 28 of 280.
        assertEquals(280, price, 28);
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
        table.draw(canvas);
        StringBuilder drawn = new StringBuilder();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            drawn.append(shadowOf(canvas).getDrawnTextEvent(i).text).append(' ');
        }
        // The drawn text is the failure message, so a mismatch shows everything the table painted.
        assertTrue(drawn.toString(), drawn.toString().contains("昨收 280.00 "));

        // Page 2210 holds the DpKlinePage candle chart.
        root = open(2210);
        final KlineUnit candles = unit(AppLauncher.findShown(root, DpKlinePage.class), KlineUnit.class);
        QuoteTestSupport.await("candles", () -> count(candles) > 0);
    }

    /** The parameter rows of the indicator parameter page that a tap on a K-line settings row opens. */
    private ViewGroup openParams(View row) {
        // Tapping the row's settings area opens MyParamSetting; its param_list holds one row per
        // parameter.
        row.findViewById(R.id.layout_setting).performClick();
        QuoteTestSupport.idle();
        return (ViewGroup) AppLauncher.findShown(hexin.getWindow().getDecorView(), MyParamSetting.class).findViewById(R.id.param_list);
    }

    private static EditText param(ViewGroup rows, int row) {
        return (EditText) rows.getChildAt(row).findViewById(R.id.index_param_edit);
    }

    @Test
    public void indicatorParameterPageSetsTheAverageTheKlineAndItsLegendUseAndRefusesAValueOutOfRange() {
        View root = open(2210);
        final KlineUnit candles = unit(AppLauncher.findShown(root, DpKlinePage.class), KlineUnit.class);
        QuoteTestSupport.await("candles", () -> count(candles) > 0);
        // Indicator list page 1724 opens over the K-line page; its klineline row holds the
        // K-line's averages.
        MiddlewareProxy.executorAction(new ActionRequest(1, 1724, false));
        QuoteTestSupport.idle();
        ViewGroup rows = openParams(AppLauncher.findShown(root, MyTechSetting.class).findViewById(R.id.klineline));
        // The K-line's first average starts at 5 and is set to 7, then saved.
        assertEquals("5", param(rows, 0).getText().toString());
        param(rows, 0).setText("7");
        AppLauncher.findShown(root, MyParamSetting.class).findViewById(R.id.param_save).performClick();
        QuoteTestSupport.idle();

        ListView list = (ListView) AppLauncher.findShown(root, MyTechSetting.class).findViewById(R.id.touchInterceptor);
        shadowOf(list).populateItems();
        View macd = null;
        // Rows are scanned until one is named MACD.
        for (int i = 0; macd == null; i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.view_touchinterceptor_techname);
            macd = "MACD".equals(name.getText().toString()) ? list.getChildAt(i) : null;
        }
        rows = openParams(macd);
        param(rows, 0).setText("41");
        AppLauncher.findShown(root, MyParamSetting.class).findViewById(R.id.param_save).performClick();
        QuoteTestSupport.idle();
        // 41 is refused with the range toast, and MACD's DIF_S stays "12", so nothing was saved.
        assertEquals("Out of range: 5~40日", ShadowToast.getTextOfLatestToast());
        assertEquals("12", TechManager.findTech(TechManager.getInstance().getTechStructs(), "MACD").getChildMap().get("DIF_S"));

        // Two ActionBacks close the parameter page and the indicator list and return to the K-line
        // page.
        MiddlewareProxy.executorAction(new ActionBack(1));
        MiddlewareProxy.executorAction(new ActionBack(1));
        QuoteTestSupport.idle();
        // The floater legend's first label becomes MA7 once the new average has been applied.
        QuoteTestSupport.await("7-day average", () -> candles.getDataSource().getFloaterLegend(0).getTextItems().get(0).getLabel().equals("MA7"));
        // Series 11 holds the closes and series 101 the first average. The last average must equal
        // the mean of the last seven closes, within 0.011.
        double[] close = candles.getCurveObject().getSeries(11).getValues();
        double[] average = candles.getCurveObject().getSeries(101).getValues();
        int last = close.length - 1;
        assertEquals((close[last] + close[last - 1] + close[last - 2] + close[last - 3] + close[last - 4] + close[last - 5] + close[last - 6]) / 7,
                average[last], 0.011);
    }

    /** The stock page's news tab for a stock, opened as a user taps it. */
    private GGNewsComponent news(EQBasicStockInfo stock) {
        // After opening the stock page, the TabBar's second item, index 1, is tapped to show the
        // news tab.
        View root = open(2205, stock);
        ((ViewGroup) AppLauncher.findShown(root, TabBar.class).findViewById(R.id.content)).getChildAt(1).performClick();
        return AppLauncher.findShown(root, GGNewsComponent.class);
    }

    private static String title(ViewGroup rows, int row) {
        return ((TextView) rows.getChildAt(row).findViewById(R.id.view_newsgroup_item_title)).getText().toString();
    }

    /** The page at url as the web view would get it. */
    private static String fetch(String url) throws Exception {
        // A plain GET that must answer 200, with the URL as the failure message; the body is read
        // as UTF-8.
        java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(url, 200, get.getResponseCode());
        return new String(get.getInputStream().readAllBytes(), "UTF-8");
    }

    @Test
    public void stockPageTabsListTheStocksNewsAndLoadItsWebPage() throws Exception {
        final ViewGroup rows = (ViewGroup) news(new EQBasicStockInfo("黄金T+D", "AUTD", "81")).findViewById(R.id.lgt_content_list);
        // Gold has three news rows. Tapping the first opens page 2209, and the page at the
        // Browser's last URL holds the article text.
        QuoteTestSupport.await("news rows", () -> rows.getChildCount() == 3);
        assertEquals("黄金T+D早盘走强", title(rows, 0));
        rows.getChildAt(0).performClick();
        QuoteTestSupport.idle();
        assertEquals(2209, MiddlewareProxy.getCurrentPageId());
        Browser article = AppLauncher.findShown(hexin.getWindow().getDecorView(), Browser.class);
        assertTrue(fetch(shadowOf(article).getLastLoadedUrl()).contains("美元回落，黄金T+D早盘上涨"));

        // Silver gets two rows, and the dollar index, market "97", gets none: the no-data view
        // shows and the list stays empty.
        final ViewGroup silver = (ViewGroup) news(new EQBasicStockInfo("白银T+D", "AGTD", "81")).findViewById(R.id.lgt_content_list);
        QuoteTestSupport.await("silver rows", () -> silver.getChildCount() == 2);
        assertEquals("白银T+D放量上攻", title(silver, 0));
        GGNewsComponent dollar = news(new EQBasicStockInfo("美元指数", "USDIND", "97"));
        final View none = dollar.findViewById(R.id.list_nodata_info);
        QuoteTestSupport.await("no news for the dollar index", () -> none.isShown());
        assertEquals(0, ((ViewGroup) dollar.findViewById(R.id.lgt_content_list)).getChildCount());

        // The third tab, index 2, loads TabBrower at the introduction URL with the stock's code as
        // a query parameter, and that page names the stock and its code.
        View root = open(2205);
        ((ViewGroup) AppLauncher.findShown(root, TabBar.class).findViewById(R.id.content)).getChildAt(2).performClick();
        TabBrower web = AppLauncher.findShown(root, TabBrower.class);
        assertEquals("http://127.0.0.1:18080/introduction_gjs_url?code=AUTD", shadowOf(web).getLastLoadedUrl());
        assertTrue(fetch(shadowOf(web).getLastLoadedUrl()).contains("黄金T+D (AUTD)"));
    }

    /** A stock page opened on the news tab (the tab it remembers) fills the order book tab's table when tapped. */
    @Test
    public void orderBookTabReachedByATapShowsItsTable() {
        // Opening the news tab first makes the stock page come back on that tab, so the order book
        // tab is reached only by the tap.
        news(new EQBasicStockInfo("白银T+D", "AGTD", "81"));
        View root = open(2205);
        ((ViewGroup) AppLauncher.findShown(root, TabBar.class).findViewById(R.id.content)).getChildAt(0).performClick();
        final HangQingInfoTableView table = AppLauncher.findShown(root, HangQingInfoTableView.class);
        // The table fills after the tap, so the test waits for the drawn text.
        QuoteTestSupport.await("order book tab's table", () -> draw(table).contains("昨收 280.00 "));
    }

    @Test
    public void landscapeChartChangesPeriodAndSwitchesToTheNextStockOfTheListThatPortraitReopens() throws Exception {
        // Tapping the gold list's first row leaves the app on page 2351.
        final HangQingGJGJSTable list = openGoldListsFirstStock();
        assertEquals(2351, MiddlewareProxy.getCurrentPageId());

        Configuration turned = new Configuration(hexin.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Turning to landscape makes hexin start an activity; its intent is kept to build
        // LandscapeActivity and later to hand back the result.
        hexin.onConfigurationChanged(turned);
        Intent landIntent = shadowOf(hexin).getNextStartedActivity();
        // "+land" selects landscape resources before the activity is built.
        RuntimeEnvironment.setQualifiers("+land");
        LandscapeActivity land = Robolectric.buildActivity(LandscapeActivity.class, landIntent).setup().get();
        QuoteTestSupport.idle();
        View root = land.getWindow().getDecorView();
        TextView code = (TextView) root.findViewById(R.id.tv_stockcode);
        // Column 4 of a list row holds the code the landscape page shows.
        assertEquals(list.getModel().getValue(0, 4), code.getText().toString());

        // item_rik switches the chart to day candles, which must then load.
        root.findViewById(R.id.item_rik).performClick();
        QuoteTestSupport.idle();
        final KlineUnit candles = unit(AppLauncher.findShown(root, CurveSurfaceView.class), KlineUnit.class);
        QuoteTestSupport.await("day candles", () -> count(candles) > 0);

        // Tapping the stock info opens the saved list, with one row per gold list row; tapping row
        // 1 switches the page to the list's second stock.
        root.findViewById(R.id.ll_stockinfo_container).performClick();
        ListView stocks = (ListView) root.findViewById(R.id.lv_stocklist);
        shadowOf(stocks).populateItems();
        assertEquals(list.getModel().getRowCount(), stocks.getAdapter().getCount());
        stocks.getChildAt(1).findViewById(R.id.ll_stockname_container).performClick();
        QuoteTestSupport.idle();
        assertEquals(list.getModel().getValue(1, 4), code.getText().toString());

        // Back to portrait: the resources switch first, then the configuration change makes
        // LandscapeActivity set its result, which is handed to hexin with the original intent.
        RuntimeEnvironment.setQualifiers("+port");
        Configuration back = new Configuration(land.getResources().getConfiguration());
        back.orientation = Configuration.ORIENTATION_PORTRAIT;
        land.onConfigurationChanged(back);
        shadowOf(hexin).receiveResult(landIntent, shadowOf(land).getResultCode(), shadowOf(land).getResultIntent());
        QuoteTestSupport.idle();
        assertEquals(2351, MiddlewareProxy.getCurrentPageId());
        // Portrait reopens page 2351 on the stock chosen in landscape.
        assertEquals(list.getModel().getValue(1, 4), hexin.getUiManager().getCurrentPage().getStockCode());
    }

    /** The landscape bar's chip button is no period tab: a tap on it leaves the chosen period. */
    @Test
    public void landscapeBarsChipButtonLeavesTheChosenPeriod() {
        // A standalone bar: the listener records each newly chosen index.
        LandCurvePageBottomBar bar = new LandCurvePageBottomBar(hexin);
        final java.util.List<Integer> chosen = new java.util.ArrayList<Integer>();
        bar.setmOnItemChangedListener((before, now, manual) -> chosen.add(now));
        bar.findViewById(R.id.item_rik).performClick();
        bar.findViewById(R.id.item_jeton_access).performClick();
        // Only the day-period tap reports a change; the chip button's tap adds nothing.
        assertEquals(java.util.Arrays.asList(LandCurvePageBottomBar.ITEM_INDEX_RIK), chosen);
    }

    /** Opens the international gold list and taps its first stock. */
    private HangQingGJGJSTable openGoldListsFirstStock() {
        // The list must show more than one row, since the switching tests need a second stock.
        MiddlewareProxy.executorAction(new StockActionRequest(1, 2309, 2357));
        QuoteTestSupport.await("gold list", () -> AppLauncher.findShown(hexin.getWindow().getDecorView(), HangQingGJGJSTable.class) != null);
        final HangQingGJGJSTable list = AppLauncher.findShown(hexin.getWindow().getDecorView(), HangQingGJGJSTable.class);
        QuoteTestSupport.await("gold rows", () -> list.getModel() != null && list.getModel().getRowCount() > 1);
        ListView rows = list.getListView();
        shadowOf(rows).populateItems();
        // A row tap opens that stock's page, as a user's tap does.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        QuoteTestSupport.idle();
        return list;
    }

    /** A swipe up on the landscape chart of a stock outside the saved list opens the list's first stock. */
    @Test
    public void landscapeSwipeUpFromAStockOutsideTheListOpensTheListsFirstStock() throws Exception {
        final HangQingGJGJSTable list = openGoldListsFirstStock();
        // Stock "AG", market "41", is not in the saved gold list.
        open(2351, new EQBasicStockInfo("天津白银", "AG", "41"));

        Configuration turned = new Configuration(hexin.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        hexin.onConfigurationChanged(turned);
        RuntimeEnvironment.setQualifiers("+land");
        LandscapeActivity land = Robolectric.buildActivity(LandscapeActivity.class, shadowOf(hexin).getNextStartedActivity()).setup().get();
        QuoteTestSupport.idle();
        View root = land.getWindow().getDecorView();
        TextView code = (TextView) root.findViewById(R.id.tv_stockcode);
        assertEquals("AG", code.getText().toString());

        // onMoveUp is called directly, as a swipe up would trigger it; a stock outside the list
        // moves to the list's row 0.
        AppLauncher.findShown(root, com.evtanix.android.component.curve.view.landscape.LandScapeCurvePageContainer.class).onMoveUp();
        QuoteTestSupport.idle();
        assertEquals(list.getModel().getValue(0, 4), code.getText().toString());
    }

    @Test
    public void intradayChartShowsTheDaysPointsAndItsCrosshair() {
        final CurveSurfaceView curve = show(R.layout.page_metal_jgs_fenshi_h);
        final FenshiUnit prices = unit(curve, FenshiUnit.class);
        final TechCurveUnit volume = unit(curve, TechCurveUnit.class);
        // The intraday chart always has 241 nodes, however many points have loaded so far.
        QuoteTestSupport.await("intraday points", () -> count(prices) >= 120 && count(volume) >= 120);
        assertEquals(241, prices.getCurveObject().getNodeCount());
        draw(curve);

        float x = prices.getScaleHolder().left + prices.getScaleHolder().width / 4f;
        float y = prices.getScaleHolder().top + prices.getScaleHolder().height / 2f;
        long now = SystemClock.uptimeMillis();
        // A held single-finger press; 600 ms of idling lets the long press show the crosshair.
        curve.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(curve.isCursorVisible());
        double[] shown = prices.getCurveObject().getSeries(10).getValues();
        // Pressing at a quarter of the width puts the cursor before the last point.
        assertTrue(prices.getEndIndex() < shown.length - 1);
        // The floater draws the value at the cursor with two decimals and a trailing space.
        String floater = String.format(java.util.Locale.US, "%.2f ", shown[prices.getEndIndex()]);
        assertTrue(draw(curve), draw(curve).contains(floater));
    }

    /** A chart page brought back to the front and then closed is not kept by the curve controller. */
    @Test
    public void aChartPageBroughtBackAndClosedIsLetGo() throws Exception {
        // Only a weak reference is kept, so the page can be collected once the chart controller
        // lets it go.
        WeakReference<CurveSurfaceView> page = new WeakReference<CurveSurfaceView>(show(R.layout.page_metal_jgs_kline_h));
        QuoteTestSupport.await("candles", () -> count(unit(page.get(), KlineUnit.class)) > 0);
        page.get().onBackground();
        page.get().onForeground();
        page.get().onRemove();
        // Up to 20 rounds of idling, a GC and a short sleep give pending messages time to drop
        // their references.
        for (int i = 0; i < 20 && page.get() != null; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            System.gc();
            Thread.sleep(50);
        }
        assertNull(page.get());
    }

    @Test
    public void klineChartLoadsOlderCandlesAndChangesPeriod() {
        final CurveSurfaceView curve = show(R.layout.page_metal_jgs_kline_h);
        final KlineUnit candles = unit(curve, KlineUnit.class);
        QuoteTestSupport.await("candles", () -> count(candles) > 0);
        draw(curve);
        final int shown = count(candles);
        double firstDay = candles.getCurveObject().getSeries(1).getValues()[0];

        // Moving the window to start at candle 1 puts it near the oldest loaded candle, so the
        // DOWN event passed with touch action 9 asks for older candles.
        candles.setGraphRange(candles.getGraphModel(), 1, 1 + Math.min(shown - 1, 40));
        candles.onTouchAction(candles, 9, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        QuoteTestSupport.await("older candles", () -> count(candles) > shown);
        // The older reply adds candles and moves the first date earlier.
        assertTrue(candles.getCurveObject().getSeries(1).getValues()[0] < firstDay);

        // Period 6 gives a chart whose xy mode is 6, the week candles.
        curve.onPeroidOrTechChanage(CurveSurfaceView.KLINE_VERTICAL_PERIOD, 6);
        QuoteTestSupport.await("week candles", () -> candles.getCurveObject() != null && candles.getCurveObject().getXyMode() == 6);
        double[] days = candles.getCurveObject().getSeries(1).getValues();
        // The first two dates must not differ by exactly 1.0.
        assertNotEquals(days[1] - days[0], 1.0, 0.0);
        draw(curve);
    }

    @Test
    public void portraitKlinePeriodBarChangesThePeriodAndItsExRightsFlagAsksForAdjustedCandles() throws Exception {
        View root = open(2210);
        final CurveSurfaceView curve = AppLauncher.findShown(root, DpKlinePage.class);
        final KlineUnit candles = unit(curve, KlineUnit.class);
        QuoteTestSupport.await("candles", () -> count(candles) > 0);
        // The volume unit must hold one bar per candle.
        QuoteTestSupport.await("a volume bar under each candle", () -> count(unit(curve, TechCurveUnit.class)) == count(candles));
        root.findViewById(R.id.weekperiodtv).performClick();
        QuoteTestSupport.await("week candles", () -> candles.getCurveObject() != null && candles.getCurveObject().getXyMode() == 6);

        // The zoom bar folds 3 s after the chart opens; until then its buttons cover the strip the flags are drawn in.
        AppLauncher.idle(4000);
        // Tapping the flag asks for candles with rights type 10.
        tapFlag(curve, candles);
        QuoteTestSupport.await("adjusted candles", () -> candles.getCurveObject().getRightsType() == 10);
    }

    /** The close of the candle of a date, or NaN. */
    private static double closeOn(ChartData data, double date) {
        // Series 1 holds dates and series 11 closes, index for index; a date must match exactly.
        double[] dates = data.getSeries(1).getValues();
        for (int i = 0; i < dates.length; i++) {
            if (dates[i] == date) {
                return data.getSeries(11).getValues()[i];
            }
        }
        return Double.NaN;
    }

    /** Taps the ex-rights flag the K-line graph last drew (its places as the graph keeps them for its touch test). */
    private static void tapFlag(CurveSurfaceView curve, KlineUnit candles) throws Exception {
        // Drawing first fills the places of the flags the graph keeps.
        draw(curve);
        // The graph's private points list holds each flag's offsets from the graph's top left
        // corner; 2 px more lands inside the flag.
        java.lang.reflect.Field places = unnamed.CurveGraph.class.getDeclaredField("points");
        places.setAccessible(true);
        unnamed.ValuePair flag = (unnamed.ValuePair) ((java.util.List<?>) places.get(candles.getScaleHolder())).get(0);
        float x = candles.getScaleHolder().left + flag.getFirstValue() + 2;
        float y = candles.getScaleHolder().top + flag.getSecondValue() + 2;
        curve.onTouchEvent(fingers(MotionEvent.ACTION_DOWN, x, y, 0));
        curve.onTouchEvent(fingers(MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void klineShowsTheExRightsFlagWhoseTapAsksForTheAdjustedCandles() throws Exception {
        final CurveSurfaceView curve = show(R.layout.page_metal_jgs_kline_h);
        final KlineUnit candles = unit(curve, KlineUnit.class);
        QuoteTestSupport.await("candles", () -> count(candles) > 0);
        ChartData plain = candles.getCurveObject();
        assertEquals(0, plain.getRightsType());
        // The first date of series 36865 is the ex-rights date; binarySearch finds it among the
        // sorted candle dates, and the candle before it is the one the adjustment changes.
        int exDate = ((ChartData.GraphDateSource) plain.getSeries(36865).getSource()).getDates()[0];
        double[] dates = plain.getSeries(1).getValues();
        double before = dates[java.util.Arrays.binarySearch(dates, exDate) - 1];

        tapFlag(curve, candles);
        QuoteTestSupport.await("adjusted candles", () -> candles.getCurveObject().getRightsType() == 10);
        ChartData adjusted = candles.getCurveObject();
        // Before the ex-rights date, adjusted closes are 0.95 times the plain ones, within 0.011;
        // on that date they stay equal.
        assertEquals(closeOn(plain, before) * 0.95, closeOn(adjusted, before), 0.011);
        assertEquals(closeOn(plain, exDate), closeOn(adjusted, exDate), 0.0);

        // A second tap goes back to plain candles, rights type 0, with the original closes.
        tapFlag(curve, candles);
        QuoteTestSupport.await("plain candles", () -> candles.getCurveObject().getRightsType() == 0);
        assertEquals(closeOn(plain, before), closeOn(candles.getCurveObject(), before), 0.0);
    }
}
