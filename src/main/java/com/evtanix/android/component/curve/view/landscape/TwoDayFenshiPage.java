/*
 * Builds, in initView, the element tree of a landscape chart page and hangs two units on
 * curveRootView: a fenshi unit drawn by a TwoDayFenshiCurve and a technical unit drawn by a
 * KlineCursor. Each unit gets a ChartBlock as its main panel and a graph that is both its child
 * and its scale holder. Floaters are attached to the graph's numbered slots, and CurveScale
 * objects are added to the graph. Every element is tied to its unit through setParentElement, each
 * graph reports to its unit through setElementListener, and all margins and paddings come from
 * indexed entries of CurvePageConfig.sizes.
 */
package com.evtanix.android.component.curve.view.landscape;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.evtanix.android.component.curve.view.CurveCursor;
import com.evtanix.android.component.curve.view.CurveFloater;
import com.evtanix.android.component.curve.view.CurveScale;
import com.evtanix.android.component.curve.view.CurveSurfaceView;

import unnamed.GraphModel;
import unnamed.CfqStateUnit;
import unnamed.ChartBlock;
import unnamed.CurvePageConfig;
import unnamed.CurveGraph;
import unnamed.CurveGroup;
import unnamed.DisplayConfig;
import unnamed.FenshiUnit;
import unnamed.KlineCursor;
import unnamed.TechCurveUnit;
import unnamed.TwoDayFenshiCurve;

public class TwoDayFenshiPage extends CurveSurfaceView {

    public TwoDayFenshiPage(Context context) {
        super(context);
    }

