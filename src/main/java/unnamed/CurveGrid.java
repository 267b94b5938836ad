package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The grid behind a curve: rows and columns of lines over the graph's box, or, for several-day
 * intraday curves, a column per day with divider lines between the days.
 */
public class CurveGrid extends ChartElement {
    private int rows;
    private final int cols;
    private int dividerColor;
    private GridDivisions divisions;
    private boolean needLayout = true;

    public CurveGrid(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public void setGridDivisions(GridDivisions divisions) {
        this.divisions = divisions;
    }

    /** Set when the graph's box changed; the next draw takes the new size. */
    public void setNeedLayout(boolean needLayout) {
        this.needLayout = needLayout;
    }

    /** Draws in the graph's coordinates (the canvas is at the graph's top left). */
    public void drawGridLines(int originLeft, int originTop, Canvas canvas, int color) {
        needLayout = false;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(color);
        canvas.drawRect(0, 0, width - 1, height - 1, paint);
        for (int r = 1; r < rows; r++) {
            float y = (float) height * r / rows;
            canvas.drawLine(0, y, width, y, paint);
        }
        if (divisions != null) {
            paint.setColor(dividerColor);
            for (float fraction : divisions.getBoundaries()) {
                canvas.drawLine(width * fraction, 0, width * fraction, height, paint);
            }
        } else {
            for (int c = 1; c < cols; c++) {
                float x = (float) width * c / cols;
                canvas.drawLine(x, 0, x, height, paint);
            }
        }
    }
}
