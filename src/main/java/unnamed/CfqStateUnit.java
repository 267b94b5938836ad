/*
 * Moves the graph's first floater between types 0 and 2 depending on where the cursor index falls,
 * and collects the date-axis time strings that match the cursor position into the GraphState
 * inherited from GraphStateBase. The base refresh calls updateFloater and then updateCfq with the
 * same index, which is relative to the visible window. updateCfq clears hasValue first, so every
 * early exit leaves the state reporting no value while values keeps its previous list. Data flows
 * from the graph's chart data and model through series 1 and the date series into state.values.
 */
package unnamed;

import com.evtanix.android.component.curve.view.CurveFloater;

import java.util.ArrayList;

/**
 * 更新cfg信息
 */
public class CfqStateUnit extends GraphStateBase {

    /**
     * A null graph is rejected here so that getCurveUnit in the base class always has a graph to
     * read from.
     */
    public CfqStateUnit(CurveGraph curveGraph) {
        if (curveGraph == null) {
            throw new NullPointerException("curveGraph can not be null!");
        }
        graph = curveGraph;
    }

    @Override
    public void updateFloater(int index) {
        if (graph != null) {
            CurveFloater floater = graph.getFirstFloater();
            if (floater != null && floater.isVisible()) {
                int zoomIndex = getCurveUnit().getZoomIndex();
                int axisLen = getCurveUnit().getDrawCount(zoomIndex);
                // A draw count of -1 is treated as unknown, and the floater is left as it is.
                if (axisLen == -1) {
                    return;
                } else {
                    if (index >= 0 && index < axisLen) {
                        // The threshold is 30% of the drawn count for the current zoom. With
                        // axisLen 100, an index of 30 or more turns a type-2 floater into type 0,
                        // and an index below 30 turns a type-0 floater into type 2. Other types,
                        // and indexes outside 0..axisLen-1, are left alone.
                        if (floater.getType() == 2) {
                            if (index >= axisLen * 0.3) {
                                floater.setType(0);
                            }
                        } else if (floater.getType() == 0) {
                            if (index < (axisLen * 0.3)) {
                                floater.setType(2);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void updateCfq(int index) {
        // This is cleared before any check, so each early return below leaves hasCfqValue false.
        state.hasValue = false;
        if (graph == null || !(getCurveUnit() instanceof KlineUnit)) {
            return;
        }
        // An index of -1 produces no value.
        if (index == -1) {
            return;
        }
        ChartData chartData = graph.getCurveObj();
        GraphModel model = graph.getGraphModel();
        if (chartData == null || model == null) {
            return;
        }
        ChartData.GraphSeries graphToDraw = chartData
                .getSeries(1);
        double[] kline_open = null;
        if (graphToDraw != null) {
            kline_open = graphToDraw.getValues();
        }
        if (kline_open == null || kline_open.length == 0) {
            Logger.error("GraphMovingImp", "setCFQState():dateArray is null");
            return;
        }

        // The window covers positions start to end-1 of the series, since kline_open[end - 1] is
        // read as the last visible value. An end of 0 would make that index negative, so it
        // returns first.
        int start = model.getStart(); // model记录了原始数据的画图起始
        int end = model.getEnd();
        if (end == 0) {
            return;
        }
        int dateGraphId = 36865;
        ChartData.GraphSeries dateGraph = chartData.getSeries(dateGraphId);
        if (dateGraph == null) {
            return;
        }
        ArrayList<Integer> intList = new ArrayList<Integer>();
        ChartData.GraphDateSource dateObj = null;
        double limitStartOpenValue = kline_open[start];
        double limitEndOpenValue = kline_open[end - 1];
        // The index is offset by start and clamped to the last visible element. For example, start
        // 200, end 260 and index 75 read kline_open[259].
        double intValue = kline_open[Math.min(index + start, end - 1)];
        int intZhouQi = getCurveUnit().getPeriod();
        if (dateGraph.getSource() instanceof ChartData.GraphDateSource) {
            dateObj = (ChartData.GraphDateSource) dateGraph.getSource();
            int[] dateL = dateObj.getDates();
            if (dateL != null && dateL.length > 0) {
                // Periods 5 to 9 and 12 or more take the first branch. Periods below 5, and 10 or
                // 11, take the second, so between them the two conditions cover every period.
                if (intZhouQi >= 5
                        && (intZhouQi < 10 || intZhouQi > 11)) {
                    // Every date entry is kept that lies between the first and last visible values
                    // and whose nearest index from findNearestIndex over start..end-1 equals the
                    // clamped cursor position. Several entries can match.
                    for (int i = 0; i < dateL.length; i++) {
                        if (dateL[i] >= limitStartOpenValue
                                && dateL[i] <= limitEndOpenValue
                                && CurveAxisUtil.findNearestIndex(start, end - 1, kline_open,
                                        dateL[i]) == Math.min(index + start, end - 1)) {
                            intList.add(i);// 根据x坐标获取数据在时间轴的位置。
                        }
                    }
                } else if (intZhouQi < 5
                        || (intZhouQi >= 10 && intZhouQi <= 11)) {
                    // The cursor value is divided by 10000 and truncated, and only the first equal
                    // date is kept. For example, 1234567 is compared as 123.
                    for (int i = 0; i < dateL.length; i++) {
                        if (dateL[i] == (int) (intValue / 10000)) {
                            intList.add(i);
                            break;
                        }
                    }
                }
            }
        }
        // 设置到Model
        if (intList != null && state != null && dateObj != null) {
            // 从时间轴上拿出数据
            String[] timeArrays = dateObj.getTimeStrings();
            // values is cleared only when time strings exist. With none, the old list stays while
            // hasValue remains false.
            if (timeArrays != null && timeArrays.length > 0) {
                state.values.clear();
                for (int i = 0; i < intList.size(); i++) {
                    int pos = intList.get(i);
                    // Positions past the end of the time strings are skipped instead of indexed.
                    if (timeArrays.length > pos) {
                        state.hasValue = true;
                        String cfqValue = timeArrays[pos];
                        // A trailing "$" is dropped, so "abc$" becomes "abc". hasValue becomes
                        // true even for a null entry, which is added as null.
                        if (cfqValue != null && cfqValue.endsWith("$")) {
                            cfqValue = cfqValue.substring(0, cfqValue.length() - 1);
                        }
                        state.values.add(cfqValue);
                    }
                }
            }
        }
    }

}
