package com.evtanix.android.component.curve.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.evtanix.android.theme.ThemeManager;

import java.util.Locale;

import unnamed.ChartData;
import unnamed.ChartElement;
import unnamed.CurveUnit;
import unnamed.GraphModel;
import unnamed.NumberFormatter;

/**
 * An axis of a curve graph: value labels down a side (vertical) or time labels along the bottom
 * (horizontal) of the data the graph's model shows, in the graph's coordinates.
 */
public class CurveScale extends ChartElement {

    public enum ScaleOrientation { VERTICAL, HORIZONTAL }

    public enum ScaleAlign { LEFT, RIGHT }

    /** Turns a value into its label. */
    public interface Formatter {
        String format(double value);
    }

    private final ScaleOrientation orientation;
    /** The count comes from the data (setScaleCount) rather than from the page. */
    private final boolean countFromData;
    private int labelCount;
    private ScaleAlign align = ScaleAlign.LEFT;
    private Paint.Align labelAlign = Paint.Align.LEFT;
    private boolean showLabels = true;
    private boolean mirrored;
    private boolean inverted;
    private int labelMode;
    private int scaleType;
    private int divider = 1;
    private int hiddenIndex = -1;
    private ChartData.MaxMin range;
    private GraphModel graphModel;
    private Formatter formatter;

    /** labelCount labels; percent: the labels show the change against the middle value. */
    public CurveScale(int labelCount, ScaleOrientation orientation, boolean countFromData, boolean percent) {
        this.labelCount = labelCount;
        this.orientation = orientation;
        this.countFromData = countFromData;
        this.labelMode = percent ? 1 : 0;
        this.layoutParams = new unnamed.CurveGroup.LayoutParams();
        paint.setAntiAlias(true);
    }

    public ScaleOrientation getOrientation() {
        return orientation;
    }

    public ScaleAlign getAlign() {
        return align;
    }

    public void setAlign(ScaleAlign align) {
        this.align = align;
    }

    public Paint.Align getLabelAlign() {
        return labelAlign;
    }

