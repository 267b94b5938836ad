package unnamed;

import com.evtanix.android.component.curve.CurveLineParser;

import java.util.ArrayList;
import java.util.List;

/**
 * What a curve draws: its lines and the window [start, end) of the data that shows, with the
 * state of scrolling and of a pending history request.
 */
public class GraphModel {
    private final List<CurveLineParser.EQCurveLineDesc> lines = new ArrayList<CurveLineParser.EQCurveLineDesc>();
    private ChartData chartData;
    private int start;
    private int end;
    private boolean moved;
    private boolean requesting;
    private boolean needReset;
    private boolean anchorEnd;
    private boolean indexStock;

    public void addLine(CurveLineParser.EQCurveLineDesc line) {
        lines.add(line);
    }

    public int getDescCount() {
        return lines.size();
    }

    public CurveLineParser.EQCurveLineDesc getLine(int index) {
        return index >= 0 && index < lines.size() ? lines.get(index) : null;
    }

    public ChartData getChartData() {
        return chartData;
    }

    public void setChartData(ChartData chartData) {
        this.chartData = chartData;
        applyWindow();
    }

    private void applyWindow() {
        if (chartData != null) {
            chartData.setWindow(start, end);
        }
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
        applyWindow();
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
        applyWindow();
    }

    /** The first data index drawn. */
    public int getRangeStart() {
        return start;
    }

    /** The data index after the last one drawn. */
    public int getRangeEnd() {
        return end;
    }

    public boolean isMoved() {
        return moved;
    }

    public void setMoved(boolean moved) {
        this.moved = moved;
    }

    public boolean isRequesting() {
        return requesting;
    }

    public void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }

    public boolean isNeedReset() {
        return needReset;
    }

    public void setNeedReset(boolean needReset) {
        this.needReset = needReset;
    }

    /** anchorEnd: an intraday curve drawn from the day's start; indexStock: one of the two main indexes. */
    public void setDisplayMode(boolean anchorEnd, boolean indexStock) {
        this.anchorEnd = anchorEnd;
        this.indexStock = indexStock;
    }
}
