/*
 * A CurveUnit that shows one indicator id from a list of ids, and requests, switches and draws it.
 * initStock builds the id list and sends the first request. onTechMapLoaded and onVisibleTechs
 * rebuild the list and labels when a map arrives or ids are hidden. Touch action 4 calls nextTech,
 * and event 5 saves the current id and replaces the request. receiveData either places a new
 * window for new data or merges an update while keeping the visible window, then pushes the model
 * to the scales, panels, cover and button. saveCfqText records the text buffer once, until
 * setSaveEnabled re-arms it.
 */
package unnamed;

import android.view.MotionEvent;

import com.evtanix.android.component.curve.view.CurveScale;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class TechCurveUnit extends CurveUnit implements CurveEventListener, ChartElement.ChartElementListener {

    /**
     * After each recorded statistic saveCfqText sets this to false, so only one record is sent
     * until setSaveEnabled(true) is called.
     */
    private boolean saveEnabled = true; // 是否发送cbas统计
    /**
     * These mark the range in textBuffer that saveCfqText(false) replaces. They stay -1 until
     * layoutRelativeToParent sets them, and a start that is not below the end skips recording.
     */
    private int selectionStart = -1;
    private int selectionEnd = -1;
    /**
     * The builder passed to setTextBuffer is kept as is, and saveCfqText(false) edits it in place.
     */
    private StringBuilder textBuffer = null;
    private TechChangeListener techChangeListener;

    public interface TechChangeListener {
        public void onTechChange(int techId);
    }

    public TechCurveUnit(int rid) {
        // windowMode 1 together with unitType selects this unit's ids from the tech map. period
        // starts at -1.
        windowMode = 1;
        unitType = rid;
        period = -1;
    }

    @Override
    public void initStock(String key, DataRequester dataRequester) {
        super.initStock(key, dataRequester);
        // Registers under stockKey, the same key later used for replaceRequest, updateRequest and
        // sendEvent.
        dataRequester.addTechMapListener(stockKey, this);
        // A secondary unit does not read the tech map. It gets a fixed list starting with 7102,
        // adds 7108 when isFundStock and 7109 when isSpecialStock, and then picks the saved id or
        // the first one.
        if (this.isSecondaryUnit()) {
            this.techIds = new ArrayList<Integer>();
            this.techIds.add(7102);
            if (isFundStock()) {
                this.techIds.add(7108);
            }
            if (isSpecialStock()) {
                techIds.add(7109);
            }
            refreshTitleVisibility();
        } else {
            HashMap<Integer, HashMap<Integer, ArrayList<Integer>>> map = dataRequester.getTechMap();
            if (map != null) {
                // Without a map, techIds stays as it was and the current id is not reselected
                // before the request below.
                this.techIds = getTechIdsFor(unitType, this.windowMode, map);
                if (this.techIds != null && !this.techIds.isEmpty()) {
                    // Hidden ids are removed before the labels are built, so the labels cover only
                    // the remaining ids.
                    removeHiddenTechs(this.techIds);
                    this.techNames = CurveAxisUtil.buildLabels(this.techIds, false);
                    techDisplayNames = CurveAxisUtil.buildLabels(this.techIds, true);
                    refreshTitleVisibility();
                }
            }
        }

        // 请求数据
        EQBasicStockInfo info = getStockInfo();
        // No request is sent without a stock code. When a list was just built, the request carries
        // the id that refreshTitleVisibility chose.
        if (info != null && info.stockCode != null) {
            CurveRequest req = new CurveRequest();
            req.setInstanceId(instanceId);
            req.setUnitType(unitType);
            req.setTechId(currentTechId);
            HashMap<String, String> extraData = new HashMap<String, String>();
            extraData.put("stockcode", info.stockCode);
            extraData.put("marketid", info.market);
            // As many K-lines as the K-line unit asks, so the indicator's points line up with its candles.
            if (!CurvePageConfig.isTimeshare(unitType)) {
                extraData.put("klinecount", "" + getKlineCount());
            }

            req.setParams(extraData);
            req.setListener(this);
            dataRequester.addRequest(key, req);
            Logger.debug("TechUnit", "TechUnit_notifyCurveCtrlInitComplete():RID="
                    + unitType + ", mCurrentPeriod=" + period
                    + ", mCurrentTechId=" + currentTechId);
        }
    }

    /**
     * 切换到已保存的指标
     */
    @Override
    public void refreshZoom() {
        super.refreshZoom();
        // Only the primary K-line unit follows the saved id. A saved id of 0, or one equal to the
        // current id, leaves it unchanged.
        if (CurvePageConfig.isKline(unitType) && !isSecondaryUnit()) {
            int indexId = CurveAxisUtil.getSavedTechId(unitType, isSecondaryUnit());
            if (currentTechId != indexId && indexId != 0) {
                changeTechById(indexId);
            }
        }
    }

    @Override
    public void showXuanguButton() {
        super.showXuanguButton();
        int drawableId = 0;
        CurveGraph graph = getScaleHolder();
        if (graph != null) {
            graph.setCurrentIndex(drawableId);
        }
    }

    /**
     * 处理指标个数及切换/统计
     */
    @Override
    public void onTouchAction(ChartElement origin, int eventId, MotionEvent e) {
        super.onTouchAction(origin, eventId, e);
        // super.onTouchAction always runs, but the cases below also need an origin and a context.
        if (origin == null || context == null) {
            return;
        }
        switch (eventId) {
            case 4:
                nextTech();
                // The statistic is sent with currentTechId as read after nextTech returns.
                StatHelper.sendStockEvent(2,
                        StatHelper.getIndicatorName(currentTechId), getStockInfo());
                break;
            case 17: {
                ConfigLoader.getInstance().showTechIntroduction(
                        currentTechId, getStockInfo());
                break;
            }
            case 21: {
                // The view is expanded or folded according to the scale holder's isExpand flag.
                // The redraw is requested even when no listener is set.
                FenshiExpandListener listener = getSurfaceView().getFenshiExpandFoldListener();
                if (listener != null) {
                    listener.expandFoldFenshi(getScaleHolder().isExpand);
                }
                notifyDraw();
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onEventAction(int condition, ActionEvent event) {
        super.onEventAction(condition, event);
        switch (condition) {
            case 5: {
                EQBasicStockInfo info = getStockInfo();
                if (info != null && info.stockCode != null) {
                    // The id is first saved under this unit's own role. For 7102 or 7108 on a
                    // volume unit, and for 7109 on any unit, it is also saved under the secondary
                    // role.
                    CurveAxisUtil.saveTechIdByFenshi(currentTechId,
                            CurvePageConfig.isFenshi(unitType), isSecondaryUnit());
                    //设置成交量。量比的classId
                    if((CurvePageConfig.isVolumeUnit(unitType) &&
                            (currentTechId == 7102 || currentTechId == 7108))
                            || currentTechId == 7109
                    ){
                        CurveAxisUtil.saveTechIdByFenshi(currentTechId,
                                CurvePageConfig.isFenshi(unitType), true);
                    }

                    // The request is rebuilt from the current id, period and pendingRefresh and
                    // replaces the one held for this stock. The listener then hears of the change
                    // before the redraw.
                    CurveRequest request = buildRequest(
                            currentTechId, instanceId, unitType, info, period,
                            pendingRefresh);
                    // 重新请求数
                    ConfigLoader.getInstance().replaceRequest(
                            stockKey, request);
                    if (techChangeListener != null) {
                        techChangeListener.onTechChange(currentTechId);
                    }
                    notifyDraw();
                    Logger.debug("TechUnit", "TechUnit_onEventAction ACTION_TECH_CHANGED, mCurrentTechId=" + currentTechId);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 收数据
     */
    @Override
    public void receiveData(CurveDataPacket d) {
        super.receiveData(d);
        if (d != null) {
            Logger.debug("TechUnit", "TechUnit_receiveData: tech data coming! techid=" + d.getTechId() + ", isNew=" + d.isNew());
            // For a partial K-line packet the previous window is kept (clearPre false), unless it
            // already reached the last old point. In that case the window is rebuilt as for full
            // data; for example, 300 old points with end 300 count as the last screen.
            if (d.isNew()) {
                boolean clearPre = true;
                int oldStart = 0;
                int oldEnd = 0;
                if (d.isPartial() && CurvePageConfig.isKline(unitType)) {
                    clearPre = false;
                    GraphModel oldModel = getGraphModel();
                    ChartData oldOriginGraphdata = getCurveObject();
                    if (oldOriginGraphdata != null && oldModel != null) {
                        int oldTotalCount = oldOriginGraphdata.getDataCount();

                        oldStart = oldModel.getStart();
                        oldEnd = oldModel.getEnd();

                        if (oldStart >= 0 && oldEnd >= 0
                                && oldTotalCount > 0 && oldEnd >= oldTotalCount) {
                            clearPre = true; // 判断是否是最后屏
                        }
                    }
                }
                // The old start and end were read above, before dataSource changes here.
                this.dataSource = d;
                ChartData graphData = this.dataSource.getChartData();
                GraphModel model = this.dataSource.getGraphModel();
                CurveLegend legend = this.dataSource.getLegend();
                if (legend != null) {
                    fillLegend(legend);
                }
                if (model != null && graphData != null) {
                    model.setChartData(graphData);
                    int dataSize = graphData.getDataCount();
                    int endIndex = dataSize - 1;

                    // An intraday unit always shows every point from 0 to the data count. A K-line
                    // unit either keeps the old window or places a new one through fillGraphData.
                    if (CurvePageConfig.isFenshi(unitType)) {
                        Logger.debug(
                                "TechUnit",
                                "receiveData():fenshi graph start=" + 0 + ", end=" + dataSize + ", techid=" + currentTechId);
                        setGraphRange(model, 0, dataSize);
                    } else {
                        if (!clearPre) {
                            setKlineRealData(model, graphData, oldStart, oldEnd);
                        } else {
                            fillGraphData(model, graphData, true);
                        }
                    }

                    // The panels use the index from getStartIndex for a rebuilt window and the one
                    // from getEndIndex when the old window was kept.
                    int labelIndex = getStartIndex(graphData);
                    if (!clearPre) {
                        labelIndex = getEndIndex();
                    }
                    CurveGraph graph = getScaleHolder();
                    if (graph != null) {
                        for (CurveScale scale : graph.getScales()) {
                            scale.setGraphModel(model);
                        }
                        graph.refreshFloaters();

                        CurveMarkerView view = graph.getTooltipView();
                        if (view != null) {
                            updateXuanguButton(view, d, graphData);
                        }

                        if (legend != null) {
                            // When a legend came with the packet, it goes to both the graph's axis
                            // panel and primaryPanel, and each is updated at labelIndex.
                            ChartBlock panel = graph.getAxisListener();
                            if (panel != null) {
                                panel.setModel(legend);
                                updatePanel(panel, labelIndex, graphData);
                            }
                        }
                    }

                    if (legend != null && primaryPanel != null) {
                        primaryPanel.setModel(legend);
                        updatePanel(primaryPanel, labelIndex, graphData);
                    }

                    updateCover(graphData);
                    updateXuanguButton(xuanguButton, d, graphData);
                }
            } else {
                // An update packet is applied only when both the old and the new data and models
                // exist. Otherwise only an error is logged, and the redraw at the end still
                // happens.
                GraphModel oldModel = getGraphModel();
                ChartData oldOriginGraphdata = getCurveObject();
                if (oldOriginGraphdata != null && oldModel != null) {
                    int oldTotalCount = oldOriginGraphdata.getDataCount();

                    int oldStart = oldModel.getStart();
                    int oldEnd = oldModel.getEnd();
                    ChartData newOriginGraph = d.getChartData();
                    GraphModel newModel = d.getGraphModel();
                    if (newOriginGraph != null && newModel != null) {
                        int newTotalCount = newOriginGraph.getDataCount();
                        // When the data grew, the window is re-anchored to the visible end. With a
                        // draw count of 60 and visible end 400 it becomes 340..400. A visible end
                        // below 60 gives 0 up to the smaller of 60 and the new total.
                        if (newTotalCount > oldTotalCount) {
                            this.dataSource = d;
                            newModel.setNeedReset(false);
                            newModel.setChartData(newOriginGraph);
                            int receiveCOunt = newTotalCount - oldTotalCount;
                            int zoomIndex = getZoomIndex();
                            int axisLen = getDrawCount(zoomIndex);
                            // With no draw count for this zoom, the new data is stored but its
                            // range is not set.
                            if (axisLen != -1) {
                                int newStart = 0;
                                int newEnd = getVisibleEnd();
                                if (newEnd != -1) {
                                    if (newEnd >= axisLen) {
                                        newStart = newEnd - axisLen;
                                    } else {
                                        if (axisLen >= newTotalCount) {
                                            newEnd = newTotalCount;
                                        } else {
                                            newEnd = axisLen;
                                        }
                                    }
                                }
                                setGraphRange(newModel, newStart, newEnd);
                                Logger.debug("AM_CURVE", "TechUnit_receiveData()---1  :new Count=" + d.getChartData().getDataCount()
                                        + ",oldCount=" + oldTotalCount + ", oldStart="
                                        + oldStart + ", oldEnd=" + oldEnd
                                        + ", receiveCOunt=" + receiveCOunt + ", newStart = "
                                        + (newEnd - axisLen) + ", newEnd=" + (oldEnd + receiveCOunt));

                            }
                        } else if (newTotalCount != 0) {
                            this.dataSource = d;
                            newModel.setNeedReset(false);
                            newModel.setChartData(newOriginGraph);
                            setGraphRange(newModel, oldStart, oldEnd);
                            Logger.debug("AM_CURVE", "TechUnit_receiveData()--0  :new Count=" + newOriginGraph.getDataCount()
                                    + ",oldCount=" + oldTotalCount + ", oldStart="
                                    + oldStart + ", oldEnd=" + oldEnd);
                        }
                        // This runs after either branch, even when the packet was ignored.
                        refreshGraph(true);
                    } else {
                        Logger.error("AM_CURVE",
                                "TechUnitnewCurveObj== null || newGraphModel == null");
                    }
                } else {
                    Logger.error("AM_CURVE",
                            "TechUnitoldCurveObj== null || oldGraphModel == null");
                }
            }
        }
        // A redraw is requested on every call, including for a null packet.
        notifyDraw();
    }

    @Override
    protected void onReset() {
        // The window for the current zoom is rebuilt from the model's current end, not the visible
        // end. End 120 with a draw count of 50 gives 70..120. End 30 with 50 gives 0 up to the
        // smaller of 50 and the data count.
        super.onReset();
        GraphModel model = getGraphModel();
        ChartData graphData = getCurveObject();
        int zoomIndex = getZoomIndex();
        if (model != null && graphData != null) {
            int dataSize = graphData.getDataCount();
            int axisLen = getDrawCount(zoomIndex);
            int end = model.getEnd();
            int start = 0;
            if (end >= axisLen) {
                start = end - axisLen;
            } else {
                if (axisLen >= dataSize) {
                    end = dataSize;
                } else {
                    end = axisLen;
                }
            }
            setGraphRange(model, start, end);
            Logger.error("AM_CURVE", "TechUnit_zoomDown():start=" + start + ", end ="
                    + end + ", zoomindex=" + zoomIndex + ", axisLen=" + axisLen);
        }
    }

    @Override
    public void fillGraphData(GraphModel model, ChartData originCurveObj, boolean repaint) {
        // This uses the same window rule as onReset but anchors on getVisibleEnd. A visible end of
        // -1 logs an error and leaves the range as it was.
        if (model != null && originCurveObj != null) {
            int zoomIndex = getZoomIndex();
            int axisLen = getDrawCount(zoomIndex);
            int end = getVisibleEnd();
            if (end != -1) {
                int start = 0;
                if (end >= axisLen) {
                    start = end - axisLen;
                } else {
                    if (axisLen > originCurveObj.getDataCount()) {
                        end = originCurveObj.getDataCount();
                    } else {
                        end = axisLen;
                    }
                }
                setGraphRange(model, start, end);
            } else {
                Logger.error("AM_CURVE", "TechUnit_setGraphValue():get kline end = -1");
            }
        }
    }

    @Override
    public void onTechMapLoaded(HashMap<Integer, HashMap<Integer, ArrayList<Integer>>> map) {
        super.onTechMapLoaded(map);
        // Only the primary unit follows the map, so a secondary unit keeps the list it built in
        // initStock.
        if (map != null && !isSecondaryUnit()) {
            this.techIds = this.getTechIdsFor(this.unitType, this.windowMode, map);
            if (this.techIds != null && !this.techIds.isEmpty()) {
                // Unlike initStock, hidden ids are removed here only for unit types that
                // needFilterTech accepts.
                if (CurvePageConfig.needFilterTech(this.unitType)) {//判断需要过滤的主图指标
                    removeHiddenTechs(this.techIds);
                }
                this.techNames = CurveAxisUtil.buildLabels(this.techIds, false);//获得可显示的所以技术指标名称
                this.techDisplayNames = CurveAxisUtil.buildLabels(this.techIds, true); //可显示标题的所有指标名称
                // If the current id is still listed, its position becomes techIndex. Otherwise
                // techIndex becomes 0 and changeTech runs, and currentTechId is then read at
                // techIndex as it stands after changeTech.
                int indexTech = techIds.indexOf(this.currentTechId);
                this.techIndex = indexTech >= 0 ? indexTech : 0;
                if (indexTech < 0) {
                    changeTech();
                }
                this.currentTechId = techIds.get(techIndex);
                CurveAxisUtil.saveTechIdByFenshi(currentTechId, CurvePageConfig.isFenshi(unitType), this.isSecondaryUnit());

                if (CurvePageConfig.isKline(this.unitType) && this.surfaceView != null) {
                    this.surfaceView.setPeroidTechL2Values(this.techIds);
                }
            }
        }

    }

    @Override
    public void onVisibleTechs(Set<Integer> removed) {
        super.onVisibleTechs(removed);
        // Each id in removed that is present in techIds is dropped. The labels are rebuilt even
        // when nothing matched.
        if(this.techIds != null && removed != null && !removed.isEmpty()) {
            boolean updateBuss = false;

            for (Integer value : removed) {
                int id = value;
                int index = this.techIds.indexOf(Integer.valueOf(id));
                if(index != -1) {
                    // remove is called with an int position, so the element at that index is
                    // removed, not a matching value.
                    this.techIds.remove(index);
                    updateBuss = true;
                }
            }

            this.techNames = CurveAxisUtil.buildLabels(this.techIds, false);
            this.techDisplayNames = CurveAxisUtil.buildLabels(this.techIds, true);
            // With nothing left, an intraday unit falls back to 7003 and saves it. techIndex
            // resets to 0, and pendingRefresh is set for the next built request. Event 5 is sent
            // only when this call actually removed an id.
            if(this.techIds.isEmpty() && (this.techDisplayNames == null || this.techDisplayNames.length == 0)) {
                if(CurvePageConfig.isFenshi(this.unitType)) {
                    this.currentTechId = 7003;
                    CurveAxisUtil.saveTechIdByFenshi(this.currentTechId, CurvePageConfig.isFenshi(this.unitType), this.isSecondaryUnit());
                }

                this.techIndex = 0;
                this.pendingRefresh = true;
                if(updateBuss) {
                    ConfigLoader.getInstance().sendEvent(this.stockKey, 5, new ActionEvent(0));
                }
            } else {
                int currentIndex = this.techIds.indexOf(Integer.valueOf(this.currentTechId));
                // If the current id was removed, refreshTitleVisibility picks the saved id or the
                // first one before event 5 is sent. Otherwise only techIndex moves to the id's new
                // position.
                if(-1 == currentIndex) {
                    this.refreshTitleVisibility();
                    ConfigLoader.getInstance().sendEvent(this.stockKey, 5, new ActionEvent(0));
                } else {
                    this.techIndex = currentIndex;
                }
            }

            if(CurvePageConfig.isKline(this.unitType) && this.surfaceView != null && !this.isSecondaryUnit()) {
                this.surfaceView.setPeroidTechL2Values(this.techIds);
            }

            // In double-tech mode, losing 7102 may change the vertical weights and force a new
            // measure. Otherwise the unit at position 1 records its whole statistic text.
            if(this.surfaceView != null && this.surfaceView.isDoubleTechMode()) {
                if(removed != null && removed.contains(Integer.valueOf(7102))
                        && this.surfaceView.changeVerticalWeight()) {
                    this.surfaceView.forceMeasure();
                } else {
                    TechCurveUnit secondUnit = (TechCurveUnit)this.surfaceView.getCurveUnit(1);
                    if(secondUnit != null) {
                        secondUnit.saveCfqText(true);
                    }
                }
            }
        } else if(this.surfaceView != null && this.surfaceView.isDoubleTechMode() && removed != null && removed.size() == 0) {
            // An empty removed set in double-tech mode only makes the second unit record its text.
            TechCurveUnit unit = (TechCurveUnit)this.surfaceView.getCurveUnit(1);
            if(unit != null) {
                unit.saveCfqText(true);
            }
        }

    }

    /**
     * 选择当前指标，没有已保存的指标时取第一个
     */
    public void refreshTitleVisibility() {
        if (this.techIds != null) {
            // A saved id of 0, or one not in techIds, selects position 0 and saves that id. A
            // listed saved id is used as is, and nothing is saved.
            int indexId = CurveAxisUtil.getSavedTechId(
                    unitType, isSecondaryUnit());
            int index = this.techIds.indexOf(indexId);
            if (indexId == 0 || index == -1) {
                this.techIndex = 0;
                this.currentTechId = this.techIds.get(techIndex);
                CurveAxisUtil.saveTechIdByFenshi(this.currentTechId, CurvePageConfig.isFenshi(unitType), isSecondaryUnit());
            } else {
                this.currentTechId = indexId;
                this.techIndex = index;
            }
        }
    }

    /**
     * 更新封面
     */
    private void updateCover(ChartData graphData) {
        CurveGraph graph = getScaleHolder();
        if (graph != null) {
            if (graphData == null) {
                return;
            }
            // The cover index is a drawable resource from getCoverDrawableRes; 0 clears the cover.
            if (graphData.needCover()) {
                graph.setCurrentIndex(getCoverDrawableRes(currentTechId));
            } else {
                graph.setCurrentIndex(0);
            }
        }
    }

    private int getCoverDrawableRes(int techId) {
        int res = 0;
        // Ids are grouped by cover image, and any other id takes the default cover. If the theme
        // lookup returns 0, R.drawable.premium is used instead.
        switch (techId) {
            case 7006:
                res = ThemeManager.getDrawableRes(context, com.evtanix.android.moneyshot.R.drawable.curvecover_fsby);
                break;
            case 7030:
            case 7031:
            case 7032:
            case 7130:
            case 7131:
            case 7132:
                res = ThemeManager.getDrawableRes(context, com.evtanix.android.moneyshot.R.drawable.curvecover_level2);
                break;
            case 7134:
            case 7135:
                res = ThemeManager.getDrawableRes(context, com.evtanix.android.moneyshot.R.drawable.curvecover_radiowave);
                break;
            case 7136:
            case 7137:
            case 7138:
            case 7139:
                res = ThemeManager.getDrawableRes(context, com.evtanix.android.moneyshot.R.drawable.curvecover_cloud);
                break;
            case 7140:
                res = ThemeManager.getDrawableRes(context, com.evtanix.android.moneyshot.R.drawable.curvecover_dxb);
                break;
            default:
                res = ThemeManager.getDrawableRes(context, com.evtanix.android.moneyshot.R.drawable.curvecovericon);
                break;
        }
        return res == 0 ? com.evtanix.android.moneyshot.R.drawable.premium : res;
    }

    /**
     * 填充图例
     */
    private void fillLegend(CurveLegend legend) {
        if (legend != null) {
            legend.setTitleColor(HexinUtils.getTransformedColor(-1,
                    context));
            TechParamManager.TechParamInfo paramInfo = TechParamManager.getTechParamInfo(currentTechId);
            if (paramInfo != null) {
                if (paramInfo.techStruct != null && paramInfo.paramNames != null) {
                    // The title is the name followed by each parameter's value, in paramNames
                    // order. For name X with values 12, 26 and 9 this builds "X(12,26,9," and the
                    // last comma is replaced to give "X(12,26,9)". A parameter missing from the
                    // child map prints as null. An empty map leaves the title unchanged.
                    int size = paramInfo.paramNames.size();
                    if (size > 0) {
                        HashMap<String, String> map = paramInfo.techStruct.getChildMap();
                        if (map != null && map.size() > 0 && size > 0) {
                            StringBuilder sb = new StringBuilder(
                                    getTechName(currentTechId));
                            sb.append("(");
                            for (int i = 0; i < size; i++) {
                                sb.append(map.get(paramInfo.paramNames.get(i))).append(
                                        ",");
                            }
                            sb.delete(sb.length() - 1, sb.length());
                            sb.append(")");
                            legend.setTitle(sb.toString());
                        }
                    }
                }
            } else {
                // Without parameter info, ids for which isXuanguTech holds get a fixed title, and
                // the rest get their plain name.
                if (isXuanguTech(currentTechId)) {
                    legend.setTitle("云参数");
                } else {
                    legend.setTitle(getTechName(currentTechId));
                }
            }
        }
    }

    private String getTechName(int techId)
    {
        // K-line units take names from TechManager's structs (the volume's 7102 as its 6011, as
        // CurveRequest takes its parameters), and the name is null when the id is absent; other
        // units use CurveAxisUtil.
        String name = null;
        if(CurvePageConfig.isKline(this.unitType)) {
            HashMap<Integer, TechManager.TechStructChild> allTechStructs = TechManager.getInstance().getAllTechStructs();
            if(allTechStructs != null) {
                TechManager.TechStructChild struct = allTechStructs.get(Integer.valueOf(techId == 7102 ? 6011 : techId));
                name = struct == null?null:struct.getName();
            }
        } else {
            name = CurveAxisUtil.getTechName(techId);
        }

        return name;
    }


    /**
     * 股票信息
     */
    @Override
    public void onStockInfo(EQBasicStockInfo info) {
        if (info != null && info.stockCode != null) {
            // Unlike event 5, this calls updateRequest instead of replaceRequest, and it neither
            // saves the id nor notifies the listener.
            CurveRequest request = buildRequest(currentTechId, instanceId, unitType, info, period, pendingRefresh);
            ConfigLoader.getInstance().updateRequest(
                    stockKey, request);
        }
    }

    public void clearTechChangeListener() {
        techChangeListener = null;
    }

    public int getTechId() {
        return currentTechId;
    }

    public void setCursorListener(TechChangeListener listener) {
        // Sets the listener that event 5 notifies with the new id. clearTechChangeListener removes
        // it.
        techChangeListener = listener;
    }

    public void saveCfqText(boolean all) {
        // Returns early when statistics are disabled for this unit type, when a record was already
        // sent, or when there is no buffer.
        if (CurvePageConfig.isStatDisabled(unitType) || !saveEnabled || textBuffer == null) {
            return;
        }
        CbasJumpPageModel model = StatHelper
                .getCurrentRuntime();
        if (model == null) {
            return;
        }
        int pageid = model.backType;
        // With all, the whole buffer is recorded as is. Otherwise the selected range is first
        // replaced in the shared buffer by "null^"; for example, "ab|cd|ef" with range 3..5
        // becomes "ab|null^|ef".
        if (all) {
            String value = textBuffer.toString();
            model.setCbasObj("gj_" + value);
            // Page id 0 uses the recordStockFlagged overload without a page id; any
            // other page id is passed to recordStockFlagged.
            if (pageid == 0) {
                StatHelper.recordStockFlagged(value,
                        getStockInfo(), false);
            } else {
                StatHelper.recordStockFlagged(pageid,
                        value, getStockInfo(), false);
            }
        } else {
            // An empty or reversed range, or one past the buffer's end, returns before saveEnabled
            // is cleared, so a later call can still record.
            if (selectionStart >= selectionEnd
                    || textBuffer.length() < selectionEnd) {
                return;
            }
            StringBuilder sb = textBuffer.replace(selectionStart,
                    selectionEnd, "null^");
            String value = sb.toString();
            // The object stored on the runtime model carries a "gj_" prefix, while the recorded
            // value does not.
            model.setCbasObj("gj_" + value);
            if (pageid == 0) {
                StatHelper.recordStockFlagged(value,
                        getStockInfo(), false);
            } else {
                StatHelper.recordStockFlagged(pageid,
                        value, getStockInfo(), false);
            }
        }
        // This is reached only after a record, so the next call is skipped until
        // setSaveEnabled(true) is called.
        saveEnabled = false;
    }

    public void setSaveEnabled(boolean enabled) {
        saveEnabled = enabled;
    }

    public void layoutRelativeToParent(int selStart, int selEnd) {
        // This only stores the range used by saveCfqText(false); no layout happens here.
        selectionStart = selStart;
        selectionEnd = selEnd;
    }

    public void setTextBuffer(StringBuilder sb) {
        textBuffer = sb;
    }
}
