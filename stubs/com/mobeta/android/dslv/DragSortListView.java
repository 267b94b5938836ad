// Stand-in for the patched drag-sort list (com.mobeta.android.dslv) this app was built with:
// a ListView whose row, once long-pressed, follows the finger and is dropped at a new position.
// The adapter, when it implements e, hears c (moving), b (dropped) and a (removed).
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import unnamed.PageVerticalScrollListener;

public class DragSortListView extends ListView {

    public interface e {
        void a(int position);

        void b(int from, int to);

        void c(int from, int to);
    }

    private e listener;
    private PageVerticalScrollListener pageScrollListener;
    private int floatViewBackgroundRes;
    private int dragFrom = INVALID_POSITION;
    private int dragTo = INVALID_POSITION;
    private View floatView;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press starts the drag here, while the library lets its drag controller
                // start drags from touches on a handle.
                startDrag(position, view);
                return true;
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        listener = adapter instanceof e ? (e) adapter : null;
        super.setAdapter(adapter);
    }

    public void setmPageVerticalScrollListener(PageVerticalScrollListener listener) {
        pageScrollListener = listener;
    }

    public void setFloatViewBackGroundDrawableRes(int res) {
        floatViewBackgroundRes = res;
    }

    public void removeItem(int position) {
        if (listener != null) {
            listener.a(position);
        }
    }

    /**
     * No floating copy of the row is drawn: the pressed row stays in place and only takes the
     * float background.
     */
    private void startDrag(int position, View view) {
        dragFrom = dragTo = position;
        floatView = view;
        if (floatViewBackgroundRes != 0) {
            view.setBackgroundResource(floatViewBackgroundRes);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Other rows are not shifted to open a gap; the adapter alone hears each move.
                int to = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (to != INVALID_POSITION && to != dragTo) {
                    if (listener != null) {
                        listener.c(dragTo, to);
                    }
                    dragTo = to;
                }
                int edge = getHeight() / 8;
                if (pageScrollListener != null && ev.getY() < edge) {
                    pageScrollListener.scroll(0, -edge / 4);
                } else if (pageScrollListener != null && ev.getY() > getHeight() - edge) {
                    pageScrollListener.scroll(0, edge / 4);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null && ev.getAction() == MotionEvent.ACTION_UP) {
                    listener.b(dragFrom, dragTo);
                }
                if (floatView != null && floatViewBackgroundRes != 0) {
                    floatView.setBackgroundResource(0);
                }
                floatView = null;
                dragFrom = dragTo = INVALID_POSITION;
                return true;
        }
        return true;
    }
}
