/*
 * Draws a main text followed on the same line by a smaller sub text, and shrinks only the main
 * text to leave room for the sub text and the gap. setText(mainText, subText) stores the sub text.
 * onDraw falls back to the normal TextView drawing when subText is null and otherwise draws both
 * texts with fresh paints. currentTextSize persists between draws, so each fit starts from the
 * last size, and textColor is kept in step by the setTextColor override.
 */
package com.evtanix.android.component.hangqing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import unnamed.Logger;

/**
 * 双文本框显示，文字自适应
 */
public class AutoAdaptContentTwoTextView extends DigitalTextView {
    /**
     * 0 means the sub text uses defaultTextSize.
     */
    private int subTextSize;
    /**
     * The gap in pixels placed between the end of the main text and the start of the sub text.
     */
    private int subToMainSpace=20;//次文字到主文字的间距
    private String subText;
    /**
     * Starts at 0. On the first fit the text measures 0 wide, which is below both the available
     * width and defaultTextSize, so the size jumps to defaultTextSize.
     */
    private float currentTextSize;
    private int defaultTextSize;
    private int textColor=Color.WHITE;

    public AutoAdaptContentTwoTextView(Context context) {
        super(context);
        initPaintDefaults();
    }

    public AutoAdaptContentTwoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaintDefaults();
    }


    public AutoAdaptContentTwoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaintDefaults();
    }

    private void initPaintDefaults() {
        defaultTextSize = (int) getPaint().getTextSize();
        textColor=getPaint().getColor();
    }

    public void setText(String mainText,String subText){
        // The sub text is stored before setText so that the redraw setText causes already sees it.
        // Passing null returns the view to normal drawing.
        this.subText=subText;
        setText(mainText);
    }

    @Override
    public void setTextColor(int color) {
        textColor=color;
        super.setTextColor(color);
    }

    /**
     * 设置辅助文字大小
     */
    public void setSubTextSize(int subTextSize) {
        this.subTextSize = subTextSize;
    }

    /**
     * 设置辅助文字距离主文字的间距
     */
    public void setSubToMainTextSpace(int subTextSize) {
        // -1 is ignored and keeps the current gap.
        if (subTextSize!=-1){
            this.subToMainSpace = subTextSize;
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        //开发者配置 控件宽度，如果不是MATCH_PARNT ，适配将没有效果，直接显示textsize的原始尺寸
        //布局配置文件配置中如果不是MATCH_PARENT ，则必须是确切值 eg. 100dp
        if (params!=null && params.width<ViewGroup.LayoutParams.MATCH_PARENT){
            // The check width < MATCH_PARENT (-1) is true for WRAP_CONTENT (-2). Exact widths and
            // MATCH_PARENT pass without a warning.
            Logger.warn("AutoAdaptContentTwoTextView", "AutoAdaptContentTwoTextView need set width is LayoutParams.MATCH_PARENT or set the exact Width");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (subText == null){
            super.onDraw(canvas);
        }else{
            drawTwoLineText(canvas);
        }
    }

    /**
     * 绘制主要文字 和辅助文字 ，及适配不同的宽度
     * @param canvas
     */
    private void drawTwoLineText(Canvas canvas) {
        int viewWidth = getWidth();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();

        //计算出次文字长度
        TextPaint subPaint = new TextPaint();
        subPaint.setTypeface(getPaint().getTypeface());
        subPaint.setColor(textColor);
        subPaint.setAntiAlias(true);
        subPaint.setTextSize(subTextSize == 0 ? defaultTextSize : subTextSize);
        float subTextWidth = subText == null ? 0 : subPaint.measureText(subText);

        //获取主文字可用长度
        float availableWidth = viewWidth - subToMainSpace - subTextWidth - paddingLeft - paddingRight;
        int viewHeight = getHeight();
        // Example: width 300, paddings 10 and 10, gap 20, sub text 60 leave 300-20-60-10-10 = 200
        // for the main text. Below 10 in width or height, nothing is drawn at all.
        if (availableWidth < 10 || viewHeight < 10) {
            Logger.error("AutoAdaptContentTwoTextView","view width or height is to small width:" + viewWidth + "viewHeight:" + getHeight());
            return;
        }

        String mainText=getText()!=null ? getText().toString() :"";

        //适配主文字
        TextPaint textPaint = new TextPaint();
        textPaint.setTypeface(getPaint().getTypeface());
        textPaint.setColor(textColor);
        textPaint.setTextSize(currentTextSize);
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);

        float textWidth = fitTextSize(textPaint, availableWidth,mainText);

        //绘制主与副文字
        float adjustY = (viewHeight / 2 + getTextHeight(textPaint) / 2f);
        // The baseline is half the height plus half the text height, with the half height in
        // integer division. A height of 60 and a text height of 24 give 42. The sub text starts at
        // the left padding plus the fitted main width plus the gap.
        canvas.drawText(subText, textWidth + paddingLeft+subToMainSpace, adjustY, subPaint);
        canvas.drawText(mainText,paddingLeft,adjustY,textPaint);
    }

    /**
     * 适配文字大小
     */
    private float fitTextSize(TextPaint textPaint, float availableWidth,String text) {
        // Widths are truncated to int, and the same grow-then-shrink steps as the single-line view
        // are applied here, one pixel per shrink step.
        float textWidth = (int) textPaint.measureText(text);
        if (textWidth < availableWidth && currentTextSize < defaultTextSize) {
            textPaint.setTextSize(defaultTextSize);
            textWidth = (int) textPaint.measureText(text);
            currentTextSize = defaultTextSize;
        }
        while (textWidth > availableWidth) {
            currentTextSize--;
            textPaint.setTextSize(currentTextSize);
            textWidth = (int) textPaint.measureText(text);
        }
        return textWidth;
    }

    /**
     * 获取文字的高度。
     *
     * @param p
     *            Paint
     * @return float
     */
    private float getTextHeight(Paint p) {
        if (p == null) {
            return 0f;
        } else {
            Paint.FontMetrics fm = p.getFontMetrics();
            // ascent is negative, so descent minus ascent is the full line height, rounded up.
            return (float) Math.ceil(fm.descent - fm.ascent);
        }
    }
}
