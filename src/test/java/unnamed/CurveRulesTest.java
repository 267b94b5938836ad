/*
 * Tests the curve data rules. It covers decoding text K-line replies into a CurveDataPacket,
 * merging a history reply ahead of the shown data, the max and min of the visible window, moving
 * and setting the window in FenshiUnit, clamping the cursor to what the page can draw, and laying
 * out a K-line graph narrower than one candle. Every packet comes from klines, which writes a
 * header, a seriescolors line and one data row per day.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.evtanix.android.component.curve.view.FenshiVerticalPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CurveRulesTest {

    /** A K-line reply of count candles from day `first` on, close = open = the day number. */
    private static String klines(int first, int count, boolean history) {
        // A history reply adds history=1 and colors every candle green, while a shown reply colors
        // them red, so the merged order can be read back from the colors.
        StringBuilder body = new StringBuilder("techid=7101\nprecision=2\n" + (history ? "history=1\n" : "")
                + "line=8101,105,7|8|9|11,red|green|white,0,0\nseriescolors=13:");
        for (int i = 0; i < count; i++) {
            body.append(i > 0 ? "|" : "").append(history ? "green" : "red");
        }
        // The blank line ends the header; the next line names the six columns of each row by id,
        // and series 1 holds the dates.
        body.append("\n\n1,7,8,9,11,13\n");
        for (int i = 0; i < count; i++) {
            int day = first + i;
            // Day d gives the date 20200000+d and the values d, d+1, d-1, d, 100; day 1 gives
            // 20200001,1,2,0,1,100.
            body.append(20200000 + day).append(',').append(day).append(',').append(day + 1).append(',').append(day - 1)
                    .append(',').append(day).append(",100\n");
        }
        return body.toString();
    }

    @Test
    public void historyGoesInFrontOfTheDataShown() {
        CurveDataPacket shown = CurveDataPacket.decode(klines(101, 50, false));
        // The 100 history days 1 to 100 go in front of the 50 shown days 101 to 150, so the merge
        // holds 150 points from 20200001 to 20200150.
        CurveDataPacket merged = CurveDataPacket.decode(klines(1, 100, true)).mergeHistory(shown);

        ChartData data = merged.getChartData();
        assertEquals(150, data.getDataCount());
        assertEquals(20200001, (int) data.getSeries(1).getValues()[0]);
        assertEquals(20200150, (int) data.getSeries(1).getValues()[149]);
        assertEquals(20200001, (int) ((double[]) data.getExtraData().get(1))[0]);
        assertEquals("green", data.getSeries(13).getColors()[0]);
        assertEquals("red", data.getSeries(13).getColors()[149]);
        assertEquals(true, merged.isNew());
        assertEquals(false, merged.isPartial());
        assertEquals(1, merged.getGraphModel().getDescCount());
    }

    @Test
    public void aKlineRangeCoversOnlyTheWindowShown() {
        CurveDataPacket klines = CurveDataPacket.decode(klines(1, 100, false));
        klines.getGraphModel().setStart(90);
        klines.getGraphModel().setEnd(100);
        // The expected 101 and 90 are the highest high and lowest low of days 91 to 100, so the
        // range comes from the window and not from all 100 candles.
        ChartData.MaxMin range = klines.getChartData().getMaxMin(0);
        assertEquals(101, range.getMax(), 1e-9);
        assertEquals(90, range.getMin(), 1e-9);

    }

    @Test
    public void moveStepsStopAtTheDataEdgesAndBadWindowsAreRefused() {
        FenshiUnit unit = new FenshiUnit();
        unit.receiveData(CurveDataPacket.decode(klines(1, 100, false)));
        GraphModel model = unit.getGraphModel();
        assertEquals(100, model.getEnd());

        // The 40 to 90 window is 50 points wide. A left step of 30 gives 10 to 60, and the next
        // step is cut at the data start to 0 to 50, which keeps the width.
        unit.setGraphRange(model, 40, 90);
        ActionEvent left = new ActionEvent(9);
        left.step = 30;
        unit.onEventAction(11, left);
        assertEquals(10, model.getStart());
        assertEquals(60, model.getEnd());
        unit.onEventAction(11, left);
        assertEquals(0, model.getStart());
        assertEquals(50, model.getEnd());

        ActionEvent right = new ActionEvent(10);
        // A step of 500 is cut at the data end of 100, which leaves 50 to 100.
        right.step = 500;
        unit.onEventAction(11, right);
        assertEquals(50, model.getStart());
        assertEquals(100, model.getEnd());

        // A start past the end is refused and the window stays as it was.
        unit.setGraphRange(model, 70, 60);
        assertEquals(50, model.getStart());
        assertEquals(100, model.getEnd());
    }

    @Test
    public void theCursorStaysOnTheLastPointThatCanBeDrawn() {
        FenshiVerticalPage page = new FenshiVerticalPage(RuntimeEnvironment.getApplication());
        FenshiUnit unit = new FenshiUnit();
        unit.setSurfaceView(page);
        // The page can draw 100 points but only 80 arrive, so a cursor at 120 becomes index 79;
        // with room for 20 it becomes 19.
        page.saveDrawCount(0, 100);
        unit.receiveData(CurveDataPacket.decode(klines(1, 80, false)));

        assertEquals(79, unit.clampCursorPos(unit.getCurveObject(), 120));
        assertEquals(30, unit.clampCursorPos(unit.getCurveObject(), 30));
        page.saveDrawCount(0, 20);
        assertEquals(19, unit.clampCursorPos(unit.getCurveObject(), 30));

        unit.setGraphRange(unit.getGraphModel(), 40, 60);
        // With the window at 40 to 60, window position 5 gives end index 45, the window start plus
        // the position.
        unit.setCurrentWindowPos(5);
        assertEquals(45, unit.getEndIndex());
    }

    @Test
    public void aKlineGraphNarrowerThanOneCandleLaysOutNoPoints() {
        FenshiVerticalPage page = new FenshiVerticalPage(RuntimeEnvironment.getApplication());
        KlineUnit unit = new KlineUnit();
        unit.setSurfaceView(page);
        KlineGraph graph = new KlineGraph(null, 4, 4);
        graph.setParentElement(unit);
        // A width of 2 is narrower than one candle, so layout must leave the axis position list
        // empty.
        graph.width = 2;
        graph.height = 100;

        graph.onLayoutChanged();
        assertEquals(0, page.getAxisPosList().get(0).length);
    }
}
