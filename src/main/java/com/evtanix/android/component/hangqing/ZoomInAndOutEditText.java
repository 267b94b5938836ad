/*
 * Shrinks the text of an edit box in steps until it fits the inner width, and grows it back toward
 * the starting size when the text gets shorter or the box wider. Both text changes and size
 * changes run fitText, which measures with the paint, then applies the new size directly or
 * through a 150 ms ValueAnimator when runAnimator is on.
 */
package com.evtanix.android.component.hangqing;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.evtanix.util.HexinUtils;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * Edit box whose text shrinks, step by step, until it fits the box and grows back when it is
 * shortened; with the animator on, each size change is animated.
 */
public class ZoomInAndOutEditText extends EditText {

    /**
     * The size at construction, the upper bound every fit starts from.
     */
    private float maxTextSize;
    /**
     * Both the step and the floor as a fraction of the maximum: with 0.2 each step cuts 20 percent
     * of maxTextSize and the text never goes below 20 percent of it.
     */
    private double scaling = 0.2;
    private boolean runAnimator;

    public ZoomInAndOutEditText(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    public ZoomInAndOutEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    /**
     * 0 selects the digital font, any other value the default one.
     */
    public void setTypeface(int font) {
        // Falls back to Typeface.DEFAULT when the digital font comes back null or another value is
        // passed.
        Typeface typeface = font == 0 ? HexinUtils.getDigitalFontTypeFace() : null;
        setTypeface(typeface != null ? typeface : Typeface.DEFAULT);
    }

    public void setRunAnimator(boolean runAnimator) {
        this.runAnimator = runAnimator;
    }

    public void setScaling(double scaling) {
        this.scaling = scaling;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText();
    }

    private void fitText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Before layout the width is 0, so nothing is measured; the later onSizeChanged call fits
        // the text.
        if (width <= 0 || maxTextSize <= 0) {
            return;
        }
        String text = getText().toString();
        float size = maxTextSize;
        float minSize = (float) (maxTextSize * scaling);
        // The paint is resized while measuring and set back to the current size below, so the
        // trial sizes never show.
        getPaint().setTextSize(size);
        // Example: max 40 px, scaling 0.2: tries 40, 32, 24, 16, 8 and stops at the 8 px floor
        // even if the text is still too wide.
        while (size > minSize && getPaint().measureText(text) > width) {
            size -= maxTextSize * scaling;
            getPaint().setTextSize(Math.max(size, minSize));
        }
        // The last step can land below the floor; this clamps it.
        size = Math.max(size, minSize);
        float current = getTextSize();
        getPaint().setTextSize(current);
        // An unchanged size means no setTextSize and no animation.
        if (size == current) {
            return;
        }
        if (runAnimator) {
            // Animates from the shown size to the fitted one; each frame sets the size in pixels.
            ValueAnimator animator = ValueAnimator.ofFloat(current, size);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) animation.getAnimatedValue());
                }
            });
            animator.setDuration(150);
            animator.start();
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
