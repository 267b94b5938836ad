/*
 * Abstract chart element that paints one curve area. It lays out its grid, cursor and scales,
 * draws each data line described by the graph model through CurveGraphPainter, overlays ChiCang
 * lines and a price line, and turns touches into a selected data index. Data is not held here:
 * getCurveDataBean walks up the parent chain to the owning CurveUnit, whose axis position list,
 * zoom index and current window position drive every coordinate. onDraw paints in a fixed order
 * with the canvas translated to this element's left and top: grid, curves, ChiCang lines, cursor,
 * scales, price line, then floaters. A touch goes through setCurrentPos, which stores the index on
 * the unit, moves the shared cursor position on the parent view and refreshes the floaters.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;

import com.evtanix.android.component.curve.CurveLineParser;
import com.evtanix.android.component.curve.data.ChiCangLineDrawModel;
import com.evtanix.android.component.curve.view.CurveCursor;
import com.evtanix.android.component.curve.view.CurveFloater;
import com.evtanix.android.component.curve.view.CurveScale;
import com.evtanix.android.component.curve.view.landscape.FenshiFiveDayPage;
import com.evtanix.android.component.curve.view.landscape.TwoDayFenshiPage;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 曲线显示区，负责绘制曲线、响应触摸事件
 */
public abstract class CurveGraph extends ChartElement {
	/**
	 * Scratch list reused on every draw: clearPoints empties it before it is handed to drawCQGraph
	 * for the type-102 line, so it only holds points from the latest paint.
	 */
	protected List<ValuePair> points;

	protected GraphModel graphModel;

	protected GraphStateBase dataDrawer;

	/**
	 * Vertical inset kept inside the grid. setPadding also copies it into the grid's offsetY and
	 * minWidth, which the ChiCang and price-line offset formulas subtract from the grid height.
	 */
	protected int padding;

	/**
	 * Second vertical inset added on top of padding when the line band is computed (graphTop =
	 * padding + extraPadding). expandRange widens the value range by the same share of height.
	 */
	protected int extraPadding;

	/**
	 * Widened value range filled by expandRange; resolveRange prefers it over the data's own
	 * range, so ChiCang and price lines map onto the same scale as the left axis.
	 */
	protected ChartData.MaxMin yRange;

	protected ChartBlock axisListener;

	protected CurveMarkerView tooltipView;

	protected ChartBlock unitListener;

	protected CursorListener cursorListener;

	protected CurveMarkerView expandButton;

	private List<CurveScale> scales;

	private CurveGrid grid;

	private CurveCursor cursor;

	private CurveFloater firstFloater;

	private CurveFloater secondFloater;

	private CurveFloater thirdFloater;

	private CurveFloater fourthFloater;

	/**
	 * Half-pixel shift added to the axis position only in the KlineCursor branch of
	 * drawCursorPoint.
	 */
	float cursorOffset = 0.5f;

	/** 0 one day, 1 five days, 2 two days (CurvePageConfig.getAxisMode). */
	protected int axisMode;

	private Bitmap adjustFlag;
	
	/**
	 * Chooses the expand button icon. It is read from preferences once in the constructor (default
	 * true) and not reloaded afterwards.
	 */
	protected boolean isExpand = false;

	/**
	 * A null cursorMode leaves cursor null, so onDraw skips drawCursorPoint and floaters use the
	 * parent view's stored cursor position instead.
	 */
	public CurveGraph(CurveCursor.Mode cursorMode, int gridRows, int gridCols) {
		paint.setAntiAlias(true);
		scales = new ArrayList<CurveScale>();
		grid = new CurveGrid(gridRows, gridCols);
		grid.setLayoutParams(new CurveGroup.LayoutParams());

		if (cursorMode != null) {
			cursor = new CurveCursor();
			cursor.setMode(cursorMode);
			cursor.setLayoutParams(new CurveGroup.LayoutParams());
			if (HexinUtils.isBigScreen()) {
				// On big screens the cursor stroke follows screenScale, with a fallback of 2 when
				// the scale is not positive.
				cursor.setStrokeWidth(DisplayConfig.screenScale > 0 ? DisplayConfig.screenScale : 2);
			}
		}
		isExpand = SpUtils.getBoolean("fenshi", "fenshi_is_expand", true);
	}

	protected abstract void onLayoutChanged();

	/**
	 * Sizes the grid and cursor to the full element and positions each scale. Horizontal scales
	 * sit directly below the graph area, at top + height, and are one font height tall.
	 */
	protected void layoutScales() {
		int usableHeight = height;

		grid.width = width;
		grid.height = usableHeight;

		if (cursor != null) {
			cursor.width = width;
			cursor.height = usableHeight;
		}

		for (CurveScale curveScale : scales) {
			if (curveScale != null) {
				if (curveScale.getOrientation() == CurveScale.ScaleOrientation.HORIZONTAL) {
					curveScale.height = (int) getFontHeight();
					curveScale.width = width;
					curveScale.left = left;
					curveScale.top = top + usableHeight;
				} else {
					curveScale.height = usableHeight;
					curveScale.top = top;
					if (curveScale.getAlign() == CurveScale.ScaleAlign.LEFT) {
						// A left scale with left-aligned labels gets zero width, so its labels
						// overlap the graph. With right-aligned labels it takes its layout width
						// starting at x = 0.
						if (curveScale.getLabelAlign() == Paint.Align.LEFT) {
							curveScale.left = left;
							curveScale.width = 0;
						} else if (curveScale.getLabelAlign() == Paint.Align.RIGHT) {
							curveScale.left = 0;
							curveScale.width = curveScale.getLayoutParams().width;
						}
					} else if (curveScale.getAlign() == CurveScale.ScaleAlign.RIGHT) {
						// Right scales end at width + insets.right, so with a right inset the
						// scale reaches past the graph's own width.
						curveScale.width = curveScale.getLayoutParams().width;
						curveScale.left = width + insets.right - curveScale.width;
					}
				}
			}
		}
	}

	/**
	 * Scales are relaid on every measure, but onLayoutChanged runs only when the width actually
	 * changed from the value saved before super.onMeasure.
	 */
	@Override
	protected void onMeasure(int parentWidth, int parentHeight) {
		int pastWidth = width;
		super.onMeasure(parentWidth, parentHeight);
		layoutScales();
		if (width != pastWidth) {
			Logger.w("AM_CURVE", "onMeasure on Graph mWidth != oldWidth");
			onLayoutChanged();
		}
	}

	@Override
	protected void onDraw(int originLeft, int originTop, Canvas canvas) {
		// Everything after the save is drawn in local coordinates because of the translate; the
		// restore at the end of the method must stay paired with this save.
		super.onDraw(originLeft, originTop, canvas);
		
		canvas.save();
        canvas.translate(left, top);
		
		drawGrid(originLeft, originTop, canvas);

		// With no graph model (for example after reset) only the grid is drawn; scales, cursor and
		// floaters are skipped as well.
		if (graphModel != null) {
			drawCurve(canvas);
			
			// 持仓线绘制在网格之上、Y标尺之下
			drawChiCangLines(canvas);
			
			CurveUnit curveUnit = getUnit();
			boolean isVisible = curveUnit.isCursorVisible();

			float currentX, currentY;
			CurveGroup parentView = curveUnit.getParentView();

			// Floaters start from the parent view's last cursor position. When the cursor is shown
			// and a data point can be resolved, they use that point, already converted back to
			// parent coordinates.
			if (parentView != null) {
				currentX = parentView.cursorX;
				currentY = parentView.cursorY;

				if (cursor != null && isVisible) {
					float[] pos = drawCursorPoint(canvas, curveUnit);
					if (pos != null && pos.length == 2) {
						currentX = pos[0];
						currentY = pos[1];
					}
				}
			}
			else {
				currentX = 0;
				currentY = 0;
			}

			// Scales are drawn after the curves and ChiCang lines so their labels stay on top.
			for (CurveScale curveScale : scales) {
				if (curveScale != null) {
					curveScale.draw(canvas);
				}
			}
			
			// 委托价格线画在价格轴之上
			drawPriceLine(canvas);

			// Floaters are drawn only while the unit reports a visible cursor, and all four share
			// the same themed background and border colors.
			if (isVisible) {
				int bgColor = ThemeManager.getColor(HexinApplication.getInstance(),
						R.color.curve_float_bg);
				int border = ThemeManager.getColor(HexinApplication.getInstance(),
						R.color.curve_float_border);

				if (firstFloater != null) {
					firstFloater.drawFloater(canvas, currentX, currentY, bgColor, border);
				}
				if (secondFloater != null) {
					secondFloater.drawFloater(canvas, currentX, currentY, bgColor, border);
				}
				if (thirdFloater != null) {
					thirdFloater.drawFloater(canvas, currentX, currentY, bgColor, border);
				}
				if (fourthFloater != null) {
					fourthFloater.drawFloater(canvas, currentX, currentY, bgColor, border);
				}
			}
		}
		canvas.restore();
	}

