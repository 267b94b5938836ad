/*
 * Changes ScrollView touch interception so that a mostly horizontal drag over a
 * ColumnDragableTable goes to the table instead of being taken for vertical scrolling. On
 * ACTION_DOWN it records the touch point and resets the movement totals. Each ACTION_MOVE adds the
 * absolute x and y steps to those totals. When the x total is larger and the touch lies over a
 * table among the direct children of the first child, interception is refused. All other events go
 * through ScrollView's normal logic.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.evtanix.android.component.ColumnDragableTable;

/**
 * 委托页面的滚动视图
 * 要区别是可以横向滚动的列表，在其上横向滑动时不拦截。横向滑动时需要记录第一次的位置
 */
public class TransactionScrollView extends ScrollView {

    /**
     * Last touch position, updated on every move to measure the next step.
     */
    private float lastX;

    private float lastY;

    /**
     * Total absolute movement since ACTION_DOWN; both totals are reset to 0 on each new gesture.
     */
    private float totalDx;

    private float totalDy;

    public TransactionScrollView(Context context) {
        super(context);
    }

    public TransactionScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * 如果触碰到委托内容，那么需要判断是否需要外部拦截
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = ev.getX();
            lastY = ev.getY();
            totalDx = 0;
            totalDy = 0;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Absolute steps are summed, so back-and-forth motion counts in full. For example,
            // moves of +10 x, then -10 x and +5 y give totalDx 20 and totalDy 5, which counts as
            // horizontal.
            totalDx += Math.abs(ev.getX() - lastX);
            totalDy += Math.abs(ev.getY() - lastY);
            lastX = ev.getX();
            lastY = ev.getY();
            View v = getChildAt(0);
            if (isHorizontalScroll(totalDx, totalDy) && isTouchOnDragTable(v, ev)) {
                // Returns false without calling super, so ScrollView does not begin its own drag
                // for this move.
                return intercept;
            }
        }
        // Down, up, cancel and non-horizontal moves all reach the normal ScrollView decision.
        intercept = super.onInterceptTouchEvent(ev);
        return intercept;
    }

    /**
     * 可以增加一些误差, 用户来回滑动，多次横纵向
     */
    private boolean isHorizontalScroll(float dx, float dy) {
        return dx > dy;
    }

    /**
     * Searches only the direct children of the given view, so a table nested deeper inside them is
     * not found.
     */
    private boolean isTouchOnDragTable(View view, MotionEvent ev) {
        if (view instanceof ViewGroup) {
            // loop each child to judge
            ViewGroup vg = (ViewGroup) view;
            int count = vg.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = vg.getChildAt(i);
                if (isTouchInside(child, ev)) {
                    if (isDragTable(child)) {
                        return true;
                    }
                }
            }
            // no inside
            return false;
        } else if (view instanceof View) {
            // not group
            if (isTouchInside(view, ev)) {
                if (isDragTable(view)) {
                    // hit
                    return true;
                }
            }
            // no inside
            return false;
        }
        return false;
    }

    /**
     * 滚动后判断是不是在对应的view中
     */
    private boolean isTouchInside(View view, MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        // Adds the scroll offsets to the touch point. A child's hit rectangle is in its parent's
        // layout coordinates and does not shift with scrolling; for example, touch y 50 at scrollY
        // 300 is tested as 350.
        float dx = x + getScrollX();
        float dy = y + getScrollY();
        Rect rect = new Rect();
        view.getHitRect(rect);
        return rect.contains((int) dx, (int) dy);
    }

    private boolean isDragTable(View view) {
        return view instanceof ColumnDragableTable;
    }
}
