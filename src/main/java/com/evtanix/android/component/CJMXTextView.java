/*
 * Draws a row of strings across equal-width columns, each centred in its column, drawn in its own
 * colour and shrunk to fit. setValueAndDraw stores the arrays and asks for a redraw. onMeasure
 * sizes the height to one line of text.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.evtanix.android.moneyshot.R;
import com.evtanix.util.HexinUtils;

/** One trade-tick row of StockCJMX: its values drawn in equal columns, each in its own colour, shrunk to fit its column. */
public class CJMXTextView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] values;
    private int[] colors;

    public CJMXTextView(Context context) {
        super(context);
        paint.setTextSize(getResources().getDimension(R.dimen.dragablelist_textsize));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setValueAndDraw(String[] values, int[] colors) {
        this.values = values;
        this.colors = colors;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The height is one line's font height plus padding and 8 pixels of room. The width
        // follows the parent's spec.
        int height = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom() + 8;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (values == null || values.length == 0) {
            return;
        }
        // For example, a 300-pixel width and 5 values give 60-pixel columns, with text centred at
        // 30, 90, 150 and so on.
        float column = (float) getWidth() / values.length;
        float textSize = paint.getTextSize();
        // A baseline that centres the glyphs vertically, since ascent is negative.
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null) {
                continue;
            }
            // Missing colours default to opaque black.
            paint.setColor(colors != null && i < colors.length ? colors[i] : 0xff000000);
            // The fit width leaves 4 pixels of margin. The size is restored after the loop so the
            // next draw starts from the base size.
            paint.setTextSize(HexinUtils.getFitTextSize((int) column - 4, values[i], textSize, paint));
            canvas.drawText(values[i], column * i + column / 2f, y, paint);
        }
        paint.setTextSize(textSize);
    }
}
