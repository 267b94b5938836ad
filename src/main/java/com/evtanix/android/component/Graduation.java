/*
 * Horizontal bar showing a big-order count as a share of a total, drawn to the right of a fixed
 * label. The buy/sell attribute read at construction fixes three colour resources, which are
 * resolved through ThemeManager on every draw. Callers should set total before bigCount, since
 * only setBigCount requests a redraw.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;

import unnamed.AppResources;

/**
 * 大单占比柱状图
 */
public class Graduation extends View {

    /**
     * 大单占比总数
     */
    private int total = 0;

    /**
     * 大单占比流入/流出
     */
    private int bigCount = 0;

    private Paint barPaint = new Paint();
    private Paint textPaint = new Paint();

    private boolean isBuy;

    private int backgroundColorRes;

    private int graduationColorRes;

    private int borderColorRes;

    public Graduation(Context context) {
        this(context, null);
    }

    public Graduation(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Graduation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources resources = getResources();
        textPaint.setTextSize(resources.getDimension(R.dimen.font_smaller));
        textPaint.setAntiAlias(true);

        // 判断是否买入
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                AppResources.Styleable.AndroidGraduation);
        // Index 3 of the styleable array is read as the buy flag; without the attribute, the sell
        // colours are used.
        isBuy = typedArray.getBoolean(3, false);
        typedArray.recycle();
        // 根据买入卖出 选择
        if (isBuy) {
            backgroundColorRes = R.color.mmdl_buy_bg_color;
            graduationColorRes = R.color.mmdl_buy_gra_color;
            borderColorRes = R.color.mmdl_buy_bg_color;
        } else {
            backgroundColorRes = R.color.mmdl_sell_bg_color;
            graduationColorRes = R.color.mmdl_sell_gra_color;
            borderColorRes = R.color.mmdl_sell_bg_color;
        }
    }

    private int getThemeColor(int resId) {
        return ThemeManager.getColor(getContext(), resId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int mWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Bar height is the text height plus 4 px. onMeasure uses the same formula plus the
        // vertical padding, so the bar fills the measured height.
        int textheight = getTextHeight(textPaint) + 4;

        // 画“大单占比”字符串
        textPaint.setColor(ThemeManager.getColor(getContext(), R.color.text_dark_color));
        textPaint.setTextAlign(Paint.Align.LEFT);
        int titleLength = (int) textPaint.measureText("大单占比(手):");

        float y = paddingTop + textheight - 8 - 1.5f;

        canvas.drawText("大单占比(手):", paddingLeft, y, textPaint);

        // The bar starts right after the label, and its width shrinks by the label width.
        int recLeft = paddingLeft + titleLength;
        mWidth -= titleLength;

        // 画背景
        barPaint.setColor(getThemeColor(backgroundColorRes));
        barPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(recLeft, paddingTop, recLeft + mWidth,
                paddingTop + textheight, barPaint);

        // 画大单占比部分
        barPaint.setColor(getThemeColor(graduationColorRes));
        // The filled width is bigCount * mWidth / total in integer math; e.g. bigCount 30, total
        // 120 and mWidth 200 fill 50 px. A zero or negative value draws no fill.
        if (total > 0 && bigCount > 0) {
            canvas.drawRect(recLeft, paddingTop, recLeft + bigCount * mWidth
                    / total, paddingTop + textheight, barPaint);
        }

        // 画边框
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setColor(getThemeColor(borderColorRes));
        // The stroke is inset by 0.5 px at the top-left and 1 px at the bottom-right so it stays
        // inside the filled area.
        canvas.drawRect(paddingLeft + titleLength + .5f, paddingTop + 0.5f,
                paddingLeft + titleLength + mWidth - 1, paddingTop + textheight - 1,
                barPaint);


        // 画柱状图上数字
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(ThemeManager.getColor(getContext(), R.color.new_black));
        // The count is centred at a quarter of the bar width, whatever the fill level.
        int xPos = (mWidth / 4) + paddingLeft + titleLength;
        int yPos = paddingTop + textheight - 4;
        String s = "" + bigCount;
        canvas.drawText(s,xPos,yPos,textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width is taken from the spec as given, while height always follows the text size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = getTextHeight(textPaint) + 4  + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    /**
     * 获取文本风格高度
     */
    private int getTextHeight(Paint mPaint) {
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        // descent minus top covers the tallest possible glyph, rounded up to whole pixels.
        return (int) Math.ceil(fontMetrics.descent - fontMetrics.top);
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setBigCount(int bigCount) {
        // postInvalidate lets this setter be called from any thread.
        this.bigCount = bigCount;
        // 触发重绘
        postInvalidate();
    }

}
