/*
 * Lays out and draws the cursor layer of a candlestick chart, and turns taps on it into action
 * codes for a listener. layoutScales places the tooltip and the axis view in view coordinates, and
 * onDraw draws them only after restoring the canvas translation. The cursor and expand button are
 * drawn in the translated space. onTouchEvent handles only ACTION_UP inside the graph. It tests
 * the expand button, then the cursor content, then the tooltip, and reports the first hit.
 * Toggling the expand button also records a statistic through reportCursorState.
 */
package unnamed;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.evtanix.android.component.curve.view.CurveCursor;
import com.evtanix.app.event.struct.EQBasicStockInfo;

public class KlineCursor extends CurveGraph {

    public KlineCursor(CurveCursor.Mode mode, int width, int height) {
        super(mode, width, height);
    }

    /**
     * Runs after the base layout so left, top and the measured size are final. The tooltip spans
     * the whole measured area at the graph origin. The axis view is shifted right by the tooltip's
     * layout width only while the tooltip is visible. Its width is reduced by the tooltip width
     * whenever a tooltip exists, even a hidden one.
     */
    @Override
    protected void layoutScales() {
        super.layoutScales();
        if(tooltipView != null){
            tooltipView.setMeasuredSize(measuredWidth, measuredHeight);
            tooltipView.setOffset(0, 0);
            tooltipView.left = left;
            tooltipView.top = top;
        }
        if(axisListener !=null){
            axisListener.setMeasuredSize(measuredWidth, measuredHeight);
            axisListener.setOffset(0, 0);
            axisListener.left = left;
            axisListener.top = top;
            if(tooltipView != null){
                if(tooltipView.getVisibility() == View.VISIBLE){
                    axisListener.left = left + tooltipView.getLayoutParams().width;
                }
                axisListener.width = width - tooltipView.width;
            }

        }
    }

    /**
     * The cursor is drawn with margins that depend on the unit type. For a width of 400,
     * narrow-margin types get 50 and 50; the other types get 100 horizontally and 80 vertically.
     */
    @Override
    protected void onDraw(int originLeft, int originTop, Canvas canvas) {
        super.onDraw(originLeft, originTop, canvas);
        canvas.save();
        canvas.translate(this.left, this.top);
        if (cursorListener != null) {
            boolean isStockNamedPeriod = CurvePageConfig.isNarrowMarginType(getUnit().unitType);
            int widthMarginSize = isStockNamedPeriod ? width / 8 : width / 4;
            int heightMarginSize = isStockNamedPeriod ? width / 8 : width / 5;
            cursorListener.drawCursor(left, top, width, height, widthMarginSize, heightMarginSize, canvas);
        }
        drawExpandButton(left, top, canvas);
        // The tooltip and the title line hold view places (layoutScales), so they draw untranslated.
        canvas.restore();
        if (this.tooltipView != null) {
            this.tooltipView.draw(canvas);
        }
        // Hiding the axis border while the tooltip is visible keeps the two views from drawing a
        // double edge where they meet.
        if (axisListener != null) {
            if (this.tooltipView != null && this.tooltipView.getVisibility() == View.VISIBLE) {
                axisListener.setShowBorder(false);
            } else {
                axisListener.setShowBorder(true);
            }
            axisListener.draw(canvas);
        }
    }
    
    @Override
    protected void onLayoutChanged() {
    }
    
    /**
     * Only an ACTION_UP inside the graph bounds with a listener set is consumed. Every other event
     * returns false. Hit tests run in a fixed order, and the first match returns at once. That
     * order is the expand button, then the cursor content (code 17), then the visible tooltip
     * (code 18). Anything else sends code 4.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        getUnit();
        float x = event.getX();
        float y = event.getY();
        if (containsPoint(x, y) && (this.listener != null) && (event.getAction() == MotionEvent.ACTION_UP)) {
            if ((this.expandButton != null) && (this.expandButton.visibility == View.VISIBLE)) {
                int buttonWidth = this.expandButton.getContentWidth();
                int buttonHeight = this.expandButton.getContentHeight();
                int buttonLeft = this.expandButton.left;
                int buttonTop = this.expandButton.top;
                // The button's hit box is widened by a third of its size to the left and top only.
                // A 30-pixel-wide button at left 100 accepts x from 90 to 130.
                if ((x >= buttonLeft - buttonWidth / 3) && (x <= buttonWidth + buttonLeft) && 
                        (y >= buttonTop - buttonHeight / 3) && (y <= buttonHeight + buttonTop)) {
                    // handled is still true here, so this simply flips isExpand.
                    this.isExpand = (!this.isExpand ? handled : false);
                    reportCursorState(this.isExpand);
                    this.listener.onTouchAction(this, this.expandButton.actionCode, event);
                    return handled;
                }
            }
            if ((this.cursorListener != null) && (this.cursorListener.visibility == View.VISIBLE)) {
                int cursorWidth = this.cursorListener.getContentWidth();
                int cursorHeight = this.cursorListener.getContentHeight();
                int cursorLeft = this.cursorListener.getContentLeft();
                int cursorTop = this.cursorListener.getContentTop();
                if ((x >= cursorLeft) && (x <= cursorWidth + cursorLeft) && (y >= cursorTop) && (y <= cursorTop
                        + cursorHeight)) {
                    this.listener.onTouchAction(this, 17, event);
                    return handled;
                }
            }
            if ((this.tooltipView == null)
                    || (this.tooltipView.getVisibility() != View.VISIBLE)
                    || (!this.tooltipView.containsPoint(x, y))) {
                this.listener.onTouchAction(this, 4, event);
            } else {
                this.listener.onTouchAction(this, 18, event);
            }
        } else {
            handled = false;
        }
        
        return handled;
    }

    /**
     * Records a statistic for the stock, using a different key for the expanded and collapsed
     * states.
     */
    private void reportCursorState(boolean expanded) {
        EQBasicStockInfo stockInfo = getUnit().getStockInfo();
        if (expanded) {
            StatHelper.recordStockNamed("kaizhan", stockInfo,
                    true);
        } else {
            StatHelper.recordStockNamed("", stockInfo, true);
        }
    }

}
