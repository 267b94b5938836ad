/*
 * Draws page markers straight onto the canvas in onDraw; setCount and setCurrentIndex redraw at
 * once, while the colour, position and type setters take effect at the next draw. The drawing
 * width is the view's own, else the width from setParam, else the canvas width.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The dots under a paged view: one per page, the current one in its own colour. Position 1
 * centres them, type 2 draws bars instead of dots. Pages either place it as a view or draw it
 * on their own canvas (draw).
 */
public class PageIndex extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int currentIndex;
    private int currentColor = Color.RED;
    private int defaultColor = Color.GRAY;
    private int position = 1;
    private int type = 1;
    private int width;

    public PageIndex(Context context) {
        super(context);
    }

    public PageIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
        invalidate();
    }

    public void setCurrentColor(int color) {
        currentColor = color;
    }

    public void setDefaultColor(int color) {
        defaultColor = color;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The width given here is used only while the view itself has no width.
     */
    public void setParam(int width, int count) {
        this.width = width;
        setCount(count);
    }

    public void notifyPageChanged(int index) {
        setCurrentIndex(index);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Zero or one page draws nothing.
        if (count <= 1) {
            return;
        }
        // Each marker takes a cell two units wide, a unit being 6dp. At density 2 the unit is
        // 12px, 4 pages need 96px, and in a 320px area centring gives x 112 with marker centres at
        // 124, 148, 172 and 196.
        float unit = 6 * getResources().getDisplayMetrics().density;
        float total = count * unit * 2;
        float areaWidth = getWidth() > 0 ? getWidth() : width > 0 ? width : canvas.getWidth();
        // Any position other than 1 aligns right with one unit of margin: 320 - 96 - 12 gives x
        // 212.
        float x = position == 1 ? (areaWidth - total) / 2 : areaWidth - total - unit;
        // With no height, as when drawn on another view's canvas, the markers sit at y 0.
        float y = getHeight() > 0 ? getHeight() / 2f : 0;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == currentIndex ? currentColor : defaultColor);
            float cx = x + i * unit * 2 + unit;
            if (type == 2) {
                // A bar is 1.6 units wide and half a unit tall.
                canvas.drawRect(cx - unit * 0.8f, y - unit / 4, cx + unit * 0.8f, y + unit / 4, paint);
            } else {
                // A dot's diameter is one unit, leaving a one-unit gap between dots.
                canvas.drawCircle(cx, y, unit / 2, paint);
            }
        }
    }
}
