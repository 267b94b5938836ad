/*
 * Lays its children side by side, each one display width wide, and shows one at a time by
 * scrolling the group horizontally to currentScreen times that width. Touches pass through
 * onInterceptTouchEvent until the finger has moved far enough sideways. Then onTouchEvent drags
 * the content, and on release snapTo picks the next, previous or same screen and animates there
 * with a Scroller that computeScroll advances frame by frame. Every change of currentScreen goes
 * through changeScreen, which clamps it and notifies the ScreenChangeListener, and the page
 * indicator is drawn after the children, shifted to follow the scroll.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import unnamed.AppResources;

/**
 * A row of full-width screens, one shown at a time, switched by a horizontal swipe or by
 * setCurrentView; optionally draws a PageIndex. A child that handles its own swipes asks through
 * the ScrollListener not to be intercepted; a swipe right on the first screen goes to the
 * ScrollEndListener; a change of the shown screen goes to the ScreenChangeListener.
 */
public class ViewScroller extends ViewGroup {

    public interface ScrollListener {
        boolean isNeedInterceptTouchEvent(MotionEvent event);
    }

    public interface ScrollEndListener {
        void onLeftSlipEvent(MotionEvent event);
    }

    public interface ScreenChangeListener {
        void onScreenChange(int oldScreen, int newScreen);
    }

    /**
     * Index of the shown child; read from the first styled attribute at construction and clamped
     * to the child range whenever changeScreen sets it.
     */
    protected int currentScreen;
    protected boolean showPageIndex;
    protected PageIndex pageIndex;
    private final Scroller scroller;
    private ScrollListener scrollListener;
    private ScrollEndListener scrollEndListener;
    private ScreenChangeListener screenChangeListener;
    /**
     * downX and lastX are shared by both touch methods, because a gesture taken over by
     * interception never delivers its down event to onTouchEvent.
     */
    private float downX;
    private float lastX;
    private boolean dragging;

    public ViewScroller(Context context) {
        this(context, null);
    }

    public ViewScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.ViewScroller, defStyle, 0);
            // Without attributes the view starts on screen 0 with no page indicator.
            currentScreen = a.getInt(0, 0);
            showPageIndex = a.getBoolean(1, false);
            a.recycle();
        }
        setWillNotDraw(false);
    }

    /**
     * Screen width comes from the display, not from this view's size, so measuring, layout and
     * swipe thresholds all assume the group spans the display.
     */
    protected int getWindowWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    protected int getPageIndex(int screen) {
        return screen;
    }

    public void setDrawPageIndex(boolean draw) {
        showPageIndex = draw;
        invalidate();
    }

    public void setInterceptTouchListener(ScrollListener listener) {
        scrollListener = listener;
    }

    public void removeInterceptTouchListener() {
        scrollListener = null;
    }

    public void setOnLeftSlipEventListener(ScrollEndListener listener) {
        scrollEndListener = listener;
    }

    public void removeOnLeftSlipEventListener() {
        scrollEndListener = null;
    }

    public void setScreenChangeListener(ScreenChangeListener listener) {
        screenChangeListener = listener;
    }

    private void changeScreen(int screen) {
        int oldScreen = currentScreen;
        // Clamps to the child range: with 3 children, 5 becomes 2 and -1 becomes 0; with no
        // children the result is 0.
        currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
        if (oldScreen != currentScreen && screenChangeListener != null) {
            screenChangeListener.onScreenChange(oldScreen, currentScreen);
        }
    }

    public void setCurrentView(int screen) {
        // Without children there is nothing to scroll to.
        if (getChildCount() == 0) {
            return;
        }
        changeScreen(screen);
        scrollTo(currentScreen * getWindowWidth(), 0);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getWindowWidth();
        // Each child is forced to exactly the display width, and the group takes the tallest
        // child's height unless its own height is fixed.
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidth, heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getWindowWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children sit in a row: at width 1080, child 2 spans x 2160 to 3240.
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
        // Re-applying the scroll after each layout keeps the current screen in view when sizes
        // change.
        scrollTo(currentScreen * width, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A listener that claims the event keeps it with the child, and no drag state is updated
        // for it.
        if (scrollListener != null && scrollListener.isNeedInterceptTouchEvent(ev)) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The drag starts after 10 dp of horizontal travel from the down point; at density
                // 3 that is 30 px. Vertical movement alone never starts it.
                dragging = Math.abs(ev.getX() - downX) > 10 * getResources().getDisplayMetrics().density;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Content follows the finger: moving it 20 px to the left raises the scroll offset
                // by 20.
                scrollBy((int) (lastX - ev.getX()), 0);
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float moved = ev.getX() - downX;
                // A swipe right of more than a quarter of the display on the first screen also
                // reaches the ScrollEndListener; the target of -1 that follows is clamped back to
                // 0, so the view snaps back.
                if (currentScreen == 0 && moved > getWindowWidth() / 4f && scrollEndListener != null) {
                    scrollEndListener.onLeftSlipEvent(ev);
                }
                int target = currentScreen;
                // Example at width 1080: the threshold is 270 px, so moving -300 goes one screen
                // on, +300 one screen back, and anything in between returns to the current screen.
                if (moved < -getWindowWidth() / 4f) {
                    target++;
                } else if (moved > getWindowWidth() / 4f) {
                    target--;
                }
                snapTo(target);
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void snapTo(int screen) {
        changeScreen(screen);
        // Distance from the current scroll offset to the target screen, animated over 300 ms.
        int dx = currentScreen * getWindowWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, dx, 0, 300);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // While the Scroller is running, each frame moves to its current position and asks for
        // another frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawPageIndex(canvas);
    }

    protected void drawPageIndex(Canvas canvas) {
        // A single screen gets no indicator.
        if (showPageIndex && getChildCount() > 1) {
            if (pageIndex == null) {
                pageIndex = new PageIndex(getContext());
            }
            pageIndex.setParam(getWindowWidth(), getChildCount());
            pageIndex.setCurrentIndex(getPageIndex(currentScreen));
            // Shifting the canvas by the scroll offset keeps the indicator on the visible screen,
            // at 99.5 percent of the height; the reverse translate restores the canvas for later
            // drawing.
            int x = getScrollX();
            int y = (int) (getHeight() * 0.995);
            canvas.translate(x, y);
            pageIndex.draw(canvas);
            canvas.translate(-x, -y);
        }
    }
}
