/*
 * Lets an optional TouchProcessor, held in the protected touchProcess field, watch intercepts,
 * take over touch events and hear of vertical over-scroll on a ScrollView. When the field is null,
 * every method just calls the superclass.
 */
package com.evtanix.android.component.fenshitab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import unnamed.TouchProcessor;

public abstract class CompactScrollView extends ScrollView {

    public CompactScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CompactScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompactScrollView(Context context) {
        super(context);
    }

    protected TouchProcessor touchProcess;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (touchProcess != null) {
            // The result of interceptTouch is discarded, so the ScrollView alone decides
            // interception.
            touchProcess.interceptTouch(event);
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flag = false;
        if (touchProcess != null) {
            flag = touchProcess.dispatchTouch(event);
        }
        // When dispatchTouch returns true, the ScrollView never sees the event.
        flag = flag ? true : super.onTouchEvent(event);
        return flag;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Runs after super has handled the over-scroll, and passes on only the vertical clamp
        // flag.
        if (touchProcess != null) {
            touchProcess.onOverScroll(clampedY);
        }
    }
}
