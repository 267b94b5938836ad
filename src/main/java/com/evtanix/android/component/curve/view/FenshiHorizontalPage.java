/*
 * Builds a chart tree of two stacked units under curveRootView. The main unit has a title panel
 * and a FenshiGraph carrying two vertical scales and three floaters. The tech unit has its own
 * title panel and a KlineCursor graph with two scales, one floater and a cursor listener. Three
 * drawables are requested before any element is built. Both graphs get the adjust-flag bitmap for
 * rid, and sizes[36] is read, so CurvePageConfig.sizes must hold at least 37 entries.
 */
package com.evtanix.android.component.curve.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.cache.BitmapCacheManager;
import com.evtanix.plat.android.HexinApplication;

import unnamed.ChartBlock;
import unnamed.CurvePageConfig;
import unnamed.CurveGraph;
import unnamed.CurveGroup;
import unnamed.CursorListener;
import unnamed.DisplayConfig;
import unnamed.FenshiGraph;
import unnamed.FenshiUnit;
import unnamed.KlineCursor;
import unnamed.TechCurveUnit;

public class FenshiHorizontalPage extends CurveSurfaceView {

	public FenshiHorizontalPage(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public FenshiHorizontalPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FenshiHorizontalPage(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		int[] sizes = CurvePageConfig.sizes;

		// The returned bitmaps are discarded. These calls run only for what getBitmap does itself,
		// and they happen before any chart element exists.
		BitmapCacheManager.getInstance().getBitmap(HexinApplication.getInstance(), R.drawable.horizon_left_click_bar);
		BitmapCacheManager.getInstance().getBitmap(HexinApplication.getInstance(), R.drawable.horizon_right_click_bar);

		ThemeManager.getBitmap(HexinApplication.getInstance(), 0, R.drawable.kline_symbol_pressed);
		
		float density = DisplayConfig.density;
		FenshiUnit mainUnit;

		mainUnit = new FenshiUnit();
		mainUnit.setLayoutMode(1);
		mainUnit.setUnitType(rid);

		// a width or height of -1 fills the parent, -2 wraps the content
		CurveGroup.LayoutParams flp;
		flp = new CurveGroup.LayoutParams();
		// 66 here and 33 for tipUnit give the main unit about twice the tech unit's share of the
		// height.
		flp.percentHeight = 66;
		flp.width = -1;
		flp.height = -1;
		mainUnit.setLayoutParams(flp);

		{
			CurveGroup title_group;
			title_group = new CurveGroup();
			CurveGroup.LayoutParams clp = new CurveGroup.LayoutParams();
			clp.width = -1;
			clp.height = -2;
			title_group.setLayoutParams(clp);
			{
				ChartBlock mainPanel = new ChartBlock();
				clp = new CurveGroup.LayoutParams();
				// The title wraps its content in both directions, unlike the full-width titles on
				// the other pages. It shares the side margin sizes[29] with both graphs.
				clp.width = -2;
				clp.height = -2;
				clp.leftMargin = sizes[29];
				clp.rightMargin = sizes[29];
				clp.topMargin = sizes[31];
				mainPanel.setLayoutParams(clp);
				mainPanel.setParentElement(mainUnit);
				mainPanel.setTextSize(sizes[4]);
				mainUnit.setMainPanel(mainPanel);
				{
					title_group.addChild(mainPanel);
				}
			}

			CurveGraph tick_graph = new FenshiGraph(CurveCursor.Mode.Cursor, 4, 4);
			flp = new CurveGroup.LayoutParams();
			flp.height = -1;
			flp.width = -1;
			flp.leftMargin = sizes[29];
			flp.rightMargin = sizes[29];
			flp.topMargin = sizes[30];

			tick_graph.setLayoutParams(flp);
			tick_graph.setGridLines(6);
			tick_graph.setAdjustFlagBitmap(CurvePageConfig.getAdjustFlagBitmap(rid));
			tick_graph.setElementListener(mainUnit);
			tick_graph.setParentElement(mainUnit);
			mainUnit.setScaleHolder(tick_graph);

			{
				CurveScale scale;
				// The left scale is fixed at width sizes[0] with left-aligned text. The right
				// scale below gets empty params and is mirrored to the right side.
				scale = new CurveScale(3,
						CurveScale.ScaleOrientation.VERTICAL, false, false);
				flp = new CurveGroup.LayoutParams();
				flp.width = sizes[0];
				flp.height = -2;
				scale.setLayoutParams(flp);
				scale.setParentElement(mainUnit);
				scale.setTextAlign(Paint.Align.LEFT);
				scale.setTextSize(sizes[3]);
				tick_graph.addScale(scale);
			}
			{
				CurveScale scale;
				scale = new CurveScale(3,
						CurveScale.ScaleOrientation.VERTICAL, false, true);
				flp = new CurveGroup.LayoutParams();
				scale.setLayoutParams(flp);
				scale.setParentElement(mainUnit);
				scale.setMirrored(true);
				scale.setAlign(CurveScale.ScaleAlign.RIGHT);
				scale.setLabelMode(1);
				scale.setTextSize(sizes[3]);
				tick_graph.addScale(scale);
			}
			{
				// Floaters fill the first, third and fourth slots, leaving the second slot of this
				// graph empty.
				CurveFloater floater;
				floater = new CurveFloater(0);
				floater.setParentElement(mainUnit);
				floater.setAlign(CurveFloater.FloaterAlign.RIGHT);
				floater.setTextSize(sizes[5]);
				tick_graph.setFirstFloater(floater);
				floater = new CurveFloater(4);
				floater.setParentElement(mainUnit);
				floater.setTextSize(sizes[5]);
				tick_graph.setThirdFloater(floater);
				floater = new CurveFloater(2);
				floater.setParentElement(mainUnit);
				floater.setTextSize(sizes[5]);
				tick_graph.setFourthFloater(floater);
			}
			// title_group is added before tick_graph, so the title comes first among mainUnit's
			// children. Both are added only after all scales and floaters are attached.
			mainUnit.addChild(title_group);
			mainUnit.addChild(tick_graph);
		}

		TechCurveUnit tipUnit;
		tipUnit = new TechCurveUnit(rid);
		tipUnit.setLayoutMode(1);
		tipUnit.setUnitType(rid);
		{
			flp = new CurveGroup.LayoutParams();
			flp.percentHeight = 33;
			flp.width = -1;
			flp.height = -1;
			tipUnit.setLayoutParams(flp);

			ChartBlock mainPanel = new ChartBlock();
			mainPanel.setGravity(0);
			CurveGroup.LayoutParams clp = new CurveGroup.LayoutParams();
			clp.width = -1;
			clp.height = -2;
			clp.topMargin = (int) (5 * density);
			clp.bottomMargin = (int) (2 * density);
			clp.leftMargin = sizes[29];
			mainPanel.setLayoutParams(clp);

			mainPanel.setParentElement(tipUnit);
			mainPanel.setTextSize(sizes[4]);
			tipUnit.setMainPanel(mainPanel);
			{
				CurveGraph tick_graph = new KlineCursor(CurveCursor.Mode.Line, 2, 4);
				flp = new CurveGroup.LayoutParams();
				flp.height = -1;
				flp.width = -1;
				flp.topMargin = 5;
				// The bottom margin is the sum of two size entries. For example, sizes[6] = 20 and
				// sizes[36] = 12 leave 32 pixels below the graph.
				flp.bottomMargin = sizes[6] + sizes[36];
				flp.leftMargin = sizes[29];
				flp.rightMargin = sizes[29];
				tick_graph.setGridLines(4);
				// This uses the same adjust-flag bitmap lookup for rid as the main graph, so both
				// graphs show the same flag.
				tick_graph.setAdjustFlagBitmap(CurvePageConfig.getAdjustFlagBitmap(rid));
				tick_graph.setLayoutParams(flp);
				tick_graph.setParentElement(tipUnit);
				tick_graph.setElementListener(tipUnit);
				tipUnit.setScaleHolder(tick_graph);
				{
					// The panel becomes a child only here, just ahead of the graph, so it precedes
					// the graph in tipUnit's children.
					tipUnit.addChild(mainPanel);
					tipUnit.addChild(tick_graph);
					{
						CurveScale scale;
						scale = new CurveScale(1,
								CurveScale.ScaleOrientation.VERTICAL, true, false);
						flp = new CurveGroup.LayoutParams();
						scale.setLayoutParams(flp);
						scale.setParentElement(tipUnit);
						// The vertical scale is inverted and gets empty layout params. The
						// horizontal scale that follows hides its labels.
						scale.setInverted(true);
						scale.setTextSize(sizes[3]);
						tick_graph.addScale(scale);
					}
					{
						CurveScale scale;
						scale = new CurveScale(2,
								CurveScale.ScaleOrientation.HORIZONTAL, true, false);
						flp = new CurveGroup.LayoutParams();
						scale.setLayoutParams(flp);
						scale.setParentElement(tipUnit);
						scale.setShowLabels(false);
						scale.setTextSize(sizes[3]);
						tick_graph.addScale(scale);
					}
					{
						CurveFloater floater;
						// Only the second floater slot is filled on this graph, which is the slot
						// the main graph leaves empty.
						floater = new CurveFloater(1);
						floater.setParentElement(tipUnit);
						floater.setTextSize(sizes[5]);
						tick_graph.setSecondFloater(floater);
					}
					{
						CursorListener cursorListener = new CursorListener();
						cursorListener.setParentElement(tipUnit);
						cursorListener.setLayoutParams(new CurveGroup.LayoutParams());
						tick_graph.setCursorListener(cursorListener);
					}
				}
			}
		}
		// The root holds the main unit, then the tech unit, each filling the width.
		curveRootView.setLayoutMode(1);
		flp = new CurveGroup.LayoutParams();
		flp.width = -1;
		flp.height = -1;
		curveRootView.setLayoutParams(flp);
		curveRootView.addChild(mainUnit);
		curveRootView.addChild(tipUnit);
	}
}