	/**
	 * 绘制网格
	 */
	private void drawGrid(int originLeft, int originTop, Canvas canvas) {
		// Multi-day pages divide the grid by each day's point count. Without counts, equal weights
		// of 1 per day are used: five for the five-day page, two for the two-day page.
		if (getUnit().getSurfaceView() instanceof FenshiFiveDayPage) {
			int[] daysPoints = getUnit().getEveryDayPointsCount();
			if(daysPoints == null) {
				daysPoints = new int[] {1,1,1,1,1};
			}
			setGridDivisions(new GridDivisions(daysPoints));
		}
		if (getUnit().getSurfaceView() instanceof TwoDayFenshiPage) {
			int[] daysPoints = getUnit().getEveryDayPointsCount();
			if(daysPoints == null) {
				daysPoints = new int[] {1,1};
			}
			setGridDivisions(new GridDivisions(daysPoints));
		}

		int defaultGridColor = ThemeManager.getColor(HexinApplication.getInstance(),
				R.color.curve_grid);
		int dividerColor = ThemeManager.getColor(HexinApplication.getInstance(),
				R.color.curve_grid_divider_color);
		grid.setDividerColor(dividerColor);
		grid.drawGridLines(originLeft, originTop, canvas, defaultGridColor);
	}
	
	/**
	 * Returns the first scale that is both vertical and left-aligned, or null. expandRange pushes
	 * its widened range into this scale.
	 */
	public CurveScale findLeftVerticalScale() {
		for (CurveScale curveScale : scales) {
			if (curveScale.getOrientation() == CurveScale.ScaleOrientation.VERTICAL
					&& curveScale.getAlign() == CurveScale.ScaleAlign.LEFT) {
				return curveScale;
			}
		}
		return null;
	}
	
	/**
	 * Falls back to the data's own Y range only while expandRange has not created yRange. May
	 * return null when neither exists.
	 */
	private ChartData.MaxMin resolveRange() {
        ChartData.MaxMin range = yRange;
        if (range == null) {
            ChartData chartData = getCurveObj();
            if (chartData != null) {
                range = chartData.getYRange();
            }
        }
        return range;
    }
	
	/**
	 * Finds the data point under the selected window position, draws the cursor there and returns
	 * its position in parent coordinates. Returns null when data, axes or the reference line are
	 * missing, or the zoom index has no axis row.
	 */
	private float[] drawCursorPoint(Canvas canvas, CurveUnit unit) {
		ChartData curveObj = getCurveObj();
		List<int[]> positions = getUnit().getAxisPosList();

		if (graphModel == null || positions == null || positions.isEmpty() || curveObj == null) {
			return null;
		}

		final int selectedIndex = unit.getCurrentWindowPos();
		final int zoomIndex = getUnit().getZoomIndex();
		if (zoomIndex >= positions.size()) {
			return null;
		}
		final int[] axis = positions.get(zoomIndex);

		int cursorColor = ThemeManager.getColor(HexinApplication.getInstance(),
				R.color.curve_cursor);

		if ((this instanceof FenshiGraph) || (this instanceof FiveDayFenshiGraph)
				|| (this instanceof TwoDayFenshiCurve)) {
			// 分时及多日分时定位点(以8001线为基准)
			int count = graphModel.getDescCount();
			// Intraday graphs anchor the cursor on the first line with id 8001; without such a
			// line no cursor is drawn.
			CurveLineParser.EQCurveLineDesc targetLine = null;
			for (int i = 0; i < count; i++) {
				CurveLineParser.EQCurveLineDesc line = graphModel.getLine(i);
				if (line != null && line.getId() == 8001) {
					targetLine = line;
					break;
				}
			}

			if (targetLine == null) {
				return null;
			}

			// The band given to the painter is the height minus padding and extraPadding on both
			// sides, the same band drawCurve uses, so the cursor lands on the drawn line.
			int top = this.padding + this.extraPadding;
			int bottom = height - this.padding - this.extraPadding;

			float[] pointCoords = CurveGraphPainter.pointAt(selectedIndex, targetLine, curveObj, axis,
					graphModel.getRangeStart(), graphModel.getRangeEnd(), top, bottom);

			if (pointCoords == null || pointCoords.length != 2) {
				return null;
			}
			// The painter's Y is relative to the graph, so this.top is added before drawing. The
			// returned pair adds left and top so floaters can be placed in parent coordinates.
			cursor.drawAt(this.top, left, canvas, pointCoords[0], this.top + pointCoords[1], cursorColor);

			return new float[] { pointCoords[0] + left, pointCoords[1] + this.top };
		} else if (this instanceof KlineGraph) {
			// K线图定位点
			int count = graphModel.getDescCount();
			CurveLineParser.EQCurveLineDesc targetLine = null;
			for (int i = 0; i < count; i++) {
				CurveLineParser.EQCurveLineDesc line = graphModel.getLine(i);
				// K-line graphs anchor on the first line of type 105 and use pointFromSeries4
				// instead of pointAt.
				if (line != null && line.getType() == 105) {
					targetLine = line;
					break;
				}
			}

			if (targetLine == null) {
				return null;
			}

			int top = this.padding + this.extraPadding;
			int bottom = height - this.padding - this.extraPadding;

			float[] pointCoords = CurveGraphPainter.pointFromSeries4(selectedIndex, targetLine, curveObj, axis,
					graphModel.getRangeStart(), graphModel.getRangeEnd(), top, bottom);

			if (pointCoords == null || pointCoords.length != 2) {
				return null;
			}
			cursor.drawAt(this.top, left, canvas, pointCoords[0], this.top + pointCoords[1], cursorColor);

			return new float[] { pointCoords[0] + left, pointCoords[1] + this.top };
		} else if (this instanceof KlineCursor) {
			// K线定位点（以坐标轴位置为基准）
			float markerX = axis[selectedIndex] + cursorOffset;
			// This branch ignores the data value: X is the axis position of the selected index
			// plus cursorOffset, and Y is fixed at 1. selectedIndex must be inside the axis array.
			cursor.drawAt(top, left, canvas, markerX, 1, cursorColor);
			return new float[] { markerX + left, 1 };
		}
		return null;
	}

	/**
	 * Hit test in parent coordinates. X is accepted across the full width, but Y excludes the
	 * padding band at top and bottom, so touches there fall through. Bounds are inclusive.
	 */
	@Override
	public boolean containsPoint(float eventX, float eventY) {
		if (eventX < left) {
			return false;
		}

		if (eventX > (left + width)) {
			return false;
		}

		if (eventY < (top + padding)) {
			return false;
		}

		if (eventY > (top + height - padding)) {
			return false;
		}

		return true;
	}

