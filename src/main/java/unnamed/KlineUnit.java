/*
 * Drives one candlestick chart unit. It builds data requests for a stock and turns incoming
 * packets into a visible range. It also maps toolbar touch actions to zoom, scroll, rights and
 * stock-open behaviour. receiveData either replaces the data, through fillGraphData or
 * setKlineRealData, or appends older history while keeping the same candles on screen. moveLeft
 * and onReset request more history when the visible start nears the oldest loaded candle. They
 * mark the graph model as requesting until the next packet clears it. Zoom and scroll buttons
 * repeat through delayed handler messages until ACTION_UP, and any such touch cancels the pending
 * toolbar auto-collapse.
 */
package unnamed;

import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.evtanix.android.component.curve.view.CurveScale;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.plat.android.HexinApplication;

import java.util.HashMap;

public class KlineUnit extends CurveUnit {
    /**
     * True until the first initStock that finds an expanded toolbar, so the auto-collapse is
     * scheduled at most once.
     */
    private boolean initPending;
    private String[] legendTexts;
    /**
     * Collapses the toolbar and redraws. It is posted 3 seconds after init and removed by zoom,
     * scroll and toolbar touches.
     */
    private Runnable resetTaskRunnable;

    /**
     * The request asks for pushed updates and carries the stock's name, code, market and the kline
     * count. It is skipped when there is no stock info or no stock code.
     */
    @Override
    public void initStock(String key, DataRequester requester) {
        super.initStock(key, requester);
        this.techNames = this.legendTexts;
        this.currentTechId = 7101;
        EQBasicStockInfo stockInfo = getStockInfo();
        if ((stockInfo != null) && (stockInfo.stockCode != null)) {
            CurveRequest request = new CurveRequest();
            request.setInstanceId(this.instanceId);
            request.setUnitType(this.unitType);
            request.setNeedPush(true);
            request.setTechId(this.currentTechId);
            request.setListener(this);
            HashMap params = new HashMap();
            params.put("stockname", stockInfo.stockName);
            params.put("stockcode", stockInfo.stockCode);
            params.put("marketid", stockInfo.market);
            params.put("klinecount", "" + getKlineCount());
            request.setParams(params);
            requester.addRequest(key, request);
            Logger.info("KlineUnit", "KlineUnit_notifyCurveCtrlInitComplete():RID=" + this.unitType + ", mCurrentPeriod=" + this.period + ", mCurrentTechId=" + this.currentTechId);
        }
        // Requires a handler and an expanded toolbar. If either is missing, initPending stays true
        // and a later initStock may still schedule the collapse.
        if ((this.initPending) && (this.handler != null) && (this.toolbar != null) && (this.toolbar.isExpanded())) {
            this.initPending = false;
            this.handler.postDelayed(this.resetTaskRunnable, 3000L);
        }
    }

    public KlineUnit() {
        String[] texts = new String[8];
        texts[0] = "";
        texts[1] = "";
        texts[2] = "";
        texts[3] = "";
        texts[4] = "";
        texts[5] = "";
        texts[6] = "";
        texts[7] = "";
        this.legendTexts = texts;
        this.initPending = true;
        this.resetTaskRunnable = new Runnable() {
            @Override
            public void run() {
                if (KlineUnit.this.toolbar != null) {
                    KlineUnit.this.toolbar.setExpanded(false);
                    KlineUnit.this.notifyDraw();
                }
            }
        };
    }

