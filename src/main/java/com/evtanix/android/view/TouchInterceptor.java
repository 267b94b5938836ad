/*
 * Turns a list view into a drag-to-reorder list: a touch that lands in the rightmost fifth of the
 * width over a non-header row is intercepted and becomes a drag. While the finger moves, each
 * newly hovered row is reported to the DragListener as a step from the previous row. On release
 * the DropListener gets the starting and last hovered positions. dragFrom is both the drag's
 * origin and the flag that sends touches to the drag code instead of normal list scrolling.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list whose rows are reordered by dragging them at their right end (the drag handle): the
 * listeners hear each row passed over and the final drop, in list positions.
 */
public class TouchInterceptor extends ListView {

    public interface DragListener {
        void drag(int from, int to);
    }

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    private DragListener dragListener;
    private DropListener dropListener;
    private RemoveListener removeListener;
    private int itemHeightNormal;
    private int dragFrom = AdapterView.INVALID_POSITION;
    /**
     * Last row the finger was over during the current drag; starts equal to dragFrom.
     */
    private int dragOver;

    public TouchInterceptor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    public void setItemHeightNormal(int height) {
        itemHeightNormal = height;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Integer math sets the handle edge: on a 500 px wide list, getWidth() * 4 / 5 is 400, so
        // only touches with x above 400 can start a drag. No drag begins without a DropListener,
        // which is why the drop call below has no null check.
        if (event.getAction() == MotionEvent.ACTION_DOWN && dropListener != null
                && event.getX() > getWidth() * 4 / 5) {
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            // A touch between rows gives INVALID_POSITION (-1), which fails this test, as does any
            // header row. Returning true takes the gesture away from the row views so the rest of
            // it comes to onTouchEvent.
            if (position >= getHeaderViewsCount()) {
                dragFrom = position;
                dragOver = position;
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragFrom == AdapterView.INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Example: hovering from position 3 to 5 reports drag(3, 5), then dragOver becomes
                // 5.
                if (position != AdapterView.INVALID_POSITION && position >= getHeaderViewsCount()
                        && position != dragOver) {
                    if (dragListener != null) {
                        dragListener.drag(dragOver, position);
                    }
                    dragOver = position;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the drag without a drop, and releasing over the starting row drops
                // nothing either.
                if (event.getAction() == MotionEvent.ACTION_UP && dragOver != dragFrom) {
                    dropListener.drop(dragFrom, dragOver);
                }
                dragFrom = AdapterView.INVALID_POSITION;
                break;
            default:
                break;
        }
        return true;
    }
}