    public TwoDayFenshiPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoDayFenshiPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView() {
        // Every margin, padding and the yscale width below is read from this shared array by
        // index. The highest index used is 33, so the array must hold at least 34 entries or
        // initView throws ArrayIndexOutOfBoundsException.
        int[] widths = CurvePageConfig.sizes;

        FenshiUnit fenshiUnit = new FenshiUnit();
        // Concatenating with an empty string passes the period as the String "2".
        fenshiUnit.setPeriod(2 + "");
        fenshiUnit.setLayoutMode(1);
        fenshiUnit.setUnitType(rid);

        CurveGroup.LayoutParams params = new CurveGroup.LayoutParams();
        // Set independently of the tech unit's percentHeight of 33 further down, so changing one
        // value does not adjust the other.
        params.percentHeight = 66;
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;

        fenshiUnit.setLayoutParams(params);

        // fenshiGroup only wraps blk_fs, so the unit receives the group as a child rather than the
        // block itself. The tech unit below adds its block directly instead.
        CurveGroup fenshiGroup = new CurveGroup();
        params = new CurveGroup.LayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;
        fenshiGroup.setLayoutParams(params);

        ChartBlock blk_fs = new ChartBlock();

        params = new CurveGroup.LayoutParams();
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        params.leftMargin = widths[29];
        params.rightMargin = widths[29];
        params.topMargin = widths[31];
        blk_fs.setLayoutParams(params);
        blk_fs.setParentElement(fenshiUnit);
        blk_fs.setPadding(widths[4]);

        fenshiUnit.setMainPanel(blk_fs);

        fenshiGroup.addChild(blk_fs);

        CurveGraph fenshi = new TwoDayFenshiCurve(CurveCursor.Mode.Cursor, 1, 2);
        params = new CurveGroup.LayoutParams();
        params.height = LayoutParams.MATCH_PARENT;
        params.width = LayoutParams.MATCH_PARENT;
        params.leftMargin = widths[29];
        params.rightMargin = widths[29];
        // Uses the same left and right margins as blk_fs but takes its top margin from index 30
        // instead of 31.
        params.topMargin = widths[30];
        fenshi.setLayoutParams(params);

        fenshi.setGridLines(6);
        fenshi.setGraphModel(new GraphModel());
        // Besides being its parent, fenshiUnit listens to this graph's element events and, just
        // below, takes it as scale holder.
        fenshi.setElementListener(fenshiUnit);

        fenshi.setParentElement(fenshiUnit);

        fenshiUnit.setScaleHolder(fenshi);

        CurveFloater periodFloater = new CurveFloater(0);
        periodFloater.setParentElement(fenshiUnit);
        periodFloater.setAlign(CurveFloater.FloaterAlign.RIGHT);
        periodFloater.setPadding(widths[5]);
        // Floaters fill this graph's first, third and fourth slots, set in the order first,
        // fourth, third, and the second slot stays unset here.
        fenshi.setFirstFloater(periodFloater);

        CurveFloater dateFloater = new CurveFloater(4);
        dateFloater.setParentElement(fenshiUnit);
        dateFloater.setPadding(widths[5]);
        fenshi.setFourthFloater(dateFloater);

        CurveFloater chgbFloater = new CurveFloater(2);
        chgbFloater.setParentElement(fenshiUnit);
        chgbFloater.setPadding(widths[5]);
        fenshi.setThirdFloater(chgbFloater);

        CurveScale yscale = new CurveScale(2, CurveScale.ScaleOrientation.VERTICAL, false, false);
        params = new CurveGroup.LayoutParams();
        params.width = widths[0];
        params.height = LayoutParams.WRAP_CONTENT;
        yscale.setLayoutParams(params);

        yscale.setParentElement(fenshiUnit);
        yscale.setTextAlign(Paint.Align.LEFT);
        yscale.setPadding(widths[3]);

        fenshi.addScale(yscale);

        // yscale2 differs from yscale in its last constructor flag, in being mirrored and
        // RIGHT-aligned, and in getting empty layout params instead of a fixed width from
        // widths[0].
        CurveScale yscale2 = new CurveScale(2, CurveScale.ScaleOrientation.VERTICAL, false, true);

        yscale2.setLayoutParams(new CurveGroup.LayoutParams());
        yscale2.setParentElement(fenshiUnit);
        yscale2.setMirrored(true);
        yscale2.setAlign(CurveScale.ScaleAlign.RIGHT);
        yscale2.setPadding(widths[3]);

        fenshi.addScale(yscale2);

        // The group holding blk_fs is added before the graph, which fixes the children's order in
        // the unit.
        fenshiUnit.addChild(fenshiGroup);
        fenshiUnit.addChild(fenshi);

        // 技术栏
        TechCurveUnit techUnit = new TechCurveUnit(rid);
        techUnit.setLayoutMode(1);
        techUnit.setUnitType(rid);

        params = new CurveGroup.LayoutParams();
        params.percentHeight = 33;
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        techUnit.setLayoutParams(params);

        ChartBlock blk_tech = new ChartBlock();
        params = new CurveGroup.LayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;
        params.topMargin = widths[33];
        // Scaled by screen density and truncated by the int cast: a density of 3.0 gives 6, and a
        // density of 1.5 gives 3.
        params.bottomMargin = (int) (DisplayConfig.density * 2);
        params.leftMargin = widths[29];
        blk_tech.setLayoutParams(params);
        blk_tech.setParentElement(techUnit);
        blk_tech.setPadding(widths[4]);
        techUnit.setMainPanel(blk_tech);

        CurveGraph curve = new KlineCursor(CurveCursor.Mode.TechCursor, 2, 2);
        params = new CurveGroup.LayoutParams();
        params.height = LayoutParams.MATCH_PARENT;
        params.width = LayoutParams.MATCH_PARENT;
        params.topMargin = widths[32];
        // The bottom margin adds two table entries, and the graph also gets a right margin, which
        // blk_tech above does not.
        params.bottomMargin = widths[6] + widths[30];
        params.leftMargin = widths[29];
        params.rightMargin = widths[29];

        // Four grid lines here, against six on the fenshi graph.
        curve.setGridLines(4);
        curve.setGraphModel(new GraphModel());
        curve.setLayoutParams(params);

        curve.setParentElement(techUnit);
        curve.setElementListener(techUnit);
        techUnit.setScaleHolder(curve);

        techUnit.addChild(blk_tech);
        techUnit.addChild(curve);

        // cscale is the only scale in this page that has setShowLabels(true) called on it.
        CurveScale cscale = new CurveScale(1, CurveScale.ScaleOrientation.VERTICAL, true, false);
        params = new CurveGroup.LayoutParams();

        cscale.setLayoutParams(params);
        cscale.setParentElement(techUnit);
        cscale.setShowLabels(true);
        cscale.setTextAlign(Paint.Align.LEFT);
        cscale.setPadding(widths[3]);
        curve.addScale(cscale);

        CurveFloater floater = new CurveFloater(1);
        floater.setParentElement(techUnit);
        floater.setPadding(widths[5]);
        curve.setSecondFloater(floater);

        CurveFloater tiaowenFloater = new CurveFloater(0);
        tiaowenFloater.setParentElement(techUnit);
        // Only this floater has setVisible(true) called explicitly.
        tiaowenFloater.setVisible(true);
        // The data drawer is built around curve itself, so it must come after curve is created. It
        // sits between the floater calls without using them.
        curve.setDataDrawer(new CfqStateUnit(curve));
        tiaowenFloater.setAlign(CurveFloater.FloaterAlign.RIGHT);
        tiaowenFloater.setPadding(widths[5]);
        curve.setFirstFloater(tiaowenFloater);

        CurveScale xscale = new CurveScale(2, CurveScale.ScaleOrientation.HORIZONTAL, true, false);
        params = new CurveGroup.LayoutParams();
        xscale.setLayoutParams(params);
        xscale.setParentElement(techUnit);
        // setScaleCount is called only on this horizontal scale.
        xscale.setScaleCount(2);
        xscale.setPadding(widths[3]);

        curve.addScale(xscale);

        curveRootView.setLayoutMode(1);
        params = new CurveGroup.LayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;

        curveRootView.setLayoutParams(params);

        // fenshiUnit is added before techUnit, which fixes their order among the root's children.
        curveRootView.addChild(fenshiUnit);
        curveRootView.addChild(techUnit);
    }
}
