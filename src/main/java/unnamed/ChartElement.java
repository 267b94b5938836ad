package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * A drawn part of a curve page: its place and size inside the page view, its layout params, its
 * paint and the element that holds it. Groups lay elements out (onMeasure with the parent's top
 * and left) and draw them (onDraw) on the page view's canvas.
 */
public class ChartElement {

    public int width;
    public int height;
    public int left;
    public int top;
    /** The size of the view the chart is drawn in. */
    public int containerWidth;
    public int containerHeight;
    public int measuredWidth;
    public int measuredHeight;
    public int visibility = View.VISIBLE;
    /** The action this element reports to its listener when touched. */
    public int actionCode;
    public float cursorX;
    public float cursorY;
    public CurveGroup.LayoutParams layoutParams;
    public final Rect margin = new Rect();
    public final Rect insets = new Rect();
    protected Paint paint = new Paint();
    protected ChartElement parentUnit;
    protected ChartElementListener listener;

    public void onSizeChanged(int width, int height) {
        containerWidth = width;
        containerHeight = height;
    }

    /** Places the element at the parent's origin plus its margins and sizes it from its params. */
    protected void onMeasure(int parentTop, int parentLeft) {
        if (layoutParams == null) {
            return;
        }
        top = parentTop + layoutParams.topMargin;
        left = parentLeft + layoutParams.leftMargin;
        width = resolveSize(layoutParams.width, layoutParams.percentWidth, containerWidth, measuredWidth);
        if (layoutParams.width == -1 && layoutParams.percentWidth <= 0) {
            // A filling width leaves its side margins inside the view.
            width -= layoutParams.leftMargin + layoutParams.rightMargin;
        }
        height = resolveSize(layoutParams.height, layoutParams.percentHeight, containerHeight, measuredHeight);
    }

    /** A fixed size; else a percentage of the container; -1 fills the container; else the measured size. */
    static int resolveSize(int size, int percent, int container, int measured) {
        if (size > 0) {
            return size;
        }
        if (percent > 0) {
            return percent * container / 100;
        }
        return size == -1 ? container : measured;
    }

    protected void onDraw(int startTop, int startLeft, Canvas canvas) {
        draw(startLeft, startTop, canvas);
    }

    protected void draw(int baseX, int baseY, Canvas canvas) {
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public boolean containsPoint(float x, float y) {
        return x >= left && x < left + width && y >= top && y < top + height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRight() {
        return left + width;
    }

    public int getBottom() {
        return top + height;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public CurveGroup.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public void setLayoutParams(CurveGroup.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    public void setMeasuredSize(int width, int height) {
        measuredWidth = width;
        measuredHeight = height;
    }

    public ChartElement getParent() {
        return parentUnit;
    }

    public void setParentElement(ChartElement parent) {
        this.parentUnit = parent;
    }

    public void setElementListener(ChartElementListener listener) {
        this.listener = listener;
    }

    public void setTextSize(int size) {
        paint.setTextSize(size);
    }

    public void setPadding(int padding) {
        margin.set(padding, padding, padding, padding);
    }

    public float getFontHeight() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    public void setCursorPos(float x, float y) {
        cursorX = x;
        cursorY = y;
    }

    public void setCursorX(float x) {
        cursorX = x;
    }

    public void setCursorY(float y) {
        cursorY = y;
    }

    public interface ChartElementListener {
        void onTouchAction(ChartElement element, int action, MotionEvent event);
    }
}
