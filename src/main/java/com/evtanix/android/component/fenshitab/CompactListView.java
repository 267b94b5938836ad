/*
 * Hands every touch and over-scroll of this HexinAbsListView subclass to the public touchProcess
 * field when it is set, alongside the list's own handling. With touchProcess null, the list
 * behaves like its superclass.
 */
package com.evtanix.android.component.fenshitab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evtanix.android.view.HexinAbsListView;

import unnamed.TouchProcessor;

public abstract class CompactListView extends HexinAbsListView {

    public CompactListView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
    }

    public CompactListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompactListView(Context context) {
        super(context);
    }

    public TouchProcessor touchProcess;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (touchProcess != null) {
            // The processor only observes the event here: its result is ignored and the list's own
            // decision is returned.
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
        // A true result from the processor consumes the event and skips super.onTouchEvent, while
        // false falls through to normal list handling.
        flag = flag ? true : super.onTouchEvent(event);
        return flag;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (touchProcess != null) {
            // Called after super, and only the vertical clamp flag is forwarded.
            touchProcess.onOverScroll(clampedY);
        }
    }
}