	/**
	 * Only events inside containsPoint and with a listener are handled. DOWN and MOVE both select
	 * the touched index; UP decides whether the cursor stays fixed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;

		CurveUnit unit = getUnit();

		float xPosition = event.getX();
		float yPosition = event.getY();

		if (containsPoint(xPosition, yPosition) && (listener != null)) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setCurrentPos(xPosition, yPosition);
				// Both DOWN and MOVE forward the event to the listener with action code 6, after
				// the position is updated.
				listener.onTouchAction(this, 6, event);
				break;
			case MotionEvent.ACTION_UP:
				// Starting value: fixed when the cursor is currently hidden. A scroll in progress
				// overrides it to not fixed and a long press to fixed. A cursor that is not fixed
				// sends the window back to the end.
				boolean fixedCursor = !unit.isCursorVisible();
				if (unit.isScrollState()) {
					fixedCursor = false;
				} else if (unit.isInLongPressState()) {
					fixedCursor = true;
				}
				if (!fixedCursor) {
					unit.moveWindowPosToEnd();
				}

				if (unit.handler != null) {
					Message msg = Message.obtain();
					msg.what = 4;
					// The unit's handler receives what = 4 with arg1 = 0 for a fixed cursor and 4
					// otherwise.
					msg.arg1 = fixedCursor ? 0 : 4;
					unit.handler.sendMessage(msg);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				setCurrentPos(xPosition, yPosition);
				listener.onTouchAction(this, 6, event);
				break;
			}

			handled = true;
		}

		return handled;
	}

	/**
	 * 按额外留白扩展纵轴范围，并设置到左侧纵轴标尺
	 */
	public void expandRange() {
		if (padding <= 0) {
			return;
		}

		int chartHeight = height - extraPadding * 2;
		ChartData chartData = getCurveObj();
		if (chartData == null) {
			return;
		}

		ChartData.MaxMin range = chartData.getYRange();
		if (range == null) {
			return;
		}

		double span = range.getMax() - range.getMin();
		// A flat range (max == min) is treated as a span of 1 so the padding below is not zero.
		if (span == 0) {
			span = 1;
		}

		// Padding is the value share of extraPadding pixels. Example: max 20, min 10, height 220,
		// extraPadding 20 → chartHeight 180, padding 10 × 20 / 180 ≈ 1.11, giving a new range of
		// about 8.89 to 21.11.
		float rightScalePadding = (float) (span * extraPadding) / chartHeight;

		if (findLeftVerticalScale() == null) {
			return;
		}

		// yRange is created once and reused, so later calls overwrite it in place. The early
		// returns above leave any earlier yRange unchanged.
		if (yRange == null) {
			yRange = new ChartData.MaxMin();
		}

		yRange.setMax(range.getMax() + rightScalePadding);
		yRange.setMin(range.getMin() - rightScalePadding);
		yRange.refresh();
		findLeftVerticalScale().setRange(yRange);
	}

	/**
	 * Returns the curve object of the first TechCurveUnit among the parent view's children, or
	 * null. drawCurve takes the overlay for type-105 lines from it.
	 */
	public ChartData findDataModel() {
		CurveGroup parentView = getUnit().getParentView();
		if (parentView != null) {
			List<ChartElement> children = parentView.getChildren();
			if (children != null) {
				for (ChartElement child : children) {
					if (child instanceof TechCurveUnit) {
						return ((TechCurveUnit) child).getCurveObject();
					}
				}
			}
		}
		return null;
    }

	private void drawCenterText(String message, Canvas canvas) {
		if (message == null || canvas == null) {
			return;
		}

		paint.setTextSize(CurvePageConfig.textSizes[8]);
		float msgWidth = paint.measureText(message);
		float left0 = (width - msgWidth) / 2.0f;
		// Text is centered horizontally. The baseline sits at half the height plus a third of the
		// font height, which lowers it to look vertically centered.
		float base0 = height / 2 + getFontHeight() / 3.0f;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(ThemeManager.getColor(HexinApplication.getInstance(),
				R.color.stock_headline_color));

		canvas.drawText(message, left0, base0, paint);
	}

