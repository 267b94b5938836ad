package com.evtanix.android.component.curve.view;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;

import com.evtanix.plat.android.HexinApplication;

import unnamed.ChartElement;

/**
 * Draws a chart cursor: a vertical line through the cursor x and, in Cursor mode, a dashed
 * horizontal line with a dot at the cursor height. drawAt stores the position, colour and stroke
 * width on the shared paint before drawing, because draw resets the paint when it finishes.
 */
public class CurveCursor extends ChartElement {
    private static PathEffect dashEffect = new DashPathEffect(new float[] { 2, 2, 2, 2 }, 1);
    private float cursorX = -1;
    private float cursorY = -1;
    private float strokeWidth = 1;
    private float radius = 4;
    private Mode mode = Mode.Cursor;

    public void drawAt(int baseX, int baseY, Canvas canvas, float cursorX, float cursorY, int color) {
        this.cursorX = cursorX;
        this.cursorY = cursorY;
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        draw(baseX, baseY, canvas);
    }

    @Override
    protected void draw(int baseX, int baseY, Canvas canvas) {
        // A zero or negative coordinate, including the initial -1, means there is no cursor to
        // draw.
        if (!(cursorX > 0 && cursorY > 0)) {
            return;
        }
        // 竖线
        paint.setStyle(Paint.Style.FILL);
        canvas.drawLine(cursorX, margin.top, cursorX, height - margin.bottom, paint);

        if (mode == Mode.Cursor) {
            paint.setStyle(Paint.Style.STROKE);
            Path path2 = new Path();
            // The horizontal line sits at cursorY minus baseX, pulled to margin.top when that
            // value is negative.
            float toY = cursorY - baseX < 0 ? margin.top : cursorY - baseX;
            path2.moveTo(0, toY);
            path2.lineTo(width, toY);
            paint.setPathEffect(dashEffect);
            canvas.drawPath(path2, paint);
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
        
            if (HexinApplication.getInstance() != null) {
                radius = HexinApplication.getInstance().getResources().getDimension(com.evtanix.android.moneyshot.R.dimen.dimen_2dp);
            }
            canvas.drawCircle(cursorX, toY, radius, paint);
        }
        // Clears colour, stroke and style, so drawAt has to set them again on every call.
        paint.reset();
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public static enum Mode {
        Cursor, Line, TechCursor;
    }

}
