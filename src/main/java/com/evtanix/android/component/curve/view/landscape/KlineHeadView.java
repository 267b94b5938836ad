package com.evtanix.android.component.curve.view.landscape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import unnamed.CurveLegend;
import unnamed.CurveTextItem;
import unnamed.CurveUnit;

/**
 * The head line of the landscape K-line page: the chosen items (by series id) of the K-line at
 * the cursor, or of the latest one, side by side.
 */
public class KlineHeadView extends View implements CurveUnit.CursorVisibleListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CurveLegend headTextModel;
    private int[] drawIds;

    public KlineHeadView(Context context) {
        super(context);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public KlineHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public CurveLegend getHeadTextModel() {
        return headTextModel;
    }

    public void setHeadTextModel(CurveLegend headTextModel) {
        this.headTextModel = headTextModel;
    }

    public void setDrawIds(int[] drawIds) {
        this.drawIds = drawIds;
        invalidate();
    }

    @Override
    public void onCursorVisible(boolean visible) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (headTextModel == null) {
            return;
        }
        flow(canvas, flow(null, 1));
    }

    /**
     * Draws the items side by side in rows, an item that would pass the right edge starting the
     * next row, the rows centred in the view; without a canvas it only counts the rows.
     */
    private int flow(Canvas canvas, int rows) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float spacing = paint.getFontSpacing();
        float y = getHeight() / 2f - (rows - 1) * spacing / 2 - (paint.ascent() + paint.descent()) / 2;
        float x = left;
        int row = 0;
        for (CurveTextItem item : headTextModel.getTextItems()) {
            if (!shows(item.getSeriesId())) {
                continue;
            }
            String text = item.getLabel() + " " + (item.getValue() == null ? "--" : item.getValue());
            if (x > left && x + paint.measureText(text) > right) {
                row++;
                x = left;
            }
            if (canvas != null) {
                paint.setColor(item.getColor());
                canvas.drawText(text, x, y + row * spacing, paint);
            }
            x += paint.measureText(text + "  ");
        }
        return row + 1;
    }

    private boolean shows(int seriesId) {
        if (drawIds == null) {
            return true;
        }
        for (int id : drawIds) {
            if (id == seriesId) {
                return true;
            }
        }
        return false;
    }
}