    public void setTextAlign(Paint.Align labelAlign) {
        this.labelAlign = labelAlign;
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    /** Labels above the middle value in the rise colour, below it in the fall colour. */
    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    /** The labels are written below their grid line instead of above it. */
    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    /** 0 values, 1 change in percent against the middle value. */
    public void setLabelMode(int labelMode) {
        this.labelMode = labelMode;
    }

    public void setDivisions(int count) {
        this.labelCount = count;
    }

    public boolean hasScaleCount() {
        return countFromData;
    }

    public void setScaleCount(int count) {
        if (count > 0) {
            this.labelCount = count;
        }
    }

    public void setHiddenIndex(int hiddenIndex) {
        this.hiddenIndex = hiddenIndex;
    }

    /** 1 the labels of the main price scale of a K-line (from the data's range), else 0. */
    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    /** Values are shown divided by this (e.g. volumes in hundreds). */
    public void setDivider(int divider) {
        this.divider = divider <= 0 ? 1 : divider;
    }

    public void setFormatter(Formatter formatter) {
        this.formatter = formatter;
    }

    public void setRange(ChartData.MaxMin range) {
        this.range = range;
    }

    public void setGraphModel(GraphModel graphModel) {
        this.graphModel = graphModel;
    }

    public void reset() {
        graphModel = null;
        range = null;
    }

    /** The value range shown: the one set, else that of the model's first line. */
    ChartData.MaxMin currentRange() {
        if (range != null) {
            return range;
        }
        if (graphModel == null || graphModel.getChartData() == null || graphModel.getDescCount() == 0) {
            return null;
        }
        return graphModel.getChartData().getMaxMin(graphModel.getLine(0).getRangeId());
    }

    /** The label texts, top to bottom (vertical) or left to right (horizontal). */
    String[] labels() {
        if (labelCount <= 0) {
            return new String[0];
        }
        return orientation == ScaleOrientation.VERTICAL ? valueLabels() : timeLabels();
    }

    private String[] valueLabels() {
        ChartData.MaxMin r = currentRange();
        if (r == null || r.getMax() < r.getMin()) {
            return new String[0];
        }
        String[] labels = new String[labelCount];
        double mid = (r.getMax() + r.getMin()) / 2;
        int precision = graphModel != null && graphModel.getChartData() != null ? graphModel.getChartData().getPrecision() : 2;
        for (int i = 0; i < labelCount; i++) {
            double value = labelCount == 1 ? r.getMax() : r.getMax() - (r.getMax() - r.getMin()) * i / (labelCount - 1);
            if (labelMode == 1) {
                labels[i] = mid == 0 ? "--" : String.format(Locale.US, "%.2f%%", (value - mid) * 100 / mid);
            } else if (formatter != null) {
                labels[i] = formatter.format(value / divider);
            } else {
                StringBuffer text = new StringBuffer();
                NumberFormatter.formatValue(value / divider, scaleType == 1 ? precision : Math.min(precision, 2), false, text);
                labels[i] = text.toString();
            }
        }
        return labels;
    }

    private String[] timeLabels() {
        if (graphModel == null || graphModel.getChartData() == null) {
            return new String[0];
        }
        ChartData.GraphSeries times = graphModel.getChartData().getSeries(1);
        int start = graphModel.getStart();
        int end = Math.min(graphModel.getEnd(), times == null ? 0 : times.getSize());
        if (times == null || end <= start) {
            return new String[0];
        }
        String[] labels = new String[labelCount];
        for (int i = 0; i < labelCount; i++) {
            int index = labelCount == 1 ? start : start + (end - 1 - start) * i / (labelCount - 1);
            labels[i] = timeLabel((long) times.getValues()[index]);
        }
        return labels;
    }

    /** A time of series 1 as the axis shows it: yyyyMMddHHmm as MM-dd HH:mm, yyyyMMdd as yyyy-MM-dd, HHmm as HH:mm. */
    public static String timeLabel(long t) {
        if (t > 99991231L) {
            return String.format(Locale.US, "%02d-%02d %02d:%02d", t / 1000000 % 100, t / 10000 % 100, t / 100 % 100, t % 100);
        } else if (t > 9999) {
            return String.format(Locale.US, "%04d-%02d-%02d", t / 10000, t / 100 % 100, t % 100);
        }
        return String.format(Locale.US, "%02d:%02d", t / 100, t % 100);
    }

    public void draw(Canvas canvas) {
        if (!showLabels || visibility != android.view.View.VISIBLE) {
            return;
        }
        String[] labels = labels();
        paint.setColor(ThemeManager.getCurveColor("grey"));
        for (int i = 0; i < labels.length; i++) {
            if (i == hiddenIndex) {
                continue;
            }
            if (mirrored && labels.length > 1) {
                int middle = (labels.length - 1) / 2;
                paint.setColor(ThemeManager.getCurveColor(i < middle ? "red" : i > middle ? "green" : "grey"));
            }
            float fraction = labels.length == 1 ? 0 : (float) i / (labels.length - 1);
            if (orientation == ScaleOrientation.VERTICAL) {
                float y = height * fraction;
                float baseline = inverted || i == 0 ? y + getFontHeight() - paint.descent() : y - paint.descent();
                paint.setTextAlign(labelAlign);
                float x = labelAlign == Paint.Align.RIGHT ? left + width - 2 : align == ScaleAlign.LEFT ? 2 : left + 2;
                canvas.drawText(labels[i], x, baseline, paint);
            } else {
                paint.setTextAlign(i == 0 ? Paint.Align.LEFT : i == labels.length - 1 ? Paint.Align.RIGHT : Paint.Align.CENTER);
                float graphTop = getParent() instanceof CurveUnit && ((CurveUnit) getParent()).getScaleHolder() != null
                        ? ((CurveUnit) getParent()).getScaleHolder().top : 0;
                canvas.drawText(labels[i], width * fraction, top - graphTop + height - paint.descent(), paint);
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }
}
