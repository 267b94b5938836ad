/*
 * A CurveGraph that sends releases of one action code inside its area to the listener, and lays
 * out evenly spaced x positions across a view made of several days of points. On a layout change
 * it builds the per-day point counts from the chart data's past days plus a derived count for the
 * current day. It stores those counts and the total point count on the unit for the current zoom.
 * It then fills the unit's axis position list with rounded point centres, unless the list's size
 * already equals the total.
 */
package unnamed;

import android.view.MotionEvent;

import com.evtanix.android.component.curve.view.CurveCursor;

import java.util.Arrays;
import java.util.List;

public class FiveDayFenshiGraph extends CurveGraph {

    public FiveDayFenshiGraph(CurveCursor.Mode mode, int width, int height) {
        super(mode, width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Inside the graph with actionCode 20, every action is consumed with true and only
        // ACTION_UP reaches the listener. All other touches go to CurveGraph.
        boolean process = true;
        float x = event.getX();
        float y = event.getY();
        // 需要响应的地方区域
        if (containsPoint(x, y) && actionCode == 20) {
            int action = event.getAction();
            if (MotionEvent.ACTION_UP == action && listener != null) {
                listener.onTouchAction(FiveDayFenshiGraph.this, actionCode, event);
            }
        } else {
            process = super.onTouchEvent(event);
        }
        return process;
    }

    @Override
    protected void onLayoutChanged() {
        if (width > 0 && height > 0) { // 只有mWidth, mHeight有值了才计算
            CurveUnit iunit = getUnit();
            int zoomIndex = iunit.getZoomIndex();
            List<int[]> mAxisPosList = iunit.getAxisPosList();
            ChartData oldChartData = getCurveObj();
            // Each missing piece of chart data returns without touching the unit, which keeps its
            // previous counts and positions.
            if (oldChartData == null) {
                return;
            }
            if (oldChartData.getDayInfo() == null) {
                return;
            }
            int[] pastDayCounts = oldChartData.getDayInfo().getDayPointCounts(); // 取出之前更新的只分钟的数量
            if (pastDayCounts == null) {
                return;
            }
            int curFenshiTotalPointCount = CurveAxisUtil.getHorizontalPoints(oldChartData); // 算出当前分钟线的点数
            Logger.debug("FiveDayFenshiGraph", "curFenshiTotalPointCount="
                    + curFenshiTotalPointCount);
            int curFenshiLastCount;
            // The current day's count is a fifth of the horizontal points plus one, plus one more
            // when the division leaves a remainder. For example, 242 points give 48 + 2 = 50, and
            // 240 points give 48 + 1 = 49.
            if (curFenshiTotalPointCount % 5 != 0) {
                curFenshiLastCount = CurveAxisUtil.getHorizontalPoints(oldChartData)
                        / (5) + 2;
            } else {
                curFenshiLastCount = CurveAxisUtil.getHorizontalPoints(oldChartData)
                        / (5) + 1;
            }
            // pastDayCounts is left unchanged, and the current day's count is appended as the last
            // entry of the copy.
            int dayCounts[] = new int[pastDayCounts.length + 1];
            System.arraycopy(pastDayCounts, 0, dayCounts, 0, pastDayCounts.length);

            dayCounts[pastDayCounts.length] = curFenshiLastCount;
            iunit.setEveryDayPointsCount(dayCounts);// 将此数据设置到曲线
            Logger.debug("FiveDayFenshiGraph", "everyDayPointsCount="
                    + Arrays.toString(dayCounts));
            // The total is the history point count plus the current day's count. The fallbacks
            // below replace a zero total with 50 points and a zero day count with 5 days.
            int horiPoints = oldChartData.getDayInfo().getHistoryPointCount() + curFenshiLastCount; // point
                                                                            // count
                                                                            // for
                                                                            // each
                                                                            // unit

            int everydayCount = oldChartData.getDayInfo().getDayCount();
            horiPoints = (0 == horiPoints ? 50 : horiPoints);// 为0时赋值50
            everydayCount = (0 == everydayCount ? 5
                    : everydayCount);// 为0时赋值5

            if (mAxisPosList != null && mAxisPosList.size() == horiPoints) {
                Logger.debug("AM_CURVE",
                        "FiveDayFenshiGraph_horiPoints == mAxisPosList.size=="
                                + horiPoints);
            } else {
                // The draw count for this zoom is saved before the positions are computed, so
                // getDrawCount returns this same horiPoints.
                iunit.saveDrawCount(zoomIndex, horiPoints);
                int[] axisPos = new int[horiPoints];
                // Points are spaced width / horiPoints apart, starting half a step in. For
                // example, width 500 and 50 points give a step of 10 and positions 5, 15, 25 and
                // so on.
                float tpSpace = width * 1.0f / horiPoints;// tpSpace = width*1f /
                                                                                    // horiPoints
                float start = tpSpace / 2;// from the center of left-most point
                                                                // of axis
                int totalCount = 0;
                // everydayCount must not exceed dayCounts's length, and the sum of those day counts
                // must not exceed horiPoints, or the arrays are overrun.
                for (int i = 0; i < everydayCount; i++) {
                    // Days are laid out in order, continuing from where the previous day ended, so
                    // there is no wider gap between days. If the counts sum to fewer than
                    // horiPoints, the trailing entries stay 0.
                    int dayI = dayCounts[i];
                    for (int j = 0; j < dayI; j++) {
                        axisPos[totalCount++] = Math.round(start);// 四舍五入
                        start += tpSpace;
                    }
                }
                Logger.debug("AM_CURVE",
                        "FiveDayFenshiGraph calculateAxisPos(), fenshi: horiPoints="
                                + horiPoints + ", mWidth=" + width);
                // The list belongs to the unit and is filled in place. If it is null, no positions
                // are stored, even though the draw count was already saved.
                if (mAxisPosList != null) {
                    mAxisPosList.clear();// 清空之前的数据
                    mAxisPosList.add(axisPos);// 保存到list
                }
            }
        }
    }
}
