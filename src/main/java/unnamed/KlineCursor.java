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

    @Override
    protected void onDraw(int paramInt1, int paramInt2, Canvas paramCanvas) {
        super.onDraw(paramInt1, paramInt2, paramCanvas);
        paramCanvas.save();
        paramCanvas.translate(this.left, this.top);
        if (cursorListener != null) {
            boolean isStockNamedPeriod = CurvePageConfig.isNarrowMarginType(getUnit().unitType);
            int widthMarginSize = isStockNamedPeriod ? width / 8 : width / 4;
            int heightMarginSize = isStockNamedPeriod ? width / 8 : width / 5;
            cursorListener.drawCursor(left, top, width, height, widthMarginSize, heightMarginSize, paramCanvas);
        }
        drawExpandButton(left, top, paramCanvas);
        // The tooltip and the title line hold view places (layoutScales), so they draw untranslated.
        paramCanvas.restore();
        if (this.tooltipView != null) {
            this.tooltipView.draw(paramCanvas);
        }
        if (axisListener != null) {
            if (this.tooltipView != null && this.tooltipView.getVisibility() == View.VISIBLE) {
                axisListener.setShowBorder(false);
            } else {
                axisListener.setShowBorder(true);
            }
            axisListener.draw(paramCanvas);
        }
    }
    
    @Override
    protected void onLayoutChanged() {
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent paramMotionEvent) {
        boolean bool = true;
        getUnit();
        float f1 = paramMotionEvent.getX();
        float f2 = paramMotionEvent.getY();
        if (containsPoint(f1, f2) && (this.listener != null) && (paramMotionEvent.getAction() == MotionEvent.ACTION_UP)) {
            if ((this.expandButton != null) && (this.expandButton.visibility == View.VISIBLE)) {
                int i = this.expandButton.getContentWidth();
                int j = this.expandButton.getContentHeight();
                int k = this.expandButton.left;
                int m = this.expandButton.top;
                if ((f1 >= k - i / 3) && (f1 <= i + k) && 
                        (f2 >= m - j / 3) && (f2 <= j + m)) {
                    this.isExpand = (!this.isExpand ? bool : false);
                    reportCursorState(this.isExpand);
                    this.listener.onTouchAction(this, this.expandButton.actionCode, paramMotionEvent);
                    return bool;
                }
            }
            if ((this.cursorListener != null) && (this.cursorListener.visibility == View.VISIBLE)) {
                int n = this.cursorListener.getContentWidth();
                int i1 = this.cursorListener.getContentHeight();
                int i2 = this.cursorListener.getContentLeft();
                int i3 = this.cursorListener.getContentTop();
                if ((f1 >= i2) && (f1 <= n + i2) && (f2 >= i3) && (f2 <= i3
                        + i1)) {
                    this.listener.onTouchAction(this, 17, paramMotionEvent);
                    return bool;
                }
            }
            if ((this.tooltipView == null)
                    || (this.tooltipView.getVisibility() != View.VISIBLE)
                    || (!this.tooltipView.containsPoint(f1, f2))) {
                this.listener.onTouchAction(this, 4, paramMotionEvent);
            } else {
                this.listener.onTouchAction(this, 18, paramMotionEvent);
            }
        } else {
            bool = false;
        }
        
        return bool;
    }

    private void reportCursorState(boolean paramBoolean) {
        EQBasicStockInfo localEQBasicStockInfo = getUnit().getStockInfo();
        if (paramBoolean) {
            StatHelper.recordStockNamed("kaizhan", localEQBasicStockInfo,
                    true);
        } else {
            StatHelper.recordStockNamed("", localEQBasicStockInfo, true);
        }
    }

}
