package unnamed;

import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.evtanix.android.component.curve.view.CurveScale;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.plat.android.HexinApplication;

import java.util.HashMap;

public class KlineUnit extends CurveUnit {
    private boolean initPending;
    private String[] legendTexts;
    private Runnable resetTaskRunnable;

    @Override
    public void initStock(String paramString, DataRequester paramDataRequester) {
        super.initStock(paramString, paramDataRequester);
        this.techNames = this.legendTexts;
        this.currentTechId = 7101;
        EQBasicStockInfo localEQBasicStockInfo = getStockInfo();
        if ((localEQBasicStockInfo != null) && (localEQBasicStockInfo.stockCode != null)) {
            CurveRequest localCurveRequest = new CurveRequest();
            localCurveRequest.setInstanceId(this.instanceId);
            localCurveRequest.setUnitType(this.unitType);
            localCurveRequest.setNeedPush(true);
            localCurveRequest.setTechId(this.currentTechId);
            localCurveRequest.setListener(this);
            HashMap localHashMap = new HashMap();
            localHashMap.put("stockname", localEQBasicStockInfo.stockName);
            localHashMap.put("stockcode", localEQBasicStockInfo.stockCode);
            localHashMap.put("marketid", localEQBasicStockInfo.market);
            localHashMap.put("klinecount", "" + getKlineCount());
            localCurveRequest.setParams(localHashMap);
            paramDataRequester.addRequest(paramString, localCurveRequest);
            Logger.info("KlineUnit", "KlineUnit_notifyCurveCtrlInitComplete():RID=" + this.unitType + ", mCurrentPeriod=" + this.period + ", mCurrentTechId=" + this.currentTechId);
        }
        if ((this.initPending) && (this.handler != null) && (this.toolbar != null) && (this.toolbar.isExpanded())) {
            this.initPending = false;
            this.handler.postDelayed(this.resetTaskRunnable, 3000L);
        }
    }

