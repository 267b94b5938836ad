/*
 * Builds a chart tree of two stacked units under curveRootView. The main FenshiUnit has a title
 * panel and a FenshiGraph carrying left and right vertical scales, an unlabeled horizontal scale
 * and three floaters. The TechCurveUnit has a KlineCursor graph with one inverted scale, a title
 * panel that acts as axis and cursor listener, and a cursor listener. The horizontal margins of
 * both graphs come from one density-based value, and both graphs get the adjust-flag bitmap for
 * rid.
 */
package com.evtanix.android.component.curve.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.evtanix.util.HexinUtils;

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

public class FenshiVerticalPage extends CurveSurfaceView {

	public FenshiVerticalPage(Context context) {
		super(context);
	}

	public FenshiVerticalPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FenshiVerticalPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onForeground() {
		super.onForeground();
	}

	@Override
	public void initView() {

		int[] sizes = CurvePageConfig.sizes;

		FenshiUnit mainUnit;
		float density = DisplayConfig.density;
		// Eight density pixels, truncated, or 10 when density is not positive. At density 3.0 this
		// gives 24, so each margin / 2 below is 12; the fallback gives 5.
		int margin_s = (int) (density > 0 ? density * 8 : 10);

		int margin;
		margin = margin_s;


		mainUnit = new FenshiUnit();
		mainUnit.setLayoutMode(1);
		mainUnit.setUnitType(rid);
		
		// a width or height of -1 fills the parent, -2 wraps the content
		CurveGroup.LayoutParams flp = new CurveGroup.LayoutParams();
		flp.percentHeight = 68;
		flp.width = -1;
		flp.height = -1;
		mainUnit.setLayoutParams(flp);
		{
			ChartBlock mainPanel = new ChartBlock();
			mainPanel.setGravity(4);
			flp = new CurveGroup.LayoutParams();
			// The title's width is the window width from HexinUtils rather than the fill-parent
			// value -1.
			flp.width = HexinUtils.getWindowWidth();
			flp.height = 1;
			flp.leftMargin = margin / 2;
			flp.offsetY = sizes[24];
			flp.minWidth = sizes[25];
			mainPanel.setLayoutParams(flp);
			mainPanel.setTextSize(sizes[4]);
			mainPanel.setParentElement(mainUnit);

			CurveGraph tick_graph = new FenshiGraph(CurveCursor.Mode.Cursor, 4, 4);
			flp = new CurveGroup.LayoutParams();
			flp.height = -1;
			flp.width = -1;
			flp.leftMargin = margin / 2;
			flp.rightMargin = margin / 2;
			// The bottom margin is 10 density pixels, e.g. 20 at density 2.0.
			flp.bottomMargin = (int) (10 * density);
			tick_graph.setLayoutParams(flp);
			tick_graph.setPadding((int)(3 * density));
			tick_graph.setGridLines(6);
			tick_graph.setAdjustFlagBitmap(CurvePageConfig.getAdjustFlagBitmap(rid));
			tick_graph.setElementListener(mainUnit);
			tick_graph.setParentElement(mainUnit);
			mainUnit.setScaleHolder(tick_graph);
			// mainPanel is added before tick_graph and only afterwards registered as the main
			// panel. The scales and floaters are attached to tick_graph after it is already a
			// child.
			mainUnit.addChild(mainPanel);
			mainUnit.addChild(tick_graph);
			mainUnit.setMainPanel(mainPanel);
			{//左侧刻度
				CurveScale scale;
				// The left and right scales both use an offset and minimum width of 3 density
				// pixels. The right scale is mirrored and uses label mode 1.
				scale = new CurveScale(3,
						CurveScale.ScaleOrientation.VERTICAL, false, false);
				flp = new CurveGroup.LayoutParams();
				flp.offsetY = (int)(3 * density);
				flp.minWidth = (int)(3 * density);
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
				flp.offsetY = (int)(3 * density);
				flp.minWidth = (int)(3 * density);
				scale.setLayoutParams(flp);
				scale.setParentElement(mainUnit);
				scale.setMirrored(true);
				scale.setAlign(CurveScale.ScaleAlign.RIGHT);
				scale.setLabelMode(1);
				scale.setTextSize(sizes[3]);
				tick_graph.addScale(scale);
			}
			{
				CurveScale scale;
				// This horizontal scale hides its labels and uses empty layout params.
				scale = new CurveScale(3,
						CurveScale.ScaleOrientation.HORIZONTAL, true, false);
				flp = new CurveGroup.LayoutParams();
				scale.setLayoutParams(flp);
				scale.setParentElement(mainUnit);
				scale.setShowLabels(false);
				scale.setTextSize(sizes[3]);
				tick_graph.addScale(scale);
			}
			{
				// Floaters fill the first, third and fourth slots; the second slot is left empty.
				CurveFloater floater;
				floater = new CurveFloater(0);
				floater.setParentElement(mainUnit);
				floater.setAlign(CurveFloater.FloaterAlign.RIGHT);
				floater.setTextSize(sizes[5]);
				tick_graph.setFirstFloater(floater);
			}

			{
				CurveFloater floater;
				floater = new CurveFloater(4);
				floater.setParentElement(mainUnit);
				floater.setTextSize(sizes[5]);
				tick_graph.setThirdFloater(floater);
			}
			{
				CurveFloater floater;
				floater = new CurveFloater(2);
				floater.setParentElement(mainUnit);
				floater.setTextSize(sizes[5]);
				tick_graph.setFourthFloater(floater);
			}
		}
		TechCurveUnit tipUnit;
		tipUnit = new TechCurveUnit(rid);
		tipUnit.setLayoutMode(1);
		tipUnit.setUnitType(rid);
		{
			flp = new CurveGroup.LayoutParams();
			// 68 for the main unit and 32 here split the height between the two units.
			flp.percentHeight = 32;
			flp.width = -1;
			flp.height = -1;
			flp.leftMargin = 2;
			tipUnit.setLayoutParams(flp);
			{
				CurveGraph tick_graph = new KlineCursor(CurveCursor.Mode.Line, 2, 4);
				flp = new CurveGroup.LayoutParams();
				flp.height = -1;
				flp.width = -1;

				// The top margin is 8 density pixels and the bottom margin is a fixed 1 pixel. The
				// side margins match the main graph's margin / 2.
				flp.topMargin = (int) (8 * density);
				flp.bottomMargin = 1;
				flp.leftMargin = margin / 2;
				flp.rightMargin = margin / 2;
				tick_graph.setLayoutParams(flp);
				tick_graph.setAdjustFlagBitmap(CurvePageConfig.getAdjustFlagBitmap(rid));
				tick_graph.setGridLines(4);
				tick_graph.setParentElement(tipUnit);
				tick_graph.setElementListener(tipUnit);
				tipUnit.addChild(tick_graph);
				tipUnit.setScaleHolder(tick_graph);
				{

					// This panel is neither added as a child nor set as the main panel. It is used
					// only as the graph's axis listener and the unit's cursor listener.
					ChartBlock mainPanel = new ChartBlock();
					CurveGroup.LayoutParams clp = new CurveGroup.LayoutParams();
					clp.width = -1;
					clp.height = -2;
					clp.leftMargin = 5;
					clp.minWidth = sizes[23];
					clp.offsetY = sizes[22];
					mainPanel.setLayoutParams(clp);
					mainPanel.setParentElement(tipUnit);
					mainPanel.setFocusable(true);
					mainPanel.setTextSize(sizes[4]);
					mainPanel.setClickable(true);
					tick_graph.setAxisListener(mainPanel);
					tipUnit.setCursorListener(mainPanel);
					{
						CurveScale scale;
						scale = new CurveScale(1,
								CurveScale.ScaleOrientation.VERTICAL, true, false);
						flp = new CurveGroup.LayoutParams();
						scale.setLayoutParams(flp);
						scale.setParentElement(tipUnit);
						scale.setAlign(CurveScale.ScaleAlign.RIGHT);
						scale.setTextAlign(Paint.Align.RIGHT);
						// The scale is inverted and right-aligned, with right-aligned text.
						scale.setInverted(true);
						scale.setTextSize(sizes[3]);
						tick_graph.addScale(scale);
					}
					CursorListener cursorListener = new CursorListener();
					cursorListener.setParentElement(tipUnit);
					cursorListener.setLayoutParams(new CurveGroup.LayoutParams());
					tick_graph.setCursorListener(cursorListener);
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
