/*
 * Shrinks a TextView's font so its text fits the view's width, and re-runs the fit when the text
 * changes, on measure and after each draw. There are two modes. The default mode lowers the size
 * one pixel at a time until the text fits. The ellipsis mode stops at a minimum size, then trims
 * characters and appends "...". The size and the full text that callers set are kept apart from
 * the shrunk size and the trimmed text, so each fit starts again from the caller's values.
 */
package com.evtanix.android.floatwindow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import unnamed.AppResources;
import unnamed.Logger;

/**
 * 自动缩放的TextView
 */
public class AutoScaleTextView extends TextView {
    private static final String TAG = AutoScaleTextView.class.getSimpleName();

    // 缩放模式：默认模式
    public static final int MODE_DEFAULT = 0;
    // 缩放模式：末尾带省略号
    public static final int MODE_ENDWITH_ELLIPSIS = 1;

    // 字号最小值
    private float defaultMinTextSize = 20;
    /**
     * Starts at the 20 px fallback and is replaced by the layout attribute in readAttributes; only
     * the ellipsis mode uses it.
     */
    private float minTextSize = defaultMinTextSize;

    private Paint paint;
    private int mode = MODE_DEFAULT;
    // 设置的字号，每次缩放都从它开始（缩小后还能变回来）
    private float defaultTextSize;
    // 设置的完整文字，省略号模式显示的截断文字不会替换它
    private String fullText;
    /**
     * True only while show() replaces the displayed text, so onTextChanged ignores that change and
     * fullText keeps the untrimmed text.
     */
    private boolean ellipsizing;

    public AutoScaleTextView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // 从布局文件里读取自定义配置
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.AutoScaleTextView);
        // Index 0 gives the minimum size and index 2 gives the mode; a missing attribute keeps the
        // default. The baseline size is read after the super constructor has applied the layout's
        // text size.
        minTextSize = a.getDimension(0, defaultMinTextSize);
        mode = a.getInt(2, MODE_DEFAULT);
        a.recycle();
        defaultTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        // Every size a caller sets, in any unit, becomes the new baseline in pixels. refitText
        // calls super.setTextSize directly, so its shrunk sizes never overwrite that baseline.
        super.setTextSize(unit, size);
        defaultTextSize = getTextSize();
    }

    /**
     * 显示截断或完整的文字，fullText不变
     */
    private void show(String shown) {
        // Skipping an unchanged string avoids a setText that would start another text-change and
        // layout pass on each refit.
        if (!shown.equals(getText().toString())) {
            ellipsizing = true;
            setText(shown);
            ellipsizing = false;
        }
    }

    /**
     * 缩小字号，直到text完全显示
     */
    private void refitText(String text, int textViewWidth) {
        Logger.log(TAG, "refitText(), text=" + text
                + " ,textViewWidth=" + textViewWidth
                + " ,getMeasuredWidth()=" + getMeasuredWidth());
        // Does nothing before the first measure, when the width is 0, or with no text, for example
        // when fullText is still null in onMeasure.
        if (textViewWidth > 0 && text != null && text.length() != 0) {    //控件可用宽度
            // For example, a width of 200 with padding of 10 and 10 leaves 180 px for the text.
            int availableWidth = textViewWidth - this.getPaddingLeft() - this.getPaddingRight();
            paint = new Paint();
            // A copy of the view's paint measures with the same typeface and style without
            // changing what the view draws.
            paint.set(this.getPaint());// 拿到默认的platform画笔
            // 默认字号
            float textSize = defaultTextSize;
            paint.setTextSize(textSize);
            // 使用当前字号渲染控件宽度,默认字号时控件宽度
            float displaytWidth = paint.measureText(text);

            switch (mode) {
                case MODE_DEFAULT:
                    // Stops at 1 px, as no size fits an available width of 0 or less.
                    while (displaytWidth > availableWidth && textSize > 1) {// 如果显示的宽度超过了可用宽度
                        textSize = textSize - 1;
                        paint.setTextSize(textSize);
                        displaytWidth = paint.measureText(text);
                    }
                    super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);// 这里是以像素为单位的
                    break;
                case MODE_ENDWITH_ELLIPSIS:
                    // For example, with a baseline of 24 and a minimum of 20, sizes 23, 22, 21 and
                    // 20 are tried. If none fits, 19 is tried, falls below the minimum and ends
                    // the loop.
                    while (displaytWidth > availableWidth) {// 如果显示的宽度超过了可用宽度
                        textSize = textSize - 1;
                        paint.setTextSize(textSize);
                        displaytWidth = paint.measureText(text);
                        if (textSize < minTextSize) {
                            break;
                        }
                    }
                    Logger.log(TAG, "textSize=" + textSize + "  ,mMinTextSize=" + minTextSize);
                    // Fitting at or above the minimum shows the full text again, which undoes an
                    // earlier trim once the view has grown.
                    if (textSize >= minTextSize) {
                        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        show(text);
                    } else {
                        if (text.length() >= 1) {
                            // Below the minimum the text always loses at least one character. More
                            // are then dropped until the text plus "..." fits at the minimum size
                            // or the text is empty.
                            text = text.substring(0, text.length() - 1);
                            paint.setTextSize(minTextSize);
                            displaytWidth = paint.measureText(text + "...");
                            while (displaytWidth > availableWidth && text.length() >= 1) {
                                text = text.substring(0, text.length() - 1);
                                displaytWidth = paint.measureText(text + "...");
                            }
                            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
                            show(text + "...");
                        }
                    }
                    break;
            }
        }
    }


    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        Logger.log(TAG, "onTextChanged(), text=" + text
                + " ,start=" + start
                + " ,lengthBefore=" + before
                + " ,lengthAfter=" + after);
        // Text set by a caller replaces fullText and is refit at once; before the first measure
        // the width is 0, so the fit waits for onMeasure.
        if (!ellipsizing) {
            fullText = getText().toString();
            refitText(fullText, getMeasuredWidth());
        }
    }


    @Override
    protected void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Logger.log(TAG, "onMeasure(), text=" + getText()
                + " ,widthMeasureSpec=" + widthMeasureSpec
                + " ,heightMeasureSpec=" + heightMeasureSpec);
        // Refits with the width just measured. It uses fullText rather than the shown text, so a
        // trimmed string is never trimmed a second time.
        refitText(fullText, getMeasuredWidth());
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.log(TAG, "onSizeChanged(), text=" + getText()
                + " ,w=" + w + " ,h=" + h
                + " ,oldw=" + oldw + " ,oldh=" + oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Logger.log(TAG, "onDraw(), text=" + getText());
        super.onDraw(canvas);
        // Refits with the laid-out width, which can differ from the measured width; a size or text
        // changed here shows on a later pass.
        refitText(fullText, getWidth());
    }
}