    public KlineUnit() {
        String[] arrayOfString = new String[8];
        arrayOfString[0] = "";
        arrayOfString[1] = "";
        arrayOfString[2] = "";
        arrayOfString[3] = "";
        arrayOfString[4] = "";
        arrayOfString[5] = "";
        arrayOfString[6] = "";
        arrayOfString[7] = "";
        this.legendTexts = arrayOfString;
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

    @Override
    public void onTouchAction(ChartElement paramChartElement, int paramInt, MotionEvent paramMotionEvent) {
        int eventCode = 0;
        super.onTouchAction(paramChartElement, paramInt, paramMotionEvent);
        if ((paramChartElement == null) || (this.context == null)) {
            return;
        }
        String statKey;
        switch (paramInt) {
            default:
                statKey = null;
                break;
            case 20:
                EQBasicStockInfo localEQBasicStockInfo = getStockInfo();
                if ((localEQBasicStockInfo != null) && (!TextUtils.isEmpty(localEQBasicStockInfo.stockCode))) {
                    String str = localEQBasicStockInfo.stockCode;
                    onKeyChanged(str);
                    ConfigLoader.getInstance().openStock(str, true);
                }
                statKey = null;
                break;
            case 8:
                if (this.handler != null) {
                    this.handler.removeCallbacks(this.resetTaskRunnable);
                    int i = paramMotionEvent.getAction();
                    if (i == MotionEvent.ACTION_DOWN) {
                        int j = getZoomIndex();
                        if (j <= 0) {
                            Logger.info("AM_CURVE", "KlineUnit_zoomDown(), zoomindex reach the min!");
                            setZoomNeedLoop(false);
                            ToastUtil.showToast(HexinApplication.getInstance(), "不能再缩小了", 2000, 1);
                            return;
                        } else {
                            int k = j - 1;
                            setZoomIndex(k);
                            if (!isCursorVisible()) {
                                reset();
                            } else {
                                int m = getCurrentWindowPos();
                                int n = ZoomTable.getSecondaryZoomValue(j);
                                int i1 = ZoomTable.getSecondaryZoomValue(k);
                                int i2 = clampCursorPos(getCurveObject(), m * n / i1);
                                setCurrentWindowPos(i2);
                            }
                            ActionEvent localActionEvent3 = new ActionEvent(paramInt);
                            ConfigLoader.getInstance().sendEvent(this.stockKey, 11, localActionEvent3);
                            setZoomNeedLoop(true);
                            Message localMessage2 = Message.obtain();
                            localMessage2.what = 7;
                            localMessage2.arg1 = paramInt;
                            this.handler.sendMessageDelayed(localMessage2, 80L);
                        }
                    } else if (i == MotionEvent.ACTION_UP) {
                        stopZoomLoop(7);
                    }
                }
                statKey = "";
                break;
            case 7:
                if (this.handler != null) {
                    this.handler.removeCallbacks(this.resetTaskRunnable);
                    int j = paramMotionEvent.getAction();
                    if (j == MotionEvent.ACTION_DOWN) {
                        int k = getZoomIndex();
                        int m = ZoomTable.getZoomCount();
                        if (k >= m - 1) {
                            setZoomNeedLoop(false);
                            ToastUtil.showToast(HexinApplication.getInstance(), "不能再放大了", 2000, 1);
                            return;
                        } else {
                            int n = k + 1;
                            setZoomIndex(n);
                            if (!isCursorVisible()) {
                                reset();
                            } else {
                                int i1 = getCurrentWindowPos();
                                int i2 = ZoomTable.getSecondaryZoomValue(k);
                                int i3 = ZoomTable.getSecondaryZoomValue(n);
                                int i4 = clampCursorPos(getCurveObject(), i1 * i2 / i3);
                                setCurrentWindowPos(i4);
                            }
                            ActionEvent localActionEvent2 = new ActionEvent(paramInt);
                            ConfigLoader.getInstance().sendEvent(this.stockKey, 11, localActionEvent2);
                            setZoomNeedLoop(true);
                            Message localMessage1 = Message.obtain();
                            localMessage1.what = 6;
                            localMessage1.arg1 = paramInt;
                            this.handler.sendMessageDelayed(localMessage1, 80L);
                        }
                    } else if (j == MotionEvent.ACTION_UP) {
                        stopZoomLoop(6);
                    }
                }
                statKey = "fangda";
                break;
            case 9:
            case 10: {
                int i = paramMotionEvent.getAction();
                if (this.handler != null) {
                    this.handler.removeCallbacks(this.resetTaskRunnable);
                    if (i == MotionEvent.ACTION_DOWN) {
                        if (paramInt == 9) {
                            statKey = "pingyizuo";
                        } else {
                            statKey = "";
                        }
                        ActionEvent localActionEvent1 = new ActionEvent(paramInt);
                        localActionEvent1.step = 1;
                        ConfigLoader.getInstance().sendEvent(this.stockKey, 11, localActionEvent1);
                        setNeedLoop(true);
                        Message localMessage = Message.obtain();
                        localMessage.what = 3;
                        localMessage.arg1 = paramInt;
                        this.handler.sendMessageDelayed(localMessage, 200L);
                        this.handler.sendEmptyMessageDelayed(5, 500L);
                        break;
                    } else if (i == MotionEvent.ACTION_UP) {
                        stopMoveLoop();
                        this.handler.removeMessages(5);
                        statKey = null;
                        break;
                    }
                }
                statKey = null;
                break;
            }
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
            case 16:
                if (getCurveObject() != null) {
                    String str1;
                    if (getCurveObject().getRightsType() == 10) {
                        str1 = "tochu";
                    } else {
                        eventCode = 10;
                        str1 = "tofu";
                    }
                    statKey = str1;
                    ConfigLoader.getInstance().sendGraphEvent(this.stockKey, eventCode, getGraphModel());
                    break;
                }
                statKey = null;
                break;
        }
        if (paramInt == 12) {
            if ((statKey != null) && (paramMotionEvent.getAction() == MotionEvent.ACTION_UP)) {
                StatHelper.sendStockEvent(1, statKey, getStockInfo());
            }
        } else if ((statKey != null) && (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN)) {
            StatHelper.sendStockEvent(1, statKey, getStockInfo());
        }
    }

    @Override
    protected void onMoveRightAtEnd(int paramInt) {
        if (!isCursorVisible()) {
            ToastUtil.showToast(HexinApplication.getInstance(), "已经到达最新K线", 2000, 1);
        } else if (isAtLastWindowPos()) {
            ToastUtil.showToast(HexinApplication.getInstance(), "已经到达最新K线", 2000, 1);
        } else {
            float f1 = getParentView().cursorX;
            float f2 = getParentView().cursorY;
            int i = ZoomTable.getSecondaryZoomValue(getZoomIndex());
            float f3 = f1 + paramInt * i;
            this.scaleHolder.setCurrentPos(f3, f2);
            refreshGraph(true);
        }
    }

    @Override
    protected void moveLeft(int paramInt) {
        super.moveLeft(paramInt);
        ChartData localChartData = getCurveObject();
        GraphModel localGraphModel = getGraphModel();
        if ((localChartData == null) || (localChartData.getDataCount() <= 0) || (localGraphModel == null) || (this.dataSource == null)) {
            Logger.error("KlineUnit", "moveLeft():curveobj=" + localChartData + ", graphModel=" + localGraphModel + ", dataModel=" + this.dataSource);
            stopMoveLoop();
        } else {
            int i = localGraphModel.getStart();
            if ((this.dataSource.isHistoryEnd()) && (i <= 0)) {
                ToastUtil.showToast(HexinApplication.getInstance(), "", 2000, 1);
                stopMoveLoop();
            } else if ((localGraphModel.isRequesting()) || (this.dataSource.isHistoryEnd())) {
                Logger.info("AM_CURVE", "KlineUnit moveLeft():isRequestingHistroy=" + localGraphModel.isRequesting() + ", start=" + i);
            } else {
                int j = Math.max(10, 10 + TechManager.getInstance().getPreloadCount());
                if (i <= j) {
                    double[] arrayOfDouble = getTimeSeries(localChartData);
                    if (arrayOfDouble != null) {
                        long l = (arrayOfDouble.length > 0) ? (long) arrayOfDouble[0] : 0L;
                        int count = getKlineCount();
                        localGraphModel.setRequesting(true);
                        ConfigLoader.getInstance().requestHistory(this.stockKey, l, count);
                        Logger.info("AM_CURVE", "KlineUnit moveLeft(), request data, start=" + i + ", requestklineCount=" + count);
                    }
                }
            }
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        GraphModel localGraphModel = getGraphModel();
        ChartData localChartData = getCurveObject();
        if ((localChartData == null) || (localChartData.getDataCount() <= 0)) {
            Logger.error("KlineUnit", "zoomDown():curveobj is null or no data");
            stopMoveLoop();
        } else {
            int i = getZoomIndex();
            if ((localGraphModel == null) || (this.dataSource == null)) {
                return;
            }
            int j = getDrawCount(i);
            int k = localChartData.getDataCount();
            int m = localGraphModel.getEnd();
            int n = 0;
            int i1 = 0;
            if (m >= j + 5) {
                i1 = m - j;
                n = m;
            } else if (j >= k) {
                i1 = 0;
                n = k;
            } else {
                i1 = 0;
                n = j;
            }
            setGraphRange(localGraphModel, i1, n);
            Logger.info("AM_CURVE", "KlineUnit_zoomDown():start=" + i1 + ", end=" + n + ", zoomindex=" + i + ", axisLen=" + j);
            if ((this.dataSource.isHistoryEnd() == true) && (i1 <= 0) && (k > 0)) {
                ToastUtil.showToast(HexinApplication.getInstance(), "", 2000, 1);
                stopMoveLoop();
                stopZoomLoop(7);
            } else if ((this.dataSource.isHistoryEnd() != true) && (n < Math.max(j + 5, j + 5 + TechManager.getInstance().getPreloadCount()))) {
                double[] arrayOfDouble = getTimeSeries(localChartData);
                if (arrayOfDouble != null) {
                    long l1 = (arrayOfDouble.length > 0) ? (long) arrayOfDouble[0] : 0L;
                    int i6 = getKlineCount();
                    Logger.info("AM_CURVE", "KlineUnit_zoomDown():request kline requestCount=" + i6 + ", end=" + n + ", axisLen=" + j);
                    ConfigLoader.getInstance().requestHistory(this.stockKey, l1, i6);
                }
            }
        }
    }

    public double[] getTimeSeries(ChartData paramChartData) {
        double[] arrayOfDouble = null;
        if ((paramChartData == null) || (paramChartData.getExtraData() == null)) {
            arrayOfDouble = null;
        } else {
            arrayOfDouble = (double[]) paramChartData.getExtraData().get(1);
        }
        return arrayOfDouble;
    }

    @Override
    public void fillGraphData(GraphModel paramGraphModel, ChartData paramChartData, boolean paramBoolean) {
        if ((paramGraphModel == null) || (paramChartData == null)) {
            return;
        }
        int n = paramChartData.getDataCount();
        int i;
        if (paramBoolean) {
            paramGraphModel.setRequesting(false);
            i = n;
        } else {
            i = paramGraphModel.getEnd();
        }
        paramGraphModel.setChartData(paramChartData);
        int j = getZoomIndex();
        int k = getDrawCount(j);
        Logger.info("TMP", "get draw count from klineunit isfromReceiveData:" + paramBoolean + ",need draw count=" + k + ", currentzoom=" + j);
        if (k != -1) {
            int m;
            if (i >= k) {
                m = i - k;
            } else if (k >= n) {
                i = n;
                m = 0;
            } else {
                i = k;
                m = 0;
            }
            setGraphRange(paramGraphModel, m, i);
            Logger.info("AM_CURVE", "KlineUnit_receiveData: start =" + m + ", end=" + n + ", dataCount=" + n);
        }
    }

    @Override
    public void onStockInfo(EQBasicStockInfo paramEQBasicStockInfo) {
        if ((paramEQBasicStockInfo != null) && (paramEQBasicStockInfo.stockCode != null)) {
            CurveRequest localCurveRequest = new CurveRequest();
            localCurveRequest.setInstanceId(this.instanceId);
            localCurveRequest.setUnitType(this.unitType);
            localCurveRequest.setTechId(this.currentTechId);
            localCurveRequest.setNeedPush(true);
            HashMap localHashMap = new HashMap();
            localHashMap.put("stockcode", paramEQBasicStockInfo.stockCode);
            localHashMap.put("stockname", paramEQBasicStockInfo.stockName);
            localHashMap.put("marketid", paramEQBasicStockInfo.market);
            localCurveRequest.setParams(localHashMap);
            localCurveRequest.setListener(this);
            ConfigLoader.getInstance().addRequest(this.stockKey, localCurveRequest);
        }
    }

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

    @Override
    public void refreshGraph(boolean paramBoolean) {
        super.refreshGraph(paramBoolean);
        ChartData localChartData = getCurveObject();
        if (getGraphModel() != null) {
            int i = getStartIndex(localChartData);
            updatePanel(this.secondaryPanel, i, localChartData);
            updateInfoPanel(this.infoPanel, i, localChartData);
            updateHead(i, localChartData);
        }
    }

    @Override
    public void receiveData(CurveDataPacket dataObj) {
        super.receiveData(dataObj);
        if (dataObj == null) {
            return;
        }
        Logger.info("KlineUnit", "KlineUnit_receiveData: kline data coming! isNew=" + dataObj.isNew());
        int k;
        int m;
        int i1;
        if (dataObj.isNew() == true) {
            if (dataObj.isUpdate() == true) {
                GraphModel localGraphModel1 = getGraphModel();
                ChartData localChartData1 = getCurveObject();
                if ((localChartData1 == null) || (localGraphModel1 == null)) {
                    k = 0;
                    m = 0;
                    i1 = 0;
                } else {
                    int i2 = localChartData1.getDataCount();
                    int i3 = localGraphModel1.getStart();
                    int i4 = localGraphModel1.getEnd();
                    if ((i3 >= 0) && (i4 >= 0) && (i2 > 0) && (i4 >= i2)) {
                        k = 1;
                        m = i3;
                        i1 = i4;
                    } else {
                        k = 0;
                        m = i3;
                        i1 = i4;
                    }
                }
            } else {
                k = 1;
                m = 0;
                i1 = 0;
            }
            this.dataSource = dataObj;
            ChartData localChartData2 = this.dataSource.getChartData();
            GraphModel localGraphModel = this.dataSource.getGraphModel();
            CurveLegend localCurveLegend = this.dataSource.getLegend();
            CurveLegend localHeadTextModel = this.dataSource.getHeadTextModel();
            int n = 0;

            if (localChartData2 != null) {
                if (k == 0) {
                    setKlineRealData(localGraphModel, localChartData2, m, i1);
                } else {
                    fillGraphData(localGraphModel, localChartData2, true);
                }
                n = getStartIndex(localChartData2);
                if (k == 0) {
                    n = getEndIndex();
                }
                if (localCurveLegend != null) {
                    if (this.primaryPanel != null) {
                        this.primaryPanel.setModel(localCurveLegend);
                        updatePanel(this.primaryPanel, n, localChartData2);
                    }
                    if (this.secondaryPanel != null) {
                        this.secondaryPanel.setModel(localCurveLegend);
                        updatePanel(this.secondaryPanel, n, localChartData2);
                    }
                }
                if ((this.infoPanel != null) && (localHeadTextModel != null)) {
                    this.infoPanel.setModel(localHeadTextModel);
                    updateInfoPanel(this.infoPanel, n, localChartData2);
                }

                setHeadModel(localChartData2, localHeadTextModel, n);
                CurveGraph localCurveGraph = getScaleHolder();
                if (localCurveGraph != null) {
                    for (CurveScale localCurveScale : localCurveGraph.getScales()) {
                        localCurveScale.setGraphModel(localGraphModel);
                    }
                    localCurveGraph.expandRange();
                    localCurveGraph.refreshFloaters();
                    int i7 = getCurrentWindowPos();
                    notifyScrollPos(i7);
                }
                updateXuanguButton(this.xuanguButton, dataObj, localChartData2);
            }

        } else {
            GraphModel localGraphModel2 = getGraphModel();
            ChartData localChartData3 = getCurveObject();
            if ((localChartData3 != null) && (localGraphModel2 != null)) {
                int i6 = localChartData3.getDataCount();
                int i7 = localGraphModel2.getStart();
                int i8 = localGraphModel2.getEnd();

                ChartData localChartData4 = dataObj.getChartData();
                GraphModel localGraphModel3 = dataObj.getGraphModel();
                if ((localChartData4 != null) && (localGraphModel3 != null)) {
                    int i9 = localChartData4.getDataCount();
                    if (i9 < i6) {
                        Logger.error("AM_CURVE", "KlineUnit_receiveData():oldataCount>=newCount ===>" + i6 + ">=" + i9);
                        return;
                    } else {
                        this.dataSource = dataObj;
                        localGraphModel3.setRequesting(false);
                        localGraphModel3.setChartData(localChartData4);
                        int i10 = getZoomIndex();
                        int i11 = getDrawCount(i10);
                        int i12 = localChartData4.getDataCount();
                        int i13 = i12 - i6;
                        if (i11 != -1) {
                            int i14 = 0;
                            int i15 = i8 + i13;
                            if (i15 >= i11) {
                                i14 = i15 - i11;
                            } else if (i11 > i12) {
                                i15 = i12;
                            } else {
                                i15 = i11;
                            }
                            setGraphRange(localGraphModel3, i14, i15);
                            Logger.info("AM_CURVE", "KlineUnit_receiveData():new Count=" + dataObj.getChartData().getDataCount() + ",oldCount=" + i6 + ", oldStart=" + i7 + ", oldEnd=" + i8 + ", receiveCOunt=" + i13 + ", newStart = " + (i15 - i11) + ", newEnd=" + (i8 + i13));
                        }
                        refreshGraph(true);
                    }
                }
            }
        }
        notifyDraw();
    }

    private void setHeadModel(ChartData mCurveObj, CurveLegend mLastHeadTextModel, int startIndex) {
        if ((this.headView == null) || (mLastHeadTextModel == null)) {
            return;
        }
        this.headView.setHeadTextModel(mLastHeadTextModel);
        updateHead(startIndex, mCurveObj);
    }

    public void stopMoveLoop() {
        setNeedLoop(false);
        if (this.handler != null) {
            this.handler.removeMessages(3);
        }
    }

    public void stopZoomLoop(int what) {
        setZoomNeedLoop(false);
        if (this.handler != null) {
            this.handler.removeMessages(what);
        }
    }

    public double getNewPrice() {
        double d = 0.0D;
        ChartData localChartData = getCurveObject();
        ChartData.GraphSeries localGraphSeries = null;
        double[] arrayOfDouble = null;
        if (localChartData != null) {
            localGraphSeries = localChartData.getSeries(11);
        }
        if (localGraphSeries != null) {
            arrayOfDouble = localGraphSeries.getValues();
        }
        if ((arrayOfDouble != null) && (arrayOfDouble.length > 0)) {
            d = arrayOfDouble[(arrayOfDouble.length - 1)];
        }
        return d;
    }

    public double getSecondLastIndicatorValue() {
        double d = 0.0D;
        ChartData localChartData = getCurveObject();
        ChartData.GraphSeries localGraphSeries = null;
        double[] arrayOfDouble = null;
        if (localChartData != null) {
            localGraphSeries = localChartData.getSeries(11);
        }
        if (localGraphSeries != null) {
            arrayOfDouble = localGraphSeries.getValues();
        }
        if ((arrayOfDouble != null) && (arrayOfDouble.length > 1)) {
            d = arrayOfDouble[(-2 + arrayOfDouble.length)];
        }
        return d;
    }
}
