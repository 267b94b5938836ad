/*
 * Renders stock-chart curves onto an Android Canvas through static helpers: connected lines with
 * optional area fill, bar and column series, candlesticks and OHLC bars, signal arrows, marker
 * strips, bitmap icons, text labels and high/low callouts. Each draw method reads a curve
 * description (colour names, series ids, range id, flags) and a ChartData holding the series and a
 * max/min pair per range. It treats axisPOs[k] as the x pixel of data index start + k. Values
 * become pixel rows through valueToY, and isSentinel and allNonNegative screen out placeholder
 * values and out-of-range points. The caller's Paint is restyled in place and left that way, and
 * the line drawers reuse sharedPath.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;

import com.evtanix.android.component.curve.CurveLineParser;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.cache.BitmapCacheManager;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CurveGraphPainter {
    /**
     * Half-pixel shift added to x positions and frame edges so one-pixel strokes land on pixel
     * centres rather than straddling two. adjustLabelY also uses it, doubled plus 5, as the lift
     * for a single top label (0.5 * 2 + 5 = 6 px).
     */
    private static float offset = 0.5f;
    /**
     * Pattern with only optional integer digits: it formats a double with no fraction digits and
     * no grouping, rounding half-even, so 1234.5 gives "1234" and 1235.5 gives "1236".
     * containsScaledValue parses this output back into an Integer.
     */
    public static final DecimalFormat integerFormat = new DecimalFormat("########");
    /**
     * Dash pattern of 8 px drawn and 4 px gap, repeated, with zero phase; drawDotLine applies it
     * for a dashed zero line and then removes it from the paint again.
     */
    public static PathEffect dashEffect = new DashPathEffect(new float[] { 8, 4, 8, 4 }, 0);

    /**
     * One Path shared by every call of drawDotLine and drawDotLineFiltered; each use calls reset()
     * first so a zero line or fill trapezoid never carries points from an earlier shape.
     */
    public static Path sharedPath = new Path();

    /**
     * Draws the first series of desc as a polyline through axisPOs, or only a horizontal zero line
     * when the range straddles zero and desc asks for one. Rows come from valueToY with top =
     * height + 1 and bottom = width - 1, so the two size parameters act as the top and bottom
     * edges of the plot. Each segment joins the previous valid point to the current one. A gap
     * marker breaks the line, and for id 8001 the area under each segment is filled with a
     * translucent colour.
     */
    public static void drawDotLine(Canvas canvas, Paint paint, CurveLineParser.EQCurveLineDesc desc,
                                   ChartData chartObj, int[] axisPOs, int start, int end, int height, int width) {

        if (axisPOs == null || (axisPOs.length <= 0)) {
            Logger.info("CurveGraphLine", "drawDotToLine axisPos == null || axisPos.length <= 0");
            return;
        }
        String colorName = desc.getColorName(0);
        // Id 8001 ignores the description's own colour and uses the "fenshi_line_color" theme key;
        // the same id later turns on the fill under each segment.
        if (desc.getId() == 8001) {
            colorName = "fenshi_line_color";
        }

        // A missing or empty colour name means nothing is drawn at all, not even the zero line.
        if (colorName == null || "".equals(colorName)) {
            return;
        }
        int color = ThemeManager.getCurveColor(colorName);
        int[] dataIndexs = desc.getDataIds();

        // The range id selects which max/min pair of the chart scales this curve; without one
        // there is no mapping from value to row.
        ChartData.MaxMin maxMin = chartObj.getMaxMin(desc.getRangeId());
        if (maxMin == null) {
            Logger.info("CurveGraphLine", "drawDotToLine maxMin is null");
            return;
        }
        double max = maxMin.getMax();
        double min = maxMin.getMin();
        double span = max - min;
        // Span is computed before this check but only used after it, so placeholder bounds return
        // before any division takes place.
        if (isSentinel(max) || isSentinel(min)) {
            return;
        }

        // The zero line replaces the data line: when this branch runs, the series itself is not
        // drawn. Its row is max / span of width. For example, max 30, min -10, span 40 and width
        // 200 give y = 0.75 * 200 = 150, drawn half a pixel up and out to the last axis position.
        if (desc.isDrawZeroLine() && min < 0 && max > 0) {
            paint.setColor(color);
            int y = (int) ((max / span) * width);

            // The dashed form strokes sharedPath with dashEffect, then clears the path effect so
            // later strokes on the same paint are solid again.
            if (desc.isDashed()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setPathEffect(dashEffect);
                sharedPath.reset();
                sharedPath.moveTo(0, y - offset);
                sharedPath.lineTo(axisPOs[axisPOs.length - 1], y - offset);
                canvas.drawPath(sharedPath, paint);
                paint.setPathEffect(null);
            } else {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawLine(0, y - offset, axisPOs[axisPOs.length - 1], y - offset, paint);
            }

        } else if (desc.isDrawWhenFlat() || span != 0) {
            double[] values = null;
            if (dataIndexs == null || dataIndexs.length <= 0) {
                Logger.info("CurveGraphLine", "drawDotToLine dataIds == null || dataIds.length <= 0");
                return;
            } else {
                ChartData.GraphSeries gs = chartObj.getSeries(dataIndexs[0]);
                if (gs != null) {
                    values = gs.getValues();
                }
            }
            if (values == null) {
                return;
            }
            paint.setColor(color);
            // A new fill paint per call: theme colour "fenshi_fill_color" at alpha 25 of 255, used
            // only by the id 8001 fill.
            Paint fillPaint = new Paint();
            fillPaint.setStyle(Paint.Style.FILL);
            int fillColor = ThemeManager.getCurveColor("fenshi_fill_color");
            fillPaint.setColor(fillColor);
            fillPaint.setAlpha(25);
            // top and bottom bound both the valueToY mapping and the clamping of segment ends; the
            // fill trapezoid drops down to bottom.
            int top = height + 1;
            int bottom = width - 1;
            // lastY holds the row of the previous drawn point, or -1 after a gap so the next point
            // starts a new run instead of joining across the gap.
            int lastY = -1;
            int x = 0;
            // x counts axis slots from 0 while i walks the data from start, so axisPOs[x] is the
            // pixel column of values[i].
            for (int i = start; i < end; i++, x++) {
                if (values.length <= i) {
                    continue;
                }
                double val = values[i];
                // Integer.MAX_VALUE and Integer.MIN_VALUE in the data mark gaps: the point is
                // skipped and the run is broken by clearing lastY.
                if (val == 2147483647 || -2147483648 == val) {
                    lastY = -1;
                    continue;
                }
                int preIdx = i - 1;
                // Data beyond the available axis slots is logged and skipped rather than indexed.
                if (x > axisPOs.length - 1) {
                    Logger.info("CurveGraphLine", "drawDotToLine coordinateIndex > axisPos.length -1");
                    continue;
                }
                float x2 = axisPOs[x] + offset;
                int y2 = valueToY(val, max, min, top, bottom);
                // valueToY returns -1 for a value outside [min, max]; such points are skipped and
                // lastY is left as it was.
                if (!allNonNegative(y2)) {
                    continue;
                }
                // A segment is drawn only when there is a previous slot and its value is not a
                // placeholder; otherwise this point just seeds a new run through the else branch.
                if (x > 0 && !isSentinel(values[preIdx])) {
                    // After a gap, lastY is rebuilt from the previous value so the line resumes
                    // from it; if that value maps to -1 the current point is skipped.
                    if (lastY < 0) {
                        lastY = valueToY(values[preIdx], max, min, top, bottom);
                        if (!allNonNegative(lastY)) {
                            continue;
                        }
                    }
                    if ((y2 >= 0 || lastY >= 0) && (y2 <= width || lastY <= width)) {
                        float lastX = axisPOs[x - 1] + offset;
                        int y1 = Math.max(Math.min(lastY, bottom), top);
                        int clampedY2 = Math.max(Math.min(y2, bottom), top);
                        // For id 8001 the trapezoid under the segment, from the two line points
                        // down to bottom, is filled before the line is stroked, so the line stays
                        // on top of the fill.
                        if (desc.getId() == 8001) {
                            sharedPath.reset();
                            sharedPath.moveTo(lastX, y1);
                            sharedPath.lineTo(x2, clampedY2);
                            sharedPath.lineTo(x2, bottom);
                            sharedPath.lineTo(lastX, bottom);
                            sharedPath.close();
                            canvas.drawPath(sharedPath, fillPaint);
                        }

                        canvas.drawLine(lastX, y1, x2, clampedY2, paint);

                        // lastY only advances when a segment is drawn; the else branch below seeds
                        // it for the first point of a run.
                        lastY = y2;
                    }
                } else {
                    lastY = y2;
                }

            }
        }
    }

    /**
     * 获取第一条数据线上特定点的坐标
     */
    public static float[] pointAt(int pointIndex, CurveLineParser.EQCurveLineDesc desc, ChartData chartObj,
                                  int[] axisPOs, int start, int end, int height, int width) {
        // Returns {x, y} for the point at axis slot pointIndex of the first series, using the same
        // top = height + 1, bottom = width - 1 mapping and half-pixel x shift as drawDotLine, so a
        // marker lands on the drawn line. Any missing input gives null; a value outside the range
        // still yields a point, with y = -1 from valueToY.
        float[] point = null;
        if (desc == null || chartObj == null) {
            return point;
        }
        if (axisPOs == null || pointIndex < 0 || pointIndex >= axisPOs.length) {
            return point;
        }
        ChartData.MaxMin maxMin = chartObj.getMaxMin(desc.getRangeId());
        if (maxMin == null) {
            Logger.info("CurveGraphLine", "drawDotToLine maxMin is null");
            return point;
        }

        double max = maxMin.getMax();
        double min = maxMin.getMin();
        if (isSentinel(max) || isSentinel(min)) {
            return point;
        }

        int[] dataIndexs = desc.getDataIds();
        if (dataIndexs == null || dataIndexs.length <= 0) {
            return point;
        }

        double[] values = null;
        ChartData.GraphSeries gs = chartObj.getSeries(dataIndexs[0]);
        if (gs != null) {
            values = gs.getValues();
        }
        if (values == null) {
            return point;
        }

        int top = height + 1;
        int bottom = width - 1;
        // The data index is start + pointIndex: start 40 and pointIndex 3 read values[43] and
        // place x at axisPOs[3] + 0.5.
        if (pointIndex >= 0 && pointIndex < axisPOs.length &&
                start + pointIndex >= 0 && start + pointIndex < values.length) {
            point = new float[2];
            float pointX = axisPOs[pointIndex];
            float pointY = valueToY(values[start + pointIndex], max, min, top, bottom);
            point[0] = pointX + offset;
            point[1] = pointY;
        }

        return point;
    }

    /**
     * 获取第四条数据线上特定点的坐标
     */
    public static float[] pointFromSeries4(int pointIndex, CurveLineParser.EQCurveLineDesc desc, ChartData chartObj,
                                           int[] axisPOs, int start, int end, int height, int width) {
        // Like pointAt but reads the fourth series of desc (index 3), and returns null unless all
        // four series exist and the start/end window fits the first series. Its rows use height
        // and width directly as top and bottom, without the one-pixel insets that pointAt and
        // drawDotLine apply.
        float[] point = null;
        if (desc == null || chartObj == null || axisPOs == null) {
            return point;
        }
        int[] dataIndexs = desc.getDataIds();
        if (dataIndexs == null || dataIndexs.length < 4) {
            return point;
        }

        ChartData.MaxMin maxMin = chartObj.getMaxMin(desc.getRangeId());
        if (maxMin == null) {
            return point;
        }

        double max = maxMin.getMax();
        double min = maxMin.getMin();
        if (isSentinel(max) || isSentinel(min)) {
            return point;
        }

        ChartData.GraphSeries mdGs = chartObj.getSeries(dataIndexs[0]);
        ChartData.GraphSeries midGs = chartObj.getSeries(dataIndexs[1]);
        ChartData.GraphSeries hdGs = chartObj.getSeries(dataIndexs[2]);
        ChartData.GraphSeries ldGs = chartObj.getSeries(dataIndexs[3]);

        double[] maValues = (mdGs != null) ? mdGs.getValues() : null;
        double[] midValues = (midGs != null) ? midGs.getValues() : null;
        double[] highValues = (hdGs != null) ? hdGs.getValues() : null;
        double[] lowValues = (ldGs != null) ? ldGs.getValues() : null;
        if (maValues == null || midValues == null || highValues == null || lowValues == null) {
            return point;
        }
        // The window is checked against the first series only; the point itself is then bounded by
        // the fourth series' length below.
        if (start >= maValues.length || end > maValues.length) {
            return point;
        }

        if (pointIndex >= 0 && pointIndex < axisPOs.length
                && start + pointIndex >= 0
                && start + pointIndex < lowValues.length) {
            double val = lowValues[start + pointIndex];
            point = new float[2];
            int pX = axisPOs[pointIndex];
            point[0] = pX + offset;
            point[1] = valueToY(val, max, min, height, width);
        }

        return point;
    }

    /**
     * 绘制合并分时的连接线
     */
    public static void drawOffsetLines(Canvas canvas, Paint paint, CurveLineParser.EQCurveLineDesc desc,
                                       ChartData chartObj, int[] axisPOs, int start, int end) {

        // Needs at least three axis positions, since fillOffsetPoints takes the connector width
        // from the first two, and the combine data that holds the joined sessions.
        if (chartObj == null || axisPOs == null || axisPOs.length <= 2 || chartObj.getCombineData() == null) {
            return;
        }

        ChartData.MaxMin maxMin = chartObj.getMaxMin(desc.getRangeId());
        if (maxMin == null) {
            return;
        }

        // Up to five connectors, one per array slot; slots that fillOffsetPoints leaves untouched
        // keep 0 and so fail the > 0 test below.
        float[] endXs = new float[5];
        float[] startXs = new float[5];
        float[] startYs = new float[5];
        float[] endYs = new float[5];

        fillOffsetPoints(startYs, endYs, startXs, endXs, chartObj, axisPOs, end, start, maxMin);

        for (int i = 0; i < startXs.length; ++i) {
            // A connector is drawn only when both ends hold a real row: -2.1474836E09F, equal to
            // (float) Integer.MIN_VALUE, flags an invalid y, and 0 marks a slot never filled.
            if (endYs[i] != -2.1474836E09F && endYs[i] > 0 && startYs[i] != -2.1474836E09F && startYs[i] > 0) {
                canvas.drawLine(startXs[i], startYs[i], endXs[i], endYs[i], paint);
            }
        }

    }

    /**
     * 填充连接线的起止点，无效的 y 值记为 -2.1474836E09F
     */
    private static void fillOffsetPoints(float[] startYs, float[] endYs, float[] startXs, float[] endXs,
                                         ChartData chartObj, int[] axisPOs, int end, int start,
                                         ChartData.MaxMin maxMin) {

        // Takes the per-slot start values from extra 36863 of the combine data when it is a
        // double[]; otherwise all five start values stay 0.
        double[] lineDatas = new double[5];

        Object obj = chartObj.getCombineData().getExtra(36863);
        if (obj instanceof double[]) {
            lineDatas = (double[]) obj;
        }

        // Counts, from the end, the slots that belong to uncombined sessions. With combine count
        // 3, uncomb_count is 2: i = 0 reads axis index entry 2, i = 1 entry 1 and i = 2 entry 0,
        // while i = 3 and 4 are skipped because i + 2 reaches 5.
        int uncomb_count = 5 - chartObj.getCombineData().getCombineCount();

        // Series 10 of the combine data supplies the end-point values, indexed by each slot's axis
        // index.
        double[] keys = chartObj.getCombineData().getValueArray(10);

        // Each connector spans one axis step, measured from the first two positions, to the left
        // of its end point.
        int offsetW = axisPOs[1] - axisPOs[0];

        for (int i = 0; i < endXs.length; ++i) {

            int index = chartObj.getCombineData().getAxisIndex(endXs.length - 1 - i - uncomb_count);
            if (axisPOs.length <= index || startXs.length <= i + uncomb_count) {
                continue;
            }
            endXs[i] = axisPOs[index];
            startXs[i] = endXs[i] - offsetW;

            // Start rows use the start value after HexinUtils.getRoundByMarketId and map into rows
            // start + 1 to end - 1, so the two int parameters act as top and bottom. The end row
            // is filled only when keys reaches this index; otherwise it stays 0 and the connector
            // is not drawn.
            if (!isSentinel(lineDatas[i])) {
                startYs[i] = valueToY(HexinUtils.getRoundByMarketId(lineDatas[i], ""), maxMin.getMax(),
                        maxMin.getMin(), start + 1, end - 1);
                if (keys.length > index) {
                    if ((float) keys[index] != -2.1474836E09F) {
                        endYs[i] = valueToY(keys[index], maxMin.getMax(), maxMin.getMin(), start + 1, end - 1);
                    } else {
                        endYs[i] = -2.1474836E09F;
                    }
                }
            } else {
                // A placeholder start value marks the connector invalid whatever its end row
                // holds.
                startYs[i] = -2.1474836E09F;
            }
        }
    }

    /**
     * 绘制红绿柱
     */
    public static void drawRedGreenBars(Canvas canvas, Paint paint, CurveLineParser.EQCurveLineDesc desc,
                                        ChartData chartObj, int[] axisPOs, int start, int end, int width) {

        // Draws one vertical line per data point from a baseline up or down by the value, coloured
        // per point from the series' colour names. The pixel scale is width / span and the
        // baseline sits where zero falls in the range, except for id 8005, which centres the
        // baseline and scales by a third of width.
        if (axisPOs == null || (axisPOs.length <= 0)) {
            Logger.info("CurveGraphLine", "drawRedGreen axisPos == null || axisPos.length <= 0");
            return;
        }
        int[] dataIndexs = desc.getDataIds();
        if (dataIndexs == null || dataIndexs.length <= 0) {
            Logger.info("CurveGraphLine", "drawRedGreen dataIds == null || dataIds.length <= 0");
            return;
        }
        ChartData.MaxMin maxMin = chartObj.getMaxMin(desc.getRangeId());
        if (maxMin == null) {
            return;
        }
        double max = maxMin.getMax();
        double min = maxMin.getMin();
        double span = max - min;
        if (span == 0 || isSentinel(max) || isSentinel(min)) {
            return;
        }
        double[] value = null;
        String[] color = null;
        ChartData.GraphSeries gs = chartObj.getSeries(dataIndexs[0]);
        if (gs != null) {
            value = gs.getValues();
            color = gs.getColors();
        }
        if (value == null || color == null) {
            return;
        }

        int bottom = width - 1;
        float height;
        // Id 8005: width 90 gives a baseline at 45 and a scale of 30 px per span, so a value of
        // half the span rises 15 px. Otherwise the baseline is where zero falls: width 100, min
        // -25 and max 75 give 100 - 25 = 75, and a value of 50 rises 50 * 100 / 100 = 50 px to row
        // 25.5.
        if (desc.getId() == 8005) {
            height = width / 2;
            width /= 3;
        } else {
            height = width - (int) (width * Math.abs(min) / span);
        }

        // Mismatched lengths are only logged; the loop bounds below still stop at the shortest of
        // end, value and color.
        if (value.length != color.length
                || value.length < end || color.length < end
                || axisPOs.length < end - start) {
            Logger.debug("AM_CURVE", "CurveGraphLine_drawRedGreen data error: value.length:=" + value.length
                    + ",color.length=" + color.length + ",start=" + start + ",end=" + end + ", axisPos.length="
                    + axisPOs.length);
        }
        float y = height + offset;
        for (int i = start, x = 0; i < end && i < value.length && i < color.length; i++, x++) {
            double val = value[i];
            if (ChartData.isMissingValue(val) || val == 0) {
                continue;
            }
            float x1 = offset;
            if (axisPOs.length > x) {
                x1 = axisPOs[x] + offset;
            }
            // Heights under one pixel are forced to ±1 so a tiny non-zero value still shows: 0.3
            // becomes 1 and -0.2 becomes -1.
            float h = (float) ((val * width) / span);
            if (Math.abs(h) < 1) {
                if (h > 0) {
                    h = 1;
                } else {
                    h = -1;
                }
            }
            // Positive values grow upward because rows increase downward; the far end is clamped
            // into [0, bottom].
            float y2 = y - h;
            if (y2 <= 0) {
                y2 = 0;
            } else if (y2 >= bottom) {
                y2 = bottom;
            }
            String colorName = color[i];
            if (color.length > i && colorName != null) {
                paint.setColor(ThemeManager.getCurveColor(colorName));
            } else {
                // Colour 0 is fully transparent, so a point without a colour name draws nothing
                // visible.
                paint.setColor(0);
            }
            canvas.drawLine(x1, y, x1, y2, paint);
        }

    }

    /**
     * 绘制拆权、股本
     *
     * @param cqCoordinate 拆权，股本矩阵坐标的list
     */
    public static void drawCQGraph(Canvas canvas, Paint paint, CurveLineParser.EQCurveLineDesc desc,
                                   ChartData chartObj, int[] axisPOs, int width, int start, int end, int height,
                                   Bitmap cqGraph, List<ValuePair> cqCoordinate) {
        // Places the cqGraph bitmap just above the bottom edge at each data point that matches an
        // entry of the second series' date list, and records each placement's (x, y) as a
        // ValuePair in cqCoordinate.
        if (cqGraph == null) {
            Logger.info("CurveGraphLine", "drawCQGraph cqGraph == null");
            return;
        }
        if (axisPOs == null || (axisPOs.length <= 0)) {
            Logger.info("CurveGraphLine", "drawCQGraph axisPos == null || axisPos.length <= 0");
            return;
        }

        int[] dataIndexs = desc.getDataIds();
        if (dataIndexs == null || dataIndexs.length <= 1) {
            Logger.info("CurveGraphLine", "drawCQGraph dataIds == null || dataIds.length <= 1");
            return;
        }
        ChartData.GraphSeries gs = chartObj.getSeries(dataIndexs[0]);
        ChartData.GraphSeries dsGs = chartObj.getSeries(dataIndexs[1]);
        if (gs == null || dsGs == null) {
            return;
        }
        double[] values = gs.getValues();
        Object vDate = dsGs.getSource();
        // The second series must carry a GraphDateSource; its dates are compared against the first
        // series' values, whose first and last visible entries bound the search.
        if (!(vDate instanceof ChartData.GraphDateSource) || values == null || start >= values.length
                || end > values.length || start < 0 || end <= 0) {
            return;
        }
        int[] spliteDates = ((ChartData.GraphDateSource) vDate).getDates();
        double startValue = values[start];
        double endValue = values[end - 1];
        int xyMode = chartObj.getXyMode();
        if (spliteDates != null && spliteDates.length > 0) {
            // The two tests cover every xyMode: 5 to 9 and 12 upward compare values directly,
            // while below 5 and 10 to 11 compare them after scaling by 10000.
            if (xyMode >= 5 && (xyMode < 10 || xyMode > 11)) {
                placeCqMarksByValue(spliteDates, cqCoordinate, startValue, endValue, start, values, cqGraph, height,
                        width, end, canvas, axisPOs, paint);
            } else if (xyMode < 5 || xyMode >= 10 && xyMode <= 11) {
                // Here the bounds are passed already divided by 10000 and placeCqMarksByIndex
                // divides again, so the bounds are scaled down twice before being compared with
                // date entries scaled once.
                placeCqMarksByIndex(spliteDates, cqCoordinate, startValue / 10000.0, endValue / 10000.0, start,
                        values, cqGraph, height, width, end, canvas, axisPOs, paint);
            }
        }

    }

    /**
     * 根据具体的数据值来绘制拆权
     */
    private static void placeCqMarksByValue(int[] spliteDates, List<ValuePair> cqCoordinate, double startValue,
                                            double endValue, int start, double[] gs, Bitmap cqGraph, int height,
                                            int width, int end, Canvas canvas, int[] axisPOs, Paint paint) {
        // A date list lying wholly outside [startValue, endValue] means no mark can fall in view.
        if (spliteDates[0] > endValue || spliteDates[spliteDates.length - 1] < startValue) {
            return;
        }
        // Marks sit 2 px above height, with their top at height - 2 - bitmap height, and are
        // centred on their axis position.
        float y = height - 2.0f - cqGraph.getHeight();
        int markWidth = cqGraph.getWidth();
        for (int i = 0; i < spliteDates.length; i++) {
            int cqDate = spliteDates[i];
            // A ValuePair is appended for every date, including those out of view, which stay
            // unset, so in this mode cqCoordinate keeps one entry per date up to any early return.
            ValuePair pair = new ValuePair();
            cqCoordinate.add(pair);
            if (cqDate > endValue || cqDate < startValue) {
                continue;
            }
            // CurveAxisUtil.findIndex searches data indexes start to end - 1 for the date; -1 is
            // taken as not found.
            int chenkedIndex = CurveAxisUtil.findIndex(start, end - 1, gs, cqDate);
            if (chenkedIndex != -1) {
                int targetIndex = chenkedIndex - start;
                // Once a match lies past the last axis slot the method returns, leaving later
                // dates without entries.
                if (targetIndex >= axisPOs.length) {
                    return;
                }
                float x = axisPOs[targetIndex] - markWidth / 2.f;
                canvas.drawBitmap(cqGraph, x, y, paint);
                pair.setFirstValue(x);// 更新x值
                pair.setSecondValue(y);// 更新y值
            }
        }
    }

    private static void placeCqMarksByIndex(int[] spliteDates, List<ValuePair> cqCoordinate, double startValue,
                                            double endValue, int start, double[] gs, Bitmap cqGraph, int height,
                                            int width, int end, Canvas canvas, int[] axisPOs, Paint paint) {
        // The cast binds before the division: (int) endValue / 10000 truncates and then
        // integer-divides. With a stored value of 1234567890000, the caller's division gives
        // 123456789.0 and this gives 12345, compared against date entries divided by 10000 once.
        int endDay = (int) endValue / 10000;
        int startDay = (int) startValue / 10000;
        if (spliteDates[0] / 10000 > endDay || spliteDates[spliteDates.length - 1] / 10000 < startDay) {
            return;
        }
        float y = height - 2.0f - cqGraph.getHeight();
        int markWidth = cqGraph.getWidth();
        // Walks each visible data index and marks it when its value, divided by 10000 and rounded,
        // equals a date entry; in this mode a ValuePair is added only for marks actually drawn.
        for (int i = start; i < end; i++) {
            if (containsScaledValue(spliteDates, gs[i])) {
                int targetIndex = i - start;
                if (axisPOs.length > targetIndex) {
                    ValuePair pair = new ValuePair();
                    cqCoordinate.add(pair);
                    float x = axisPOs[targetIndex] - markWidth / 2.f;
                    canvas.drawBitmap(cqGraph, x, y, paint);
                    pair.setFirstValue(x);// 更新x值
                    pair.setSecondValue(y);// 更新y值
                }
            }
        }
    }

    /**
     * 判断单位为万后是否在此列表中
     *
     * @param mAr 值列表
     * @param test 待判断值
     * @return true：在列表中<br/>
     *         false：不在列表中
     */
    private static boolean containsScaledValue(int[] mAr, double test) {
        // A null or empty list never matches.
        if (mAr == null || mAr.length <= 0) {
            return false;
        }

        // Formats test / 10000.0 with integerFormat and parses it back: 123456785000 becomes
        // 12345678.5, formatted half-even as "12345678". A result beyond int range makes
        // Integer.valueOf throw, which is swallowed and yields false.
        try {
            for (int i = 0; i < mAr.length; i++) {
                if (Integer.valueOf(integerFormat.format(test / 10000.0)) == mAr[i]) {
                    return true;
                }
            }
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * 绘制底部柱子
     */
    public static void drawBottomColumn(Canvas canvas, Paint paint, CurveLineParser.EQCurveLineDesc desc,
                                        ChartData chartObj, int[] axisPOs, int xyMode, int start, int end,
                                        int height) {
        // Columns run from the value's row down to height. In body mode (xyMode at or above
        // ZoomTable.solidBodyLevel) they are columnWidth wide and centred on the axis
        // position. Below that level each column is a single line.
        if (axisPOs == null || (axisPOs.length <= 0)) {
            Logger.info("CurveGraphLine", "drawButtomColumn axisPos == null || axisPos.length <= 0");
            return;
        }
        String colorName = desc.getColorName(0);
        if (colorName == null) {
            return;
        }
        int color = ThemeManager.getCurveColor(colorName);
        int[] dataIndexs = desc.getDataIds();
        if (dataIndexs == null || dataIndexs.length <= 0) {
            Logger.info("CurveGraphLine", "drawButtomColumn dataIds == null || dataIds.length <= 0");
            return;
        }
        ChartData.MaxMin maxMin = chartObj.getMaxMin(desc.getRangeId());
        if (maxMin == null) {
            return;
        }
        double max = maxMin.getMax();
        double min = maxMin.getMin();
        if (max - min == 0 || isSentinel(max) || isSentinel(min)) {
            return;
        }
        double[] value = null;
        String[] colors = null;
        ChartData.GraphSeries gs = chartObj.getSeries(dataIndexs[0]);
        if (gs != null) {
            value = gs.getValues();
            colors = gs.getColors();
        }
        if (value == null || colors == null) {
            return;
        }
        int columnWidth = ZoomTable.getPrimaryZoomValue(xyMode);
        boolean drawBody = xyMode >= ZoomTable.solidBodyLevel;
        for (int i = start, x = 0; i < end && i < value.length && axisPOs.length > x; i++, x++) {
            int left = axisPOs[x] - columnWidth / 2;
            // Null values skip the slot; rows come from valueToY with 0 as top, so out-of-range
            // values give -1 and are skipped.
            if (isInvalidValue(value[i])) {
                continue;
            }
            int y = valueToY(value[i], max, min, 0, height);
            if (!allNonNegative(y)) {
                continue;
            }
            int barColor = 0;
            // Without a colour name the column colour is 0, fully transparent; comparing it with
            // the description colour below picks outline or fill.
            if (colors.length > i && colors[i] != null) {
                barColor = ThemeManager.getCurveColor(colors[i]);
            }
            paint.setColor(barColor);
            if (drawBody) {
                if (left >= 0) {
                    // A column whose colour equals the description's first colour is outlined with
                    // a 1.5 px stroke, and any other colour is filled. The 1.5 stroke width stays
                    // on the paint for later columns and for the caller. In body mode, columns
                    // whose left edge would be negative are not drawn.
                    if (barColor == color) {
                        paint.setStrokeWidth(1.5F);
                        drawFrame(canvas, paint, left, y, left + columnWidth, height);
                    } else {
                        fillRect(canvas, paint, left, y, left + columnWidth, height);
                    }
                }
            } else {
                float centerX = left + columnWidth / 2.0F;
                canvas.drawLine(centerX, y, centerX, height, paint);
            }
        }
    }

    /**
     * Public wrapper over ChartData.isNullValue used by drawBottomColumn and drawKLine; unlike
     * isSentinel it does not treat ±2147483647 as invalid.
     */
    public static boolean isInvalidValue(double dval) {
        return ChartData.isNullValue(dval);
    }

    /**
     * 绘制K线，并按需绘制买卖信号、缺口和最高最低值标注
     */
    public static void drawKLine(Canvas canvas, Paint paint, CurveLineParser.EQCurveLineDesc desc,
                                 ChartData chartObj, int[] axisPOs, int xyMode, SignalData signalData, int start,
                                 int end, int top, int bottom, int right, boolean useSignalColor,
                                 boolean markExtremes) {
        // Draws one candle per visible index from the open, high, low and close series of desc,
        // then optional buy/sell arrows from signalData, a gap band and high/low callouts. Candle
        // colour comes from the up and down colours or, with useSignalColor, from series 657913
        // through getSignalColor. Every row maps into [top, bottom] through valueToY, and right
        // bounds the gap band and the callouts.
        if (axisPOs == null) {
            return;
        }
        String upColorName = desc.getColorName(0);
        String downColorName = desc.getColorName(1);
        String thirdColorName = desc.getColorName(2);
        // All three colour names must exist or nothing is drawn.
        if (upColorName == null || downColorName == null || thirdColorName == null) {
            return;
        }
        int upColor = ThemeManager.getCurveColor(upColorName);
        int downColor = ThemeManager.getCurveColor(downColorName);
        ThemeManager.getCurveColor(thirdColorName);
        // Integer.MIN_VALUE from ThemeManager.getCurveColor is treated as no colour; either the up
        // or the down colour missing stops drawing.
        if (upColor == Integer.MIN_VALUE || downColor == Integer.MIN_VALUE) {
            return;
        }
        int[] dataIndexs = desc.getDataIds();
        if (dataIndexs == null || dataIndexs.length < 4) {
            return;
        }
        ChartData.MaxMin maxMin = chartObj.getMaxMin(desc.getRangeId());
        if (maxMin == null) {
            return;
        }
        double max = maxMin.getMax();
        double min = maxMin.getMin();
        // Stops on placeholder bounds, on a flat range unless desc allows flat drawing, and on a
        // negative precision taken from the chart or from desc depending on isUseChartPrecision.
        if (isSentinel(max) || isSentinel(min) || !(max != min || desc.isDrawWhenFlat())
                || (desc.isUseChartPrecision() ? chartObj.getPrecision() : desc.getPrecision()) < 0) {
            return;
        }
        ChartData.GraphSeries openGs = chartObj.getSeries(dataIndexs[0]);
        ChartData.GraphSeries highGs = chartObj.getSeries(dataIndexs[1]);
        ChartData.GraphSeries lowGs = chartObj.getSeries(dataIndexs[2]);
        ChartData.GraphSeries closeGs = chartObj.getSeries(dataIndexs[3]);
        double[] opens = openGs != null ? openGs.getValues() : null;
        double[] highs = highGs != null ? highGs.getValues() : null;
        double[] lows = lowGs != null ? lowGs.getValues() : null;
        double[] closes = closeGs != null ? closeGs.getValues() : null;
        // Bounds are checked against the open series; the loop checks the other three per index.
        if (opens == null || highs == null || lows == null || closes == null || start >= opens.length
                || end > opens.length) {
            return;
        }
        // barWidth and drawBody follow the zoom level: at or above ZoomTable.solidBodyLevel
        // candles get bodies, below it they are single lines.
        int barWidth = ZoomTable.getPrimaryZoomValue(xyMode);
        boolean drawBody = xyMode >= ZoomTable.solidBodyLevel;
        // Arrow sizes scale with display density; a product that truncates to 0 falls back to 4
        // and 5 px.
        int arrowHeadH = (int) (4.0F * DisplayConfig.density) == 0 ? 4 : (int) (4.0F * DisplayConfig.density);
        int arrowTailH = (int) (5.0F * DisplayConfig.density) == 0 ? 5 : (int) (5.0F * DisplayConfig.density);
        // The stroke width the caller set is kept as the base: rising candles use it plus 0.5 and
        // doji lines use it plus 1.
        float strokeWidth = paint.getStrokeWidth();
        int arrowW = (int) (6.0F * DisplayConfig.scaledDensity);
        int arrowH = (int) (3.0F * DisplayConfig.scaledDensity);
        int lineW = (int) (17.0F * DisplayConfig.scaledDensity);
        int lowIndex = -1;
        int highIndex = -1;
        ChartData.GraphSeries signalColorGs = chartObj.getSeries(657913);
        double[] signalColors = signalColorGs != null ? signalColorGs.getValues() : null;
        // Without a signal-colour series covering the whole window, signal colouring is turned off
        // for this call only.
        if (signalColors == null || start >= signalColors.length || end > signalColors.length) {
            Logger.info("CurveGraphLine", "draw kline jcmm, but the data is not avaliable, jcmm=" + signalColors);
            useSignalColor = false;
        }
        for (int i = start, x = 0; i < end && axisPOs.length > x; x++, i++) {
            // left is the body's left edge, half of barWidth (integer division) left of the slot.
            int left = axisPOs[x] - barWidth / 2;
            if (highs.length > i && lows.length > i && closes.length > i && !isInvalidValue(opens[i])
                    && !isInvalidValue(highs[i]) && !isInvalidValue(lows[i]) && !isInvalidValue(closes[i])) {
                int openY = valueToY(opens[i], max, min, top, bottom);
                int highY = valueToY(highs[i], max, min, top, bottom);
                int lowY = valueToY(lows[i], max, min, top, bottom);
                int closeY = valueToY(closes[i], max, min, top, bottom);
                // Any of the four prices outside [min, max] makes valueToY return -1, which skips
                // both the candle and its signal arrow.
                if (!allNonNegative(openY, highY, lowY, closeY)) {
                    continue;
                }
                float centerX = axisPOs[x];
                if (markExtremes) {
                    if (max == highs[i] && highIndex == -1) {
                        highIndex = x;
                    }
                    if (min == lows[i] && lowIndex == -1) {
                        lowIndex = x;
                    }
                }
                // 收盘高于开盘，或平盘且收盘不低于前一日收盘
                boolean rising = opens[i] < closes[i]
                        || (i > 0 && opens[i] == closes[i] && closes[i] >= closes[i - 1]);
                // With signal colouring, codes 1 to 3 pick red, grey or green; any other code
                // draws the candle in fixed grey 0xffb4b4b4 with the normal rise and fall shapes.
                if (useSignalColor) {
                    int signalColor = getSignalColor(signalColors[i]);
                    if (signalColor == Integer.MIN_VALUE) {
                        if (!rising) {
                            paint.setStrokeWidth(strokeWidth);
                            paint.setColor(0xffb4b4b4);
                            drawFallCandle(canvas, paint, drawBody, openY, closeY, highY, lowY, centerX, left,
                                    strokeWidth, barWidth);
                        } else {
                            paint.setStrokeWidth(0.5F + strokeWidth);
                            paint.setColor(0xffb4b4b4);
                            drawRiseCandle(canvas, paint, drawBody, openY, closeY, highY, lowY, centerX, left,
                                    strokeWidth, barWidth);
                        }
                    } else {
                        paint.setStrokeWidth(0.5F + strokeWidth);
                        paint.setColor(signalColor);
                        // A falling candle in a signal colour is drawn hollow: drawFrame outlines
                        // the body from openY to closeY, and two wick pieces run from the low up
                        // to closeY and from the high down to openY, whereas drawFallCandle fills
                        // the body.
                        if (!rising) {
                            if (drawBody) {
                                if (openY == closeY && openY == highY && openY == lowY) {
                                    paint.setStrokeWidth(1.0F + strokeWidth);
                                    canvas.drawLine(left, openY, left + barWidth, openY, paint);
                                } else if (Math.abs(openY - closeY) <= 1) {
                                    paint.setStyle(Paint.Style.FILL);
                                    canvas.drawLine(left, closeY, left + barWidth, closeY, paint);
                                    canvas.drawLine(centerX, lowY, centerX, highY, paint);
                                } else {
                                    drawFrame(canvas, paint, left, openY, left + barWidth, closeY);
                                    canvas.drawLine(centerX, lowY, centerX, closeY, paint);
                                    canvas.drawLine(centerX, highY, centerX, openY, paint);
                                }
                            } else if (openY == closeY && openY == highY && openY == lowY) {
                                paint.setStrokeWidth(1.0F + strokeWidth);
                                canvas.drawLine(left, openY, left + barWidth, openY, paint);
                            } else {
                                canvas.drawLine(centerX, highY, centerX, lowY, paint);
                            }
                        } else {
                            drawRiseCandle(canvas, paint, drawBody, openY, closeY, highY, lowY, centerX, left,
                                    strokeWidth, barWidth);
                        }
                    }
                } else if (!rising) {
                    paint.setStrokeWidth(strokeWidth);
                    paint.setColor(downColor);
                    drawFallCandle(canvas, paint, drawBody, openY, closeY, highY, lowY, centerX, left, strokeWidth,
                            barWidth);
                } else {
                    paint.setStrokeWidth(0.5F + strokeWidth);
                    paint.setColor(upColor);
                    drawRiseCandle(canvas, paint, drawBody, openY, closeY, highY, lowY, centerX, left, strokeWidth,
                            barWidth);
                }
                // Signal arrows need a non-zero signal id, a series for it in signalData's map,
                // and a signal array as long as the open series.
                if (signalData != null) {
                    int signalId = signalData.getSignalId();
                    if (signalId != 0) {
                        HashMap<Integer, ChartData.GraphSeries> seriesMap = signalData.getSeriesMap();
                        if (seriesMap != null) {
                            ChartData.GraphSeries signalGs = seriesMap.get(signalId);
                            if (signalGs != null) {
                                double[] signals = signalGs.getValues();
                                if (signals != null && openGs != null && openGs.getSize() == signals.length
                                        && signals.length > i) {
                                    // Signal 1 draws an up-pointing arrow in the up colour with
                                    // its tip 3 px below the low. When fewer than 3 + tail + head
                                    // pixels remain below the low, the same arrow is drawn above
                                    // the high instead, with its tip at highY - 3 - tail - head.
                                    // The head spans twice barWidth and the tail spans barWidth.
                                    if (signals[i] == 1.0) {
                                        Path path = new Path();
                                        if (bottom - lowY < 3 + arrowTailH + arrowHeadH) {
                                            path.moveTo(centerX - barWidth / 2, highY - 3);
                                            path.lineTo(barWidth / 2 + centerX, highY - 3);
                                            path.lineTo(barWidth / 2 + centerX, highY - 3 - arrowTailH);
                                            path.lineTo(barWidth + centerX, highY - 3 - arrowTailH);
                                            path.lineTo(centerX, highY - 3 - arrowTailH - arrowHeadH);
                                            path.lineTo(centerX - barWidth, highY - 3 - arrowTailH);
                                            path.lineTo(centerX - barWidth / 2, highY - 3 - arrowTailH);
                                            path.close();
                                        } else {
                                            path.moveTo(centerX, lowY + 3);
                                            path.lineTo(centerX - barWidth, lowY + 3 + arrowHeadH);
                                            path.lineTo(centerX - barWidth / 2, lowY + 3 + arrowHeadH);
                                            path.lineTo(centerX - barWidth / 2, lowY + 3 + arrowHeadH + arrowTailH);
                                            path.lineTo(barWidth / 2 + centerX, lowY + 3 + arrowHeadH + arrowTailH);
                                            path.lineTo(barWidth / 2 + centerX, lowY + 3 + arrowHeadH);
                                            path.lineTo(barWidth + centerX, lowY + 3 + arrowHeadH);
                                            path.close();
                                        }
                                        paint.setColor(upColor);
                                        paint.setStyle(Paint.Style.FILL);
                                        canvas.drawPath(path, paint);
                                    } else if (signals[i] == -1.0) {
                                        Path path = new Path();
                                        if (highY - top < 3 + arrowTailH + arrowHeadH) {
                                            path.moveTo(centerX - barWidth / 2, lowY + 3);
                                            path.lineTo(barWidth / 2 + centerX, lowY + 3);
                                            path.lineTo(barWidth / 2 + centerX, lowY + 3 + arrowTailH);
                                            path.lineTo(barWidth + centerX, lowY + 3 + arrowTailH);
                                            path.lineTo(centerX, lowY + 3 + arrowTailH + arrowHeadH);
                                            path.lineTo(centerX - barWidth, lowY + 3 + arrowTailH);
                                            path.lineTo(centerX - barWidth / 2, lowY + 3 + arrowTailH);
                                            path.close();
                                        } else {
                                            path.moveTo(centerX, highY - 3);
                                            path.lineTo(centerX - barWidth, highY - 3 - arrowHeadH);
                                            path.lineTo(centerX - barWidth / 2, highY - 3 - arrowHeadH);
                                            path.lineTo(centerX - barWidth / 2, highY - 3 - arrowHeadH - arrowTailH);
                                            path.lineTo(barWidth / 2 + centerX, highY - 3 - arrowHeadH - arrowTailH);
                                            path.lineTo(barWidth / 2 + centerX, highY - 3 - arrowHeadH);
                                            path.lineTo(barWidth + centerX, highY - 3 - arrowHeadH);
                                            path.close();
                                        }
                                        paint.setColor(0xff00ff00);
                                        paint.setStyle(Paint.Style.FILL);
                                        canvas.drawPath(path, paint);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The gap band appears only with callouts enabled and the gap preference on; series 36941
        // carries a KlineGap as its data object.
        if (markExtremes && isGapSettingOn()) {
            ChartData.GraphSeries gapGs = chartObj.getSeries(36941);
            ChartData.KlineGap gap;
            if (gapGs != null && gapGs.getData() != null) {
                gap = (ChartData.KlineGap) gapGs.getData();
            } else {
                gap = null;
            }
            if (gap != null) {
                paint.setColor(HexinApplication.getInstance().getResources().getColor(R.color.transparent_gray));
                // Both gap bounds must lie in [min, max]. The band starts at the gap's slot, or at
                // the first slot when the gap index is at or before start, runs to right and is at
                // least 1 px tall.
                if (gap.getIndex() < end && gap.getUpper() <= max && gap.getUpper() >= min
                        && gap.getLower() >= min && gap.getLower() <= max) {
                    int gapTop = valueToY(gap.getUpper(), max, min, top, bottom);
                    int gapBottom = valueToY(gap.getLower(), max, min, top, bottom);
                    int rectBottom = gapBottom - gapTop < 1 ? gapTop + 1 : gapBottom;
                    fillRect(canvas, paint, axisPOs[gap.getIndex() <= start ? 0 : gap.getIndex() - start], gapTop,
                            right, rectBottom);
                }
            }
        }
        // Callouts come last because drawValueLabels calls paint.reset(), which wipes the colour,
        // style and stroke width set above.
        if (markExtremes) {
            drawValueLabels(canvas, paint, desc, chartObj, axisPOs, start, end, top, bottom, right, highs, lows);
        }
    }

    private static void drawRiseCandle(Canvas canvas, Paint paint, boolean drawBody, int openY, int closeY,
                                       int highY, int lowY, float centerX, int left, float strokeWidth,
                                       int barWidth) {
        if (drawBody) {
            if (openY == closeY && openY == highY && openY == lowY) {
                paint.setStrokeWidth(1.0F + strokeWidth);
                canvas.drawLine(left, openY, left + barWidth, openY, paint);
            } else if (Math.abs(openY - closeY) <= 1) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawLine(left, closeY, left + barWidth, closeY, paint);
                canvas.drawLine(centerX, lowY, centerX, highY, paint);
            } else {
                drawFrame(canvas, paint, left, closeY, left + barWidth, openY);
                canvas.drawLine(centerX, highY, centerX, closeY + offset, paint);
                canvas.drawLine(centerX, lowY, centerX, openY - offset, paint);
            }
        } else if (openY == closeY && openY == highY && openY == lowY) {
            paint.setStrokeWidth(1.0F + strokeWidth);
            canvas.drawLine(left, openY, left + barWidth, openY, paint);
        } else {
            canvas.drawLine(centerX, lowY, centerX, highY, paint);
        }
    }

    /**
     * Falling counterpart of drawRiseCandle: the body from openY (upper) to closeY is filled
     * through fillRect and the full high-low wick is drawn over it; the flat and one-pixel cases
     * are handled the same way.
     */
    private static void drawFallCandle(Canvas canvas, Paint paint, boolean drawBody, int openY, int closeY,
                                       int highY, int lowY, float centerX, int left, float strokeWidth,
                                       int barWidth) {
        if (drawBody) {
            if (openY == closeY && openY == highY && openY == lowY) {
                paint.setStrokeWidth(1.0F + strokeWidth);
                canvas.drawLine(left, openY, left + barWidth, openY, paint);
            } else if (Math.abs(openY - closeY) <= 1) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawLine(left, closeY, left + barWidth, closeY, paint);
                canvas.drawLine(centerX, lowY, centerX, highY, paint);
            } else {
                fillRect(canvas, paint, left, openY, left + barWidth, closeY);
                canvas.drawLine(centerX, lowY, centerX, highY, paint);
            }
        } else if (openY == closeY && openY == highY && openY == lowY) {
            paint.setStrokeWidth(1.0F + strokeWidth);
            canvas.drawLine(left, openY, left + barWidth, openY, paint);
        } else {
            canvas.drawLine(centerX, lowY, centerX, highY, paint);
        }
    }

    /**
     * Maps signal codes 1, 2 and 3 to the theme colours "red", "grey" and "green"; any other
     * value, fractions included, gives Integer.MIN_VALUE, which drawKLine treats as no signal
     * colour.
     */
    public static int getSignalColor(double signal) {
        return signal == 1.0 ? ThemeManager.getCurveColor("red")
                : signal == 2.0 ? ThemeManager.getCurveColor("grey")
                : signal == 3.0 ? ThemeManager.getCurveColor("green") : Integer.MIN_VALUE;
    }

    /**
     * 绘制垂线
     */
    public static void drawHistogram(Canvas canvas, Paint paint, CurveLineParser.EQCurveLineDesc desc,
                                     ChartData chartObj, int[] axisPOs, int start, int end, int height) {

        // Draws vertical lines from the bottom edge up by each value's distance above min, scaled
        // to height and coloured per point; in compare mode for a non-index stock a white middle
        // line follows.
        if (axisPOs == null || (axisPOs.length <= 0)) {
            Logger.info("CurveGraphLine", "drawHistogram axisPos == null || axisPos.length <= 0");
            return;
        }

        int[] dataIndexs = desc.getDataIds();
        if (dataIndexs == null || dataIndexs.length <= 0) {
            Logger.info("CurveGraphLine", "drawHistogram dataIds == null || dataIds.length <= 0");
            return;
        }
        ChartData.MaxMin maxMin = chartObj.getMaxMin(desc.getRangeId());
        if (maxMin == null) {
            return;
        }
        double max = maxMin.getMax();
        double min = maxMin.getMin();
        double span = max - min;
        if (span == 0 || isSentinel(max) || isSentinel(min)) {
            return;
        }
        double[] value = null;
        String[] colors = null;
        ChartData.GraphSeries gs = chartObj.getSeries(dataIndexs[0]);
        if (gs != null) {
            value = gs.getValues();
            colors = gs.getColors();
        }
        if (value == null || colors == null) {
            return;
        }
        if (start >= value.length || end > value.length) {
            return;
        }

        height -= 0;
        int x = 0;
        for (int i = start; i < end; i++, x++) {
            double val = value[i];
            // Values equal to min or to zero draw nothing, and a height under 1 px is raised to
            // 1.5 px. With height 100, min 0 and max 50, a value of 20 gives h = 40 and a line
            // from row 60 to row 100.
            if (val == min || val == 0) {
                continue;
            }
            if (axisPOs.length > x && colors.length > i) {
                float x1 = axisPOs[x] + offset;
                float h = (float) (Math.abs(val - min) * height / span);
                if (h < 1) {
                    h = 1.5f;
                }
                float y = height - h;
                if (y < 0) {
                    continue;
                }
                // A null colour name keeps whatever colour the paint already had.
                if (colors[i] != null) {
                    paint.setColor(ThemeManager.getCurveColor(colors[i]));
                }
                canvas.drawLine(x1, y, x1, height, paint);
            }
        }
        // The middle line runs to the last visible axis slot, end - start - 1, which must exist in
        // axisPOs.
        if (chartObj.isCompareMode() && !CurveConfig.isIndexCode(chartObj.getStockCode())) {
            paint.setColor(ThemeManager.getCurveColor("white"));
            float y = height / 2;
            float lastX = axisPOs[end - start - 1];
            canvas.drawLine(0, y, lastX + offset, height / 2, paint);
        }
    }

    /**
     * 绘制 买卖条块线
     */
    public static void drawBar(Canvas canvas, Paint paint, CurveLineParser.EQCurveLineDesc desc, ChartData chartObj,
                               int[] axisPOs, int barWidth, int start, int end, int height, int mode) {

        // Draws filled bars from a baseline by value, for one sign only in modes 1 and 2, then a
        // baseline line across the drawn bars; at least two axis positions are required.
        if (axisPOs == null || (axisPOs.length <= 1)) {
            Logger.info("CurveGraphLine", "drawBar axisPos == null || axisPos.length <= 0");
            return;
        }
        int[] dataIndexs = desc.getDataIds();
        if (dataIndexs == null || dataIndexs.length <= 0) {
            Logger.info("CurveGraphLine", "drawBar dataIds == null || dataIds.length <= 0");
            return;
        }
        ChartData.MaxMin maxMin = chartObj.getMaxMin(desc.getRangeId());
        if (maxMin == null) {
            Logger.info("CurveGraphLine", "drawBar maxMin == null");
            return;
        }
        double max = maxMin.getMax();
        double min = maxMin.getMin();
        double span = max - min;
        if (span == 0 || isSentinel(max) || isSentinel(min)) {
            return;
        }

        double[] value = null;
        String[] color = null;
        ChartData.GraphSeries gs = chartObj.getSeries(dataIndexs[0]);
        if (gs != null) {
            value = gs.getValues();
            color = gs.getColors();
        }
        if (value == null) {
            return;
        }

        int color_bar = ThemeManager.getCurveColor(desc.getColorName(0));

        if (start >= value.length) {
            return;
        }

        // An end beyond the data is trimmed instead of aborting the draw.
        if (end > value.length) {
            end = value.length;
        }

        int barRoom = height - 0;
        int bottom = height - 1;
        float baseY;
        // Linked with H, the baseline is where zero falls over the full height: height 100, min
        // -20 and max 80 give baseline 80, and a value of 40 gives h = 40 * 100 / 100 = 40 with
        // its top at 40.5.
        if (desc.isLinkedWithH()) {
            baseY = height - (int) (Math.abs(min) * barRoom / span);
        } else {
            // 零轴居中
            barRoom /= 2;
            // Centred: room and span are both halved, so the scale is unchanged but the baseline
            // sits at height / 2. With height 100 and span 20, room is 50 and span 10, so a value
            // of 4 reaches 4 * 50 / 10 = 20 px above row 50.5.
            baseY = height / 2 + 0;
            span /= 2.0;
        }

        float y = baseY + offset;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color_bar);
        float barLeft = -1;
        int x = 0;
        for (int i = start; i < end; i++, x++) {
            double val = value[i];

            // Mode 1 keeps non-negative values and mode 2 non-positive ones; the missing-value and
            // zero filter applies only to other modes.
            if (mode == 1) {
                if (val < 0) {
                    continue;
                }
            } else {
                if (mode == 2) {
                    if (val > 0) {
                        continue;
                    }
                } else if (ChartData.isMissingValue(val) || val == 0) {
                    continue;
                }
            }
            barLeft = (axisPOs.length > x ? axisPOs[x] : 0) - barWidth / 2;

            // Under one pixel is forced to ±1, so a zero value in mode 1 or 2 draws a 1 px bar
            // below the baseline.
            float h = (float) ((val * barRoom) / span);
            if (Math.abs(h) < 1) {
                if (h > 0) {
                    h = 1;
                } else {
                    h = -1;
                }
            }
            // Bar ends are clamped to row 1 at the top and to height - 1 at the bottom.
            float y2 = y - h;
            if (y2 <= 0) {
                y2 = 1;
            } else if (y2 >= height) {
                y2 = bottom;
            }

            // Per-point colours override the description colour and persist to later bars that
            // have none.
            if (color != null && color.length > i && color[i] != null) {
                paint.setColor(ThemeManager.getCurveColor(color[i]));
            }
            // Bars that would start left of 0 are skipped; a positive h draws from y2 down to the
            // baseline, a negative one from the baseline down to y2.
            if (barLeft >= 0) {
                if (h > 0.f) {
                    canvas.drawRect(barLeft, y2, barLeft + barWidth, y, paint);
                } else {
                    canvas.drawRect(barLeft, y, barLeft + barWidth, y2, paint);
                }
            }
        }
        // The baseline ends at the right edge of the last drawn bar, in the last paint colour;
        // barLeft starts at -1, so with no bars it spans 0 to barWidth - 1.
        canvas.drawLine(0, y, barLeft + barWidth, y, paint);
    }

    /**
     * 绘制全盘强弱标记
     */
    public static void drawSqdbMarks(Canvas canvas, Paint paint, CurveLineParser.EQCurveLineDesc desc,
                                     ChartData chartObj, int[] axisPOs, int xyMode, int start, int end,
                                     int height) {
        // Draws strength marks around a horizontal middle line, type 1 reaching toward the bottom
        // and type 2 toward the top, in a shape chosen by xyMode, and then the middle line itself
        // in 0xff3399ff.
        float sigle_offset = ZoomTable.getPrimaryZoomValue(xyMode) / 2.0f;

        if (axisPOs == null || (axisPOs.length <= 0)) {
            Logger.info("CurveGraphLine", "drawSQDB axisPos == null || axisPos.length <= 0");
            return;
        }
        int[] dataIndexs = desc.getDataIds();
        if (dataIndexs == null || dataIndexs.length <= 0) {
            Logger.info("CurveGraphLine", "drawSQDB dataIds == null || dataIds.length <= 0");
            return;
        }
        // 强弱变量
        double[] valueQRDJ = null;
        String[] colorQRDJ = null;
        ChartData.GraphSeries gs = chartObj.getSeries(dataIndexs[0]);
        if (gs != null) {
            valueQRDJ = gs.getValues();
            colorQRDJ = gs.getColors();
        }
        if (valueQRDJ == null || colorQRDJ == null) {
            return;
        }
        if (start >= valueQRDJ.length || end > valueQRDJ.length) {
            return;
        }
        // 默认中线的宽度
        int width = canvas.getWidth() - 0;
        // The middle line ends at the last visible axis slot plus the difference between the
        // secondary and primary zoom widths, or at the canvas width when no slot is visible.
        if (axisPOs != null) {
            int endIndex = Math.min(end - start, axisPOs.length);
            if (endIndex > 0) {
                width = axisPOs[endIndex - 1] + (ZoomTable.getSecondaryZoomValue(xyMode) - ZoomTable.getPrimaryZoomValue(xyMode));
            }
        }

        int posY1 = 0;
        int y_need_height = height - 0;
        // Marks stop 8% of the height short of each edge, and fillRang is a sixth of the height.
        // With height 120: maxRang 9, fillRang 20, maxY 9, minY 111 and middle row 60.5.
        int maxRang = (int) (y_need_height * 0.08);
        int fillRang = y_need_height / 6;
        int maxY = posY1 + maxRang;
        int minY = height - maxRang;
        float x = 0;
        float y_index = y_need_height / 2 + offset;

        for (int i = start, cx = 0; i < end; i++, cx++) {
            if (axisPOs.length > cx) {
                x = axisPOs[cx];
            } else {
                x = 0;
            }

            int type = (int) valueQRDJ[i];
            if (ChartData.isMissingValue((double) type)) {
                continue;
            }

            int defaultColor = 0;
            if (colorQRDJ.length > i && colorQRDJ[i] != null) {
                defaultColor = ThemeManager.getCurveColor(colorQRDJ[i]);
            }
            float y;
            int dy;
            // Only types 1 and 2 draw; the paint takes the point's colour, or 0 (transparent) when
            // its colour name is null.
            switch (type) {
                case 1:// 强势
                    if (colorQRDJ.length > i) {
                        paint.setColor(defaultColor);
                    }
                    y = minY;
                    dy = -fillRang;
                    break;
                case 2:// 弱势
                    if (colorQRDJ.length > i) {
                        paint.setColor(defaultColor);
                    }
                    y = maxY;
                    dy = fillRang;
                    break;
                default:
                    continue;
            }
            switch (xyMode) {
                case 0: {
                    float lineX = x + sigle_offset;
                    canvas.drawLine(lineX, y_index, lineX, y, paint);
                    break;
                }
                case 1: {
                    float lineX = x + (1.0f + sigle_offset);
                    canvas.drawLine(lineX, y_index, lineX, y, paint);
                    float secondX = lineX - 1;
                    float secondY = y + dy;
                    canvas.drawLine(secondX, y_index, secondX, secondY, paint);
                    float thirdX = secondX - 1;
                    canvas.drawLine(thirdX, y_index, thirdX, secondY + dy, paint);
                    break;
                }
                default:
                    canvas.drawLine(x - sigle_offset, y_index, x, y, paint);
                    canvas.drawLine(x + sigle_offset, y_index, x, y, paint);
                    break;
            }

        }

        // 画中线
        paint.setColor(0xff3399ff);
        canvas.drawLine(0, y_index, width, y_index, paint);
    }

    /**
     * 绘制点火成功失败标记
     */
    public static void drawDpqybMarks(Canvas canvas, Paint paint, CurveLineParser.EQCurveLineDesc desc,
                                      ChartData chartObj, int[] axisPOs, int xyMode, int start, int end,
                                      int height) {
        // Draws three horizontal tracks of 6 px bands, one per type 1 to 3 with colours[0] to
        // colours[2], each band spanning from its axis slot to the next, plus a thin vertical
        // connector in colours[3] where the type changes.
        int line_width = ZoomTable.getPrimaryZoomValue(xyMode);

        if (axisPOs == null || (axisPOs.length <= 0)) {
            Logger.info("CurveGraphLine", "drawDPQYB axisPos == null || axisPos.length <= 0");
            return;
        }
        int[] dataIndexs = desc.getDataIds();
        if (dataIndexs == null || dataIndexs.length <= 0) {
            Logger.info("CurveGraphLine", "drawDPQYB dataIds == null || dataIds.length <= 0");
            return;
        }
        String[] colors = desc.getColors();
        if (colors == null || colors.length == 0) {
            Logger.info("CurveGraphLine", "drawDPQYB colors == null || colors.length == 0");
            return;
        }
        double[] value = null;
        ChartData.GraphSeries gs = chartObj.getSeries(dataIndexs[0]);
        if (gs != null) {
            value = gs.getValues();
        }
        if (value == null) {
            return;
        }
        if (start >= value.length || end > value.length) {
            return;
        }
        int yStart = 0;
        int column_width = 6;
        // Each track takes a third of the height and its band sits at the track centre: height 90
        // gives rowHeight 30 and band rows 12, 42 and 72, which columnCenter reproduces for the
        // connector ends.
        int rowHeight = (height - 0) / 3;
        int tempY = 0;
        for (int i = start, xstart = 0, xend = 0, cx = 0; i < end; i++, cx++) {
            int type = 0;
            if (value.length > i) {
                type = (int) value[i];
            }
            if (type != 0) {
                if (axisPOs.length > cx) {
                    xstart = axisPOs[cx];
                }
                // The last visible slot has no next position, so its band is line_width long.
                if (i == end - 1) {
                    xend = xstart + line_width;
                } else {
                    if (axisPOs.length > cx + 1) {
                        xend = axisPOs[cx + 1];
                    }
                }
                switch (type) {
                    case 1:
                        tempY = yStart + (rowHeight - column_width) / 2;
                        if (colors[0] != null) {
                            paint.setColor(ThemeManager.getCurveColor(colors[0]));
                        }
                        paint.setAntiAlias(true); // 抗锯齿效果
                        paint.setStyle(Paint.Style.FILL);
                        paint.setStrokeWidth(column_width);
                        canvas.drawLine(xstart, tempY, xend, tempY, paint);
                        break;
                    case 2:
                        tempY = (rowHeight - column_width) / 2 + yStart + rowHeight;
                        if (colors.length > 1) {
                            if (colors[1] != null) {
                                paint.setColor(ThemeManager.getCurveColor(colors[1]));
                            }
                        }
                        paint.setAntiAlias(true); // 抗锯齿效果
                        paint.setStyle(Paint.Style.FILL);
                        paint.setStrokeWidth(column_width);

                        canvas.drawLine(xstart, tempY, xend, tempY, paint);
                        break;
                    case 3:
                        tempY = (rowHeight - column_width) / 2 + yStart + rowHeight * 2;
                        if (colors.length > 2) {
                            if (colors[2] != null) {
                                paint.setColor(ThemeManager.getCurveColor(colors[2]));
                            }
                        }
                        paint.setAntiAlias(true); // 抗锯齿效果
                        paint.setStyle(Paint.Style.FILL);
                        paint.setStrokeWidth(column_width);
                        canvas.drawLine(xstart, tempY, xend, tempY, paint);
                        break;
                    default:
                        break;
                }

                // 类型切换时画竖线
                if (i != end - 1 && value.length > i + 1 && value[i + 1] != type
                        && value[i + 1] != -2147483648 && colors.length > 3 && colors[3] != null) {
                    // The connector needs a next point of a different type that is not
                    // Integer.MIN_VALUE, plus a fourth colour; it runs at the band's right end
                    // from this band's row to the next type's band row.
                    paint.setColor(ThemeManager.getCurveColor(colors[3]));
                    paint.setStrokeWidth(1);

                    float nexty = 0;
                    if (value[i + 1] == 1) {
                        nexty = columnCenter(yStart, 0, rowHeight);
                    } else if (value[i + 1] == 2) {
                        nexty = columnCenter(yStart, 1, rowHeight);
                    } else if (value[i + 1] == 3) {
                        nexty = columnCenter(yStart, 2, rowHeight);
                    }

                    canvas.drawLine(xend, tempY, xend, nexty, paint);
                }

            }
        }
    }

    /**
     * 画散点
     */
    public static void drawSarDots(Canvas canvas, Paint paint, CurveLineParser.EQCurveLineDesc desc,
                                   ChartData chartObj, int[] axisPOs, int xyMode, int start, int end, int height) {
        // Draws hollow circles for the third series of desc, one per point, coloured per point
        // from that series' colour names, with a radius of half the zoom bar width.
        if (axisPOs == null || (axisPOs.length <= 0)) {
            Logger.info("CurveGraphLine", "drawSAR axisPos == null || axisPos.length <= 0");
            return;
        }

        String colorName0 = desc.getColorName(0);
        String colorName1 = desc.getColorName(1);
        if (colorName0 == null || colorName1 == null) {
            return;
        }
        int color0 = ThemeManager.getCurveColor(colorName0);
        int color1 = ThemeManager.getCurveColor(colorName1);
        if (color0 == Integer.MIN_VALUE || color1 == Integer.MIN_VALUE) {
            return;
        }
        int[] dataIndexs = desc.getDataIds();
        if (dataIndexs == null || dataIndexs.length <= 2) {
            Logger.info("CurveGraphLine", "drawSAR dataIds == null || dataIds.length <= 2");
            return;
        }
        ChartData.MaxMin maxMin = chartObj.getMaxMin(desc.getRangeId());
        if (maxMin == null) {
            return;
        }
        double max = maxMin.getMax();
        double min = maxMin.getMin();
        if (isSentinel(max) || isSentinel(min)) {
            return;
        }
        if (!desc.isDrawWhenFlat() && max == min) {
            return;
        }

        // Only the sign of the precision matters here: a negative one stops drawing.
        int arma = desc.isUseChartPrecision() ? chartObj.getPrecision() : desc.getPrecision();
        if (arma < 0) {
            return;
        }
        double[] sar = null;
        ChartData.GraphSeries gs = chartObj.getSeries(dataIndexs[2]);
        if (gs != null) {
            sar = gs.getValues();
        }
        if (sar == null) {
            return;
        }
        if (start >= sar.length || end > sar.length) {
            Logger.info("CurveGraphLine", "drawSAR start >= sar.length || end > sar.length");
            return;
        }

        float rad = (ZoomTable.getPrimaryZoomValue(xyMode)) / 2.0f;
        paint.setStyle(Paint.Style.STROKE);
        int x = 0;
        for (int i = start; i < end; i++, x++) {
            // Only Integer.MAX_VALUE is skipped as a gap here; other out-of-range values are
            // dropped by valueToY below.
            if (sar[i] == 2147483647) {
                continue;
            }
            // Points without a per-point colour name are skipped entirely.
            if (gs.getColors() != null && gs.getColors().length > i) {
                color0 = ThemeManager.getCurveColor(gs.getColors()[i]);
            } else {
                continue;
            }

            paint.setColor(color0);

            float x1 = 0;
            if (axisPOs.length > x) {
                x1 = axisPOs[x];
            }

            int y = valueToY(sar[i], max, min, 0, height);

            if (!allNonNegative(y)) {
                continue;
            }

            // The circle is pulled inside [0, height]: with radius 3 and height 100, a row of 99
            // becomes (int) (100 - 3 - 0.5) = 96.
            if (y + rad > height) {
                y = (int) (height - rad - offset);
            } else {
                if (y - rad < 0) {
                    y = (int) (0 + rad + offset);
                }
            }

            canvas.drawCircle(x1, y, rad, paint);
        }
    }

    public static void drawHistogramPath(Canvas canvas, Paint paint, CurveLineParser.EQCurveLineDesc desc,
                                         ChartData chartObj, int[] axisPOs, int xyMode, int start, int end,
                                         int height) {

        // Fills one polygon under the first series: from the bottom-left corner up to the first
        // kept value's row, across each kept point, and back down at the last kept slot, with
        // heights scaled as in drawHistogram.
        if (axisPOs == null || (axisPOs.length <= 0)) {
            Logger.info("CurveGraphLine", "drawHistogramPath axisPos == null || axisPos.length <= 0");
            return;
        }

        String colorName = desc.getColorName(0);
        if (colorName == null) {
            return;
        }
        int color = ThemeManager.getCurveColor(colorName);
        if (color == Integer.MIN_VALUE) {
            return;
        }
        int[] dataIndexs = desc.getDataIds();
        if (dataIndexs == null || dataIndexs.length == 0) {
            Logger.info("CurveGraphLine", "drawHistogramPath dataIds == null || dataIds.length == 0");
            return;
        }
        ChartData.MaxMin maxMin = chartObj.getMaxMin(desc.getRangeId());
        if (maxMin == null) {
            return;
        }
        double max = maxMin.getMax();
        double min = maxMin.getMin();
        double span = max - min;
        if (span == 0 || isSentinel(max) || isSentinel(min)) {
            return;
        }

        double[] value = null;
        ChartData.GraphSeries gs = chartObj.getSeries(dataIndexs[0]);
        if (gs != null) {
            value = gs.getValues();
        }

        if (value == null || value.length == 0) {
            return;
        }
        if (start >= value.length || end > value.length) {
            return;
        }
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        Path mPath = new Path();
        mPath.reset();
        int roomHeight = height - 0;
        int x = 0;
        int maxX = 0;
        boolean isFirstValue = true;
        for (int i = start; i < end; i++, x++) {
            double val = value[i];
            // Values equal to min or zero add no vertex, so the outline joins their neighbours
            // directly.
            if (val == min || val == 0) {
                continue;
            }
            if (axisPOs.length > x) {
                float x1 = axisPOs[x] + offset;
                float h = (float) (Math.abs(val - min) * roomHeight / span);
                if (h < 1) {
                    h = 1.5f;
                }
                float y = height - h;
                if (isFirstValue) {
                    isFirstValue = false;
                    // The first kept point also adds a vertex at x = 0 on its own row, so the fill
                    // starts at the left edge whatever slot that point came from.
                    mPath.moveTo(0, height);
                    mPath.lineTo(0, y);
                    mPath.lineTo(x1, y);
                } else {
                    mPath.lineTo(x1, y);
                }
                maxX = x;
            }
        }
        // The final drop to the bottom is added only when the last kept slot is past slot 0;
        // close() then returns the outline to (0, height).
        if (maxX > 0 && !isFirstValue) {
            mPath.lineTo(axisPOs[maxX] + offset, height);
        }
        mPath.close();
        canvas.drawPath(mPath, paint);
    }

    public static void drawBoolLine(Canvas canvas, Paint paint, CurveLineParser.EQCurveLineDesc desc,
                                    ChartData chartObj, int[] axisPOs, int xyMode, int start, int end, int height) {
        // Draws OHLC bars: a tick left of centre at the open row, a tick right of centre at the
        // close row and a vertical line from low to high. It uses colour 0 for rising points and
        // colour 1 otherwise, by the same rule as drawKLine.
        if (desc == null || chartObj == null) {
            return;
        }
        if (axisPOs == null || (axisPOs.length <= 0)) {
            Logger.info("CurveGraphLine", "drawBoolLine axisPos == null || axisPos.length <= 0");
            return;
        }

        String colorName0 = desc.getColorName(0);
        String colorName1 = desc.getColorName(1);
        if (colorName0 == null || colorName1 == null) {
            return;
        }
        int color0 = ThemeManager.getCurveColor(colorName0);
        int color1 = ThemeManager.getCurveColor(colorName1);
        if (color0 == Integer.MIN_VALUE || color1 == Integer.MIN_VALUE) {
            return;
        }
        int[] dataIndexs = desc.getDataIds();
        if (dataIndexs == null || dataIndexs.length < 4) {
            Logger.info("CurveGraphLine", "drawBoolLine dataIds == null || dataIds.length < 4");
            return;
        }
        ChartData.MaxMin maxMin = chartObj.getMaxMin(desc.getRangeId());
        if (maxMin == null) {
            return;
        }
        double max = maxMin.getMax();
        double min = maxMin.getMin();

        if (isSentinel(max) || isSentinel(min)) {
            return;
        }
        if (!desc.isDrawWhenFlat() && max == min) {
            return;
        }
        int arma = desc.isUseChartPrecision() ? chartObj.getPrecision() : desc.getPrecision();
        if (arma < 0) {
            return;
        }
        double[] mopen = null;
        double[] mhigh = null;
        double[] mlow = null;
        double[] mclose = null;
        ChartData.GraphSeries mgs = chartObj.getSeries(dataIndexs[0]);
        ChartData.GraphSeries hgs = chartObj.getSeries(dataIndexs[1]);
        ChartData.GraphSeries lgs = chartObj.getSeries(dataIndexs[2]);
        ChartData.GraphSeries cgs = chartObj.getSeries(dataIndexs[3]);
        if (mgs != null) {
            mopen = mgs.getValues();
        }
        if (hgs != null) {
            mhigh = hgs.getValues();
        }
        if (lgs != null) {
            mlow = lgs.getValues();
        }
        if (cgs != null) {
            mclose = cgs.getValues();
        }
        if (mopen == null || mhigh == null || mlow == null || mclose == null) {
            return;
        }
        if (start >= mopen.length || end > mopen.length) {
            return;
        }

        float offset_w = (ZoomTable.getPrimaryZoomValue(xyMode)) / 2.0f;

        int x = 0;
        int posX = 0;
        for (int i = start; i < end; i++, x++) {
            // When axisPOs runs out, posX keeps the last position, so later points stack on it.
            if (axisPOs.length > x) {
                posX = axisPOs[x];
            }
            float cx = posX + offset;
            if (mhigh.length <= i || mlow.length <= i || mclose.length <= i) {
                continue;
            }
            // Rows span 0 to height, and any price outside the range skips the whole bar.
            int ymopen = valueToY(mopen[i], max, min, 0, height);
            int ymhigh = valueToY(mhigh[i], max, min, 0, height);
            int ymlow = valueToY(mlow[i], max, min, 0, height);
            int ymclose = valueToY(mclose[i], max, min, 0, height);

            if (!allNonNegative(ymopen, ymhigh, ymlow, ymclose)) {
                continue;
            }

            if (mopen[i] < mclose[i] || (i > 0 && mopen[i] == mclose[i] && mclose[i] >= mclose[i - 1])) {
                paint.setColor(color0);
            } else {
                paint.setColor(color1);
            }
            canvas.drawLine(cx - offset_w, ymopen, cx, ymopen, paint);
            canvas.drawLine(cx, ymclose, cx + offset_w, ymclose, paint);
            canvas.drawLine(cx, ymlow, cx, ymhigh, paint);
        }
    }

    /**
     * 画图标：支持跟h线分开的情况
     */
    public static void drawIcon(Canvas canvas, Paint paint, CurveLineParser.EQCurveLineDesc desc, ChartData chartObj,
                                int[] axisPOs, int xyMode, int start, int end, int topy, int max_iconHeight) {
        // Draws cached bitmaps chosen by the second series' type codes, at rows given by a height
        // series, above or below the point according to the first series' position code.
        if (desc == null || chartObj == null) {
            return;
        }

        if (axisPOs == null || (axisPOs.length <= 0)) {
            Logger.info("CurveGraphLine", "drawIcon axisPos == null || axisPos.length <= 0");
            return;
        }
        int[] dataIndexs = desc.getDataIds();
        if (dataIndexs == null || dataIndexs.length < 2) {
            Logger.info("CurveGraphLine", "drawIcon dataIds is null");
            return;
        }

        ChartData.MaxMin maxMin = chartObj.getMaxMin(desc.getRangeId());
        if (maxMin == null) {
            return;
        }
        double max = maxMin.getMax();
        double min = maxMin.getMin();
        if (isSentinel(max) || isSentinel(min)) {
            return;
        }
        if (!desc.isDrawWhenFlat() && max == min) {
            return;
        }

        double[] iconTypes = null;
        double[] iconPositions = null;
        double[] heightValues = null;

        ChartData.GraphSeries gs0 = chartObj.getSeries(dataIndexs[0]);
        ChartData.GraphSeries gs1 = chartObj.getSeries(dataIndexs[1]);

        if (gs1 != null) {
            iconTypes = gs1.getValues();
        }
        if (gs0 != null) {
            iconPositions = gs0.getValues();
        }
        if (iconTypes == null || iconPositions == null) {
            return;
        }

        // 与h线绑定
        if (desc.isLinkedWithH()) {
            // Linked with H, every height is zero, so icons sit where zero falls in the range and
            // are skipped when zero lies outside it.
            heightValues = new double[iconTypes.length];
        } else {
            // 与h线不绑定
            if (dataIndexs.length >= 3) {
                ChartData.GraphSeries heightGs = chartObj.getSeries(dataIndexs[2]);
                if (heightGs != null) {
                    heightValues = heightGs.getValues();
                }
            }
        }
        if (heightValues == null) {
            return;
        }

        int length = iconTypes.length;
        // All three series must have equal lengths, and the window must fit both the data and
        // axisPOs.
        if (iconPositions.length != length || heightValues.length != length) {
            return;
        }
        if (start >= length || end > length) {
            return;
        }
        if (end - start - 1 >= axisPOs.length) {
            Logger.info("CurveGraphLine", "drawIcon last index >= axisPos.length: end=" + end + ", start=" + start
                    + ", axisPOs.length=" + axisPOs.length);
            return;
        }
        int i;
        double dIconHeight;
        double dIconType;
        double dIconPosition;
        float picWidth;
        // 图标x轴的坐标
        float posX = 0;
        // 纵坐标
        float posY = topy;
        int x = 0;
        for (i = start; i < end && axisPOs.length > x; i++, x++) {
            posX = axisPOs[x];
            dIconHeight = heightValues[i];
            dIconType = iconTypes[i];
            dIconPosition = iconPositions[i];
            // Non-positive types, placeholder heights, position code 0 and types above
            // Integer.MAX_VALUE draw nothing.
            if (dIconType <= 0) {
                continue;
            }
            if (isSentinel(dIconHeight) || dIconPosition == 0) {
                continue;
            }
            if (dIconType > 2147483647) {
                continue;
            }
            posY = valueToY(dIconHeight, max, min, topy, max_iconHeight);
            if (!allNonNegative(posY)) {
                continue;
            }

            // Type codes become bitmap ids for getCachedBitmap; missing, recycled or zero-sized
            // bitmaps are skipped.
            Bitmap cacheBitmap = getCachedBitmap((int) dIconType);
            if (cacheBitmap == null || cacheBitmap.isRecycled()) {
                continue;
            }
            int iconH = cacheBitmap.getHeight();
            int iconW = cacheBitmap.getWidth();
            if (iconH <= 0 || iconW <= 0) {
                continue;
            }
            // The icon is centred on its slot, and its left edge is kept at or right of 0.
            picWidth = posX - iconW / 2;
            // Position 1 puts the icon's bottom at the point; any other non-zero code puts its top
            // there.
            if (dIconPosition == 1) {
                posY -= iconH;
            }
            if (picWidth > axisPOs[x]) {
                picWidth = axisPOs[x];
            } else {
                if (picWidth < 0) {
                    picWidth = 0;
                }
            }

            // The top is clamped into [topy, max_iconHeight]; the bitmap may still extend past
            // max_iconHeight by its own height.
            if (posY <= topy) {
                posY = topy;
            } else if (posY >= max_iconHeight) {
                posY = max_iconHeight;
            }

            canvas.drawBitmap(cacheBitmap, picWidth, posY, paint);
        }
    }

    /**
     * 将字段转化为字符
     */
    public static void drawText(Canvas canvas, Paint paint, CurveLineParser.EQCurveLineDesc desc, ChartData chartObj,
                                int[] axisPOs, int xyMode, int start, int end, int max_iconHeight, int topy,
                                float textSize) {
        // Draws text labels: each non-zero code in the first series is looked up in ThemeManager's
        // text mapping, whose label names the colour and whose keys are the strings drawn at the
        // point's row from the height series; a dot may also mark the point.
        if (desc == null || chartObj == null) {
            return;
        }

        if (axisPOs == null || (axisPOs.length <= 0)) {
            Logger.info("CurveGraphLine", "drawText axisPos == null || axisPos.length <= 0");
            return;
        }
        int[] dataIndexs = desc.getDataIds();
        if (dataIndexs == null || dataIndexs.length < 1) {
            Logger.info("CurveGraphLine", "drawText dataIds is null");
            return;
        }

        ChartData.MaxMin maxMin = chartObj.getMaxMin(desc.getRangeId());
        if (maxMin == null) {
            return;
        }
        double max = maxMin.getMax();
        double min = maxMin.getMin();
        if (isSentinel(max) || isSentinel(min)) {
            return;
        }
        if (!desc.isDrawWhenFlat() && max == min) {
            return;
        }

        double[] iconTypes = null;

        ChartData.GraphSeries gs0 = chartObj.getSeries(dataIndexs[0]);

        if (gs0 != null) {
            iconTypes = gs0.getValues();
        }

        if (iconTypes == null) {
            return;
        }

        double[] heightValues = null;
        if (desc.isLinkedWithH()) {
            heightValues = new double[iconTypes.length];
        } else {
            if (dataIndexs.length >= 2) {
                ChartData.GraphSeries gs1 = chartObj.getSeries(dataIndexs[1]);
                if (gs1 != null) {
                    heightValues = gs1.getValues();
                }
            }
        }

        if (heightValues == null) {
            return;
        }

        int length = iconTypes.length;
        if (start >= length) {
            return;
        }
        // end is trimmed to the data length instead of aborting.
        if (end > length) {
            end = length;
        }

        // lIndex is the last visible slot; labels are pushed left so they end before its x
        // position.
        int lIndex = end - start - 1;
        if (lIndex >= axisPOs.length) {
            Logger.info("CurveGraphLine", "drawText last index >= axisPos.length: " + "end=" + end + ", start="
                    + start + ", axisPOs.length=" + axisPOs.length);
            return;
        }

        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        // distance is one line of text at this size and is used to drop labels below their point.
        float distance = paint.descent() - paint.ascent();
        int x = 0;
        for (int i = start; i < end; i++, x++) {
            double d = iconTypes[i];
            if (d == 0) {
                continue;
            }

            LabelledKeys labels = ThemeManager.getCurveTextMapping().get((int) d);
            if (labels == null) {
                continue;
            }
            String[] keys = labels.getKeys();
            if (keys == null) {
                continue;
            }

            String colorName = labels.getLabel();

            int color = ThemeManager.getCurveColor(colorName);
            // A colour of 0 counts as no usable colour and skips the point.
            if (color == 0) {
                continue;
            }
            paint.setColor(color);

            if (heightValues.length <= i) {
                continue;
            }
            double dIconHeight = heightValues[i];
            float y = valueToY(dIconHeight, max, min, 0, max_iconHeight);
            if (!allNonNegative(y)) {
                continue;
            }

            float pointX = axisPOs[x] + offset;
            float x1 = pointX;
            float dy;

            int keyLen = keys.length;
            for (int j = 0; j < keyLen; j++) {
                String key_j = keys[j].trim();
                float textWidth = paint.measureText(key_j);
                // x1 carries over between the keys of one point, so once shifted left every later
                // key starts there too.
                if (x1 + textWidth > axisPOs[lIndex]) {
                    x1 = axisPOs[lIndex] - textWidth - offset;
                }
                dy = adjustLabelY(key_j, y, paint, keys);
                // An unadjusted label goes one line below the point; it lifts above the point when
                // that would cross max_iconHeight, and sits one line from the top when its row is
                // at or above 0. Adjusted labels are only clamped to stay within 0 and
                // max_iconHeight.
                if (dy == y) {
                    if (dy + distance + paint.getStrokeWidth() > max_iconHeight) {
                        dy = dy - offset - paint.getStrokeWidth();
                    } else if (dy <= 0) {
                        dy = distance + offset;
                    } else {
                        dy += distance;
                    }
                } else {
                    if (dy >= max_iconHeight) {
                        dy = max_iconHeight - offset;
                    } else if (dy <= 0) {
                        dy = offset + distance;
                    }
                }
                canvas.drawText(key_j, x1, dy, paint);

                // 需要画点时在数据点处画点
                if (desc.isDrawPoint()) {
                    // The dot is 4 scaled px wide and is shifted by half its size away from
                    // max_iconHeight or topy when near them, and halved near the right end. The
                    // paint keeps this stroke width, which the next key's placement reads.
                    float ponitSize = DisplayConfig.scaledDensity * 4;
                    float pointY = y + ponitSize > max_iconHeight ? y - ponitSize / 2.f
                            : y - ponitSize < topy ? ponitSize / 2.f + y : y;
                    if (ponitSize / 2.f + pointX > axisPOs[lIndex]) {
                        ponitSize = ponitSize / 2.f;
                    }
                    paint.setStrokeWidth(ponitSize);
                    canvas.drawPoint(pointX, pointY, paint);
                }
            }
        }
    }

    /**
     * Moves a label relative to its point by key: a single "顶" lifts 6 px (twice the half-pixel
     * offset plus 5), and a single "底" or "升" drops one line plus 2 px. In a pair, "底" drops two
     * such lines and "升" one. Other keys, three or more keys and empty keys leave y unchanged,
     * which drawText detects by comparing with y. The local offset is that line height plus 2,
     * while the class field is reached by its qualified name.
     */
    private static float adjustLabelY(String key, float y, Paint paint, String[] keys) {
        if (keys == null || key == null || "".equals(key)) {
            return y;
        }
        float offset = paint.descent() - paint.ascent();
        offset = offset + 2;
        int len = keys.length;
        if (len == 1) {
            if ("顶".equals(key)) {
                y -= CurveGraphPainter.offset * 2.0f + 5.0f;
            } else {
                if ("底".equals(key) || "升".equals(key)) {
                    y = y + offset;
                }
            }
        } else if (len == 2) {
            if ("底".equals(key)) {
                y = y + offset * 2;
            } else if ("升".equals(key)) {
                y = y + offset;
            }
        }
        return y;
    }

    /**
     * 计算点火标记柱子的中心位置 得到Y值
     */
    private static float columnCenter(float x, int postions, int height) {
        // 单个柱子的显示高度
        int column_width = 6;
        // Returns the band row of track postions starting at x: (height - 6) / 2 + x + height *
        // postions, with the first term in integer division, matching the tempY values in
        // drawDpqybMarks.
        return (height - column_width) / 2 + x + height * postions;
    }

    public static void drawFrame(Canvas canvas, Paint paint, int x, int y, int x2, int y2) {
        // Outlines a rectangle inset by half a pixel on every side so a 1 px stroke stays inside
        // x..x2 and y..y2, and leaves the paint in STROKE style for later calls.
        float left = offset + x;
        float top = offset + y;
        float right = x2 - offset;
        float bottom = y2 - offset;
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(left, top, right, bottom, paint);
    }

    /**
     * 绘制每天的箭头
     */
    public static void drawArrowIcon(Canvas canvas, Paint paint, CurveLineParser.EQCurveLineDesc desc,
                                     ChartData chartObj, int[] axisPOs, int xyMode, int start, int end, int ymax,
                                     int height) {
        // Draws small arrows by code from the first series at rows from the second: code 7 gives a
        // red up-pointing arrow below the point, and codes 8 and 9 give a green down-pointing
        // arrow above it, each kept between ymax and height.
        if (desc == null || chartObj == null) {
            Logger.info("CurveGraphLine", "curve desc is null or curveObj is null when drawArrawIcon()");
            return;
        }
        if (axisPOs == null || (axisPOs.length <= 0)) {
            Logger.info("CurveGraphLine", "drawArrawIcon axisPos == null || axisPos.length <= 0");
            return;
        }
        int[] dataIndexs = desc.getDataIds();
        if (dataIndexs == null || dataIndexs.length <= 1) {
            Logger.info("CurveGraphLine", "drawArrawIcon dataIds is null or length <= 1");
            return;
        }

        ChartData.MaxMin maxMin = chartObj.getMaxMin(desc.getRangeId());
        if (maxMin == null) {
            return;
        }
        double max = maxMin.getMax();
        double min = maxMin.getMin();
        if (isSentinel(max) || isSentinel(min)) {
            Logger.info("CurveGraphLine", "maxValue or minValue is a invalidate value when drawArrawIcon");
            return;
        }
        if (!desc.isDrawWhenFlat() && max == min) {
            return;
        }
        double[] iconData = null;
        double[] heightValues = null;

        ChartData.GraphSeries gs0 = chartObj.getSeries(dataIndexs[0]);
        if (gs0 != null) {
            iconData = gs0.getValues();
        }
        if (iconData == null) {
            Logger.info("CurveGraphLine", "icondata is a unexception value");
            return;
        }
        if (start >= iconData.length || end > iconData.length) {
            Logger.info("CurveGraphLine", "icondata is a unexception value");
            return;
        }

        ChartData.GraphSeries gs1 = chartObj.getSeries(dataIndexs[1]);
        if (gs1 != null) {
            heightValues = gs1.getValues();
        }
        if (heightValues == null || heightValues.length <= 0) {
            Logger.info("CurveGraphLine", "heightValues is unException when drawArrawIcon");
            return;
        }
        // 最后一天的x坐标，超出则不画箭头
        int lIndex = end - start - 1;
        if (lIndex >= axisPOs.length) {
            Logger.info("CurveGraphLine", "drawArrawIcon last index >= axisPos.length: " + "end=" + end + ", start="
                    + start + ", axisPOs.length=" + axisPOs.length);
            return;
        }
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        // Density-scaled sizes with fixed fallbacks when the product is 0; offsetY is head plus
        // tail length. At density 1 the head half-width is 2.5, the head is 4 px long and the tail
        // ends 8.5 px from the tip.
        final float scaledW = 2.5f * DisplayConfig.density;
        final float arrowW = (scaledW == 0) ? 2.5f : scaledW;
        final float scaledH = 4.f * DisplayConfig.density;
        final float arrowH = scaledH == 0 ? 4.0f : scaledH;
        final float scaledTail = 4.5f * DisplayConfig.density;
        final float offsetY = arrowH + (scaledTail == 0 ? 4.5f : scaledTail);
        for (int i = start, x = 0; i < end; i++, x++) {
            if (iconData[i] == 0 || heightValues.length <= i) {
                continue;
            }
            float y = valueToY(heightValues[i], max, min, ymax, height);
            if (!allNonNegative(y)) {
                continue;
            }
            float x1 = axisPOs[x];
            boolean upArrowIcon = false;
            if (iconData[i] == 7) {
                paint.setColor(0xffff0000);
                upArrowIcon = true;
            } else if (iconData[i] == 8) {
                paint.setColor(0xff00ff00);
                upArrowIcon = false;
            } else if (iconData[i] == 9) {
                paint.setColor(0xff00ff00);
                upArrowIcon = false;
            } else {
                continue;
            }

            // Arrows whose head would pass the last visible slot are skipped.
            if (x1 + arrowW > axisPOs[lIndex]) {
                continue;
            }
            Path path = new Path();
            if (upArrowIcon) {
                // The up arrow's tip is 3 px below the point. When the head would cross height it
                // is cut there: with arrowH 4, arrowW 2.5 and the tip at height - 2, the base
                // reaches height with half-width 2 / 4 * 2.5 = 1.25.
                path.moveTo(x1, y + 3);
                if (y + 3 >= height) {
                    continue;
                } else {
                    if (y + 3 + arrowH >= height) {
                        float dy = (height - 3 - y) / arrowH * arrowW;
                        path.lineTo(x1 - dy, height);
                        path.lineTo(x1 + dy, height);
                    } else {
                        float tempY2 = y + 3 + offsetY;
                        // The tail is cut at height.
                        if (tempY2 >= height) {
                            tempY2 = height;
                        }
                        path.lineTo(x1 - arrowW, y + 3 + arrowH);
                        path.lineTo(x1 - arrowW / 2, y + 3 + arrowH);
                        path.lineTo(x1 - arrowW / 2, tempY2);
                        path.lineTo(x1 + arrowW / 2, tempY2);
                        path.lineTo(x1 + arrowW / 2, y + 3 + arrowH);
                        path.lineTo(x1 + arrowW, y + 3 + arrowH);

                    }
                }
            } else {
                // The down arrow mirrors this above the point, cut against ymax.
                path.moveTo(x1, y - 3);
                if (y - 3 <= ymax) {
                    continue;
                } else {
                    if (y - 3 - arrowH <= ymax) {
                        float dy = (y - ymax - 3) / arrowH * arrowW;
                        path.lineTo(x1 + dy, ymax);
                        path.lineTo(x1 - dy, ymax);
                    } else {
                        float tempY2 = y - 3 - offsetY;
                        if (tempY2 <= ymax) {
                            tempY2 = ymax;
                        }
                        path.lineTo(x1 + arrowW, y - 3 - arrowH);
                        path.lineTo(x1 + arrowW / 2, y - 3 - arrowH);
                        path.lineTo(x1 + arrowW / 2, tempY2);
                        path.lineTo(x1 - arrowW / 2, tempY2);
                        path.lineTo(x1 - arrowW / 2, y - 3 - arrowH);
                        path.lineTo(x1 - arrowW, y - 3 - arrowH);
                    }
                }
            }

            path.close();
            canvas.drawPath(path, paint);
        }
    }

    public static void fillRect(Canvas canvas, Paint paint, int x, int y, int x2, int y2) {
        // Fills without any half-pixel inset, unlike drawFrame, and leaves the paint in FILL
        // style.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, y, x2, y2, paint);
    }

    /*
     * 得到坐标值，超出范围返回-1
     */
    public static int valueToY(double val, double max, double min, int ymax, int height) {
        // Maps val linearly so min lands on height and max on ymax, then keeps the result strictly
        // between them. With min 0, max 10, ymax 0 and height 100: 5 gives 50, 10 gives 0 clamped
        // to 1, and 0 gives 100 clamped to 99. A flat range puts every value on the middle row, 50
        // here. Values outside [min, max] give -1, which callers reject through allNonNegative.
        // NaN passes both range tests, casts to 0 and ends at ymax + 1 when ymax is not negative.
        int y;
        if (!(val < min) && !(val > max)) {
            if (max == min) {
                y = (height - ymax) / 2 + ymax;
            } else {
                y = (int) (height - (height - ymax) * ((val - min) / (max - min)));
                if (y <= ymax) {
                    y = ymax + 1;
                } else if (y >= height) {
                    y = height - 1;
                }
            }
        } else {
            y = -1;
        }
        return y;
    }

    /**
     * 判断是否为哨兵值或空值
     *
     * @param value 数据值
     * @return true：为空值或哨兵值
     */
    private static final boolean isSentinel(double value) {
        // Treats ±2147483647 and ChartData null values as placeholders; Integer.MIN_VALUE itself,
        // -2147483648, is not matched here, and the line drawers test it separately.
        return value == -2147483647 || value == 2147483647 || ChartData.isNullValue(value);
    }

    /**
     * 判断是否全部值大于等于0
     *
     * @param vals 待判断的值
     * @return boolean
     */
    private static boolean allNonNegative(float... vals) {
        // int rows widen to float through the varargs; no arguments counts as failure, and a
        // single -1 from valueToY fails the whole set.
        if (vals == null || vals.length == 0) {
            return false;
        }
        for (float val : vals) {
            if (val < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 从图片缓存获取图标
     *
     * @param iconId 图标id
     * @return Bitmap
     */
    protected static Bitmap getCachedBitmap(int iconId) {
        // Only positive ids are looked up; the bitmap comes from BitmapCacheManager with the
        // application context and 0 as its second argument, and null means nothing to draw.
        if (iconId > 0) {
            HexinApplication gContext = HexinApplication.getInstance();
            if (gContext == null) {
                return null;
            }
            BitmapCacheManager bmcm = BitmapCacheManager.getInstance();
            return (bmcm.getBitmap(gContext, 0, iconId));
        }
        return null;
    }

    /**
     * 判断是否开启K线缺口显示 true：开<br/>
     * false：关
     *
     * @return boolean
     */
    private static boolean isGapSettingOn() {
        // Gap display is on only when the int "sp_kgap_setting" in store "sp_cfq_setting" holds 1;
        // a missing value reads as 0.
        return SharedPrefs.getInt(HexinApplication.getInstance(), "sp_cfq_setting", "sp_kgap_setting", 0) == 1;
    }

    /**
     * 标注区间内的最高值与最低值
     *
     * @param canvas 画布
     * @param paint 画笔
     * @param desc 曲线说明
     * @param chartObj 图表数据对象
     * @param axisPOs 坐标点
     * @param start 开始
     * @param end 结束
     * @param top 顶部坐标
     * @param bottom 底部坐标
     * @param right 右边界
     * @param highs 最高价
     * @param lows 最低价
     */
    public static void drawValueLabels(Canvas canvas, Paint paint, CurveLineParser.EQCurveLineDesc desc,
                                       ChartData chartObj, int[] axisPOs, int start, int end, int top, int bottom,
                                       int right, double[] highs, double[] lows) {
        // Labels the most prominent local highs above their bar and lows below it. A label that
        // would cross the left edge or right is drawn beside the point with a dashed leader and
        // arrow head from ArrowIcon; otherwise it is centred on the point.
        if (canvas == null || paint == null || desc == null || chartObj == null || axisPOs == null || highs == null
                || lows == null) {
            return;
        }
        String colorName0 = desc.getColorName(0);
        String colorName1 = desc.getColorName(1);
        if (colorName0 == null || colorName1 == null) {
            return;
        }
        int mcolor = ThemeManager.getCurveColor(colorName0);
        int ccolor = ThemeManager.getCurveColor(colorName1);
        if (mcolor == Integer.MIN_VALUE || ccolor == Integer.MIN_VALUE) {
            return;
        }

        int arrowW = (int) (4.f * DisplayConfig.scaledDensity);
        int arrowH = (int) (3.f * DisplayConfig.scaledDensity);
        int lineW = (int) (17.f * DisplayConfig.scaledDensity);
        // paint.reset() clears everything callers set, including colour, style and stroke width;
        // only anti-aliasing and the text size from CurvePageConfig.textSizes[28] are set again.
        paint.reset();
        paint.setAntiAlias(true);

        paint.setTextSize(CurvePageConfig.textSizes[28]);
        float textH = paint.descent() - paint.ascent();

        int arrowSpace = (int) (DisplayConfig.scaledDensity * 4.f);
        int spaceBarTop = (int) (DisplayConfig.scaledDensity * 4.f);
        ChartData.MaxMin maxMin = chartObj.getMaxMin(desc.getRangeId());
        if (maxMin == null) {
            return;
        }
        double max = maxMin.getMax();
        double min = maxMin.getMin();
        if (isSentinel(max) || isSentinel(min)) {
            return;
        }

        int precision = desc.isUseChartPrecision() ? chartObj.getPrecision() : desc.getPrecision();
        if (precision < 0) {
            return;
        }

        paint.setColor(mcolor);
        // findPeaks returns indexes relative to start, so values are read at idx + start while x
        // comes from axisPOs[idx].
        ArrayList<Integer> yPidx = findPeaks(highs, start, end, peakLimit(highs, start, end), true);
        if (yPidx == null) {
            return;
        }
        for (int i = 0; i < yPidx.size(); ++i) {
            int idx = yPidx.get(i);
            if (idx < 0 || idx >= axisPOs.length)
                continue;
            float x = axisPOs[idx];
            double val = highs[idx + start];
            StringBuffer valStr = new StringBuffer();
            NumberFormatter.formatValue(val, precision, true, valStr);
            int y = valueToY(val, max, min, top, bottom);

            float strWidth = paint.measureText(valStr.toString());
            if (x - strWidth / 2 < 0) {
                float tempy = y - spaceBarTop;
                ArrowIcon.drawArrow(canvas, 1, mcolor, x, tempy, arrowW, arrowH, lineW);
                // Subtracting half the sum of the font's top and bottom centres the text on the
                // leader: top -30 and bottom 8 move the baseline 11 px down.
                tempy -= (paint.getFontMetricsInt().bottom + paint.getFontMetricsInt().top) / 2;
                canvas.drawText(valStr.toString(), x + lineW + arrowSpace, tempy, paint);
            } else if (x + strWidth / 2 > right) {
                float tempy = y - spaceBarTop;
                ArrowIcon.drawArrow(canvas, 0, mcolor, x, tempy, arrowW, arrowH, lineW);
                tempy -= (paint.getFontMetricsInt().bottom + paint.getFontMetricsInt().top) / 2;
                canvas.drawText(valStr.toString(), x - lineW - arrowSpace - strWidth, tempy, paint);
            } else {
                canvas.drawText(valStr.toString(), x - strWidth / 2, y - spaceBarTop, paint);
            }
        }

        paint.setColor(ccolor);
        // peakLimit reads only start and end, so passing highs still gives the right limit for the
        // lows.
        ArrayList<Integer> yCidx = findPeaks(lows, start, end, peakLimit(highs, start, end), false);
        if (yCidx == null) {
            return;
        }
        for (int i = 0; i < yCidx.size(); ++i) {
            int idx = yCidx.get(i);
            if (idx < 0 || idx >= axisPOs.length)
                continue;
            float x = axisPOs[idx];
            double val = lows[idx + start];
            StringBuffer valStr = new StringBuffer();
            NumberFormatter.formatValue(val, precision, true, valStr);
            int y = valueToY(val, max, min, top, bottom);

            float strWidth = paint.measureText(valStr.toString());
            if (x - strWidth / 2 < 0) {
                float tempy = y + spaceBarTop;
                ArrowIcon.drawArrow(canvas, 1, ccolor, x, tempy, arrowW, arrowH, lineW);
                tempy -= (paint.getFontMetricsInt().bottom + paint.getFontMetricsInt().top) / 2;
                canvas.drawText(valStr.toString(), x + lineW + arrowSpace, tempy, paint);
            } else if (x + strWidth / 2 > right) {
                float tempy = y + spaceBarTop;
                ArrowIcon.drawArrow(canvas, 0, ccolor, x, tempy, arrowW, arrowH, lineW);
                tempy -= (paint.getFontMetricsInt().bottom + paint.getFontMetricsInt().top) / 2;
                canvas.drawText(valStr.toString(), x - lineW - arrowSpace - strWidth, tempy, paint);
            } else {
                // Centred low labels hang below the point, with the baseline one text height below
                // y.
                canvas.drawText(valStr.toString(), x - strWidth / 2, y + textH, paint);
            }
        }
    }

    /**
     * Ranks every index by how far the data falls away on both sides, strictly lower for peaks
     * (peek true) or strictly higher for troughs, and returns up to max indexes relative to start,
     * longest run first. When both runs reach the window edges the longer is used; when only the
     * left reaches start, the right run; when only the right reaches end - 1, the left run; when
     * neither does, the shorter. Zero-length runs are dropped.
     */
    public static ArrayList<Integer> findPeaks(double[] data, int start, int end, int max, boolean peek) {
        int length = 0;
        ArrayList<PeakRank> sortedPeaks = new ArrayList<PeakRank>();
        for (int i = start; i < end; ++i) {
            int ls = i;
            for (; ls - 1 >= start && (peek ? data[ls - 1] < data[i] : data[ls - 1] > data[i]); ls--) {
            }
            int len1 = i - ls;
            int lr = i;
            for (; lr + 1 < end && (peek ? data[lr + 1] < data[i] : data[lr + 1] > data[i]); lr++) {
            }
            int len2 = lr - i;
            length = len2;
            // For data 1, 3, 2, 5, 4 over 0..5 as peaks: index 3 reaches both edges and scores
            // max(3, 1) = 3; index 1 reaches start on the left and stops at 5 on the right, so it
            // takes len2 = 1; every other index scores 0. The result is 3, then 1.
            if (ls == start && lr == end - 1) {
                length = Math.max(len1, len2);
            } else if (ls != start || lr == end - 1) {
                if (ls != start && lr == end - 1) {
                    length = len1;
                } else {
                    length = Math.min(len1, len2);
                }
            }

            if (length >= 1) {
                PeakRank peakRank = new PeakRank();
                peakRank.index = i - start;
                peakRank.length = length;
                sortedPeaks.add(peakRank);
            }
        }

        // Collections.sort is stable, so equal lengths keep ascending index order.
        Collections.sort(sortedPeaks);
        int size = sortedPeaks.size();
        ArrayList<Integer> peessures = new ArrayList<Integer>();
        int peakCount = 0;
        for (int i = 0; i < size && peakCount < max; ++i, peakCount++) {
            peessures.add(sortedPeaks.get(i).index);
        }
        return peessures;
    }

    public static int peakLimit(double[] data, int start, int end) {
        // About 5% of the window plus one, capped at 8: 10 bars give 1, 100 give 6 and 200 give 8.
        // The data array is not read.
        return Math.min(((int) ((end - start) * 0.05f + 1.0f)), 8);
    }


    /**
     * Candidate for findPeaks: index is relative to start, and length is the chosen run length
     * that decides its rank.
     */
    static class PeakRank implements Comparable {
        int index;
        int length;

        private PeakRank() {
        }

        @Override
        public int compareTo(Object compareObj) {
            return compareByLength((PeakRank) compareObj);
        }

        public int compareByLength(PeakRank pr) {
            // Reversed comparison: a longer length sorts earlier, and equal lengths compare as 0.
            return length > pr.length ? -1 : (length == pr.length ? 0 : 1);
        }

    }

    static class ArrowIcon {
        /**
         * 绘制单个箭头，带虚线引线
         *
         * @param type 0：箭头在左侧；1：箭头在右侧
         */
        public static void drawArrow(Canvas canvas, int type, int color, float x, float y, int w, int h, int lineW) {
            // Draws a dashed leader of length lineW from (x, y) to the left (type 0) or right
            // (type 1) with 6 px dashes and gaps, then a solid open chevron at the far end whose
            // arms reach back w and spread h up and down. It uses its own Paint, so the caller's
            // paint is untouched; other types draw nothing.
            if (canvas == null) {
                return;
            }
            Paint pPaint = new Paint();
            pPaint.setAntiAlias(true);
            pPaint.setColor(color);
            pPaint.setStyle(Paint.Style.STROKE);
            pPaint.setStrokeWidth(DisplayConfig.scaledDensity * 1.f);

            Path pPath = new Path();
            DashPathEffect dashStyle = new DashPathEffect(new float[] { 6, 6 }, 1);
            switch (type) {
                case 0:
                    pPaint.setPathEffect(dashStyle);
                    pPath.moveTo(x, y);
                    pPath.lineTo(x - lineW, y);
                    canvas.drawPath(pPath, pPaint);
                    pPaint.setPathEffect(null);
                    canvas.drawLine(x - lineW, y, x - lineW + w, y - h, pPaint);
                    canvas.drawLine(x - lineW, y, x - lineW + w, y + h, pPaint);
                    break;
                case 1:
                    pPaint.setPathEffect(dashStyle);
                    pPath.moveTo(x, y);
                    pPath.lineTo(x + lineW, y);
                    canvas.drawPath(pPath, pPaint);
                    pPaint.setPathEffect(null);
                    canvas.drawLine(x + lineW, y, x + lineW - w, y - h, pPaint);
                    canvas.drawLine(x + lineW, y, x + lineW - w, y + h, pPaint);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 绘制点线图，跳过断开的点
     */
    public static void drawDotLineFiltered(Canvas canvas, Paint paint, CurveLineParser.EQCurveLineDesc desc,
                                           ChartData chartObj, int[] axisPOs, int start, int end, int ymin,
                                           int height) {

        // Same line-and-fill algorithm as drawDotLine over rows ymin + 1 to height - 1, with two
        // differences. In compare mode the line is white, and a segment ending at a slot the
        // combine data marks as a break point is neither drawn nor filled, though lastY still
        // advances so the next segment starts from it. There is no zero-line form.
        if (axisPOs == null || (axisPOs.length <= 0)) {
            Logger.info("CurveGraphLine", "drawDotToLine axisPos == null || axisPos.length <= 0");
            return;
        }
        String colorName0 = desc.getColorName(0);
        if (desc.getId() == 8001) {
            colorName0 = "fenshi_line_color";
        }
        if (colorName0 == null || "".equals(colorName0)) {
            return;
        }
        int color0 = ThemeManager.getCurveColor(colorName0);
        int[] dataIndexs = desc.getDataIds();
        ChartData.MaxMin maxMin = chartObj.getMaxMin(desc.getRangeId());
        if (maxMin == null) {
            Logger.info("CurveGraphLine", "drawDotToLine maxMin is null");
            return;
        }
        double ymax = maxMin.getMax();
        double ymin0 = maxMin.getMin();
        if (isSentinel(ymax) || isSentinel(ymin0)) {
            return;
        }
        // Flat ranges return unless desc allows them.
        if (!desc.isDrawWhenFlat() && (ymax - ymin0) == 0) {
            return;
        }
        double[] dataCond = null;
        if (dataIndexs == null || dataIndexs.length <= 0) {
            Logger.info("CurveGraphLine", "drawDotToLine dataIds == null || dataIds.length <= 0");
            return;
        } else {
            ChartData.GraphSeries gs0 = chartObj.getSeries(dataIndexs[0]);
            if (gs0 != null) {
                dataCond = gs0.getValues();
            }
        }

        if (dataCond == null) {
            return;
        }

        paint.setColor(chartObj.isCompareMode() ? ThemeManager.getCurveColor("white") : color0);

        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        int areaClr = ThemeManager.getCurveColor("fenshi_fill_color");
        fillPaint.setColor(areaClr);
        fillPaint.setAlpha(0x19);

        int curve_min_y = ymin + 1;
        int curve_max_y = height - 1;
        // 上一个y点
        int lastY2 = -1;
        desc.getFillFlag();

        for (int i = start, x = 0; i < end; i++, x++) {
            if (dataCond.length <= i) {
                continue;
            }
            double currCondD = dataCond[i];
            // Integer.MAX_VALUE and Integer.MIN_VALUE reset the run as in drawDotLine.
            if (currCondD == 2147483647 || -2147483648 == currCondD) {
                lastY2 = -1;
                continue;
            }
            int lastIdx = i - 1;
            if (x > axisPOs.length - 1) {
                Logger.info("CurveGraphLine", "drawDotToLine coordinatePoint > axisPos.length -1");
                continue;
            }
            float x2 = axisPOs[x] + offset;
            int y2_bottom = valueToY(currCondD, ymax, ymin0, curve_min_y, curve_max_y);
            if (!allNonNegative(y2_bottom)) {
                continue;
            }
            if (x > 0 && !isSentinel(dataCond[lastIdx])) {
                if (lastY2 < 0) {
                    lastY2 = valueToY(dataCond[lastIdx], ymax, ymin0, curve_min_y, curve_max_y);
                    if (!allNonNegative(lastY2)) {
                        continue;
                    }
                }

                if ((y2_bottom >= 0 || lastY2 >= 0) && (y2_bottom <= height || lastY2 <= height)) {
                    float backx = axisPOs[x - 1] + offset;
                    int y1 = Math.max(Math.min(lastY2, curve_max_y), curve_min_y);
                    int cy2 = Math.max(Math.min(y2_bottom, curve_max_y), curve_min_y);

                    boolean isDefcond = false;
                    // isBreakPoint is asked with the axis slot x, not the data index i.
                    if (chartObj.getCombineData().isBreakPoint(x)) {
                        isDefcond = true;
                    }
                    if (!isDefcond) {
                        // 增加填充效果
                        if (desc.getId() == 8001) {
                            sharedPath.reset();
                            sharedPath.moveTo(backx, y1);
                            sharedPath.lineTo(x2, cy2);
                            sharedPath.lineTo(x2, curve_max_y);
                            sharedPath.lineTo(backx, curve_max_y);
                            sharedPath.close();
                            canvas.drawPath(sharedPath, fillPaint);
                        }

                        canvas.drawLine(backx, y1, x2, cy2, paint);
                    }
                    lastY2 = y2_bottom;
                }
            } else {
                lastY2 = y2_bottom;
            }
        }


    }
}
