/*
 * Builds the chart tree for a candlestick-style page. The main unit holds a floating info panel, a
 * title panel, a zoom toolbar and the main graph, and that graph carries two scales and three
 * floaters. A technical-indicator unit sits below it, and on big screens a third unit with its own
 * title, graph and marker is added. initView wires each element to its unit as parent and
 * listener, then hangs the units under curveRootView in stacking order. getDrawIds picks the id
 * array shown by the info panel from the numeric market code in stockInfo.
 */
package com.evtanix.android.component.curve.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.evtanix.util.HexinUtils;

import unnamed.CfqStateUnit;
import unnamed.ChartBlock;
import unnamed.CurvePageConfig;
import unnamed.CurveGraph;
import unnamed.CurveGroup;
import unnamed.CurveMarkerView;
import unnamed.CurveZoomToolBar;
import unnamed.CursorListener;
import unnamed.DisplayConfig;
import unnamed.InfoPanel;
import unnamed.KlineCursor;
import unnamed.KlineGraph;
import unnamed.KlineUnit;
import unnamed.TechCurveUnit;
import unnamed.ZoomTable;

public class DpKlinePage extends CurveSurfaceView {
	/**
	 * Chosen when stockInfo is null, when its market is empty or not numeric, or when the market
	 * code is 16 or 32. getDrawIds returns these static arrays themselves, so one array is shared
	 * by every page that picks it.
	 */
	private static int[] defaultDrawIds = { 11, 36944, 36908, 1, 8, 9, 7, 19, 13 };

	/**
	 * Chosen for any numeric market code other than 16, 32 and 217.
	 */
	private static int normalDrawIds[] = { 11, 36944, 36908, 1, 8, 9, 7, 11 };
	/**
	 * Chosen only for market code 217; with ten entries it is the longest of the three arrays.
	 */
	private static int specialDrawIds[] = { 11, 36944, 36908, 1, 8, 9, 7, 11, 13, 65 };

	private int pageMargin = 4;

	public DpKlinePage(Context context) {
		super(context);
	}

	public DpKlinePage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DpKlinePage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int[] getDrawIds() {
		// The default is the starting value, so a missing or unusable market keeps it. The isEmpty
		// and isNumerical checks run before parseInt, which throws NumberFormatException on text
		// that is not an integer.
		int[] drawIds = defaultDrawIds;
		if (stockInfo != null
				&& !TextUtils.isEmpty(stockInfo.market) && HexinUtils.isNumerical(stockInfo.market)) {
			int marketType = Integer.parseInt(stockInfo.market);
			// Example: market "217" parses to 217 and selects specialDrawIds, "16" keeps
			// defaultDrawIds, and "5" falls through to normalDrawIds.
			switch (marketType) {
			case 16:
			case 32:
				drawIds = defaultDrawIds;
				break;
			case 217:
				drawIds = specialDrawIds;
				break;
			default:
				drawIds = normalDrawIds;
				break;
			}
		}
		return drawIds;
	}