    /**
     * The base class handles the action first. After that, each case may set statKey, and a
     * non-null statKey is reported after the switch. Action 12 reports on ACTION_UP and every
     * other action reports on ACTION_DOWN. Cases that return early, such as a zoom at its limit,
     * report nothing.
     */
    @Override
    public void onTouchAction(ChartElement element, int action, MotionEvent event) {
        int eventCode = 0;
        super.onTouchAction(element, action, event);
        if ((element == null) || (this.context == null)) {
            return;
        }
        String statKey;
        switch (action) {
            default:
                statKey = null;
                break;
            // Makes this stock's code the unit's key and asks the loader to open that stock.
            case 20:
                EQBasicStockInfo stockInfo = getStockInfo();
                if ((stockInfo != null) && (!TextUtils.isEmpty(stockInfo.stockCode))) {
                    String stockCode = stockInfo.stockCode;
                    onKeyChanged(stockCode);
                    ConfigLoader.getInstance().openStock(stockCode, true);
                }
                statKey = null;
                break;
            // Zooms one step out (index decreases) on ACTION_DOWN. It then repeats through message
            // 7 every 80 ms until ACTION_UP removes it.
            case 8:
                if (this.handler != null) {
                    this.handler.removeCallbacks(this.resetTaskRunnable);
                    int motionAction = event.getAction();
                    if (motionAction == MotionEvent.ACTION_DOWN) {
                        int zoomIndex = getZoomIndex();
                        // Index 0 is the lower limit. Looping is turned off and a toast is shown
                        // instead of zooming.
                        if (zoomIndex <= 0) {
                            Logger.info("AM_CURVE", "KlineUnit_zoomDown(), zoomindex reach the min!");
                            setZoomNeedLoop(false);
                            ToastUtil.showToast(HexinApplication.getInstance(), "不能再缩小了", 2000, 1);
                            return;
                        } else {
                            int newZoomIndex = zoomIndex - 1;
                            setZoomIndex(newZoomIndex);
                            // With the cursor hidden the range is simply reset. With it shown, the
                            // cursor position is rescaled by the ratio of spacings. On a narrow
                            // screen, going from index 2 to 1 uses spacings 5 and 4, so position
                            // 40 becomes 40*5/4 = 50 before clamping. Integer division truncates
                            // the result.
                            if (!isCursorVisible()) {
                                reset();
                            } else {
                                int windowPos = getCurrentWindowPos();
                                int oldZoomValue = ZoomTable.getSecondaryZoomValue(zoomIndex);
                                int newZoomValue = ZoomTable.getSecondaryZoomValue(newZoomIndex);
                                int newWindowPos = clampCursorPos(getCurveObject(), windowPos * oldZoomValue / newZoomValue);
                                setCurrentWindowPos(newWindowPos);
                            }
                            ActionEvent actionEvent = new ActionEvent(action);
                            ConfigLoader.getInstance().sendEvent(this.stockKey, 11, actionEvent);
                            setZoomNeedLoop(true);
                            Message msg = Message.obtain();
                            msg.what = 7;
                            msg.arg1 = action;
                            this.handler.sendMessageDelayed(msg, 80L);
                        }
                    } else if (motionAction == MotionEvent.ACTION_UP) {
                        stopZoomLoop(7);
                    }
                }
                statKey = "";
                break;
            // Mirror of the zoom-out case, increasing the index. The upper limit is zoomCount - 1,
            // which is 19 for the 20-entry table, and the repeat uses message 6.
            case 7:
                if (this.handler != null) {
                    this.handler.removeCallbacks(this.resetTaskRunnable);
                    int motionAction = event.getAction();
                    if (motionAction == MotionEvent.ACTION_DOWN) {
                        int zoomIndex = getZoomIndex();
                        int zoomCount = ZoomTable.getZoomCount();
                        if (zoomIndex >= zoomCount - 1) {
                            setZoomNeedLoop(false);
                            ToastUtil.showToast(HexinApplication.getInstance(), "不能再放大了", 2000, 1);
                            return;
                        } else {
                            int newZoomIndex = zoomIndex + 1;
                            setZoomIndex(newZoomIndex);
                            if (!isCursorVisible()) {
                                reset();
                            } else {
                                int windowPos = getCurrentWindowPos();
                                int oldZoomValue = ZoomTable.getSecondaryZoomValue(zoomIndex);
                                int newZoomValue = ZoomTable.getSecondaryZoomValue(newZoomIndex);
                                int newWindowPos = clampCursorPos(getCurveObject(), windowPos * oldZoomValue / newZoomValue);
                                setCurrentWindowPos(newWindowPos);
                            }
                            ActionEvent actionEvent = new ActionEvent(action);
                            ConfigLoader.getInstance().sendEvent(this.stockKey, 11, actionEvent);
                            setZoomNeedLoop(true);
                            Message msg = Message.obtain();
                            msg.what = 6;
                            msg.arg1 = action;
                            this.handler.sendMessageDelayed(msg, 80L);
                        }
                    } else if (motionAction == MotionEvent.ACTION_UP) {
                        stopZoomLoop(6);
                    }
                }
                statKey = "fangda";
                break;
            // Actions 9 and 10 send a one-step move on ACTION_DOWN. They then queue the repeating
            // move message 3 after 200 ms and message 5 after 500 ms. ACTION_UP stops the move
            // loop and drops any pending message 5.
            case 9:
            case 10: {
                int motionAction = event.getAction();
                if (this.handler != null) {
                    this.handler.removeCallbacks(this.resetTaskRunnable);
                    if (motionAction == MotionEvent.ACTION_DOWN) {
                        if (action == 9) {
                            statKey = "pingyizuo";
                        } else {
                            statKey = "";
                        }
                        ActionEvent actionEvent = new ActionEvent(action);
                        actionEvent.step = 1;
                        ConfigLoader.getInstance().sendEvent(this.stockKey, 11, actionEvent);
                        setNeedLoop(true);
                        Message msg = Message.obtain();
                        msg.what = 3;
                        msg.arg1 = action;
                        this.handler.sendMessageDelayed(msg, 200L);
                        this.handler.sendEmptyMessageDelayed(5, 500L);
                        break;
                    } else if (motionAction == MotionEvent.ACTION_UP) {
                        stopMoveLoop();
                        this.handler.removeMessages(5);
                        statKey = null;
                        break;
                    }
                }
                statKey = null;
                break;
            }
            // The stat key is chosen by the toolbar's state after redraw, and is reported on
            // ACTION_UP (see below).
            case 12:
                if (this.handler != null) {
                    this.handler.removeCallbacks(this.resetTaskRunnable);
                }
                notifyDraw();
                if ((this.toolbar != null) && (this.toolbar.isExpanded())) {
                    statKey = "";
                    break;
                } else {
                    statKey = "caozuotiaoyincang";
                    break;
                }
            // When the rights type is 10 the graph event is sent with code 0; otherwise it is sent
            // with code 10. It does nothing without chart data.
            case 16:
                if (getCurveObject() != null) {
                    String rightsStatKey;
                    if (getCurveObject().getRightsType() == 10) {
                        rightsStatKey = "tochu";
                    } else {
                        eventCode = 10;
                        rightsStatKey = "tofu";
                    }
                    statKey = rightsStatKey;
                    ConfigLoader.getInstance().sendGraphEvent(this.stockKey, eventCode, getGraphModel());
                    break;
                }
                statKey = null;
                break;
        }
        if (action == 12) {
            if ((statKey != null) && (event.getAction() == MotionEvent.ACTION_UP)) {
                StatHelper.sendStockEvent(1, statKey, getStockInfo());
            }
        } else if ((statKey != null) && (event.getAction() == MotionEvent.ACTION_DOWN)) {
            StatHelper.sendStockEvent(1, statKey, getStockInfo());
        }
    }

