/*
 * A single-line digital-font text view that shrinks its text size until the text fits the view
 * width. Every onDraw measures the current text and calls adjustTextSize before drawing. The size
 * captured at construction is the ceiling the text grows back to when shorter text fits again.
 */
package com.evtanix.android.component.hangqing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import unnamed.Logger;

/**
 * 单行文字，文字自动适配控件宽度缩放
 */
public class AutoAdaptContentTextView extends DigitalTextView {

    private final String tag="AutoAdaptContentTextView";
    private Paint paint;
    private float textSize;
    /**
     * Captured in each constructor after the superclass has applied XML attributes, so it holds
     * the configured size.
     */
    private float originalTextSize;

    public AutoAdaptContentTextView(Context context) {
        super(context);

        saveOriginalTextSize();
    }

    public AutoAdaptContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        saveOriginalTextSize();
    }

    public AutoAdaptContentTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        saveOriginalTextSize();
    }

    private void saveOriginalTextSize(){
        originalTextSize=getPaint().getTextSize();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        //开发者配置 控件宽度，如果不是MATCH_PARNT ，适配将没有效果，直接显示textsize的原始尺寸
        //布局配置文件配置中如果不是MATCH_PARENT ，则必须是确切值 eg. 100dp
        if (params!=null && params.width!=ViewGroup.LayoutParams.MATCH_PARENT){
            // This only logs a warning; the params are applied unchanged.
            Logger.warn(tag, "AutoAdaptContentTextView need set width is LayoutParams.MATCH_PARENT or set the exact Width");
        }
    }

    /**
     * 计算并重置文字大小
     * @param text 需要计算的文字文本
     */
    private void adjustTextSize(String text,int viewWidth) {
        // The width is zero before the first layout, and then no adjustment is made.
        if (viewWidth <= 0 || text==null) {
            return;
        }

        paint = new Paint();
        paint.set(getPaint());

        int availableWidth  = viewWidth - getPaddingLeft() - getPaddingRight();
        int textWidths= (int) paint.measureText(text);
        textSize=getTextSize();

        //重置当前textSize
        //如果文字宽度已经小于可用宽度时 ，适当增大textsize---
        boolean isTextsizeNeedZomm=textWidths < availableWidth && textSize < originalTextSize;
        // If the text fits while the size is below the original, the size resets to the original
        // first and then shrinks. Example: original 40px, current 30px, 300px available. If the
        // text measures 320px at 40px, the loop tries 39px, 38px and so on until the width is at
        // most 300.
        if (isTextsizeNeedZomm){
            paint.setTextSize(originalTextSize);
            textWidths= (int) paint.measureText(text);
            textSize=originalTextSize;
        }

        //计算适配字体大小
        while (textWidths > availableWidth) {
            // Shrinks one pixel at a time, and the measured width is truncated to int on each
            // step.
            textSize --;
            paint.setTextSize(textSize);
            textWidths= (int) paint.measureText(text);
        }

        Logger.debug(tag, "mTextSize="+textSize);
        // Sizes below 20px are logged with the text and the measurements.
        if (textSize<20){
            String Content=getText().toString();
            if (Content!=null){
                Logger.warn(tag,"Text:"+Content+" textlength:"+ Content.length()+" textWidths:"+textWidths+" availableWidth:"+availableWidth+"textSize:"+textSize);
            }
        }

        // Applying a new size makes the view draw again. On that pass the text already fits, so
        // the size stays as it is.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text=AutoAdaptContentTextView.this.getText().toString();

        int width= AutoAdaptContentTextView.this.getWidth();

        adjustTextSize(text,width);
        super.onDraw(canvas);
    }
}
