/*
 * Tells horizontal drags from vertical ones. For horizontal drags, it scrolls the scrollable view
 * of each row, the header and any registered extra scrollers to one shared offset, itemScrollX.
 * That offset is clamped between 0 and the width by which the content overflows. Vertical motion
 * goes to the ListView as usual unless setIsCanScrollY(false) swallows it. Rows take part by
 * implementing TableScroller, and getItemScrollX exposes the current offset.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A list whose rows (DragableListViewItem) and header scroll sideways together, column by column,
 * while the first column stays.
 */
public class ColumnDragableListView extends ListView implements AdapterView.OnItemLongClickListener {

    /**
     * Receives every touch event that reaches onTouchEvent, before any handling.
     */
    public interface DragableListViewTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnHexinItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

    public interface OnItemLongClickListener extends OnHexinItemLongClickListener {
    }

    /** A view that scrolls sideways with the table. */
    public interface TableScroller {
        View getScrollableView();
    }

    private DragableListViewItem header;
    private DragableListViewTouchListener touchListener;
    private OnHexinItemLongClickListener hexinLongClickListener;
    /**
     * Views outside the rows that follow the same offset. Each is added at most once.
     */
    private final ArrayList<TableScroller> extraScrollers = new ArrayList<TableScroller>();
    private int itemScrollX;
    private boolean canScrollY = true;
    /**
     * downX and downY mark where the gesture started. lastX is the x of the last scroll step.
     */
    private float downX, downY, lastX;
    /**
     * Set once a move passes the slop mostly sideways, and held for the rest of the gesture.
     */
    private boolean draggingX;
    private final int touchSlop;

    public ColumnDragableListView(Context context) {
        this(context, null);
    }

    public ColumnDragableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListHeader(DragableListViewItem header) {
        this.header = header;
    }

    public void setDragableListViewTouchListener(DragableListViewTouchListener listener) {
        touchListener = listener;
    }

    /**
     * The ListView's listener is set to this only while a listener exists, so passing null clears
     * it.
     */
    public void setOnHexinItemLongClickListener(OnHexinItemLongClickListener listener) {
        hexinLongClickListener = listener;
        setOnItemLongClickListener(listener == null ? null : this);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return hexinLongClickListener != null && hexinLongClickListener.onItemLongClick(view, position);
    }

    public void setIsCanScrollY(boolean canScrollY) {
        this.canScrollY = canScrollY;
    }

    public void addScrollableListItems(TableScroller scroller) {
        if (!extraScrollers.contains(scroller)) {
            extraScrollers.add(scroller);
        }
    }

    public void removeScrollableListItems(TableScroller scroller) {
        extraScrollers.remove(scroller);
    }

    public int getItemScrollX() {
        return itemScrollX;
    }

    /**
     * Restoring and snapping to the first column both return to offset 0.
     */
    public void scrollXRestore() {
        scrollItemsTo(0);
    }

    public void snapToTheFirstColumn() {
        scrollItemsTo(0);
    }

    public void snapToTheLastColumn() {
        scrollItemsTo(getMaxScrollX());
    }

    /**
     * The overflow is measured on the header's scrollable view or, with no header, on the first
     * row that is a TableScroller. Each child counts its layout width when positive, otherwise its
     * measured width. For example, three 100-wide children in a 200-wide group give 100. A view
     * that is not a ViewGroup gives 0.
     */
    private int getMaxScrollX() {
        View row = header != null ? header.getScrollableView() : null;
        for (int i = 0; row == null && i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TableScroller) {
                row = ((TableScroller) getChildAt(i)).getScrollableView();
            }
        }
        if (row == null || !(row instanceof android.view.ViewGroup)) {
            return 0;
        }
        android.view.ViewGroup group = (android.view.ViewGroup) row;
        int content = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            content += group.getChildAt(i).getLayoutParams() != null && group.getChildAt(i).getLayoutParams().width > 0
                    ? group.getChildAt(i).getLayoutParams().width : group.getChildAt(i).getWidth();
        }
        return Math.max(0, content - group.getWidth());
    }

    private void scrollItemsTo(int x) {
        // Clamping stops a drag at either end. For example, offset 90 plus 30 with a maximum of
        // 100 gives 100.
        itemScrollX = Math.max(0, Math.min(x, getMaxScrollX()));
        if (header != null) {
            header.getScrollableView().scrollTo(itemScrollX, 0);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TableScroller) {
                ((TableScroller) child).getScrollableView().scrollTo(itemScrollX, 0);
            }
        }
        for (TableScroller scroller : extraScrollers) {
            scroller.getScrollableView().scrollTo(itemScrollX, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down position is recorded here as well, because a child may consume the down so that
        // onTouchEvent never sees it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = lastX = ev.getX();
            downY = ev.getY();
            draggingX = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && isHorizontalDrag(ev)) {
            // Taking the gesture once it becomes a horizontal drag sends the rest of it to
            // onTouchEvent and cancels the child's handling.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // Decided once per gesture: the move must be more than touchSlop sideways and more
        // sideways than down. lastX is reset at that point so scrolling starts without a jump by
        // the slop.
        if (!draggingX && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            draggingX = true;
            lastX = ev.getX();
        }
        return draggingX;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            touchListener.onTouch(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                draggingX = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isHorizontalDrag(ev)) {
                    // Dragging left raises the offset. For example, lastX going from 200 to 180
                    // adds 20.
                    scrollItemsTo(itemScrollX + (int) (lastX - ev.getX()));
                    lastX = ev.getX();
                    return true;
                }
                // When vertical scrolling is off, vertical moves are consumed without scrolling
                // the list.
                if (!canScrollY) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The end of a horizontal drag is consumed so the ListView does not treat it as a
                // click.
                if (draggingX) {
                    draggingX = false;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