    /**
     * Called when a right move hits the end of the data. A hidden cursor, or a cursor on the last
     * axis position, shows a toast. Otherwise the cursor x moves by step times the current
     * spacing; a step of 1 at narrow-screen index 2 moves it 5 pixels.
     */
    @Override
    protected void onMoveRightAtEnd(int step) {
        if (!isCursorVisible()) {
            ToastUtil.showToast(HexinApplication.getInstance(), "已经到达最新K线", 2000, 1);
        } else if (isAtLastWindowPos()) {
            ToastUtil.showToast(HexinApplication.getInstance(), "已经到达最新K线", 2000, 1);
        } else {
            float x = getParentView().cursorX;
            float y = getParentView().cursorY;
            int zoomValue = ZoomTable.getSecondaryZoomValue(getZoomIndex());
            float newX = x + step * zoomValue;
            this.scaleHolder.setCurrentPos(newX, y);
            refreshGraph(true);
        }
    }

    /**
     * After the base move, this decides whether more history is needed. With no data, model or
     * source the loop stops. At the oldest candle with history exhausted, a toast is shown and the
     * loop stops. While a request is outstanding, or history is exhausted, it only logs.
     */
    @Override
    protected void moveLeft(int paramInt) {
        super.moveLeft(paramInt);
        ChartData chartData = getCurveObject();
        GraphModel graphModel = getGraphModel();
        if ((chartData == null) || (chartData.getDataCount() <= 0) || (graphModel == null) || (this.dataSource == null)) {
            Logger.error("KlineUnit", "moveLeft():curveobj=" + chartData + ", graphModel=" + graphModel + ", dataModel=" + this.dataSource);
            stopMoveLoop();
        } else {
            int start = graphModel.getStart();
            if ((this.dataSource.isHistoryEnd()) && (start <= 0)) {
                ToastUtil.showToast(HexinApplication.getInstance(), "", 2000, 1);
                stopMoveLoop();
            } else if ((graphModel.isRequesting()) || (this.dataSource.isHistoryEnd())) {
                Logger.info("AM_CURVE", "KlineUnit moveLeft():isRequestingHistroy=" + graphModel.isRequesting() + ", start=" + start);
            } else {
                // The threshold is at least 10, and grows with the preload count. When start is
                // within it, history before the first loaded time is requested. An empty time
                // series sends 0 as the time.
                int preloadLimit = Math.max(10, 10 + TechManager.getInstance().getPreloadCount());
                if (start <= preloadLimit) {
                    double[] times = getTimeSeries(chartData);
                    if (times != null) {
                        long firstTime = (times.length > 0) ? (long) times[0] : 0L;
                        int count = getKlineCount();
                        // Marking the model as requesting before the call stops repeated moves
                        // from sending duplicate requests. fillGraphData or receiveData clear the
                        // flag when the next packet arrives.
                        graphModel.setRequesting(true);
                        ConfigLoader.getInstance().requestHistory(this.stockKey, firstTime, count);
                        Logger.info("AM_CURVE", "KlineUnit moveLeft(), request data, start=" + start + ", requestklineCount=" + count);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the visible range for the current zoom. With drawCount 60, end 100 keeps 40..100.
     * End 50 with 200 candles gives 0..60, and with 30 candles gives 0..30. The 5-candle margin
     * means an end only slightly above drawCount is pulled back to the left edge.
     */
    @Override
    protected void onReset() {
        super.onReset();
        GraphModel graphModel = getGraphModel();
        ChartData chartData = getCurveObject();
        if ((chartData == null) || (chartData.getDataCount() <= 0)) {
            Logger.error("KlineUnit", "zoomDown():curveobj is null or no data");
            stopMoveLoop();
        } else {
            int zoomIndex = getZoomIndex();
            if ((graphModel == null) || (this.dataSource == null)) {
                return;
            }
            int drawCount = getDrawCount(zoomIndex);
            int dataCount = chartData.getDataCount();
            int end = graphModel.getEnd();
            int newEnd = 0;
            int newStart = 0;
            if (end >= drawCount + 5) {
                newStart = end - drawCount;
                newEnd = end;
            } else if (drawCount >= dataCount) {
                newStart = 0;
                newEnd = dataCount;
            } else {
                newStart = 0;
                newEnd = drawCount;
            }
            setGraphRange(graphModel, newStart, newEnd);
            Logger.info("AM_CURVE", "KlineUnit_zoomDown():start=" + newStart + ", end=" + newEnd + ", zoomindex=" + zoomIndex + ", axisLen=" + drawCount);
            // Once history is exhausted and the range starts at 0, both the move loop and the
            // zoom-out loop stop. If history remains and the end is within drawCount + 5 (plus
            // preload) candles, older data is requested. Unlike moveLeft, this request does not
            // check or set the requesting flag.
            if ((this.dataSource.isHistoryEnd() == true) && (newStart <= 0) && (dataCount > 0)) {
                ToastUtil.showToast(HexinApplication.getInstance(), "", 2000, 1);
                stopMoveLoop();
                stopZoomLoop(7);
            } else if ((this.dataSource.isHistoryEnd() != true) && (newEnd < Math.max(drawCount + 5, drawCount + 5 + TechManager.getInstance().getPreloadCount()))) {
                double[] times = getTimeSeries(chartData);
                if (times != null) {
                    long firstTime = (times.length > 0) ? (long) times[0] : 0L;
                    int requestCount = getKlineCount();
                    Logger.info("AM_CURVE", "KlineUnit_zoomDown():request kline requestCount=" + requestCount + ", end=" + newEnd + ", axisLen=" + drawCount);
                    ConfigLoader.getInstance().requestHistory(this.stockKey, firstTime, requestCount);
                }
            }
        }
    }

    /**
     * Returns the array stored under key 1 of the chart's extra data, or null when there is no
     * chart or no extra data.
     */
    public double[] getTimeSeries(ChartData chartData) {
        double[] times = null;
        if ((chartData == null) || (chartData.getExtraData() == null)) {
            times = null;
        } else {
            times = (double[]) chartData.getExtraData().get(1);
        }
        return times;
    }

    /**
     * A received packet clears the requesting flag and pins the end to the newest candle.
     * Otherwise the model's current end is kept. The range is then drawCount wide ending at that
     * end, or starts at 0 when there are fewer candles. With drawCount 60 and 100 candles from a
     * receive, the range is 40..100. A drawCount of -1 leaves the range untouched.
     */
    @Override
    public void fillGraphData(GraphModel model, ChartData chartData, boolean fromReceive) {
        if ((model == null) || (chartData == null)) {
            return;
        }
        int dataCount = chartData.getDataCount();
        int end;
        if (fromReceive) {
            model.setRequesting(false);
            end = dataCount;
        } else {
            end = model.getEnd();
        }
        model.setChartData(chartData);
        int zoomIndex = getZoomIndex();
        int drawCount = getDrawCount(zoomIndex);
        Logger.info("TMP", "get draw count from klineunit isfromReceiveData:" + fromReceive + ",need draw count=" + drawCount + ", currentzoom=" + zoomIndex);
        if (drawCount != -1) {
            int start;
            if (end >= drawCount) {
                start = end - drawCount;
            } else if (drawCount >= dataCount) {
                end = dataCount;
                start = 0;
            } else {
                end = drawCount;
                start = 0;
            }
            setGraphRange(model, start, end);
            Logger.info("AM_CURVE", "KlineUnit_receiveData: start =" + start + ", end=" + dataCount + ", dataCount=" + dataCount);
        }
    }

    /**
     * Requests data for the new stock with push enabled. Unlike initStock, it sends no kline count
     * and goes through the shared loader, not a given requester.
     */
    @Override
    public void onStockInfo(EQBasicStockInfo info) {
        if ((info != null) && (info.stockCode != null)) {
            CurveRequest request = new CurveRequest();
            request.setInstanceId(this.instanceId);
            request.setUnitType(this.unitType);
            request.setTechId(this.currentTechId);
            request.setNeedPush(true);
            HashMap params = new HashMap();
            params.put("stockcode", info.stockCode);
            params.put("stockname", info.stockName);
            params.put("marketid", info.market);
            request.setParams(params);
            request.setListener(this);
            ConfigLoader.getInstance().addRequest(this.stockKey, request);
        }
    }

    /**
     * True when the current window position is the last entry in the axis position list for the
     * current zoom, or beyond it.
     */
    public boolean isAtLastWindowPos() {
        boolean flag = false;
        int i = getCurrentWindowPos();
        int j = getZoomIndex();
        int[] arrayOfInt = getAxisPosList().get(j);
        if (i + 1 >= arrayOfInt.length) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * After the base refresh, the secondary panel, info panel and head are updated from the range
     * start. The primary panel is not updated here.
     */
    @Override
    public void refreshGraph(boolean fillRange) {
        super.refreshGraph(fillRange);
        ChartData chartData = getCurveObject();
        if (getGraphModel() != null) {
            int startIndex = getStartIndex(chartData);
            updatePanel(this.secondaryPanel, startIndex, chartData);
            updateInfoPanel(this.infoPanel, startIndex, chartData);
            updateHead(startIndex, chartData);
        }
    }

    /**
     * New packets replace the data source. An update whose previous range reached the last candle
     * (end >= count) follows the newest data (mode 1). Any other update keeps its previous range
     * through setKlineRealData (mode 0). A non-update new packet is always filled fresh. Non-new
     * packets carry extra older history and are merged in the else branch.
     */
    @Override
    public void receiveData(CurveDataPacket dataObj) {
        super.receiveData(dataObj);
        if (dataObj == null) {
            return;
        }
        Logger.info("KlineUnit", "KlineUnit_receiveData: kline data coming! isNew=" + dataObj.isNew());
        int fillMode;
        int keepStart;
        int keepEnd;
        if (dataObj.isNew() == true) {
            if (dataObj.isUpdate() == true) {
                GraphModel oldModel = getGraphModel();
                ChartData oldData = getCurveObject();
                if ((oldData == null) || (oldModel == null)) {
                    fillMode = 0;
                    keepStart = 0;
                    keepEnd = 0;
                } else {
                    int count = oldData.getDataCount();
                    int start = oldModel.getStart();
                    int end = oldModel.getEnd();
                    if ((start >= 0) && (end >= 0) && (count > 0) && (end >= count)) {
                        fillMode = 1;
                        keepStart = start;
                        keepEnd = end;
                    } else {
                        fillMode = 0;
                        keepStart = start;
                        keepEnd = end;
                    }
                }
            } else {
                fillMode = 1;
                keepStart = 0;
                keepEnd = 0;
            }
            this.dataSource = dataObj;
            ChartData chartData = this.dataSource.getChartData();
            GraphModel graphModel = this.dataSource.getGraphModel();
            CurveLegend legend = this.dataSource.getLegend();
            CurveLegend headTextModel = this.dataSource.getHeadTextModel();
            int index = 0;

            if (chartData != null) {
                if (fillMode == 0) {
                    setKlineRealData(graphModel, chartData, keepStart, keepEnd);
                } else {
                    fillGraphData(graphModel, chartData, true);
                }
                // In mode 1 the panels show values at the range start; in mode 0 they show values
                // at the end index.
                index = getStartIndex(chartData);
                if (fillMode == 0) {
                    index = getEndIndex();
                }
                if (legend != null) {
                    if (this.primaryPanel != null) {
                        this.primaryPanel.setModel(legend);
                        updatePanel(this.primaryPanel, index, chartData);
                    }
                    if (this.secondaryPanel != null) {
                        this.secondaryPanel.setModel(legend);
                        updatePanel(this.secondaryPanel, index, chartData);
                    }
                }
                if ((this.infoPanel != null) && (headTextModel != null)) {
                    this.infoPanel.setModel(headTextModel);
                    updateInfoPanel(this.infoPanel, index, chartData);
                }

                setHeadModel(chartData, headTextModel, index);
                CurveGraph graph = getScaleHolder();
                if (graph != null) {
                    // Every scale shares the new graph model before the range is expanded and
                    // floaters refreshed. The scroll position is then re-reported.
                    for (CurveScale scale : graph.getScales()) {
                        scale.setGraphModel(graphModel);
                    }
                    graph.expandRange();
                    graph.refreshFloaters();
                    int windowPos = getCurrentWindowPos();
                    notifyScrollPos(windowPos);
                }
                updateXuanguButton(this.xuanguButton, dataObj, chartData);
            }

        } else {
            GraphModel oldModel = getGraphModel();
            ChartData oldData = getCurveObject();
            if ((oldData != null) && (oldModel != null)) {
                int oldCount = oldData.getDataCount();
                int oldStart = oldModel.getStart();
                int oldEnd = oldModel.getEnd();

                ChartData newData = dataObj.getChartData();
                GraphModel newModel = dataObj.getGraphModel();
                if ((newData != null) && (newModel != null)) {
                    int newCount = newData.getDataCount();
                    // A history packet with fewer candles than already loaded is dropped, and the
                    // current data source is kept.
                    if (newCount < oldCount) {
                        Logger.error("AM_CURVE", "KlineUnit_receiveData():oldataCount>=newCount ===>" + oldCount + ">=" + newCount);
                        return;
                    } else {
                        this.dataSource = dataObj;
                        newModel.setRequesting(false);
                        newModel.setChartData(newData);
                        int zoomIndex = getZoomIndex();
                        int drawCount = getDrawCount(zoomIndex);
                        int dataCount = newData.getDataCount();
                        int addedCount = dataCount - oldCount;
                        if (drawCount != -1) {
                            int start = 0;
                            // Older candles are prepended, so the end shifts by the number added
                            // to keep the same candles visible. An end of 100 plus 50 added, with
                            // drawCount 60, gives 90..150.
                            int end = oldEnd + addedCount;
                            if (end >= drawCount) {
                                start = end - drawCount;
                            } else if (drawCount > dataCount) {
                                end = dataCount;
                            } else {
                                end = drawCount;
                            }
                            setGraphRange(newModel, start, end);
                            Logger.info("AM_CURVE", "KlineUnit_receiveData():new Count=" + dataObj.getChartData().getDataCount() + ",oldCount=" + oldCount + ", oldStart=" + oldStart + ", oldEnd=" + oldEnd + ", receiveCOunt=" + addedCount + ", newStart = " + (end - drawCount) + ", newEnd=" + (oldEnd + addedCount));
                        }
                        refreshGraph(true);
                    }
                }
            }
        }
        notifyDraw();
    }

    private void setHeadModel(ChartData chartData, CurveLegend headTextModel, int startIndex) {
        if ((this.headView == null) || (headTextModel == null)) {
            return;
        }
        this.headView.setHeadTextModel(headTextModel);
        updateHead(startIndex, chartData);
    }

    /**
     * Turns off move looping and removes pending move messages (what 3). Message 5 is removed
     * separately by the touch handler.
     */
    public void stopMoveLoop() {
        setNeedLoop(false);
        if (this.handler != null) {
            this.handler.removeMessages(3);
        }
    }

    /**
     * what must be the message code the zoom loop posts: 7 for zoom-out, 6 for zoom-in.
     */
    public void stopZoomLoop(int what) {
        setZoomNeedLoop(false);
        if (this.handler != null) {
            this.handler.removeMessages(what);
        }
    }

    /**
     * Last value of series 11, or 0 when there is no chart, no series or no values.
     */
    public double getNewPrice() {
        double value = 0.0D;
        ChartData chartData = getCurveObject();
        ChartData.GraphSeries series = null;
        double[] values = null;
        if (chartData != null) {
            series = chartData.getSeries(11);
        }
        if (series != null) {
            values = series.getValues();
        }
        if ((values != null) && (values.length > 0)) {
            value = values[(values.length - 1)];
        }
        return value;
    }

    /**
     * Second-to-last value of series 11, or 0 when there are fewer than two values.
     */
    public double getSecondLastIndicatorValue() {
        double value = 0.0D;
        ChartData chartData = getCurveObject();
        ChartData.GraphSeries series = null;
        double[] values = null;
        if (chartData != null) {
            series = chartData.getSeries(11);
        }
        if (series != null) {
            values = series.getValues();
        }
        if ((values != null) && (values.length > 1)) {
            value = values[(-2 + values.length)];
        }
        return value;
    }
}
