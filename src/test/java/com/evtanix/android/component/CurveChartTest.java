package com.evtanix.android.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.evtanix.android.component.curve.view.CurveSurfaceView;
import com.evtanix.android.moneyshot.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;


import unnamed.ChartData;
import unnamed.ChartElement;
import unnamed.CurveUnit;
import unnamed.FenshiUnit;
import unnamed.KlineUnit;
import unnamed.RuntimeParam;
import unnamed.TechCurveUnit;

@RunWith(RobolectricTestRunner.class)
public class CurveChartTest {

    private final QuoteTestSupport app = new QuoteTestSupport();

    @Before
    public void start() throws Exception {
        app.start();
    }

    @After
    public void stop() {
        app.stop();
    }

    /** The landscape chart page of a layout for gold T+D, laid out 800 x 480 and brought to the front. */
    private CurveSurfaceView show(int layout) {
        View page = LayoutInflater.from(app.activity()).inflate(layout, null);
        CurveSurfaceView curve = (CurveSurfaceView) page.findViewById(R.id.curveview);
        curve.parseRuntimeParam(new RuntimeParam(1, new EQBasicStockInfo("黄金T+D", "AUTD", "81")));
        page.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 800, 480);
        curve.onForeground();
        return curve;
    }

    private static <T extends CurveUnit> T unit(CurveSurfaceView curve, Class<T> kind) {
        for (ChartElement element : curve.getCurveRootView().getChildren()) {
            if (kind.isInstance(element)) {
                return kind.cast(element);
            }
        }
        throw new AssertionError("no " + kind.getSimpleName());
    }

    private static int count(CurveUnit unit) {
        ChartData data = unit.getCurveObject();
        return data == null ? 0 : data.getDataCount();
    }

    private static void draw(CurveSurfaceView curve) {
        curve.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void intradayChartShowsTheDaysPointsAndItsCrosshair() {
        final CurveSurfaceView curve = show(R.layout.page_metal_jgs_fenshi_h);
        final FenshiUnit prices = unit(curve, FenshiUnit.class);
        final TechCurveUnit volume = unit(curve, TechCurveUnit.class);
        QuoteTestSupport.await("intraday points", () -> count(prices) >= 120 && count(volume) >= 120);
        assertEquals(241, prices.getCurveObject().getNodeCount());
        draw(curve);

        float x = prices.getScaleHolder().left + prices.getScaleHolder().width / 2f;
        float y = prices.getScaleHolder().top + prices.getScaleHolder().height / 2f;
        long now = SystemClock.uptimeMillis();
        curve.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(curve.isCursorVisible());
        draw(curve);
    }

    @Test
    public void klineChartLoadsOlderCandlesAndChangesPeriod() {
        final CurveSurfaceView curve = show(R.layout.page_metal_jgs_kline_h);
        final KlineUnit candles = unit(curve, KlineUnit.class);
        QuoteTestSupport.await("candles", () -> count(candles) > 0);
        draw(curve);
        final int shown = count(candles);
        double firstDay = candles.getCurveObject().getSeries(1).getValues()[0];

        candles.setGraphRange(candles.getGraphModel(), 1, 1 + Math.min(shown - 1, 40));
        candles.onTouchAction(candles, 9, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        QuoteTestSupport.await("older candles", () -> count(candles) > shown);
        assertTrue(candles.getCurveObject().getSeries(1).getValues()[0] < firstDay);

        curve.onPeroidOrTechChanage(CurveSurfaceView.KLINE_VERTICAL_PERIOD, 6);
        QuoteTestSupport.await("week candles", () -> candles.getCurveObject() != null && candles.getCurveObject().getXyMode() == 6);
        double[] days = candles.getCurveObject().getSeries(1).getValues();
        assertNotEquals(days[1] - days[0], 1.0, 0.0);
        draw(curve);
    }
}