	@Override
	public void initView() {
		// Zoom starts at the largest index ZoomTable offers, set before any graph is built.
		zoomIndex = ZoomTable.getMaxZoomIndex();

		int[] sizes = CurvePageConfig.sizes;
		// Five density-scaled pixels, truncated by the int cast, used as the left margin of both
		// title panels. At density 1.5 it is 7; when density is not positive the plain value 5 is
		// used.
		int margin_s = (int) (DisplayConfig.density > 0 ? DisplayConfig.density * 5
				: 5);

		boolean isBigScreen = HexinUtils.isBigScreen();

		// Index 0 sizes klineUnit and index 1 sizes techUnit, and on big screens index 2 sizes the
		// extra unit. So bigScreenUnitHeights needs at least three entries and unitHeights at
		// least two.
		int[] units = isBigScreen ? CurvePageConfig.bigScreenUnitHeights : CurvePageConfig.unitHeights;
		// *********************************************************************************
		// ===========k线单元====================
		// a width or height of -1 fills the parent, -2 wraps the content
		KlineUnit klineUnit;
		klineUnit = new KlineUnit();
		klineUnit.setLayoutMode(1);
		klineUnit.setUnitType(rid);
		CurveGroup.LayoutParams flp = new CurveGroup.LayoutParams();
		flp.percentHeight = units[0];
		flp.width = -1;
		flp.height = -1;
		klineUnit.setLayoutParams(flp);
		// ===========浮层====================
		{
			CurveGroup float_group = new CurveGroup();
			float_group.setLayoutMode(1);
			float_group.setDrawBackground(true);
			flp = new CurveGroup.LayoutParams();
			flp.width = -1;
			flp.height = -2;
			float_group.setLayoutParams(flp);
			//===========浮层信息====================
			InfoPanel infoPanel = new InfoPanel(getContext());
			flp = new CurveGroup.LayoutParams();
			flp.width = -1;
			flp.height = -2;
			flp.offsetX = (int)(8 * DisplayConfig.density);
			flp.minHeight =(int)(8 * DisplayConfig.density);
			infoPanel.setLayoutParams(flp);
			infoPanel.setParentElement(klineUnit);
			// getDrawIds is evaluated once, here. The panel therefore receives the array that
			// matches stockInfo as it stands when initView runs.
			infoPanel.setDrawIds(getDrawIds());
			infoPanel.setTextSize(sizes[27]);
			infoPanel.setTextPadding(sizes[26]);
			float_group.addChild(infoPanel);
			// The info panel is tied to klineUnit three ways: as a child through float_group, as
			// the unit's info panel, and as its cursor listener.
			klineUnit.addChild(float_group);
			klineUnit.setInfoPanel(infoPanel);
			klineUnit.setCursorListener(infoPanel);
		}
		{
			// ===========k线标题====================
			ChartBlock mainPanel = new ChartBlock();
			flp = new CurveGroup.LayoutParams();
			flp.width = -1;
			flp.height = -2;
			flp.leftMargin = margin_s;
			flp.minWidth = sizes[25];
			flp.offsetY = sizes[24];
			mainPanel.setLayoutParams(flp);
			mainPanel.setParentElement(klineUnit);
			mainPanel.setTextSize(sizes[4]);
			klineUnit.setMainPanel(mainPanel);
			{
				// The title panel enters the tree only through titleGroup, which uses layout mode
				// 2 unlike the surrounding groups. klineUnit holds the group as a child and keeps
				// the panel by reference through setMainPanel.
				CurveGroup titleGroup = new CurveGroup();
				titleGroup.setLayoutMode(2);
				flp = new CurveGroup.LayoutParams();
				flp.width = -1;
				flp.height = -2;
				titleGroup.setLayoutParams(flp);
				{
					titleGroup.addChild(mainPanel);
				}
				klineUnit.addChild(titleGroup);
			}
		}
		// ===========k线子单元====================
		CurveGroup tick_group = new CurveGroup();
		tick_group.setLayoutMode(1);
		flp = new CurveGroup.LayoutParams();
		flp.height = -1;
		flp.width = -1;
		flp.bottomMargin = sizes[5];
		tick_group.setLayoutParams(flp);

		CurveZoomToolBar zoomBar = new CurveZoomToolBar(getContext());
		flp = new CurveGroup.LayoutParams();
		flp.height = sizes[11];
		flp.width = -1;
		flp.leftMargin = 10;
		flp.alignBottom = true;
		// The toolbar is in group 1 and aligned to the bottom, while kline_graph below is in group
		// 0; both are children of tick_group.
		flp.group = 1;
		zoomBar.setLayoutParams(flp);
		// The toolbar reports to klineUnit as its element listener and is also stored as the
		// unit's toolbar.
		zoomBar.setElementListener(klineUnit);
		tick_group.addChild(zoomBar);
		klineUnit.setToolbar(zoomBar);

		//===========================K线走势图=============================
		CurveGraph kline_graph = new KlineGraph(CurveCursor.Mode.Cursor, 4, 1);
		flp = new CurveGroup.LayoutParams();
		flp.height = -1;
		flp.width = -1;
		flp.leftMargin = 10;
		flp.rightMargin = 10;
		flp.group = 0;
		kline_graph.setLayoutParams(flp);
		kline_graph.setExtraPadding(sizes[5]);
		kline_graph.setPadding((int) (5 * DisplayConfig.density));
		kline_graph.setGridLines(6);
		kline_graph.setElementListener(klineUnit);
		kline_graph.setParentElement(klineUnit);
		// The state unit is built around kline_graph and then installed as that same graph's data
		// drawer.
		CfqStateUnit stateUnit = new CfqStateUnit(kline_graph);
		kline_graph.setDataDrawer(stateUnit);
		tick_group.addChild(kline_graph);
		klineUnit.addChild(tick_group);
		// kline_graph becomes the scale holder of klineUnit. The scales built next are attached to
		// the graph, not to the unit.
		klineUnit.setScaleHolder(kline_graph);

		//===========================纵坐标刻度=============================
		CurveScale scale;
		// The scale local is reused for the horizontal scale. Each scale is added to kline_graph
		// before the variable is reassigned, so both stay attached.
		scale = new CurveScale(5,
				CurveScale.ScaleOrientation.VERTICAL, true, false);
		CurveGroup.LayoutParams verticalScaleParams = new CurveGroup.LayoutParams();
		verticalScaleParams.minWidth = (int) (5 * DisplayConfig.density);
		verticalScaleParams.offsetY = (int) (5 * DisplayConfig.density);
		scale.setLayoutParams(verticalScaleParams);
		scale.setParentElement(klineUnit);
		scale.setDivisions(5);
		scale.setAlign(CurveScale.ScaleAlign.LEFT);
		scale.setTextAlign(Paint.Align.LEFT);
		scale.setTextSize(sizes[3]);
		kline_graph.addScale(scale);
		//===========================横坐标刻度=============================
		scale = new CurveScale(2,
				CurveScale.ScaleOrientation.HORIZONTAL, true, false);
		flp = new CurveGroup.LayoutParams();
		scale.setLayoutParams(flp);
		scale.setParentElement(klineUnit);
		scale.setShowLabels(true);
		scale.setTextSize(sizes[3]);
		scale.setDivisions(2);
		kline_graph.addScale(scale);
		//===========================跟踪浮标=============================
		CurveFloater floater;
		// Floaters fill the first, third and fourth slots of kline_graph. No second floater is set
		// on this graph.
		floater = new CurveFloater(0);
		floater.setParentElement(klineUnit);
		floater.setAlign(CurveFloater.FloaterAlign.RIGHT);
		floater.setTextSize(sizes[5]);
		kline_graph.setFirstFloater(floater);
		floater = new CurveFloater(4);
		floater.setParentElement(klineUnit);
		floater.setTextSize(sizes[5]);
		kline_graph.setThirdFloater(floater);
		floater = new CurveFloater(2);
		floater.setParentElement(klineUnit);
		floater.setTextSize(sizes[5]);
		kline_graph.setFourthFloater(floater);
		// *********************************************************************************
		// =============技术图单元（K线）=============
		TechCurveUnit techUnit;
		// rid is passed both to the constructor and to setUnitType, the same way klineUnit gets
		// its unit type.
		techUnit = new TechCurveUnit(rid);
		techUnit.setLayoutMode(1);
		techUnit.setUnitType(rid);
		flp = new CurveGroup.LayoutParams();
		flp.percentHeight = units[1];
		flp.width = -1;
		flp.height = -1;
		techUnit.setLayoutParams(flp);
		{
			//===========技术指标标题=============
			ChartBlock mainPanel = new ChartBlock();
			flp = new CurveGroup.LayoutParams();
			flp.width = -1;
			flp.height = -2;
			flp.leftMargin = margin_s;
			flp.minWidth = sizes[23];
			flp.offsetY = sizes[22];
			mainPanel.setLayoutParams(flp);
			mainPanel.setParentElement(techUnit);
			mainPanel.setTextSize(sizes[4]);
			mainPanel.setClickable(true);
			mainPanel.setFocusable(true);
			techUnit.setMainPanel(mainPanel);
			// This title panel is the unit's main panel and its cursor listener. Further down it
			// also becomes techGraph's axis listener.
			techUnit.setCursorListener(mainPanel);

			// The marker is never added as a child. It reaches the chart only as techGraph's
			// tooltip view, and its listener is techUnit.
			CurveMarkerView marker = new CurveMarkerView();
			marker.setGravity(8);
			marker.setIconSize(18);
			flp = new CurveGroup.LayoutParams();
			flp.width = sizes[0];
			flp.height = sizes[1];
			marker.setLayoutParams(flp);
			marker.setParentElement(techUnit);
			marker.setElementListener(techUnit);
			marker.setTextSize(sizes[2]);
			{
				CurveGraph techGraph = new KlineCursor(CurveCursor.Mode.Line, 2, 1);
				flp = new CurveGroup.LayoutParams();
				flp.height = -1;
				flp.width = -1;

				flp.topMargin = 5;
				flp.bottomMargin = 5;
				flp.leftMargin = 10;
				flp.rightMargin = 10;
				techGraph.setGridLines(4);
				techGraph.setLayoutParams(flp);
				techGraph.setParentElement(techUnit);
				techGraph.setElementListener(techUnit);
				techUnit.addChild(techGraph);
				techUnit.setScaleHolder(techGraph);
				techGraph.setAxisListener(mainPanel);
				techGraph.setTooltipView(marker);
				{
					//========================纵坐标刻度========================
					scale = new CurveScale(1,
							CurveScale.ScaleOrientation.VERTICAL, true, false);
					flp = new CurveGroup.LayoutParams();
					flp.width = sizes[0];
					// this scale wraps its content vertically
					flp.height = -2;
					scale.setLayoutParams(flp);
					scale.setParentElement(techUnit);
					scale.setAlign(CurveScale.ScaleAlign.RIGHT);
					scale.setTextAlign(Paint.Align.RIGHT);
					scale.setTextSize(sizes[3]);
					techGraph.addScale(scale);
				}
				// A separate CursorListener with empty layout params serves the graph itself. It
				// is distinct from the title panel registered as the unit's cursor listener.
				CursorListener cursorListener = new CursorListener();
				cursorListener.setParentElement(techUnit);
				cursorListener.setLayoutParams(new CurveGroup.LayoutParams());
				techGraph.setCursorListener(cursorListener);
			}
		}
		// Children are added in stacking order: kline unit, then tech unit. The big-screen unit,
		// when built, is appended after them.
		curveRootView.setLayoutMode(1);
		flp = new CurveGroup.LayoutParams();
		flp.width = -1;
		flp.height = -1;
		curveRootView.setLayoutParams(flp);
		curveRootView.addChild(klineUnit);
		curveRootView.addChild(techUnit);

		// The third unit exists only on big screens, which is why only the big-screen height table
		// needs a third entry.
		if (isBigScreen) 
		{
			// ===========量单元====================
			TechCurveUnit tipUnit = new TechCurveUnit(rid);
			tipUnit.setLayoutMode(1);
			tipUnit.setUnitType(rid);
			CurveGroup.LayoutParams tlp = new CurveGroup.LayoutParams();
			tlp.percentHeight = units[2];
			tlp.width = -1;
			tlp.height = -1;
			tipUnit.setLayoutParams(tlp);
			// ===========量标题====================
			{
				CurveMarkerView marker = new CurveMarkerView();
				marker.setGravity(8);
				marker.setIconSize(18);
				tlp = new CurveGroup.LayoutParams();
				tlp.width = sizes[0];
				tlp.height = sizes[1];
				tlp.rightMargin = 10;
				tlp.alignRight = true;

				marker.setLayoutParams(tlp);
				marker.setParentElement(tipUnit);
				marker.setElementListener(tipUnit);
				marker.setTextSize(sizes[2]);
				// Unlike the tech unit's marker, this one is stored with setXuanguButton and
				// placed in title_group. It is aligned right with a 10-pixel right margin.
				tipUnit.setXuanguButton(marker);
				{
					CurveGroup title_group = new CurveGroup();
					title_group.setLayoutMode(2);
					tlp = new CurveGroup.LayoutParams();
					tlp.height = -2;
					tlp.width = -1;
					title_group.setLayoutParams(tlp);
					{
						title_group.addChild(marker);
					}
					tipUnit.addChild(title_group);
					{
						// The title, graph, scale and cursor wiring below follows the tech unit's
						// pattern under tipUnit. This panel joins no group and is reached only as
						// the unit's main panel, its cursor listener and the graph's axis
						// listener.
						ChartBlock mainPanel = new ChartBlock();
						tlp = new CurveGroup.LayoutParams();
						tlp.width = -1;
						tlp.height = -2;
						tlp.leftMargin = margin_s;
						tlp.minWidth = sizes[23];
						tlp.offsetY = sizes[22];
						mainPanel.setLayoutParams(tlp);
						mainPanel.setParentElement(tipUnit);
						mainPanel.setTextSize(sizes[4]);
						mainPanel.setClickable(true);
						mainPanel.setFocusable(true);
						tipUnit.setMainPanel(mainPanel);
						tipUnit.setCursorListener(mainPanel);
						{
							CurveGraph tick_graph = new KlineCursor(CurveCursor.Mode.Line, 2, 1);
							tlp = new CurveGroup.LayoutParams();
							tlp.height = -1;
							tlp.width = -1;
							tlp.topMargin = 5;
							tlp.bottomMargin = 5;
							tlp.leftMargin = 10;
							tlp.rightMargin = 10;
							tick_graph.setGridLines(4);
							tick_graph.setLayoutParams(tlp);
							tick_graph.setParentElement(tipUnit);
							tick_graph.setElementListener(tipUnit);
							tipUnit.addChild(tick_graph);
							tipUnit.setScaleHolder(tick_graph);
							tick_graph.setAxisListener(mainPanel);
							{
								CurveScale tipScale;
								tipScale = new CurveScale(1,
										CurveScale.ScaleOrientation.VERTICAL, true, false);
								tlp = new CurveGroup.LayoutParams();
								tlp.width = sizes[0];
								tlp.height = -2;
								tipScale.setLayoutParams(tlp);
								tipScale.setAlign(CurveScale.ScaleAlign.RIGHT);
								tipScale.setParentElement(tipUnit);
								tipScale.setTextSize(sizes[3]);
								tick_graph.addScale(tipScale);
							}
							CursorListener cursorListener = new CursorListener();
							cursorListener.setParentElement(tipUnit);
							cursorListener.setLayoutParams(new CurveGroup.LayoutParams());
							tick_graph.setCursorListener(cursorListener);
						}
					}
				}
			}
			// Added last, so this unit follows the kline and tech units among curveRootView's
			// children.
			curveRootView.addChild(tipUnit);
		}
	}
}
