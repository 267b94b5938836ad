/*
 * Candlestick graph that precomputes x positions for every zoom level, refills its data when the
 * measured width changes, and draws the unit listener's value row under the candles while the
 * cursor is shown. Touches inside the graph trigger the drill-down action, hit an adjustment flag
 * bitmap, or fall through to the base graph handling.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.evtanix.android.component.curve.view.CurveCursor;

import java.util.List;

/**
 * K线图
 */
public class KlineGraph extends CurveGraph {

    public KlineGraph(CurveCursor.Mode cursorMode, int heightSrc, int widthSrc) {
        super(cursorMode, heightSrc, widthSrc);
    }

    @Override
    protected void layoutScales() {
        // After the base scales are laid out, the unit listener is measured at 0,0 and then moved
        // to the graph's left edge, one padding below its top.
        super.layoutScales();
        if (unitListener != null) {
            unitListener.onMeasure(0, 0);
            unitListener.left = this.left;
            unitListener.top = this.top + padding;
        }
    }

    @Override
    protected void onMeasure(int startTop, int startLeft) {
        // Width is captured before measuring so a change triggers a data refill and range
        // expansion; re-measuring at the same width does neither.
        int oldWidth = width;
        super.onMeasure(startTop, startLeft);
        if (oldWidth != width) {
            //宽度变化时重新填充数据
            getUnit().fillGraphData(graphModel, getCurveObj(), false);
            expandRange();
        }
    }

    @Override
    protected void onDraw(int startTop, int startLeft, Canvas canvas) {

        super.onDraw(startTop, startLeft, canvas);
        // Drawing is translated to the graph origin so the value row uses graph-relative
        // coordinates; restore undoes the translation.
        canvas.save();

        // 移动到相对坐标
        canvas.translate(left, top);

        //绘制蜡烛图下面的小数据
        if (unitListener != null && hasCurveData()) {
            if (getUnit().isCursorVisible()) {
                List<String> drawList = dataDrawer.getCfqValues();
                unitListener.drawValues(canvas, drawList, width);
            }
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean handled = false;

        // The drill-down code takes priority: any touch inside is consumed, while only ACTION_UP
        // notifies the listener.
        if (containsPoint(event.getX(), event.getY()) && actionCode == 20) {
            if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
                listener.onTouchAction(this, actionCode, event);
            }
            handled = true;
        } else if (containsPoint(event.getX(), event.getY()) && listener != null) {
            //判断是否点中调整标记
            float Px = 0;
            float Py = 0;
            Bitmap axisBitmap = getAdjustFlagBitmap();
            // Each point is the top-left of a flag bitmap relative to the graph; a hit consumes
            // the event and only ACTION_UP reports action 16.
            if (axisBitmap != null && points != null) {
                for (ValuePair pair : points) {
                    Px = left + pair.getFirstValue();
                    Py = top + pair.getSecondValue();
                    if (Px <= event.getX() && event.getX() <= Px + axisBitmap.getWidth() && Py <= event.getY() && event.getY() <= Py + axisBitmap.getHeight()) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            listener.onTouchAction(this, 16, event);
                        }
                        return true;
                    }
                }
            }

            handled = super.onTouchEvent(event);
        }

        // Touches outside the graph return false without reaching the base class.
        return handled;
    }

    @Override
    protected void onLayoutChanged() {

        if (width <= 0 || height <= 0) {
            return;
        }

        CurveUnit unit = getUnit();
        //清除坐标数据
        unit.clearAxisPos();

        // One position table per zoom level is added in zoom index order, after the unit's old
        // tables are cleared.
        int n = ZoomTable.getZoomCount();

        for (int i = 0; i < n; ++i) {

            final int kWidth = ZoomTable.getSecondaryZoomValue(i);
            // Integer division drops any partial candle: width 1000 with candle width 12 gives 83
            // points.
            final int horiPoints = width / kWidth;

            Logger.print("AM_CURVE", "KlineGraph calculateAxisPos(), kline: horiPoints=" + horiPoints + ", mWidth=" + width);

            unit.saveDrawCount(i, horiPoints);
            int[] mAxisPos1 = null;
            Logger.print("TMP", "put data count:" + horiPoints + ", mWidth=" + width);

            mAxisPos1 = new int[horiPoints];

            if (horiPoints > 0) {
                // The first centre is kWidth/2 + 2 and the rest m*kWidth + kWidth/2, so kWidth 12
                // gives 8, 18, 30, 42.
                mAxisPos1[0] = kWidth / 2 + 2;
            }

            for (int m = 1; m < horiPoints; ++m) {
                mAxisPos1[m] = (m) * kWidth + kWidth / 2;
            }
            unit.addAxisPos(mAxisPos1);

        }
    }

    @Override
    protected boolean isFixedScale() {
        return true;
    }

    private boolean hasCurveData() {
        // True only with a drawer that reports values and returns a non-null list of them.
        return (this.dataDrawer != null && this.dataDrawer.hasCfqValue() && this.dataDrawer.getCfqValues() != null);
    }
}
