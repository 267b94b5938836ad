package com.evtanix.android.component.curve.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;

import java.util.List;

import unnamed.CurveAxisUtil;
import unnamed.CurveLegend;
import unnamed.CurveTextItem;
import unnamed.CurveUnit;
import unnamed.DisplayConfig;

/**
 * A one-line legend strip shown while a chart cursor is active. onCursorVisible records the flag
 * and toggles visibility; onDraw then paints a background and every item of the CurveLegend given
 * to setTextViewModel, label followed by value, left to right. Height is fixed from the text
 * metrics and paddings prepared in onFinishInflate.
 */
public class CurveColorView extends View implements CurveUnit.CursorVisibleListener {

    private CurveLegend textViewModel;
    private Paint paint;
    private float topPadding;
    private float bottomPadding;
    private int spacing = 8;

    private int textHeight = 0;

    private boolean cursorVisible;

    public CurveColorView(Context context) {
        super(context);
    }

    public CurveColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CurveColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // The paint and the sizes are created only here, so the view must come from layout
        // inflation before onMeasure and drawItems can use them.
        super.onFinishInflate();
        Resources resources = getResources();
        topPadding = resources.getDimensionPixelSize(R.dimen.curve_text_toppaddind) / 3;
        bottomPadding = resources.getDimensionPixelSize(R.dimen.curve_text_bottompadding);

        paint = new Paint();
        paint.setAntiAlias(true);
        float textSize = resources.getDimensionPixelSize(R.dimen.color_text_size) - DisplayConfig.textSizeOffset;
        paint.setTextSize(textSize);

        // Descent minus ascent gives the full line height, which also fixes the baseline used in
        // drawItems.
        textHeight = (int) (paint.descent() - paint.ascent());

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width stays whatever the parent measured, while height ignores the spec so the strip
        // always holds one text line plus its paddings.
        int finalHeight = (int) (topPadding + textHeight + bottomPadding);
        setMeasuredDimension(getMeasuredWidth(), finalHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 一旦十字线显示, 画出内容
        if (cursorVisible) {
            drawItems(canvas);
        }
    }

    private void drawItems(Canvas canvas) {
        List<CurveTextItem> display = getListItem();
        if (display == null) {
            return;
        }

        int x = spacing;
        int y = (int) (textHeight + topPadding);

        paint.setColor(ThemeManager.getColor(getContext(), R.color.fenshi_headline_bg));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

        float originSize = paint.getTextSize();
        for (CurveTextItem item : display) {
            String base = checkAndGetValue(item.getLabel());
            String appender = checkAndGetValue(item.getValue());
            if (base.isEmpty() && appender.isEmpty()) {
                continue;
            }

            float textWidth;
            textWidth = paint.measureText(base + appender);
            // A label plus value that is too wide for the remaining width shrinks the shared
            // paint's text size. That smaller size also applies to later items until it is
            // restored after the loop, and x still advances by the width measured before
            // shrinking.
            if (x + textWidth > getMeasuredWidth()) {
                CurveAxisUtil.fitTextSize(paint, " " + base + appender, getMeasuredWidth() - x);
            }

            int color = item.getColor();

            paint.setColor(color);
            canvas.drawText(base, x, y, paint);
            paint.setColor(color);
            // The value starts where the label ends, measured at the current, possibly shrunk,
            // size.
            canvas.drawText(appender, x + paint.measureText(base), y, paint);

            x += (spacing + textWidth);
        }

        paint.setTextSize(originSize);
    }

    public String checkAndGetValue(String value) {
        if (value == null) {
            return "";
        } else {
            return value;
        }
    }

    public List<CurveTextItem> getListItem() {
        if (textViewModel == null) {
            return null;
        }

        return textViewModel.getTextItems();
    }

    public CurveLegend getTextViewModel() {
        return textViewModel;
    }

    public void setTextViewModel(CurveLegend textViewModel) {
        this.textViewModel = textViewModel;
    }

    @Override
    public void onCursorVisible(boolean isShowCursor) {
        this.cursorVisible = isShowCursor;

        if (isShowCursor) {
            // INVISIBLE keeps the measured space, so the layout does not shift when the cursor
            // appears.
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.INVISIBLE);
        }
    }

}