	/**
	 * Draws every line of the graph model in order, choosing a painter by line type. Each painter
	 * receives the axis row for the current zoom and the model's range start and end.
	 */
	private void drawCurve(Canvas canvas) {
		CurveDataPacket dataBean = getCurveDataBean();
		if (dataBean == null) {
			Logger.w("AM_CURVE", "CurveGraph_drawCurve():curveDataBean == null");
			return;
		}
		// Notice kinds 0 and 1 show a toast and then still draw the lines. Kind 2 replaces the
		// whole chart with centered text and returns before any line is drawn.
		CurveDataPacket.Notice notice = dataBean.getNotice();
		if (notice != null) {
			int kind = notice.kind;
			switch (kind) {
			case 0:
			case 1:
                ToastUtils.show(HexinApplication.getInstance(), notice.text, 1, 2000);
				break;

			case 2:
				drawCenterText(notice.text, canvas);
				return;
			default:
				break;
			}
		}

		ChartData chartData = getCurveObj();
		List<int[]> positions = getUnit().getAxisPosList();
		if (graphModel == null || positions == null || positions.isEmpty() || chartData == null) {
			Logger.w("AM_CURVE", "drawCurve() end because: graphModel=" + graphModel
					+ ", mAxisPosList is null or mAxisPosList is empty, " + "curveObj=" + chartData);
			return;
		}

		int zoomIndex = getUnit().getZoomIndex();
		
		// The whole line loop holds the chart data's monitor, so other code that synchronizes on
		// the same object waits until painting ends.
		synchronized (chartData) {
			int descCount = graphModel.getDescCount();
			int graphTop = padding + extraPadding;
			int graphBottom = height - padding - extraPadding;

			for (int i = 0; i < descCount; i++) {
				CurveLineParser.EQCurveLineDesc desc = graphModel.getLine(i);
				if (desc == null) {
					continue;
				}
				
				int lineType = desc.getType();
				int groupStart = graphModel.getRangeStart();
				int groupEnd = graphModel.getRangeEnd();

				// A non-positive line width becomes 1. On big screens the width is multiplied by
				// screenScale before being set on the shared paint.
				float widthValue = desc.getLineWidth() <= 0 ? 1 : desc.getLineWidth();
				if (HexinUtils.isBigScreen()) {
					widthValue *= DisplayConfig.screenScale;
				}
				paint.setStrokeWidth(widthValue);

				// This check returns from the whole method, not just the current line, so no later
				// line is drawn either.
				if (zoomIndex >= positions.size()) {
					Logger.d("AM_CURVE", "drawCurve: zoomindex is bigger than mAxisPosList "
							+ "size()_zoomIndex=" + zoomIndex + ", size=" + positions.size());
					return;
				}

				int[] axisValues = positions.get(zoomIndex);

				switch (lineType) {
				case 100:
					int dotlineEnd = groupEnd;
					if (8002 == desc.getId()
							|| 8011 == desc.getId()
							|| 8016 == desc.getId()) {
						dotlineEnd = chartData.getAdjustedIndex(dotlineEnd);
					}
					CurveGraphPainter.drawDotLine(canvas, paint, desc, chartData, axisValues, groupStart,
							dotlineEnd, graphTop, graphBottom);
					break;

				case 101:
					CurveGraphPainter.drawHistogram(canvas, paint, desc, chartData, axisValues,
							groupStart, groupEnd, graphBottom);
					break;
				// Only this line's bottom is extended by extraPadding; later lines keep graphBottom.
				case 102:
					// 底部留白也用于绘制
					int cqBottom = graphBottom + extraPadding;
					// points must be cleared first because drawCQGraph appends into it; the list
					// is shared with later readers of the field.
					clearPoints();
					CurveGraphPainter.drawCQGraph(canvas, paint, desc, chartData, axisValues,
							zoomIndex, groupStart, groupEnd, cqBottom, getAdjustFlagBitmap(), points);
					break;
				case 103:
				case 116:
					CurveGraphPainter.drawBoolLine(canvas, paint, desc, chartData, axisValues,
							zoomIndex, groupStart, groupEnd, graphBottom);
					break;

				case 104:
					int bottomColEnd = 8007 == desc.getId() ? chartData.getAdjustedIndex(groupEnd) : groupEnd;
					CurveGraphPainter.drawBottomColumn(canvas, paint, desc, chartData, axisValues,
							zoomIndex, groupStart, bottomColEnd, graphBottom);
					break;
				case 108:

					int lineId = desc.getId();
					// The bar width equals the current spacing between the first two axis
					// positions (see getDataInterval). Line ids 8017 and 8018 pick bar styles 1
					// and 2; all others use 0.
					int barwidth = getDataInterval();

					int barStyle = 0;
					if (8017 == lineId) {
						barStyle = 1;
					} else if (8018 == lineId) {
						barStyle = 2;
					}

					CurveGraphPainter.drawBar(canvas, paint, desc, chartData, axisValues,
							barwidth, groupStart, groupEnd, graphBottom, barStyle);
					break;

				case 109:
					CurveGraphPainter.drawSqdbMarks(canvas, paint, desc, chartData, axisValues,
							zoomIndex, groupStart, groupEnd, graphBottom);
					break;
				case 110:
					CurveGraphPainter.drawDpqybMarks(canvas, paint, desc, chartData, axisValues,
							zoomIndex, groupStart, groupEnd, graphBottom);
					break;
				case 111:
					CurveGraphPainter.drawSarDots(canvas, paint, desc, chartData, axisValues,
							zoomIndex, groupStart, groupEnd, graphBottom);
					break;
				case 112:
					CurveGraphPainter.drawRedGreenBars(canvas, paint, desc, chartData, axisValues,
							groupStart, groupEnd, graphBottom);
					break;

				case 122:
					CurveGraphPainter.drawDotLineFiltered(canvas, paint, desc, chartData, axisValues,
							groupStart, groupEnd, graphTop, graphBottom);
					break;
				case 105:
					boolean isFixedScale = isFixedScale();
					// The overlay comes from the sibling TechCurveUnit's data, not from this
					// graph's data, and stays null when no such sibling exists.
					ChartData dataModel = findDataModel();
					SignalData dayOverlay = null;
					if (dataModel != null) {
						dayOverlay = dataModel.getOverlay();
					}
					CurveGraphPainter.drawKLine(canvas, paint, desc, chartData, axisValues, zoomIndex,
							dayOverlay, groupStart, groupEnd, graphTop, graphBottom, width, dataBean
									.isFullData(), isFixedScale);
					break;
				case 106:
					CurveGraphPainter.drawHistogramPath(canvas, paint, desc, chartData, axisValues,
							zoomIndex, groupStart, groupEnd, graphBottom);
					break;
				case 124:
					CurveGraphPainter.drawOffsetLines(canvas, paint, desc, chartData, axisValues,
							graphTop, graphBottom);
					break;

				case 113:
					float size = CurvePageConfig.textSizes[7];
					CurveGraphPainter.drawText(canvas, paint, desc, chartData, axisValues, zoomIndex,
							groupStart, groupEnd, graphBottom, graphTop, size);
					break;
				case 114:
					CurveGraphPainter.drawArrowIcon(canvas, paint, desc, chartData, axisValues,
							zoomIndex, groupStart, groupEnd, graphTop, graphBottom);
					break;
				case 115:
					CurveGraphPainter.drawIcon(canvas, paint, desc, chartData, axisValues, zoomIndex,
							groupStart, groupEnd, graphTop, graphBottom);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 绘制持仓线，返回绘制的条数
	 */
	private int drawChiCangLines(Canvas canvas) {

		// Draws at most two ChiCang lines for the unit's stock and returns how many were drawn.
		// The preference defaults to showing them, and only Fenshi and K-line units take part.
		boolean isNeedShow = SpUtils.getBoolean("sp_chicang_line_state", "sp_key_chicang_line_state",
				true);

		if (!isNeedShow) {
			return 0;
		}

		CurveUnit curveUnit = this.getUnit();

		if (!((curveUnit instanceof FenshiUnit) || (curveUnit instanceof KlineUnit))) {
			return 0;
		}

		EQBasicStockInfo stockInfo = curveUnit.getStockInfo();
		if (stockInfo == null) {
			return 0;
		}

		List<ChiCangStockInfo> chicangStockList = null;

		if (MiddlewareProxy.getmRuntimeDataManager() != null) {
			chicangStockList = MiddlewareProxy.getmRuntimeDataManager().getChiCangList(stockInfo.stockCode);
		}

		// Entries beyond the second are ignored; an empty or missing list draws nothing.
		if (chicangStockList == null || chicangStockList.size() == 0) {
			return 0;
		}

		ChiCangLineDrawModel oneLine = null;
		ChiCangLineDrawModel twoLine = null;

		if (chicangStockList.size() == 1) {
			oneLine = createChiCangModel(chicangStockList.get(0));
		} else {
			// 至多2条持仓线
			oneLine = createChiCangModel(chicangStockList.get(0));
			twoLine = createChiCangModel(chicangStockList.get(1));
		}

		// Each model can be null on its own (bad data or price outside the range). Only when both
		// are valid are their labels positioned as a pair to avoid overlap.
		if (oneLine != null && twoLine != null) {
			setPairLinePositions(oneLine, twoLine);
			drawChiCangLine(canvas, oneLine);
			drawChiCangLine(canvas, twoLine);
			return 2;
		} else if (oneLine != null) {
			setSingleLinePosition(oneLine);
			drawChiCangLine(canvas, oneLine);
			return 1;
		} else if (twoLine != null) {
			setSingleLinePosition(twoLine);
			drawChiCangLine(canvas, twoLine);
			return 1;
		}

		return 0;
	}

	/**
	 * 根据持仓信息生成持仓线绘制模型
	 */
	private ChiCangLineDrawModel createChiCangModel(ChiCangStockInfo stockInfo) {

		// Maps one holding to a line model whose offset is a Y position in graph coordinates.
		// Returns null for missing or non-numeric fields, an empty range, or a price outside the
		// visible range.
		if (stockInfo == null) {
			return null;
		}

		String price = stockInfo.getPrice();
		String direction = stockInfo.getDirection();
		String amount = stockInfo.getAmount();

		if (TextUtils.isEmpty(price) || !HexinUtils.isNumerical(price) || TextUtils.isEmpty(direction)
				|| TextUtils.isEmpty(amount)) {
			return null;
		}

		float stockPriceValue = 0;
		// Should parsing still fail, the price stays 0 and then passes only if 0 lies inside the
		// range.
		try {
			stockPriceValue = Float.valueOf(price);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		ChartData.MaxMin range = resolveRange();
		if (range == null) {
			return null;
		}
		double maxValue = range.getMax();
		double minValue = range.getMin();
		double seg = maxValue - minValue;
		if (seg <= 0) {
			return null;
		}

		// 价格超出了绘图区不绘制
		if (stockPriceValue > maxValue || stockPriceValue < minValue) {
			// Out-of-range prices are dropped instead of clamped, so no line is drawn at an edge.
			return null;
		}

		/** 网格的高度 */
		int gridHeight = grid.getHeight();

		/** 网格去掉上下留白后用于画数据线的高度 */
		int gridDrowDataBlackLength = gridHeight - grid.getLayoutParams().offsetY - grid.getLayoutParams().minWidth;

		/** 计算百分比 */
		double percent = (maxValue - stockPriceValue) / (maxValue - minValue);

		// Example: max 12, min 10, price 11.5 → percent 0.25. With a grid height of 300 and
		// offsetY = minWidth = 10, the usable height is 280, so the offset is 0.25 × 280 + 10 =
		// 80.
		float offset = (float) (percent * gridDrowDataBlackLength + grid.getLayoutParams().offsetY);

		ChiCangLineDrawModel model = new ChiCangLineDrawModel();
		model.offset = offset;
		model.label = direction;
		model.value = amount;
		return model;
	}

	/**
	 * 设置单个持仓线label的位置
	 */
	private void setSingleLinePosition(ChiCangLineDrawModel addLine) {
		if (addLine == null) {
			return;
		}

		// K-line units always put a single label on the left; other units follow isLabelOnRight.
		boolean isKLine = getUnit() instanceof KlineUnit;
		boolean isOnRight = isLabelOnRight();
		if (isKLine || !isOnRight) {
			addLine.position = ChiCangLineDrawModel.POSITION.LEFT;
		} else {
			addLine.position = ChiCangLineDrawModel.POSITION.RIGHT;
		}
	}

	/**
	 * 设置两个持仓线label的位置
	 */
	private void setPairLinePositions(ChiCangLineDrawModel addValueLine, ChiCangLineDrawModel cutValueLine) {
		if (addValueLine == null || cutValueLine == null) {
			return;
		}

		CurveUnit curveUnit = getUnit();
		float labelHeight = getLabelHeight();
		// The side is chosen as in setSingleLinePosition. When the two offsets are no more than
		// one label height apart, the higher line (smaller offset) takes the UP slot and the other
		// the DOWN slot, so their labels stack without overlap.
		boolean isLabelRight = !(curveUnit instanceof KlineUnit) && isLabelOnRight();
		if (isLabelRight) {
			float space = Math.abs(cutValueLine.offset - addValueLine.offset);
			boolean addUp = addValueLine.offset <= cutValueLine.offset;
			// Example: offsets 80 and 90 with a label height of 20 give a space of 10 ≤ 20, so the
			// labels are split; at 80 and 120 both stay centered on their lines.
			if (space <= labelHeight) {
				if (addUp) {
					addValueLine.position = ChiCangLineDrawModel.POSITION.RIGHT_UP;
					cutValueLine.position = ChiCangLineDrawModel.POSITION.RIGHT_DOWN;
				} else {
					cutValueLine.position = ChiCangLineDrawModel.POSITION.RIGHT_UP;
					addValueLine.position = ChiCangLineDrawModel.POSITION.RIGHT_DOWN;
				}

			} else {
				addValueLine.position = ChiCangLineDrawModel.POSITION.RIGHT;
				cutValueLine.position = ChiCangLineDrawModel.POSITION.RIGHT;
			}

		} else {
			float space = Math.abs(cutValueLine.offset - addValueLine.offset);
			boolean addUp = addValueLine.offset <= cutValueLine.offset;
			if (space <= labelHeight) {
				if (addUp) {
					addValueLine.position = ChiCangLineDrawModel.POSITION.LEFT_UP;
					cutValueLine.position = ChiCangLineDrawModel.POSITION.LEFT_DOWN;
				} else {
					cutValueLine.position = ChiCangLineDrawModel.POSITION.LEFT_UP;
					addValueLine.position = ChiCangLineDrawModel.POSITION.LEFT_DOWN;
				}
			} else {
				addValueLine.position = ChiCangLineDrawModel.POSITION.LEFT;
				cutValueLine.position = ChiCangLineDrawModel.POSITION.LEFT;
			}
		}
	}

	/**
	 * 绘制label
	 */
	private void drawLineLabel(Canvas canvas, ChiCangLineDrawModel addLine) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(ThemeManager.getCurveColor("chicang_line_color"));
		paint.setTextSize(CurvePageConfig.textSizes[28]);
		float fontHeight = getFontHeight();

		// Fixed pixel sizes: the triangle tip sticks out 10 past the box, and the box has 2 pixels
		// of padding around the text.
		int leftOfLabelTriangle = 10;
		int innerOfLabelRectVertical = 2;
		int innerOfLabelRectHorizontal = 2;

		// The width is measured on the full text (label, amount and the 手 suffix) because
		// drawLabelText draws those pieces side by side.
		String label = addLine.label + addLine.value + "手";
		float labelWidth = paint.measureText(label);
		float labelHeight = fontHeight + 2 * innerOfLabelRectVertical;

		float rectWidth = labelWidth + (2 * innerOfLabelRectHorizontal);

		// The tip is at rectWidth + 10 for left labels and mirrored to width − triangleRight for
		// right ones. The tip always sits on the line's offset.
		float triangleRight = rectWidth + leftOfLabelTriangle;
		Path path;

		switch (addLine.position) {
		case LEFT:

			// 由于绘制的原点改为左上角，所以offset 可以不用减left
			float drawRectLeftTopTop = addLine.offset - labelHeight / 2;
			float drawRectLeftBottomTop = addLine.offset + labelHeight / 2;
			float drawTriangleLeftBottomTop = addLine.offset;

			path = new Path();
			// Centered shape: a box of labelHeight centered on the line, plus a pointer from its
			// right edge to the tip.
			path.moveTo(triangleRight, drawTriangleLeftBottomTop);
			path.lineTo(rectWidth, drawRectLeftTopTop);
			path.lineTo(0, drawRectLeftTopTop);
			path.lineTo(0, drawRectLeftBottomTop);
			path.lineTo(rectWidth, drawRectLeftBottomTop);
			path.close();
			canvas.drawPath(path, paint);

			drawLabelText(canvas, addLine.label, addLine.value, innerOfLabelRectHorizontal, drawRectLeftTopTop,
					drawRectLeftBottomTop);

			break;

		case LEFT_UP:
			drawRectLeftTopTop = addLine.offset - labelHeight;

			drawRectLeftBottomTop = addLine.offset;

			drawTriangleLeftBottomTop = addLine.offset;

			path = new Path();
			// Box above the line: the pointer runs from the tip up to the top-right corner and the
			// bottom edge lies on the line.
			path.moveTo(triangleRight, drawTriangleLeftBottomTop);
			path.lineTo(rectWidth, drawRectLeftTopTop);
			path.lineTo(0, drawRectLeftTopTop);
			path.lineTo(0, drawRectLeftBottomTop);
			path.close();
			canvas.drawPath(path, paint);

			drawLabelText(canvas, addLine.label, addLine.value, innerOfLabelRectHorizontal, drawRectLeftTopTop,
					drawRectLeftBottomTop);
			break;

		case LEFT_DOWN:

			drawRectLeftTopTop = addLine.offset;

			drawRectLeftBottomTop = addLine.offset + labelHeight;

			drawTriangleLeftBottomTop = addLine.offset;

			path = new Path();
			// Box below the line: the top edge lies on the line and the pointer joins the tip to
			// the bottom-right corner.
			path.moveTo(triangleRight, drawTriangleLeftBottomTop);
			path.lineTo(0, drawRectLeftTopTop);
			path.lineTo(0, drawRectLeftBottomTop);
			path.lineTo(rectWidth, drawRectLeftBottomTop);
			path.close();
			canvas.drawPath(path, paint);

			drawLabelText(canvas, addLine.label, addLine.value, innerOfLabelRectHorizontal, drawRectLeftTopTop,
					drawRectLeftBottomTop);
			break;

		case RIGHT:
			float rightDrawRectLeftTopTop = addLine.offset - labelHeight / 2;
			float rightDrawRectLeftBottomTop = addLine.offset + labelHeight / 2;
			float rightDrawTriangleLeftBottomTop = addLine.offset;

			path = new Path();
			// Mirror of LEFT against the right edge; the text starts at width − rectWidth.
			path.moveTo(width - triangleRight, rightDrawTriangleLeftBottomTop);
			path.lineTo(width - rectWidth, rightDrawRectLeftTopTop);
			path.lineTo(width, rightDrawRectLeftTopTop);
			path.lineTo(width, rightDrawRectLeftBottomTop);
			path.lineTo(width - rectWidth, rightDrawRectLeftBottomTop);
			path.close();
			canvas.drawPath(path, paint);

			drawLabelText(canvas, addLine.label, addLine.value, width - rectWidth, rightDrawRectLeftTopTop,
					rightDrawRectLeftBottomTop);
			break;

		case RIGHT_UP:

			rightDrawRectLeftTopTop = addLine.offset - labelHeight;

			rightDrawRectLeftBottomTop = addLine.offset;

			rightDrawTriangleLeftBottomTop = addLine.offset;
			path = new Path();
			path.moveTo(width - triangleRight, rightDrawTriangleLeftBottomTop);
			path.lineTo(width - rectWidth, rightDrawRectLeftTopTop);
			path.lineTo(width, rightDrawRectLeftTopTop);
			path.lineTo(width, rightDrawRectLeftBottomTop);
			path.close();
			canvas.drawPath(path, paint);

			drawLabelText(canvas, addLine.label, addLine.value, width - rectWidth, rightDrawRectLeftTopTop,
					rightDrawRectLeftBottomTop);
			break;

		case RIGHT_DOWN:

			rightDrawRectLeftTopTop = addLine.offset;

			rightDrawRectLeftBottomTop = addLine.offset + labelHeight;

			rightDrawTriangleLeftBottomTop = addLine.offset;

			path = new Path();
			path.moveTo(width - triangleRight, rightDrawTriangleLeftBottomTop);
			path.lineTo(width, rightDrawRectLeftTopTop);
			path.lineTo(width, rightDrawRectLeftBottomTop);
			path.lineTo(width - rectWidth, rightDrawRectLeftBottomTop);
			path.close();
			canvas.drawPath(path, paint);

			drawLabelText(canvas, addLine.label, addLine.value, width - rectWidth, rightDrawRectLeftTopTop,
					rightDrawRectLeftBottomTop);
			break;

		default:
			break;
		}

	}

	/**
	 * 画出持仓线及label
	 */
	private void drawChiCangLine(Canvas canvas, ChiCangLineDrawModel model) {

		if (canvas == null || model == null)
			return;

		drawDashedLine(canvas, model);

		// 画持仓线label
		drawLineLabel(canvas, model);

	}

	/**
	 * 获取label矩形的高度
	 */
	private float getLabelHeight() {
		// Uses the same style and text size as drawLineLabel before reading the font height, so
		// the overlap test in setPairLinePositions uses the height that is actually drawn.
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(CurvePageConfig.textSizes[28]);
		int innerOfLabelRectVertical = 2;

		float fontHeight = getFontHeight();
		float labelHeight = fontHeight + 2 * innerOfLabelRectVertical;

		return labelHeight;
	}

	/**
	 * 画带效果线段
	 */
	private void drawDashedLine(Canvas canvas, ChiCangLineDrawModel model) {

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(ThemeManager.getCurveColor("chicang_line_color"));
		paint.setStrokeWidth(1);

		float fs = 1; // 虚线的宽度
		float fe = 1; // 虚线的间隔
		int interval = 12; // 虚线密度
		// Dashes of 12 on and 12 off, with phase 1.
		DashPathEffect effects = new DashPathEffect(new float[] { fs * interval, fe * interval }, 1);

		paint.setPathEffect(effects);

		Path path = new Path();
		path.moveTo(0, model.offset);
		path.lineTo(width, model.offset);
		canvas.drawPath(path, paint);
		// The path effect is cleared because the paint is shared and later strokes would otherwise
		// also be dashed.
		paint.setPathEffect(null);
	}

	/**
	 * 绘制label文本，"多","空"文字为红或绿
	 */
	private void drawLabelText(Canvas canvas, String label, String value, float leftRect, float drawRectLeftTopTop,
			float drawRectLeftBottopTop) {
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(CurvePageConfig.textSizes[28]);

		// Labels other than these two keep whatever color the paint already has, which is the line
		// color set in drawLineLabel.
		if ("多".equals(label)) {
			paint.setColor(ThemeManager.getCurveColor("chicang_line_textcolor_red"));
		} else if ("空".equals(label)) {
			paint.setColor(ThemeManager.getCurveColor("chicang_line_textcolor_green"));
		}

		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		// Centers the text vertically: the baseline is the box's mid-height minus half of (bottom
		// + top) of the font metrics.
		float baselineTextLabel = (drawRectLeftBottopTop + drawRectLeftTopTop - fontMetrics.bottom - fontMetrics.top) / 2;
		canvas.drawText(label, leftRect, baselineTextLabel, paint);

		// The amount and suffix are drawn in black directly after the label's measured width.
		paint.setColor(HexinApplication.getInstance().getResources().getColor(R.color.color_black));
		float rightLeft = leftRect + paint.measureText(label);
		canvas.drawText(value + "手", rightLeft, baselineTextLabel, paint);
	}

	/**
	 * 判断持仓线label放到左边还是右边
	 */
	private boolean isLabelOnRight() {

		// Defaults to the right side when the axis row is missing or the zoom index is out of
		// range.
		boolean isOnRight = true;

		List<int[]> positions = getUnit().getAxisPosList();
		if (positions != null) {

			int index = getUnit().getZoomIndex();
			if (index < 0 || index >= positions.size())
				return isOnRight;
			final int[] axisPos = positions.get(index);

			if (axisPos == null) {
				return isOnRight;
			}

			int windowSize = axisPos.length;
			if (graphModel != null) {
				int end = graphModel.getRangeEnd();
				// Labels go right when the range end is in the first half of the axis. Example:
				// 240 positions → 240 / 2 = 120 (integer), +0.5 and cast gives 120, so an end of
				// 120 or less puts them on the right.
				if (end <= (int) (windowSize / 2 + 0.5f)) {
					isOnRight = true;
				} else {
					isOnRight = false;
				}
			}

		}

		return isOnRight;

	}

	/**
	 * 点集合清除方法
	 */
	private void clearPoints() {
		if (this.points == null) {
			this.points = new ArrayList<ValuePair>();
		} else {
			this.points.clear();
		}
	}

	/**
	 * 加载复权标志
	 */
	protected Bitmap getAdjustFlagBitmap() {
		// Picks the bitmap for the data's isCqAdjust flag. It falls back to the bitmap set via
		// setAdjustFlagBitmap only when the application or chart data is missing.
		HexinApplication app = HexinApplication.getInstance();
		Bitmap flag = adjustFlag;
		ChartData curveData = getCurveObj();

		if (app != null && curveData != null) {
			if (curveData.isCqAdjust()) {
				flag = ThemeManager.getBitmap(app, 0, R.drawable.stock_cq);
			} else {
				flag = ThemeManager.getBitmap(app, 0, R.drawable.stock_fq);
			}
		}

		return flag;
	}

	/**
	 * 刷新悬浮窗
	 */
	public void refreshFloaters() {
		// Updates each present floater's legend from the data packet; nothing happens when the
		// packet is missing.
		CurveDataPacket dataBean = getCurveDataBean();
		if (dataBean != null) {
			if (firstFloater != null) {
				updateFloater(firstFloater, dataBean.getFloaterLegend(firstFloater.getType()));
			}
			if (secondFloater != null) {
				updateFloater(secondFloater, dataBean.getFloaterLegend(secondFloater.getType()));
			}
			if (thirdFloater != null) {
				updateFloater(thirdFloater, dataBean.getFloaterLegend(thirdFloater.getType()));
			}
			if (fourthFloater != null) {
				updateFloater(fourthFloater, dataBean.getFloaterLegend(fourthFloater.getType()));
			}
		}
	}

	/**
	 * 更新悬浮窗指定窗口数据
	 * 
	 * @param floater float对象
	 * @param legend 预置数据
	 */
	private void updateFloater(CurveFloater floater, CurveLegend legend) {
		if (floater == null || legend == null) {
			return;
		}

		CurveUnit curveUnit = getUnit();
		if (curveUnit == null) {
			return;
		}

		int floaterType = floater.getType();

		// Types 1, 2, 4 and 0 update the legend the same way, at the unit's end index; other types
		// leave it untouched.
		if (floaterType == 1
                || floaterType == 2
                || floaterType == 4) {
			legend.update(curveUnit
					.getEndIndex(), curveUnit.getCurveObject());
		}
		else if (floaterType == 0) {
			legend.update(curveUnit
					.getEndIndex(), curveUnit.getCurveObject());
		}
	}

	public CurveUnit getUnit() {
		ChartElement parent = getParent();
		// Unlike getCurveDataBean, this requires the direct parent to be a CurveUnit and throws
		// instead of returning null, so callers during drawing or touch rely on that structure.
		if (!(parent instanceof CurveUnit)) {
			throw new NullPointerException("CurveGraph has no Unit Parent");
		}
		return (CurveUnit) parent;
	}

	public ChartData getCurveObj() {
		CurveDataPacket dataBean = getCurveDataBean();
		return dataBean != null ? dataBean.getChartData() : null;
	}

	/**
	 * Clearing the graph model makes onDraw skip curves, cursor, scales and floaters until a new
	 * model is set.
	 */
	public void reset() {
		graphModel = null;
		if (scales != null) {
			for (CurveScale curveScale : scales) {
				curveScale.reset();
			}
		}
	}

	/**
	 * Climbs any number of parent levels to the first CurveUnit and returns its data source, or
	 * null when none exists.
	 */
	private CurveDataPacket getCurveDataBean() {
		ChartElement element = getParent();
		while (element != null && !(element instanceof CurveUnit)) {
			element = element.getParent();
		}
		return element != null ? ((CurveUnit) element).getDataSource() : null;
	}

	/**
	 * The order matters: the window position is stored first, then the parent's raw cursor
	 * position, then updateCurrentPoint snaps the cursor to the data, and finally the floaters
	 * read the new index.
	 */
	public void setCurrentPos(float xPosition, float yPosition) {
		CurveUnit unit = getUnit();
		int zoomLevel = unit.getZoomIndex();
		List<int[]> axisList = unit.getAxisPosList();
		if (graphModel != null && axisList != null) {
			if (zoomLevel < 0 || zoomLevel >= axisList.size()) {
				Logger.d("AM_CURVE", "CurveGraph_setCurrentPos(): error: mZoomIndex=" + zoomLevel
						+ ", mAxisPosList size=" + axisList.size());
			} else {
				int[] axisValues = axisList.get(zoomLevel);
				int axisCount = axisValues.length;
				int windowLeft = left;
				int chartWidth = width;
				// The index is proportional to the touch X across the width, then capped at the
				// last data item. -1 from calcIndex is passed on unchanged.
				int idx = calcIndex(xPosition, windowLeft, chartWidth, axisCount);

				int total = 0;
				ChartData chart = getCurveObj();
				if (chart != null) {
					total = chart.getDataCount();
					if (total > 0 && idx >= total) {
						idx = total - 1;
					}
				}

				unit.setCurrentWindowPos(idx);
				Logger.w("AM_CURVE", "CurveGraph_setCurrentPos(): current pos=" + idx
						+ ", currentX=" + xPosition + ", currentY=" + yPosition
						+ ", current data count=" + total);
			}
		}

		if (unit.getParentView() != null) {
			unit.getParentView().setCursorPos(xPosition, yPosition);
		}
		updateCurrentPoint();
		refreshFloaters();
	}

	/**
	 * Moves the parent view's cursor onto the data point of the current index, using the first
	 * line that has id 8001 or type 105. Returns silently on missing data or an invalid zoom
	 * index.
	 */
	private void updateCurrentPoint() {
		CurveUnit unit = getUnit();
		int zoomIndex = unit.getZoomIndex();
		List<int[]> positions = unit.getAxisPosList();
		ChartData chart = getCurveObj();

		if (graphModel == null || positions == null || positions.isEmpty() || chart == null
				|| zoomIndex < 0 || zoomIndex >= positions.size()) {
			return;
		}

		final int[] axis = positions.get(zoomIndex);
		final int currentIndex = unit.getCurrentWindowPos();
		final int descCount = graphModel.getDescCount();
		CurveLineParser.EQCurveLineDesc desc = null;
		for (int i = 0; i < descCount; i++) {
			CurveLineParser.EQCurveLineDesc candidate = graphModel.getLine(i);
			if (candidate != null
					&& (candidate.getId() == 8001 || candidate.getType() == 105)) {
				desc = candidate;
				break;
			}
		}

		if (desc != null) {
			int top = this.padding + this.extraPadding;
			int bottom = height - this.padding - this.extraPadding;
			final int rangeStart = graphModel.getRangeStart();
			final int rangeEnd = graphModel.getRangeEnd();
			// For id 8001 the painter's Y is stored as is. The type-105 branch below adds this.top
			// to Y.
			if (desc.getId() == 8001) {
				float[] points = CurveGraphPainter.pointAt(currentIndex, desc, chart, axis, rangeStart,
						rangeEnd, top, bottom);
				if (points != null && points.length == 2) {
					if (unit.getParentView() != null) {
						unit.getParentView().setCursorX(points[0]);
						unit.getParentView().setCursorY(points[1]);
					}
				}
			} else if (desc.getType() == 105) {
				float[] points = CurveGraphPainter.pointFromSeries4(currentIndex, desc, chart, axis,
						rangeStart, rangeEnd, top, bottom);
				if (points != null && points.length == 2) {
					if (unit.getParentView() != null) {
						unit.getParentView().setCursorX(points[0]);
						unit.getParentView().setCursorY(points[1] + this.top);
					}
				}
			}
		}
	}

	/**
	 * Maps a coordinate to an index among count slots. It returns -1 for a negative value or
	 * start, a value left of start, or a non-positive span or count.
	 */
	private int calcIndex(float value, int start, int span, int count) {
		if (value < 0 || start < 0 || start > value || span <= 0 || count <= 0) {
			return -1;
		}
		// The thousandths step keeps integer math. Example: value 150, start 50, span 400, count
		// 200 → fraction 250, index 250 × 200 / 1000 = 50. Values past the end are capped at count
		// − 1.
		int fraction = (int) (1000 * (value - start) / span);
		int idx = fraction * count / 1000;
		if (idx >= count - 1) {
			idx = count - 1;
		}
		return idx;
	}

	/**
	 * Passed to drawKLine as isFixedScale; this class always answers false.
	 */
	protected boolean isFixedScale() {
		return false;
	}

	/**
	 * @return 画线的间隔(有可能是图形间隔，也可能是曲线间隔)
	 */
	public int getDataInterval() {
		// Returns the pixel step between the first two axis positions. Without a usable axis row,
		// special units use the zoom table value for the zoom index and others use 2.
		CurveUnit unit = getUnit();
		int zoomIndex = unit.getZoomIndex();
		List<int[]> axisList = unit.getAxisPosList();

		if (axisList != null && zoomIndex >= 0 && zoomIndex < axisList.size()) {
			int[] axis = axisList.get(zoomIndex);
			if (axis != null && axis.length > 1) {
				return axis[1] - axis[0];
			}
		}

		return CurvePageConfig.isSpecialUnit(unit.unitType) ? ZoomTable.getPrimaryZoomValue(zoomIndex) : 2;
	}

	/**
	 * Forwarded only when a cursor listener has been set; otherwise ignored.
	 */
	public void setCurrentIndex(int level) {
		if (cursorListener != null) {
			cursorListener.setCurrentIndex(level);
		}
	}

	public CurveFloater getFirstFloater() {
		return firstFloater;
	}

	public void setFirstFloater(CurveFloater floater) {
		this.firstFloater = floater;
	}

	public void setSecondFloater(CurveFloater floater) {
		this.secondFloater = floater;
	}

	public void setFourthFloater(CurveFloater floater) {
		this.fourthFloater = floater;
	}

	public void setThirdFloater(CurveFloater floater) {
		this.thirdFloater = floater;
	}

	public List<CurveScale> getScales() {
		return scales;
	}

	/**
	 * Scales are drawn and laid out in insertion order. findLeftVerticalScale returns the first
	 * match, so the order of adding matters.
	 */
	public void addScale(CurveScale curveScale) {
		if (scales == null) {
			scales = new ArrayList<CurveScale>();
		}
		scales.add(curveScale);
	}

	/**
	 * @param cursorListener 要设置的 cursorListener
	 */
	public void setCursorListener(CursorListener cursorListener) {
		this.cursorListener = cursorListener;
	}

	public GraphModel getGraphModel() {
		return graphModel;
	}

	public void setGraphModel(GraphModel graphModel) {
		this.graphModel = graphModel;
	}

	/**
	 * @param chartBlock the ChartBlock to set
	 */
	public void setAxisListener(ChartBlock chartBlock) {
		this.axisListener = chartBlock;
	}

	public void setTooltipView(CurveMarkerView tooltipView) {
		this.tooltipView = tooltipView;
	}

	public ChartBlock getAxisListener() {
		return axisListener;
	}

	public CurveMarkerView getTooltipView() {
		return tooltipView;
	}

	public void setExtraPadding(int padding) {
		this.extraPadding = padding;
	}

	public void setDataDrawer(GraphStateBase dataDrawer) {
		this.dataDrawer = dataDrawer;
	}

	public GraphStateBase getDataDrawer() {
		return dataDrawer;
	}

	public void setUnitListener(ChartBlock unitListener) {
		this.unitListener = unitListener;
	}
	
    public void setPadding(int padding) {
        this.padding = padding;
        // The same value is used for both the grid's top and bottom insets, and the grid is marked
        // for relayout.
        grid.getLayoutParams().offsetY = padding;
		grid.getLayoutParams().minWidth = padding;
        grid.setNeedLayout(true);
        
    }

	public void setGridLines(int rows) {
		grid.setRows(rows);
	}

	public void setAxisMode(int axisMode) {
		this.axisMode = axisMode;
	}

	public void setAdjustFlagBitmap(Bitmap adjustFlag) {
		this.adjustFlag = adjustFlag;
	}

	public void setGridDivisions(GridDivisions divisions) {
		grid.setGridDivisions(divisions);
	}
	
	/**
	 * Creates the expand button once, and only for a TechCurveUnit parent whose unit type supports
	 * an auxiliary view while the current page is one of the two listed page ids. Later calls
	 * return early once it exists.
	 */
	private void ensureExpandButton() {
        if (expandButton != null) {
            return;
        }

        if (parentUnit == null || !(parentUnit instanceof TechCurveUnit)) {
            return;
        }

        if (!CurvePageConfig.supportsAuxiliary(((TechCurveUnit) parentUnit).unitType)) {
            return;
        }

        if (!isFenshiPageType()) {
            return;
        }

        expandButton = new CurveMarkerView();
        expandButton.setMarkerType(21);

        CurveGroup.LayoutParams lp = new CurveGroup.LayoutParams();
        lp.width = CurvePageConfig.textSizes[11];
        lp.height = CurvePageConfig.textSizes[11];
        expandButton.width = CurvePageConfig.textSizes[11];
        expandButton.height = CurvePageConfig.textSizes[11];
        expandButton.setLayoutParams(lp);
    }
	
	protected void drawExpandButton(int originLeft, int originTop, Canvas canvas) {
		ensureExpandButton();
		if (expandButton != null) {
			//切换按钮不同的样式
			if(isExpand) {
				//展开 往左
				expandButton.setIconRes(ThemeManager.getDrawableRes(
						HexinApplication.getInstance(), R.drawable.fenshi_zuo));
			}else {
				//收缩 往右
				expandButton.setIconRes(ThemeManager.getDrawableRes(
						HexinApplication.getInstance(), R.drawable.fenshi_you));
			}
            // The button is anchored 2 pixels in from this element's bottom-right corner and drawn
            // with a 20dp touch padding.
            int expandButtonLeft = originLeft + getWidth() - expandButton.width - 2;
            int expandButtonTop = originTop + getHeight() - expandButton.height - 2;
            expandButton.left = expandButtonLeft;
            expandButton.top = expandButtonTop;
            int buttonPadding = HexinApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dimen_20dp);
            expandButton.draw(expandButtonTop, expandButtonLeft, canvas, buttonPadding, buttonPadding, Gravity.RIGHT|Gravity.BOTTOM);
		}
	}
	
	/**
	 * 当前页是否为2日或5日分时页
	 *
	 * @return
	 */
	private boolean isFenshiPageType() {
		// True only for the two listed page ids; all other pages get no expand button.
		int currentId = MiddlewareProxy.getUiManager().getUiController().getCurrentPage().getPageId();
		if (currentId == 2360
				|| currentId == 2364) {
			return true;
		}
		return false;
	}
	
	/**
     * 价格线
     */
    private void drawPriceLine(Canvas canvas) {
    	// Draws a dashed line at the runtime price text, with a rounded label box at the right
    	// edge, for Fenshi units only. The price must be numeric and inside the current range.
    	CurveUnit unit = getUnit();
       	if (!(unit instanceof FenshiUnit)) {
    		return;
    	}
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
		if (runtimeDataManager == null) {
			return;
		}
		String priceString = runtimeDataManager.getPriceText();
		if (!HexinUtils.isNumerical(priceString)) {
			return;
		}
		double price = Double.parseDouble(priceString);
		ChartData.MaxMin range = resolveRange();
		if (range == null) {
			return;
		}
		double maxValue = range.getMax();
		double minValue = range.getMin();
		double seg = maxValue - minValue;
		if (seg <= 0 || price > maxValue || price < minValue) {
			return;
		}
		
		int gridHeight = grid.getHeight();
		int gridDrowDataBlackLength =gridHeight - grid.getLayoutParams().offsetY - grid.getLayoutParams().minWidth;
		/** 计算百分比 */
		double percent = (maxValue - price) / (maxValue - minValue);
		// Same mapping as the ChiCang lines: the price's share from the top of the range is scaled
		// into the grid height minus both insets, then shifted down by offsetY.
		float offset = (float) (percent * gridDrowDataBlackLength + grid.getLayoutParams().offsetY);

		        
		// Restores the state saved in onDraw and saves it again with the same translation, so the
		// restore at the end of onDraw still balances.
		canvas.restore();
        canvas.save();
        canvas.translate(left, top);
        
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(ThemeManager.getCurveColor("price_line_color"));
        paint.setStrokeWidth(1);
        // 设置画笔的效果为 虚线
        DashPathEffect effect = new DashPathEffect(new float[] { 6, 6 }, 1);
        // 设置画笔的路径效果
        paint.setPathEffect(effect);

        // The path effect is cleared right after the stroke so the label box and later drawing are
        // not dashed.
        Path path = new Path();
        // 移动到指定的位置
        path.moveTo(0, offset);
        path.lineTo(width, offset);
        canvas.drawPath(path, paint);
        paint.setPathEffect(null);
        
        
        float rectRadius = HexinApplication.getInstance().getResources()
                   .getDimension(R.dimen.dimen_2dp);
        //右侧标签文字
        String tipText = HexinApplication.getInstance().getString(R.string.flash_trade_priceline_weituojia);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(CurvePageConfig.textSizes[28]);
        float measureTextWidth = paint.measureText(tipText);
        int rectInnerVertical = 2; 
        float tempFontHeight = getFontHeight();
		float rightRectHeight = tempFontHeight + 2 * rectInnerVertical;
		float rightRectWidth = measureTextWidth + 2 * rectInnerVertical;	
		
		paint.setColor(ThemeManager.getCurveColor("price_line_color"));
		// Anti-aliasing is turned off only for the box and its text; the previous setting is put
		// back at the end.
		boolean wasAntiAlias = paint.isAntiAlias();
		paint.setAntiAlias(false);
		// The box is centered on the line and right-aligned to the graph width; its width is the
		// text width plus 2 pixels each side.
		RectF rightR = new RectF(width - rightRectWidth, offset
				- rightRectHeight / 2, width, offset + rightRectHeight / 2);
		canvas.drawRoundRect(rightR, rectRadius, rectRadius, paint);
		paint.setColor(ThemeManager.getCurveColor("price_line_right_rect_textColor"));
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		int fontYOffset = (fontMetrics.bottom + fontMetrics.top) / 2;
		float baselineTextRight = offset
				- fontYOffset;
		// The baseline subtracts half of (bottom + top) from the offset to center the text on the
		// line; X starts 2 pixels inside the box.
		canvas.drawText(tipText, width + 2 - rightRectWidth, baselineTextRight, paint);
		paint.setAntiAlias(wasAntiAlias);

    }
}
