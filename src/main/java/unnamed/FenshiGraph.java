/*
 * A CurveGraph variant for intraday curves that turns a tap on its area into a drill-down action
 * and lays out evenly spaced x positions for the data points. onLayoutChanged rebuilds the
 * position table only when the point count no longer matches and stores it in the unit's axis
 * list.
 */
package unnamed;

import android.view.MotionEvent;

import com.evtanix.android.component.curve.view.CurveCursor;

import java.util.List;

public class FenshiGraph extends CurveGraph {

    public FenshiGraph(CurveCursor.Mode cursorMode, int heightSrc, int widthSrc) {
        super(cursorMode,heightSrc,widthSrc);
    }
    

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With the drill-down code set, every event inside the area is consumed, but only
        // ACTION_UP notifies the listener.
        boolean handled = true;
        //分时钻取,判断是否在区域中
        if (containsPoint(event.getX(), event.getY()) && actionCode == 20) {
            if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
                listener.onTouchAction(this, actionCode, event);
            }

        }else{
            handled = super.onTouchEvent(event);
        }

        return handled;
    }


    @Override
    protected void onLayoutChanged() {

        if (width <= 0 || height <= 0) {
            return;
        }

        CurveUnit unit = getUnit();
        final int dragonFly = unit.getZoomIndex();

        List<int[]> mAxisPosList = unit.getAxisPosList();

        
        int n = CurveAxisUtil.getHorizontalPoints(getCurveObj());
        
        // A zero point count from the curve object falls back to a fixed default count.
        if(n == 0)
        {
            n = 242;
            Logger.print("AM_CURVE", "FenshiGraphcalculateAxisPos: horiPoints get fenshi Defualt data point="+n);
        }else{
            Logger.print("AM_CURVE", "FenshiGraphcalculateAxisPos: horiPoints get fenshi data point="+n);
        }
            
         // The table is left untouched when the list's size equals n.
         if(mAxisPosList !=null && mAxisPosList.size() == n)
         {
             Logger.print("AM_CURVE", "FenshiGraph_horiPoints == mAxisPosList.size=="+n);
         }else{
             unit.saveDrawCount(dragonFly, n);

             int[] mAxisPos1 = new int[n];

             //左右各留了间隙,像素放大1000倍计算
             int sum = 0;
             int rawValue = 0;
             
             if (n > 1) {
                // Width is split into n + 1 gaps in thousandths of a pixel: width 605, n 242 gives
                // a step of 2489, so the first point is at 2 and the last at 602; a single point
                // sits at 0.
                sum = width * 1000 / (n + 1);
                rawValue = sum;
            }

             for (int i = 0; i < n; ++i) {
                 mAxisPos1[i] = sum / 1000;
                 sum = sum + rawValue;
             }

            Logger.print("AM_CURVE", "FenshiGraph calculateAxisPos(), fenshi: horiPoints=" + n + ", mWidth=" + width);

            // The new table replaces all entries in the unit's list; with a null list it is
            // computed but not stored.
            if (mAxisPosList != null) {
                mAxisPosList.clear();
                mAxisPosList.add(mAxisPos1);
            }
         }
         
    }
}
