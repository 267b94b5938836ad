/*
 * Draws the text as a plain TextView does, then draws full-height vertical lines at the left and
 * right edges, chosen by the bits of splitLine.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A title bar text button; setSplitLine draws dividers at its edges (1 left, 2 right, 3 both).
 */
public class TitleBarTextView extends TextView {
    private int splitLine;
    private final Paint linePaint = new Paint();

    public TitleBarTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0x33888888);
    }

    public void setSplitLine(int splitLine) {
        this.splitLine = splitLine;
        // Redraws at once so the new dividers appear without waiting for another change.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each bit is tested on its own, so 3 draws both lines and 0 draws none.
        if ((splitLine & 1) != 0) {
            canvas.drawLine(0, 0, 0, getHeight(), linePaint);
        }
        if ((splitLine & 2) != 0) {
            // Drawn at width - 1 so the line stays inside the view: at a width of 100 it falls on
            // column 99.
            canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight(), linePaint);
        }
    }
}
