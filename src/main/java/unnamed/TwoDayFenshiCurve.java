/*
 * Two-day fenshi chart that consumes touches for action code 20 and, on layout change, computes
 * the x pixel position of every horizontal point. The per-day point counts come from the chart's
 * day info, with a computed start count appended, and the resulting positions replace the unit's
 * axis position list.
 */
package unnamed;

import android.view.MotionEvent;

import com.evtanix.android.component.curve.view.CurveCursor;

import java.util.Arrays;
import java.util.List;

public class TwoDayFenshiCurve extends CurveGraph {

	public TwoDayFenshiCurve(CurveCursor.Mode cursorMode, int horPadding, int verPadding) {
		super(cursorMode, horPadding, verPadding);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With actionCode 20, touches inside the curve are consumed here and the listener sees only
		// ACTION_UP; everything else goes to the base class.
		if (containsPoint(event.getX(), event.getY()) && actionCode == 20) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (listener != null) {
					listener.onTouchAction(this, actionCode, event);
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onLayoutChanged() {
		// Nothing is computed until the view has a positive width and height.
		if (width <= 0 || height <= 0) {
			return;
		}
		CurveUnit cu = getUnit();

		int zoomIndex = cu.getZoomIndex();
		List<int[]> lst = cu.getAxisPosList();
		ChartData cd = getCurveObj();
		if (cd != null) {
			ChartData.DayInfo dataBean = cd.getDayInfo();
			if (dataBean != null) {
				int[] fenshiPointsCount = dataBean.getDayPointCounts();
				if (fenshiPointsCount != null) {
					int curFenshiTotalPointCount = CurveAxisUtil.getHorizontalPoints(cd);
					Logger.d("TwoDayFenshiGraph", "curFenshiTotalPointCount=" + curFenshiTotalPointCount);
					// Example: 242 points gives 242/2+1 = 122, and 241 gives 120+2 = 122, so both
					// parities yield the same start count.
					int dayStartPoint = curFenshiTotalPointCount % 2 == 0 ? CurveAxisUtil.getHorizontalPoints(cd)/2+1 : CurveAxisUtil.getHorizontalPoints(cd)/2+2;
					// The array holds the per-day counts plus one extra slot for dayStartPoint;
					// for example, [121, 121] becomes [121, 121, 122].
					int fenshiPointCounts = fenshiPointsCount.length + 1;
					int[] everyDayPointsCount = new int[fenshiPointCounts];
					System.arraycopy(fenshiPointsCount, 0, everyDayPointsCount, 0, fenshiPointsCount.length);
					everyDayPointsCount[fenshiPointCounts - 1] = dayStartPoint;
					cu.setEveryDayPointsCount(everyDayPointsCount);//按天记录每天点的个数
					Logger.d("TwoDayFenshiGraph", "everyDayPointsCount=" + Arrays.toString(everyDayPointsCount));
					int horiPoints = dayStartPoint + dataBean.getHistoryPointCount();
					int dayCount = dataBean.getDayCount();
					// Defaults are 50 points when the total is 0 and 2 days when the day info
					// reports none.
					if (horiPoints == 0) {
						horiPoints = 50;
					}
					if (dayCount == 0) {
						dayCount = 2;
					}
					if (lst != null && lst.size() == horiPoints) {
						Logger.d("AM_CURVE", "TwoDayFenshiGraph_horiPoints == mAxisPosList.size==" + horiPoints);
						return;
					}
					// Records the point count for the current zoom index before the positions are
					// built.
					cu.saveDrawCount(zoomIndex, horiPoints);
					// 计算坐标点
					int[] ds = new int[horiPoints];
					// Points are evenly spaced, with the first one half a step in. Example: width
					// 500 and 250 points give a step of 2.0 and positions 1, 3, 5 and onward.
					float num = width * 1.0f / horiPoints;
					float startX = num / 2;
					int posIndex = 0;
					// Fills positions day by day from the per-day counts, so the number of
					// positions written is the sum of the first dayCount entries.
					for (int day = 0; day < dayCount; day++) {
						int dayPointCount = everyDayPointsCount[day];
						for (int i = 0; i < dayPointCount; i++) {
							ds[posIndex] = Math.round(startX);
							startX += num;
							posIndex++;
						}
					}
					Logger.d("AM_CURVE", "TwoDayFenshiGraph calculateAxisPos(), fenshi: horiPoints=" + horiPoints + ", mWidth=" + width);
					// Afterwards the list holds a single array containing every position.
					if (lst != null) {
						lst.clear();
						lst.add(ds);
					}
				}
			}
		}
	}

}
