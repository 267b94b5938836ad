/*
 * Builds the chart tree of the landscape five-day intraday page once, in initView: a price unit
 * taking 66 percent of the height stacked over a lower unit taking 34 percent. Each unit holds a
 * graph that is both its scale holder and the target of its element events, and the axis labels
 * hang off that graph through addScale. All margins and text sizes come from CurvePageConfig.sizes
 * by index, so they follow that shared table.
 */
package com.evtanix.android.component.curve.view.landscape;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.evtanix.android.component.curve.view.CurveCursor;
import com.evtanix.android.component.curve.view.CurveScale;
import com.evtanix.android.component.curve.view.CurveSurfaceView;

import unnamed.ChartBlock;
import unnamed.CurvePageConfig;
import unnamed.CurveGraph;
import unnamed.CurveGroup;
import unnamed.FenshiUnit;
import unnamed.FiveDayFenshiGraph;
import unnamed.KlineCursor;
import unnamed.TechCurveUnit;

/**
 * Landscape five-day intraday page: the five days' price curve (a column per day) over their
 * volume.
 */
public class FenshiFiveDayPage extends CurveSurfaceView {

    public FenshiFiveDayPage(Context context) {
        super(context);
    }

    public FenshiFiveDayPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {
        // Indexes used below: 11 is both the title height and the price graph's bottom margin, 29
        // the side margin, 4 the title text size and 3 the text size of every scale.
        int[] sizes = CurvePageConfig.sizes;

        FenshiUnit fenshiUnit = new FenshiUnit();
        fenshiUnit.setPeriod("5");
        fenshiUnit.setLayoutMode(1);
        fenshiUnit.setUnitType(rid);
        CurveGroup.LayoutParams params = new CurveGroup.LayoutParams();
        // percentHeight 66 here and 34 on the lower unit add up to 100, so the two units share the
        // root's height; change them together.
        params.percentHeight = 66;
        params.width = -1;
        params.height = -1;
        fenshiUnit.setLayoutParams(params);

        ChartBlock title = new ChartBlock();
        params = new CurveGroup.LayoutParams();
        params.width = -1;
        params.height = sizes[11];
        params.leftMargin = sizes[29];
        title.setLayoutParams(params);
        // The title is both a child of the price unit and its main panel, so the unit can reach it
        // directly.
        title.setParentElement(fenshiUnit);
        title.setTextSize(sizes[4]);
        fenshiUnit.setMainPanel(title);
        fenshiUnit.addChild(title);

        CurveGraph graph = new FiveDayFenshiGraph(CurveCursor.Mode.Cursor, 4, 5);
        params = new CurveGroup.LayoutParams();
        params.width = -1;
        params.height = -1;
        params.leftMargin = sizes[29];
        params.rightMargin = sizes[29];
        // The bottom margin equals the title height (sizes[11]), while the graph still gets the
        // full side margins like the title's left one.
        params.bottomMargin = sizes[11];
        graph.setLayoutParams(params);
        // The graph reports its element events to the price unit and holds that unit's scales.
        graph.setElementListener(fenshiUnit);
        graph.setParentElement(fenshiUnit);
        fenshiUnit.setScaleHolder(graph);
        fenshiUnit.addChild(graph);
        // Three scales on the price graph: a plain vertical one, a mirrored vertical one created
        // with its last flag true, and a horizontal one; addScale parents each to the unit, not to
        // the graph.
        addScale(graph, fenshiUnit, new CurveScale(3, CurveScale.ScaleOrientation.VERTICAL, false, false), sizes[3]);
        CurveScale percent = new CurveScale(3, CurveScale.ScaleOrientation.VERTICAL, false, true);
        // The second vertical scale is mirrored and right-aligned, with right-aligned text, so its
        // labels end at the right edge.
        percent.setMirrored(true);
        percent.setAlign(CurveScale.ScaleAlign.RIGHT);
        percent.setTextAlign(Paint.Align.RIGHT);
        addScale(graph, fenshiUnit, percent, sizes[3]);
        addScale(graph, fenshiUnit, new CurveScale(5, CurveScale.ScaleOrientation.HORIZONTAL, true, false), sizes[3]);

        // The lower unit takes the same rid as the price unit.
        TechCurveUnit techUnit = new TechCurveUnit(rid);
        techUnit.setLayoutMode(1);
        params = new CurveGroup.LayoutParams();
        params.percentHeight = 34;
        params.width = -1;
        params.height = -1;
        techUnit.setLayoutParams(params);
        // The lower graph is a KlineCursor in line cursor mode, wired to its unit the same way as
        // the price graph, with side margins but no bottom margin.
        CurveGraph techGraph = new KlineCursor(CurveCursor.Mode.Line, 2, 5);
        params = new CurveGroup.LayoutParams();
        params.width = -1;
        params.height = -1;
        params.leftMargin = sizes[29];
        params.rightMargin = sizes[29];
        techGraph.setLayoutParams(params);
        techGraph.setElementListener(techUnit);
        techGraph.setParentElement(techUnit);
        techUnit.setScaleHolder(techGraph);
        techUnit.addChild(techGraph);
        // A single right-aligned vertical scale for the lower graph.
        CurveScale techScale = new CurveScale(1, CurveScale.ScaleOrientation.VERTICAL, true, false);
        techScale.setAlign(CurveScale.ScaleAlign.RIGHT);
        techScale.setTextAlign(Paint.Align.RIGHT);
        addScale(techGraph, techUnit, techScale, sizes[3]);

        curveRootView.setLayoutMode(1);
        params = new CurveGroup.LayoutParams();
        params.width = -1;
        params.height = -1;
        curveRootView.setLayoutParams(params);
        // The price unit is added before the lower unit, so it comes first in the root.
        curveRootView.addChild(fenshiUnit);
        curveRootView.addChild(techUnit);
    }

    /**
     * Parents the scale to the unit, gives it the shared text size and attaches it to the graph;
     * every scale on this page goes through here.
     */
    private static void addScale(CurveGraph graph, unnamed.CurveUnit unit, CurveScale scale, int textSize) {
        scale.setParentElement(unit);
        scale.setTextSize(textSize);
        graph.addScale(scale);
    }
}
