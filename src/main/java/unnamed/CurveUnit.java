/*
 * Drives one chart unit of a stock curve view: it registers with a data requester for a stock,
 * applies each incoming data packet to the vertical scales and cursor, and keeps a GraphModel's
 * start/end window in step with the current zoom's draw count as the user pans, zooms or
 * refreshes. Zoom index, draw counts, cursor position and stock info live in the shared
 * CurveSurfaceView, so most accessors fall back to a neutral value when that view is unset. Every
 * range change in this class passes through setGraphRange, which rejects bad bounds and sets the
 * model's display mode. Tech switching cycles through techIds and is announced through
 * ConfigLoader. Touch actions switch stocks, change pages or open the xuangu page through
 * MiddlewareProxy requests.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.evtanix.android.component.curve.view.CurveScale;
import com.evtanix.android.component.curve.view.CurveSurfaceView;
import com.evtanix.android.component.curve.view.landscape.KlineHeadView;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CurveUnit extends CurveGroup implements CurveEventListener,TechMapListener, ChartElement.ChartElementListener {
	/**
	 * Chart period. It starts at 5, is replaced by the configured default for K-line units, and is
	 * set to -1 for other unit types in initStock.
	 */
	protected int period = 5;
	protected CurveGroup parentView;
	protected Context context;
	protected CurveSurfaceView surfaceView;
	protected CurveGraph scaleHolder;
	protected ChartBlock primaryPanel;
	/**
	 * Set from instanceCounter in the constructor, so consecutive units get consecutive ids
	 * starting at 0.
	 */
	protected int instanceId = -1;
	/**
	 * Shared across all instances. Starts at -1 so the first unit built gets id 0.
	 */
	private static volatile int instanceCounter = -1;
	protected int unitType = -1;
	/**
	 * When 0, setGraphRange anchors timeshare charts to their end, and receiveData clamps a
	 * visible cursor into the drawn range.
	 */
	protected int windowMode = 0;
	protected boolean pendingRefresh = false;
	protected CurveDataPacket dataSource;
	protected NotifyDrawListener drawListener;
	protected List<Integer> techIds;
	/**
	 * Position of the current tech in techIds. changeTech wraps it to 0 when it runs past the end.
	 */
	protected int techIndex;
	protected int currentTechId;
	protected String[] techNames;
	protected String[] techDisplayNames;
	protected String stockKey;
	protected CurveMarkerView stockCodeLabel;
	protected CurveMarkerView leftButton;
	protected CurveMarkerView rightButton;
	protected ChartBlock secondaryPanel;
	protected Handler handler;
	protected CurveMarkerView xuanguButton;
	protected CurveZoomToolBar toolbar;
	protected CursorVisibleListener cursorVisibleListener;
	protected InfoPanel infoPanel;
	protected CurveMarkerView tipLabel;
	protected KlineHeadView headView;
	/**
	 * Tech ids that isXuanguTech accepts and that shouldShowXuangu always shows the button for.
	 */
	private static final int[] XUANGU_TECH_IDS = { 7136, 7137, 7138, 7139 };

	public CurveUnit() {
		// Wraps back to 0 instead of overflowing when the counter reaches Integer.MAX_VALUE.
		if (instanceCounter >= Integer.MAX_VALUE)
			instanceCounter = 0;
		else {
			instanceCounter += 1;
		}
		this.instanceId = instanceCounter;
	}

	public void setCurrentTechId(int techId) {
		this.currentTechId = techId;
		// Persists the choice per timeshare-or-not and main-or-secondary, so each kind of unit
		// remembers its own tech.
		CurveAxisUtil.saveTechIdByFenshi(techId, CurvePageConfig.isFenshi(this.unitType), isSecondaryUnit());
	}

	/**
	 * Returns 0 unless a runtime manager and period config exist and this unit is a TechCurveUnit.
	 * Otherwise it picks the timeshare, secondary or main count, in that order of checks.
	 */
	public int getMaxDrawCount() {
		int expected = 0;
		RuntimeDataManager runtime = MiddlewareProxy.getmRuntimeDataManager();
		if (runtime == null) {
			return expected;
		}
		PeriodConfig cfg = runtime.getPeriodConfig();
		if ((cfg == null) || (!(this instanceof TechCurveUnit))) {
			return expected;
		}

		if (CurvePageConfig.isTimeshare(this.unitType))
			expected = cfg.getTimeshareDrawCount();
		else if (isSecondaryUnit())
			expected = cfg.getSecondaryDrawCount();
		else {
			expected = cfg.getMainDrawCount();
		}

		return expected;
	}

	public void saveDrawCount(int zoomIndex, int drawCount) {
		if (this.surfaceView != null) {
			this.surfaceView.saveDrawCount(zoomIndex, drawCount);
		}
	}

	/**
	 * Strips three fixed tech ids in place, but only for a main unit in double-tech mode on a big
	 * screen whose unit type supports double tech. Null or empty lists are left alone.
	 */
	protected final void removeHiddenTechs(List<Integer> techIds) {
		if ((techIds == null) || (techIds.size() == 0)) {
			return;
		}

		if ((isSecondaryUnit()) || (this.surfaceView == null) || ((!this.surfaceView.isDoubleTechMode()) || (!HexinUtils.isBigScreen())) || (!CurvePageConfig.supportsDoubleTech(this.unitType))) {
			return;
		}

		// Looks up each position first so remove(int) drops that element, not the value. Only the
		// first occurrence of each id is removed.
		int index = techIds.indexOf(Integer.valueOf(7102));
		if (index >= 0) {
			techIds.remove(index);
		}
		index = techIds.indexOf(Integer.valueOf(7108));
		if (index >= 0) {
			techIds.remove(index);
		}
		index = techIds.indexOf(Integer.valueOf(7109));
		if (index >= 0)
			techIds.remove(index);
	}

	/**
	 * Returns -1 when no surface view is set. Callers such as fillGraphData and moveWindowPosToEnd
	 * treat -1 as "leave the range alone".
	 */
	public int getDrawCount(int zoomIndex) {
		if (this.surfaceView != null) {
			return this.surfaceView.getDrawCount(zoomIndex);
		}
		return -1;
	}

	public void setButtonsVisibility(int visibility) {
		// Both buttons must exist; if either is missing, neither is touched.
		if ((this.leftButton != null) && (this.rightButton != null)) {
			this.leftButton.setVisibleState(visibility);
			this.rightButton.setVisibleState(visibility);
		}
	}

	private int getDefaultPeriod() {
		RuntimeDataManager runtime = MiddlewareProxy.getmRuntimeDataManager();
		PeriodConfig cfg = runtime != null ? runtime.getPeriodConfig() : null;
		// Falls back to 5, the same value as the initial period, when there is no runtime manager
		// or period config.
		return cfg != null ? cfg.getDefaultPeriod() : 5;
	}

	/**
	 * Must run before data arrives. It binds this unit to the stock key on the requester, clears
	 * pendingRefresh, and sets the period that later requests and xuangu checks use.
	 */
	public void initStock(String stockKey, DataRequester requester) {
		this.stockKey = stockKey;
		this.pendingRefresh = false;
		requester.addCurveListener(stockKey, this);

		// Only K-line units also listen for tech maps and events, and only they take the
		// configured default period. Any other unit type gets period -1.
		if (CurvePageConfig.isKline(this.unitType)) {
			requester.addTechMapListener(stockKey, this);
			requester.addEventListener(stockKey, this);
			this.period = getDefaultPeriod();
		} else {
			this.period = -1;
		}

		if (CurvePageConfig.hasStockSwitcher(this.unitType)) {
			refreshTitleVisibility();
		}
	}

	/**
	 * Does nothing without a stock code label. The label text changes only when stock info is
	 * available.
	 */
	private void refreshTitleVisibility() {
		if (this.stockCodeLabel != null) {
			EQBasicStockInfo info = getStockInfo();
			if (info != null) {
				this.stockCodeLabel.setText(info.stockName);
			}
			TitleLabelList list = MiddlewareProxy.getTitleLabelListStruct();
			// Switch buttons only make sense with another stock to go to, so they need at least
			// two names.
			boolean needShowButtons = (list != null) && (list.getNameList() != null) && (list.getNameList().size() > 1);
			if (needShowButtons)
				setButtonsVisibility(View.VISIBLE);
			else
				setButtonsVisibility(View.GONE);
		}
	}

	public void setHeadView(KlineHeadView view) {
		this.headView = view;
	}

	public CurveSurfaceView getSurfaceView() {
		return this.surfaceView;
	}

	public void setSurfaceView(CurveSurfaceView view) {
		this.surfaceView = view;
	}

	public void setScaleHolder(CurveGraph holder) {
		this.scaleHolder = holder;
	}

	public CurveGraph getScaleHolder() {
		return this.scaleHolder;
	}

	public void setMainPanel(ChartBlock panel) {
		this.primaryPanel = panel;
	}

	public ChartBlock getMainPanel() {
		return this.primaryPanel;
	}

	public int getPeriod() {
		return this.period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public CurveDataPacket getDataSource() {
		return this.dataSource;
	}

	public void setDrawListener(NotifyDrawListener drawListener) {
		this.drawListener = drawListener;
	}

	public void clearDrawListener() {
		this.drawListener = null;
	}

	/**
	 * Prints to standard output instead of failing when no listener is attached, so drawing
	 * requests made before setDrawListener are dropped.
	 */
	public void notifyDraw() {
		if (this.drawListener != null)
			this.drawListener.onNotifyDraw();
		else
			System.out.println("drawListener is null_notifyDraw()");
	}

	/**
	 * Looks up techMap[unitType][timeIndex] and returns a new filtered list. It returns null when
	 * the map, the unit type entry or the time index entry is missing, so callers must check for
	 * null.
	 */
	public List<Integer> getTechIdsFor(int unitType, int timeIndex,
			HashMap<Integer, HashMap<Integer, ArrayList<Integer>>> techMap) {
		if (techMap == null)
			return null;
		HashMap techsByTime = (HashMap) techMap.get(Integer.valueOf(unitType));
		if (techsByTime != null) {
			ArrayList techList = (ArrayList) techsByTime.get(Integer.valueOf(timeIndex));
			if (techList != null) {
				ArrayList list = new ArrayList();
				list.addAll(filterTechIds(techList));
				return list;
			}
		}
		return null;
	}

	/**
	 * Skips everything when there is no scale holder or no packet. Otherwise it hands the packet's
	 * model to the holder and reconfigures only the vertical scales.
	 */
	@Override
	public void receiveData(CurveDataPacket data) {
		CurveGraph holder = getScaleHolder();
		if ((holder == null) || (data == null))
			return;
		holder.setGraphModel(data.getGraphModel());
		List<CurveScale> scaleList = holder.getScales();
		if (scaleList != null) {
			int techId = data.getTechId();
			for (CurveScale scale : scaleList) {
				if (scale.getOrientation() == CurveScale.ScaleOrientation.VERTICAL) {
					scale.setDivider(data.getDivider());
					// Scale type 1 is honoured only on the main unit. A secondary unit always gets
					// type 0, even when the packet asks for 1.
					if ((data.getScaleType() == 1) && (!isSecondaryUnit())) {
						scale.setScaleType(1);
					} else {
						scale.setScaleType(0);
					}
					scale.setFormatter(CurveAxisUtil.createFormatter(this.unitType, techId, data.getDecimal(),
							getStockInfo(), data.getChartData()));
					// Scale count and hidden index are only copied to scales that already have a
					// scale count.
					if (scale.hasScaleCount()) {
						scale.setScaleCount(data.getScaleCount());
						scale.setHiddenIndex(data.getHiddenIndex());
					}
					Logger.debug("AM_CURVE",
							"CurveUnit_receiveData():scaleCount="
									+ data.getScaleCount()
									+ ", hiddenIndex="
									+ data.getHiddenIndex());

					Logger.debug("AM_CURVE",
							"CurveUnit_receiveData()_decimal="
									+ data.getDecimal()
									+ ", div="
									+ data.getDivider()
									+ ", scaletype="
									+ data.getScaleType()
									+ ", techid="
									+ data.getTechId());
				}
			}
		}

		// New data may have fewer nodes than before. When the cursor is shown, its window position
		// is pulled back inside the drawn range so it does not point past the data.
		if (this.windowMode == 0) {
			int currentPos = getCurrentWindowPos();
			int clampedPos = clampCursorPos(data.getChartData(), currentPos);
			if ((isCursorVisible()) && (clampedPos != currentPos))
				setCurrentWindowPos(clampedPos);
		}
	}

	/**
	 * Caps the cursor at the last drawable slot, which is the smaller of node count and draw
	 * count, minus one. For example, cursor 80 with 50 nodes and draw count 60 gives min(80, 49) =
	 * 49. A null chart, a negative cursor or a non-positive count returns the input unchanged.
	 */
	public int clampCursorPos(ChartData curveObj, int cursorPos) {
		if ((curveObj != null) && (cursorPos >= 0)) {
			int nodeCount = curveObj.getNodeCount();
			int zoomIndex = getZoomIndex();
			int dcount = getDrawCount(zoomIndex);
			if ((dcount > 0) && (nodeCount > 0)) {
				cursorPos = Math.min(cursorPos, Math.min(nodeCount, dcount) - 1);
			}
		}
		return cursorPos;
	}

	@Override
	public void onTechMapLoaded(HashMap<Integer, HashMap<Integer, ArrayList<Integer>>> techMap) {
	}

	@Override
	public void onVisibleTechs(Set<Integer> techs) {
	}

	/**
	 * For ordinary stocks, drops tech ids 7007 and 7109. For stocks where isSpecialStock is true,
	 * every id is kept. The result is always a new list.
	 */
	private ArrayList<Integer> filterTechIds(ArrayList<Integer> techIds) {
		ArrayList filtered = new ArrayList();
		if (!isSpecialStock()) {
			for (int i = 0; i < techIds.size(); i++) {
				int id = techIds.get(i).intValue();
				if ((id != 7007) && (id != 7109)) {
					filtered.add(Integer.valueOf(id));
				}
			}
		} else {
			filtered.addAll(techIds);
		}
		return filtered;
	}

	/** Fits the window to the draw count of the current zoom, keeping its end. */
	public void refreshZoom() {
		// Passing isRece=false makes fillGraphData keep the model's current end. It is a no-op
		// when no data source is set, because both getters then return null.
		fillGraphData(getGraphModel(), getCurveObject(), false);
	}

	public void setZoomIndex(int zoomIndex) {
		if (this.surfaceView != null)
			this.surfaceView.setZoomIndex(zoomIndex);
		else
			Logger.error("AM_CURVE",
					"CurveUnit_setPageZoomIndex(): curveSurfaceView is null");
	}

	/**
	 * Returns 0 and logs an error when there is no surface view, so later draw count lookups use
	 * zoom 0.
	 */
	public int getZoomIndex() {
		int zoom = 0;
		if (this.surfaceView != null) {
			zoom = this.surfaceView.getZoomIndex();
		} else {
			zoom = 0;
			Logger.error("AM_CURVE",
					"CurveUnit_getPageZoomIndex(): curveSurfaceView is null");
		}
		return zoom;
	}

	/**
	 * With the cursor shown, returns the absolute data index under it. For example, graph start
	 * 100 and window position 20 give 120. Otherwise it returns the last data index, or 0 for null
	 * data.
	 */
	public int getStartIndex(ChartData curveObj) {
		if (isCursorVisible()) {
			return getEndIndex();
		}
		return curveObj == null ? 0 : curveObj.getDataCount() - 1;
	}

	public int getEndIndex() {
		return getCurrentWindowPos() + getGraphStart();
	}

	public int getCurrentWindowPos() {
		return this.surfaceView == null ? 0 : this.surfaceView
				.getCurrentWindowPos();
	}

	public void setCurrentWindowPos(int position) {
		if (this.surfaceView != null)
			this.surfaceView.setCurrentWindowPos(position);
	}

	public void changeTech() {
		// Wraps an out-of-range index back to the first tech. It assumes techIds is non-null and
		// non-empty; nextTech checks this, changeTechById only calls it after a successful
		// indexOf.
		if (this.techIndex >= this.techIds.size())
			this.techIndex = 0;
		this.currentTechId = this.techIds.get(this.techIndex)
				.intValue();
		Logger.debug("AM_CURVE",
				"CurveUnit_changeTech():mCurrentTechId=" + this.currentTechId
						+ ", mCurrentIndex=" + this.techIndex);

		// Action code 5 on this stock key tells other components that the tech changed.
		// currentTechId has already been updated before the event goes out.
		ConfigLoader.getInstance().sendEvent(this.stockKey, 5,
				new ActionEvent(0));
	}

	public void nextTech() {
		if ((this.techIds == null) || (this.techIds.isEmpty())) {
			return;
		}
		// Cycles forward with wraparound. With 3 techs, index 1 becomes 2, index 2 becomes 0, and
		// a negative index also restarts at 0.
		if ((this.techIndex < 0) || (this.techIndex >= this.techIds.size() - 1))
			this.techIndex = 0;
		else {
			this.techIndex += 1;
		}
		changeTech();
	}

	public void changeTechById(int techId) {
		// Selecting the already current tech is ignored, so no event is sent again.
		if (techId == this.currentTechId) {
			return;
		}
		if (this.techIds != null) {
			int index = this.techIds.indexOf(Integer.valueOf(techId));
			if (index != -1) {
				this.techIndex = index;
				changeTech();
			} else {
				Logger.error("AM_CURVE",
						"CurveUnit_changeTechById(): can not find techid="
								+ techId + " in mTechList=" + this.techIds);
			}
		} else {
			Logger.error("AM_CURVE",
					"CurveUnit_changeTechById(): mTechidList is null!");
		}
	}

	/**
	 * Reads the end of the first KlineUnit sibling in the parent that has a graph model. Returns
	 * -1 when there is no parent or no such sibling.
	 */
	public int getVisibleEnd() {
		if (this.parentView != null) {
			for (ChartElement element : this.parentView.getChildren()) {
				if ((element instanceof KlineUnit)) {
					GraphModel model = ((KlineUnit) element).getGraphModel();
					if (model != null) {
						return model.getEnd();
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Code 2 updates the period from the event, code 6 redraws without refitting scales, and code
	 * 11 applies a pan, zoom or reset and then refits scales. Other codes are ignored.
	 */
	@Override
	public void onEventAction(int actionCode, ActionEvent actionEvent) {
		switch (actionCode) {
		case 2:
			if (actionEvent != null)
				this.period = actionEvent
						.getInt("period");
			break;
		case 6:
			refreshGraph(false);
			break;
		case 11:
			if (actionEvent != null) {
				Logger.debug("AM_CURVE",
						"CurveUnit_onEventAction:actionCode=" + actionCode + ", value=" + actionEvent.step);

				layoutChildrenInOrder(actionEvent.action, actionEvent.step);
				refreshGraph(true);
			} else {
				Logger.error("AM_CURVE",
						"CurveUnit_onEventAction: actionCode=" + actionCode + "actionEvent is null!");
			}
			break;
		}
	}

	/**
	 * Needs a graph model. The primary panel text is updated first, then scales may be refitted,
	 * and only then are draw and scroll notifications sent. No redraw is requested when the scale
	 * holder is null.
	 */
	public void refreshGraph(boolean fillRange) {
		ChartData curveObj = getCurveObject();
		GraphModel model = getGraphModel();
		if (model == null) {
			return;
		}
		int index = getStartIndex(curveObj);

		updatePanel(this.primaryPanel, index, curveObj);

		if (this.scaleHolder != null) {
			// Scales must hold the new model before expandRange, or the range would be computed
			// from the old window.
			if (fillRange) {
				for (CurveScale scale : this.scaleHolder.getScales()) {
					scale.setGraphModel(model);
				}
				this.scaleHolder.expandRange();
			}
			notifyDraw();
			notifyScrollPos(getCurrentWindowPos());
			// The holder's axis listener panel gets the same text index as the primary panel, so
			// both show the same data point.
			ChartBlock sub = this.scaleHolder.getAxisListener();
			if (sub != null)
				updatePanel(sub, index, curveObj);
		}
	}

	protected void notifyScrollPos(int pos) {
	}

	/**
	 * Codes 7 to 10 map to zoom, reset, pan left and pan right. The value is only used as the step
	 * for pans.
	 */
	public void layoutChildrenInOrder(int actionCode, int value) {
		switch (actionCode) {
		case 7:
			zoomUp();
			break;
		case 8:
			onReset();
			break;
		case 9:
			moveLeft(value);
			break;
		case 10:
			moveRight(value);
		}
	}

	/**
	 * Does nothing when the window already starts at 0. When the step is smaller than start and
	 * end, both move left by the step. For example, 50..110 with step 30 becomes 20..80.
	 */
	protected void moveLeft(int step) {
		GraphModel model = getGraphModel();

		if (model != null) {
			int start = model.getStart();
			int end = model.getEnd();
			if (start > 0) {
				int newStart;
				int newEnd;
				// Not enough room for a full step, so the window is shifted to begin at 0 and
				// keeps its width. For example, 10..70 with step 30 becomes 0..60.
				if ((start < step) || (end < step)) {
					if (end >= start) {
						newStart = 0;

						newEnd = end - start;
						Logger.debug("AM_CURVE",
								"CurveUnit moveLeft(), step >>>>>> start, start=0, end=" + newEnd + ", moveStep=" + start);
					} else {
						// An end before the start is logged and passed on unchanged. setGraphRange
						// then rejects it because end <= start.
						Logger.error("AM_CURVE",
								"moveLeft: calculate start,end error,end=" + end + ", step=" + start);
						newStart = start;
						newEnd = end;
					}
				} else {
					newStart = start - step;
					newEnd = end - step;
					Logger.debug("AM_CURVE",
							"CurveUnit moveLeft(), start > step, start=" + newStart + ", end=" + newEnd + ", step=" + step);
				}
				setGraphRange(model, newStart, newEnd);
			}
		}
	}

	protected void onMoveRightAtEnd(int step) {
	}

	/**
	 * Needs data with at least one point and a model. A window already at or past the data end is
	 * handed to onMoveRightAtEnd instead of moving.
	 */
	protected void moveRight(int step) {
		ChartData curveObj = getCurveObject();
		GraphModel model = getGraphModel();
		if ((curveObj == null) || (curveObj.getDataCount() <= 0) || (model == null)) {
			Logger.error("AM_CURVE",
					"CurveUnit_moveRight():curveobj=" + curveObj + ", graphModel=" + model);
			return;
		}

		int start = model.getStart();
		int end = model.getEnd();
		int totalCount = curveObj.getDataCount();
		if (end >= totalCount) {
			onMoveRightAtEnd(step);
		} else {
			int target;
			// Shortens the step so the end lands exactly on the data count. For example, 100
			// points, window 30..90 and step 20 move by 10 to 40..100.
			if (step + end >= totalCount) {
				target = totalCount - end;
			} else {
				target = step;
			}
			int newStart = start + target;
			int newEnd = end + target;

			setGraphRange(model, newStart, newEnd);
			Logger.debug("AM_CURVE",
					"CurveUnit moveRight(), start=" + newStart + ", end=" + newEnd + ", step=" + step + ", realStep=" + target);
		}
	}

	/**
	 * Keeps the current end and sets the start so that exactly drawCount points fit. For example,
	 * end 200 with draw count 60 gives 140..200.
	 */
	protected void zoomUp() {
		int drawCount = getDrawCount(getZoomIndex());
		GraphModel model = getGraphModel();
		if ((drawCount <= 0) || (model == null)) {
			Logger.error("AM_CURVE",
					"CurveUnit_zoomUp(): drawCount must over 0,but now it=" + drawCount);

			return;
		}
		int dataStart = 0;
		int dataEnd = model.getEnd();

		// When the end is before drawCount, the window instead starts at 0 and ends at the smaller
		// of data count and draw count.
		if (dataEnd >= drawCount) {
			dataStart = dataEnd - drawCount;
			setGraphRange(model, dataStart, dataEnd);
		} else if (getCurveObject() != null) {
			dataEnd = getCurveObject().getDataCount();
			if (dataEnd >= drawCount)
				dataEnd = drawCount;
			setGraphRange(model, 0, dataEnd);
		}
		Logger.error("AM_CURVE",
				"CurveUnit_zoomUp(): start=" + dataStart + ",end=" + dataEnd + ", drawcount=" + drawCount);
	}

	protected void onReset() {
	}

	/**
	 * Puts the cursor on the last drawable slot. Normally that is drawCount - 1, but it is
	 * nodeCount - 1 when there are fewer nodes. For example, draw count 60 with 45 nodes gives 44,
	 * and no nodes gives 0.
	 */
	public void moveWindowPosToEnd() {
		if (this.surfaceView != null) {
			int zoomIndex = getZoomIndex();
			int drawCount = getDrawCount(zoomIndex);
			if (drawCount == -1) {
				Logger.error("CurveUnit",
						"moveWindowPosToEnd():drawCount is error!");
			} else {
				int move = drawCount - 1;
				ChartData curveObj = getCurveObject();
				if (curveObj != null) {
					int nodeCount = curveObj.getNodeCount();
					if ((nodeCount > 0) && (drawCount >= nodeCount))
						move = nodeCount - 1;
					else if (nodeCount <= 0) {
						move = 0;
					}
				}
				this.surfaceView.setCurrentWindowPos(move);
			}
		}
	}

	/**
	 * Returns 0 when there is no data source or model, so getEndIndex then uses the raw window
	 * position.
	 */
	public int getGraphStart() {
		int start = 0;
		if (this.dataSource != null) {
			GraphModel model = this.dataSource.getGraphModel();
			if (model != null) {
				start = model.getStart();
			}
		}
		return start;
	}

	/**
	 * With isRece true (fresh data), the window snaps to the newest point and the moved flag is
	 * cleared. Otherwise the model's current end is kept. The chart data is stored in the model
	 * even when the draw count is -1 and the range is left as it was.
	 */
	public void fillGraphData(GraphModel model, ChartData curveObj, boolean isRece) {
		if ((model == null) || (curveObj == null))
			return;
		int dataStart = 0;
		int dataEnd = 0;
		int dataCount = curveObj.getDataCount();
		if (isRece) {
			dataEnd = dataCount;
			model.setMoved(false);
		} else {
			dataEnd = model.getEnd();
		}
		model.setChartData(curveObj);
		int zoomIndex = getZoomIndex();
		int drawCount = getDrawCount(zoomIndex);
		Logger.debug(
				"TMP",
				"get draw count from klineunit isfromReceiveData:" + isRece + ",need draw count=" + drawCount + ", currentzoom=" + zoomIndex);

		if (drawCount != -1) {
			// Shows the last drawCount points up to the end. For example, 300 points with draw
			// count 80 give 220..300. When the end is at or below the draw count, the window
			// starts at 0.
			if (drawCount < dataEnd)
				dataStart = dataEnd - drawCount;
			setGraphRange(model, dataStart, dataEnd);
			Logger.debug("AM_CURVE",
					"CurveUnit_receiveData: start =" + dataStart + ", end=" + dataCount + ", dataCount=" + dataCount);
		}
	}

	/**
	 * Fits a requested start/end window to the data and the zoom. The end is first limited to the
	 * data count, so end 600 with 500 points becomes 500.
	 */
	public void setKlineRealData(GraphModel model, ChartData curveObj, int start, int end) {
		if ((model == null) || (curveObj == null))
			return;
		int dataCount = curveObj.getDataCount();
		if (end >= dataCount)
			end = dataCount;
		model.setChartData(curveObj);
		int drawCount = getDrawCount(getZoomIndex());
		if (drawCount != -1) {
			// If the end holds at least drawCount points, the start is recomputed, for example 500
			// - 80 = 420. Otherwise the end widens to the smaller of data count and draw count and
			// the caller's start is kept, clamped to 0 below.
			if (end >= drawCount)
				start = end - drawCount;
			else if (drawCount >= dataCount)
				end = dataCount;
			else
				end = drawCount;
			if (start <= 0) {
				start = 0;
			}
			setGraphRange(model, start, end);
			Logger.debug(
					"AM_CURVE",
					"CurveUnitsetKlineRealDataGraphValue: start =" + start + ", end=" + dataCount + ", dataCount=" + dataCount);
		}
	}

	public void setGraphRange(GraphModel model, int start, int end) {
		// Rejects a negative start, a non-positive end, or an end not after the start. In that
		// case the model is left entirely unchanged.
		if ((model == null) || (start < 0) || (end <= 0) || (end <= start))
			return;
		model.setStart(start);
		model.setEnd(end);

		// Timeshare units in window mode 0 are displayed anchored to their end.
		boolean anchorEnd = (CurvePageConfig.isTimeshare(this.unitType))
				&& (this.windowMode == 0);

		EQBasicStockInfo info = getStockInfo();
		// The second display flag is true only when the stock code equals one of these two literal
		// codes.
		boolean isIndex = (info != null)
				&& (("1A0001".equals(info.stockCode)) || ("399001"
						.equals(info.stockCode)));
		model.setDisplayMode(anchorEnd, isIndex);
	}

	public ChartData getCurveObject() {
		return this.dataSource != null ? this.dataSource.getChartData() : null;
	}

	public GraphModel getGraphModel() {
		return this.dataSource != null ? this.dataSource.getGraphModel() : null;
	}

	/**
	 * K-line switching is checked first, so a type that allows both gets the K-line page id.
	 * Returns -1 when neither applies, and touch action 15 then does nothing.
	 */
	private int getSwitchPageId(int unitType) {
		int pageId = -1;
		if (CurvePageConfig.canSwitchToKline(unitType))
			pageId = 2355;
		else if (CurvePageConfig.canSwitchToTimeshare(unitType)) {
			pageId = 2354;
		}
		return pageId;
	}

	/**
	 * Opens the given page for the stock without caching the parameter and without adding a
	 * back-stack entry, flagged as a stock switch. The parameter is marked changed before it is
	 * attached.
	 */
	private void sendRequest(int pageId, EQBasicStockInfo info) {
		StockActionRequest request = new StockActionRequest(1,
				pageId, (byte) 1, info.market);

		ActionParam param = new ActionParam(1, null);
		param.needCache = false;
		param.setValue(info);

		request.setAddToStack(false);
		param.markChanged();
		request.setParam(param);
		request.setSwitchStock(true);
		MiddlewareProxy.executorAction(request);
	}

	/**
	 * Moves the selection in the shared title list: action 1 goes to the previous code and action
	 * 2 to the next, each wrapping around, and the list's selected index is updated as a side
	 * effect. Returns null without stock info, a title list, or its code and name lists.
	 */
	private EQBasicStockInfo switchStock(int action) {
		EQBasicStockInfo originInfo = getStockInfo();
		EQBasicStockInfo switchInfo = null;
		if (originInfo != null) {
			TitleLabelList list = MiddlewareProxy.getTitleLabelListStruct();
			if (list != null) {
				StringList codes = list.getCodeList();
				StringList names = list.getNameList();
				StringList markets = list.getMarketList();
				if ((codes != null) && (names != null)) {
					int index = codes.indexOf(originInfo.stockCode);
					// For example, with 4 codes, index 0 wraps to 3. A code that is not in the
					// list (index -1) also goes to the last entry.
					if (action == 1) {
						if ((index > 0) && (index <= names.size())) {
							index--;
							list.setSelectedIndex(index);
						} else {
							index = codes.size() - 1;
							list.setSelectedIndex(index);
						}
					} else if (action == 2) {
						// With 4 names, index 3 wraps to 0. A missing code (index -1) becomes 0,
						// the first entry.
						if (names.size() - 1 > index) {
							index++;
							list.setSelectedIndex(index);
						} else {
							index = 0;
							list.setSelectedIndex(index);
						}
					}
					String name = names.get(index);
					String code = codes.get(index);
					// Market stays null when the title list has no market list.
					String market = markets != null ? markets.get(index)
							: null;
					switchInfo = new EQBasicStockInfo(name, code, market);
				}
			}
		} else {
			switchInfo = null;
		}
		return switchInfo;
	}

	/**
	 * Passes show=false, so this sets the button to GONE and still posts handler message 2.
	 */
	public void showXuanguButton() {
		applyXuanguButton(this.xuanguButton, false, "");
	}

	protected void updateXuanguButton(CurveMarkerView button, CurveDataPacket data, ChartData curveObj) {
		if (button != null) {
			boolean show = shouldShowXuangu(data, curveObj);
			String text = "";
			if (show) {
				// Text is only looked up when the button will be shown. A hidden button passes an
				// empty string that applyXuanguButton ignores.
				text = getXuanguText(data.getTechId());
			}
			applyXuanguButton(button, show, text);
		}
	}

	/**
	 * 0 and 8 are the View.VISIBLE and View.GONE values. A null text leaves the previous label in
	 * place. Handler message 2 is posted whether the button is shown or hidden.
	 */
	private void applyXuanguButton(CurveMarkerView button, boolean show, String text) {
		if (button != null) {
			if (show) {
				if (text != null) {
					button.setText(text);
				}
				button.setVisibleState(0);
			} else {
				button.setVisibleState(8);
			}
			if (this.handler != null)
				this.handler.sendEmptyMessage(2);
		}
	}

	private boolean shouldShowXuangu(CurveDataPacket data, ChartData curveObj) {
		if ((data == null) || (curveObj == null)) {
			return false;
		}
		boolean show = false;
		// Charts that need payment never show the button, whatever the tech.
		if (curveObj.needPay())
			Logger.debug("CurveUnit", "isShowXuanguButton():not pay");
		else
			switch (data.getTechId()) {
			// Techs 1001, 7101 and 7131 need period 5 and full permission. 1001 also needs no
			// condition info, and 7101 also needs xuangu enabled on the packet. The four ids from
			// XUANGU_TECH_IDS always show.
			case 1001:
				show = (this.period == 5) && (hasFullPermission())
						&& (data.getConditionInfo() == null);

				break;
			case 7101:
				show = (data.isXuanguEnabled())
						&& (this.period == 5) && (hasFullPermission());

				break;
			case 7131:
				show = (this.period == 5) && (hasFullPermission());

				break;
			case 7136:
			case 7137:
			case 7138:
			case 7139:
				show = true;

				break;
			default:
				show = false;
			}
		return show;
	}

	/**
	 * Full permission means the runtime manager reports level 1. Without a manager the answer is
	 * false.
	 */
	private boolean hasFullPermission() {
		return (MiddlewareProxy.getmRuntimeDataManager() != null)
				&& (MiddlewareProxy.getmRuntimeDataManager().getPermissionLevel() == 1);
	}

	/**
	 * Returns an empty string when the tech has no entry, so setText never receives null from
	 * here.
	 */
	private String getXuanguText(int techId) {
		String displayName = CurvePageConfig.XUANGU_BUTTON_TEXTS.get(techId);
		Logger.debug("CurveUnit", "getXGButtonText():techId=" + techId
				+ ", displayName=" + displayName);

		return displayName != null ? displayName : "";
	}

	public boolean isXuanguTech(int techId) {
		int[] ids = XUANGU_TECH_IDS;

		for (int tid : ids) {
			if (techId == tid) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Skips a null panel or chart, a negative index, or a panel without a text model.
	 * updateInfoPanel applies the same rules to an InfoPanel.
	 */
	public void updatePanel(ChartBlock panel, int index,
			ChartData curveObj) {
		if ((panel == null) || (curveObj == null) || (index < 0))
			return;
		if (panel.getTextModel() != null)
			panel.getTextModel().update(index, curveObj);
	}

	public void updateInfoPanel(InfoPanel panel, int index,
			ChartData curveObj) {
		if ((panel == null) || (curveObj == null) || (index < 0))
			return;
		if (panel.getTextModel() != null)
			panel.getTextModel().update(index, curveObj);
	}

	public void updateHead(int index, ChartData curveObj) {
		// invalidate is called after the update so the header redraws with the new values.
		if ((this.headView != null) && (curveObj != null) && (index >= 0) && (this.headView.getHeadTextModel() != null)) {
			this.headView.getHeadTextModel().update(index, curveObj);

			this.headView.invalidate();
		}
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public CurveGroup getParentView() {
		return this.parentView;
	}

	public void setParentView(CurveGroup parentView) {
		this.parentView = parentView;
	}

	public EQBasicStockInfo getStockInfo() {
		return this.surfaceView == null ? null : this.surfaceView
				.getStockInfo();
	}

	/**
	 * In double-tech mode, a unit is secondary only if it is a TechCurveUnit and the root's second
	 * child. This expects the root to have at least two children. Outside that mode, only a
	 * TechCurveUnit with unit type 35 counts.
	 */
	public boolean isSecondaryUnit() {
		if (this.surfaceView != null) {
			if (this.surfaceView.isDoubleTechMode()) {
				CurveGroup root = this.surfaceView.getCurveRootView();

				if ((root != null) && (root.getChildren().get(1) == this) && ((this instanceof TechCurveUnit))) {
					return true;
				}
			} else if (this.unitType == 35) {
				if ((this instanceof TechCurveUnit)) {
					return true;
				}
				return false;
			}
		}
		return false;
	}

	public boolean isFundStock() {
		EQBasicStockInfo info = getStockInfo();
		return (info != null)
				&& ((StockCodeUtils.containsTypeC(info.market)) || (StockCodeUtils.isCode16Or32(info.market)));
	}

	/**
	 * Decides whether filterTechIds keeps every tech id for this stock.
	 */
	public boolean isSpecialStock() {
		EQBasicStockInfo info = getStockInfo();
		return (info != null) && (GoldUtils.containsName(info.stockCode));
	}

	public void setUnitType(int type) {
		this.unitType = type;
	}

	/**
	 * Only timeshare units change axis mode. Other unit types keep whatever mode the holder
	 * already has.
	 */
	public void updateAxisMode() {
		if ((this.scaleHolder != null)
				&& (CurvePageConfig.isTimeshare(this.unitType)))
			this.scaleHolder.setAxisMode(CurvePageConfig.getAxisMode(this.unitType));
	}

	public void clearAxisPos() {
		if (this.surfaceView != null)
			this.surfaceView.clearAxisPosList();
	}

	public void addAxisPos(int[] pos) {
		if (this.surfaceView != null)
			this.surfaceView.addAxisPos(pos);
	}

	public List<int[]> getAxisPosList() {
		return this.surfaceView == null ? null : this.surfaceView
				.getAxisPosList();
	}

	public int[] getEveryDayPointsCount() {
		return this.surfaceView == null ? null : this.surfaceView
				.getEveryDayPointsCount();
	}

	public void setEveryDayPointsCount(int[] pointcount) {
		if (this.surfaceView != null)
			this.surfaceView.setEveryDayPointsCount(pointcount);
	}

	public void setNeedLoop(boolean isNeed) {
		if (this.surfaceView != null)
			this.surfaceView.setNeedLoop(isNeed);
	}

	public void setZoomNeedLoop(boolean isZoomNeed) {
		if (this.surfaceView != null)
			this.surfaceView.setZoomneedLoop(isZoomNeed);
	}

	/**
	 * Builds a request whose parameters are all strings. klinecount is added based on this unit's
	 * own type, not the unitType argument, and computing it also updates CurveConfig. stockInfo
	 * must be non-null.
	 */
	public CurveRequest buildRequest(int techId, int instanceId, int unitType,
			EQBasicStockInfo stockInfo, int period, boolean needFull) {
		CurveRequest request = new CurveRequest();
		request.setInstanceId(instanceId);
		request.setUnitType(unitType);
		request.setTechId(techId);
		HashMap map = new HashMap();
		map.put("stockcode", stockInfo.stockCode);
		map.put("marketid", stockInfo.market);
		map.put("period", "" + period);
		if (!CurvePageConfig.isTimeshare(this.unitType)) {
			map.put("klinecount", "" + getKlineCount());
		}
		if (needFull) {
			request.setNeedFull(true);
		}
		request.setParams(map);
		request.setListener(this);
		return request;
	}

	/**
	 * Width per point comes from the secondary zoom value. For example, a 1080 window at zoom
	 * value 12 gives 90, and with a 60 label width the result is max(120, 80) + 90 = 210. Without
	 * a window width or zoom value, 75 is used. Each call stores the result in CurveConfig.
	 */
	public int getKlineCount() {
		int klineWidth = 75;
		int maxWidth = HexinUtils.getWindowWidth();
		if (maxWidth > 0) {
			int drawWidth = ZoomTable.getSecondaryZoomValue(getZoomIndex());

			if (drawWidth != -1) {
				int best = layoutRelativeToParent(120, maxWidth / drawWidth);

				CurveConfig.setKlineCount(best);

				return best;
			}
		}
		klineWidth = layoutRelativeToParent(120, klineWidth);
		CurveConfig.setKlineCount(klineWidth);
		return klineWidth;
	}

	/**
	 * Returns the larger of bestWidth and the widest tech label plus 20, with klineWidth added on
	 * top.
	 */
	private int layoutRelativeToParent(int bestWidth, int klineWidth) {
		int min = Math.max(bestWidth, TechManager.getInstance().getMaxLabelWidth() + 20);
		return min + klineWidth;
	}

	/**
	 * Hides the cursor and notifies listeners of that, then clears panel models, scales, tip text
	 * and header, so the next data draws from a blank state.
	 */
	public void reset() {
		setCursorVisible(false);
		notifyCursorVisible(false);
		if (this.primaryPanel != null)
			this.primaryPanel.setModel((CurveLegend) null);
		if (this.scaleHolder != null)
			this.scaleHolder.reset();
		if (this.tipLabel != null)
			this.tipLabel.setText("");
		if (this.infoPanel != null)
			this.infoPanel.setModel((CurveLegend) null);
		if (this.headView != null) {
			this.headView
					.setHeadTextModel(null);

			this.headView.invalidate();
		}
	}

	public void setCursorVisible(boolean visible) {
		if (this.surfaceView != null)
			this.surfaceView.setCursorVisible(visible);
	}

	public boolean isCursorVisible() {
		return this.surfaceView != null ? this.surfaceView.isCursorVisible()
				: false;
	}

	public boolean isInLongPressState() {
		return this.surfaceView != null ? this.surfaceView
				.isInLongPressState() : false;
	}

	public boolean isScrollState() {
		return this.surfaceView != null ? this.surfaceView.isScrollState()
				: false;
	}

	public void notifyCursorVisible(boolean visible) {
		if (this.surfaceView != null)
			this.surfaceView.notifyCursorVisible(visible);
	}

	/**
	 * Action 6 forwards drags, 13 and 14 switch to the previous or next stock on the current page,
	 * 15 toggles between K-line and timeshare pages, 18 opens the xuangu page for the current
	 * tech, and 19 asks the surface view to request data again.
	 */
	@Override
	public void onTouchAction(ChartElement element, int action, MotionEvent event) {
		int pageId;
		EQBasicStockInfo info;
		switch (action) {
		case 6:
			if (this.surfaceView != null)
				this.surfaceView.moveAction(event);
			break;
		case 13:
			info = switchStock(1);
			pageId = MiddlewareProxy
					.getCurrentPageId();
			// No request is sent when there is no current page or switchStock found no stock.
			if ((pageId != -1) && (info != null)) {
				StatHelper.sendStockEvent(1,
						"zuo", info);

				sendRequest(pageId, info);
			}
			break;
		case 14:
			info = switchStock(2);
			pageId = MiddlewareProxy
					.getCurrentPageId();
			if ((pageId != -1) && (info != null)) {
				StatHelper.sendStockEvent(1,
						"you", info);

				sendRequest(pageId, info);
			}
			break;
		case 15:
			int curPageId = getSwitchPageId(this.unitType);
			if (curPageId != -1) {
				EQBasicStockInfo cur = getStockInfo();
				if (cur != null) {
					// The recorded label depends on whether this type can switch to timeshare, and
					// the target page comes from getSwitchPageId.
					StatHelper.recordStockEvent(1,
							CurvePageConfig.canSwitchToTimeshare(this.unitType) ? "switchfenshi" : "switchkxian",
							true, null, cur, new CbasJumpPageModel(String.valueOf(curPageId)));

					StockActionRequest request = new StockActionRequest(
							1,
							curPageId,
							(byte) 1, cur.market);

					ActionParam param = new ActionParam(1,
							cur);

					request.setParam(param);
					MiddlewareProxy.executorAction(request);
				}
			}
			break;
		case 18:
			// Techs from XUANGU_TECH_IDS open without a period. Other techs must be keys of
			// XUANGU_TECH_MAP and also pass the current period. Anything else is only logged.
			if (isXuanguTech(this.currentTechId)) {
				ConfigLoader.getInstance().openXuangu(this.currentTechId);
				StatHelper.recordStockEvent(
						1,
						"xuangu." + StatHelper.getIndicatorName(this.currentTechId),
						true, null,
						getStockInfo(),
						new CbasJumpPageModel(
								String.valueOf(2400), null,
								StatHelper.getIndicatorPdt(this.currentTechId)));
			} else if (CurvePageConfig.XUANGU_TECH_MAP.indexOfKey(this.currentTechId) >= 0) {
				ConfigLoader.getInstance().openXuangu(this.currentTechId,
						this.period);

				StatHelper.recordStockEvent(
						1,
						"xuangu." + StatHelper.getIndicatorName(this.currentTechId),
						true, null,
						getStockInfo(),
						new CbasJumpPageModel(
								String.valueOf(2804), null,
								StatHelper.getIndicatorPdt(this.currentTechId)));
			} else {
				Logger.error("CurveUnit", "current tech id=" + this.currentTechId + " not in the mapping!");
			}

			break;
		case 19:
			if (this.surfaceView != null)
				this.surfaceView.notifyRequest();
			// Refresh is tracked even when there is no surface view to pass the request to.
			StatHelper.trackPage("refresh");
			break;
		default:
			break;
		}
	}

	public void onKeyChanged(String key) {
	}

	public void onStockInfo(EQBasicStockInfo info) {
	}

	public void setCursorListener(CursorVisibleListener listener) {
		this.cursorVisibleListener = listener;
	}

	/**
	 * Forwards to the listener set with setCursorListener, if any.
	 */
	public void onCursorVisible(boolean visible) {
		if (this.cursorVisibleListener != null) {
			this.cursorVisibleListener.onCursorVisible(visible);
		}
	}

	public InfoPanel getInfoPanelRef() {
		return this.infoPanel;
	}

	public void setInfoPanel(InfoPanel panel) {
		this.infoPanel = panel;
	}

	public void setToolbar(CurveZoomToolBar toolbar) {
		this.toolbar = toolbar;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setXuanguButton(CurveMarkerView button) {
		this.xuanguButton = button;
	}

	/**
	 * Told when the cursor is shown or hidden, through onCursorVisible.
	 */
	public static abstract interface CursorVisibleListener {
		public abstract void onCursorVisible(boolean visible);
	}

	/**
	 * Called by notifyDraw to ask for a redraw after the graph window or scales change.
	 */
	public static abstract interface NotifyDrawListener {
		public abstract void onNotifyDraw();
	}

}
