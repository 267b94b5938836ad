/*
 * Intraday chart unit that requests curve data for one stock and feeds each reply into the graph
 * model, legend panel, colour text view and tip label. initStock builds the first push request
 * from the stock info, onStockInfo sends a new one through ConfigLoader with fresh stock info, and
 * receiveData refreshes model, panel, scales and floaters before asking for a redraw. A tap
 * carrying the drill-down code opens the current stock.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.evtanix.android.component.curve.view.CurveColorView;
import com.evtanix.android.component.curve.view.CurveScale;
import com.evtanix.app.event.struct.EQBasicStockInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

//分时UNIT,主要负责业务数据的流转
public class FenshiUnit extends CurveUnit {

    private CurveColorView textColorView;

    /**
     * Static, so one formatter is shared by all instances; it formats the refresh time as hours
     * and minutes.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Sent as the pinterval parameter of the initial request; setPeriod affects only requests
     * built afterwards.
     */
    public String period2 = "1";

    @Override
    public void initStock(String stockKey, DataRequester requester) {

        super.initStock(stockKey, requester);
        // The tech id depends on whether this unit type is the five-day variant, and is set before
        // the stock check so it holds even when no request is sent.
        this.currentTechId = (CurvePageConfig.isFiveDayUnit(this.unitType) ? 7002 : 7001);
        EQBasicStockInfo stockInfo = getStockInfo();
        if ((stockInfo == null) || (stockInfo.stockCode == null)) {
            return;
        }
        CurveRequest request = new CurveRequest();

        request.setInstanceId(instanceId);
        request.setUnitType(unitType);
        request.setTechId(currentTechId);
        request.setDefaultTechId(currentTechId);
        request.setNeedPush(true);

        HashMap<String, String> attribute = new HashMap<String, String>();
        attribute.put("stockcode", stockInfo.stockCode);
        attribute.put("marketid", stockInfo.market);
        attribute.put("stockname", stockInfo.stockName);
        // Unlike the request built in onStockInfo, this one also carries pinterval and a default
        // tech id.
        attribute.put("pinterval", period2);

        request.setParams(attribute);

        request.setListener(this);

        //发送请求
        requester.addRequest(this.stockKey, request);
        Log.i("FenshiUnit", "FenshiUnit_notifyCurveCtrlInitComplete():RID=" + unitType + ", mCurrentPeriod=" + this.period + ", mCurrentTechId=" + this.currentTechId);
    }


    // 处理业务返回的数据
    @Override
    public void receiveData(CurveDataPacket packet) {

        // The base class runs before the null check, so it also sees null packets.
        super.receiveData(packet);
        if (packet == null) {
            return;
        }
        Log.i("FenshiUnit", "FenshiUnit_receiveData():techid=" + packet.getTechId() + ",dataCount=" + packet.getDataCount());
        dataSource = packet;
        ChartData cacheSet = this.dataSource.getChartData();
        GraphModel graphModel = this.dataSource.getGraphModel();
        CurveLegend legend = this.dataSource.getLegend();
        if ((graphModel != null) && (cacheSet != null)) {
            graphModel.setChartData(cacheSet);
            int n = cacheSet.getDataCount();
            // The graph range covers all cacheSet.getDataCount() points from 0.
            setGraphRange(graphModel, 0, n);
        }
        boolean update = false;
        // The start index is computed even without a legend or panel, though it is only used for
        // the panel update.
        int index = getStartIndex(cacheSet);
        if ((legend != null) && (this.primaryPanel != null)) {
            update = true;
            this.primaryPanel.setModel(legend);
            updatePanel(this.primaryPanel, index, cacheSet);

            if (textColorView != null) {
                textColorView.setTextViewModel(primaryPanel.getTextModel());
                textColorView.invalidate();
            }
        }
        // The scale-holding graph recomputes its x positions first, then every scale gets the new
        // model and the floating markers are refreshed.
        CurveGraph graph = getScaleHolder();
        if (graph != null) {
            graph.onLayoutChanged();
            for (CurveScale scale : graph.getScales()) {
                scale.setGraphModel(graphModel);
            }
            graph.refreshFloaters();
        }

        //数据返回刷新TipLabel
        if (this.tipLabel != null) {
            if (update) {
                this.tipLabel.setText("更新于:" + timeFormat.format(new Date(System.currentTimeMillis())));
            } else {
                this.tipLabel.setText("");
            }
        } else if (this.surfaceView != null) {
            this.surfaceView.updateRequestTime();
        }

        notifyDraw();
    }

    @Override
    public void onStockInfo(EQBasicStockInfo stockInfo) {
        if ((stockInfo == null) || (stockInfo.stockCode == null)) {
            return;
        }
        CurveRequest request = new CurveRequest();
        request.setInstanceId(instanceId);

        request.setUnitType(unitType);
        request.setTechId(currentTechId);
        request.setNeedPush(true);

        HashMap<String, String> attribute = new HashMap<String, String>();
        attribute.put("stockcode", stockInfo.stockCode);

        attribute.put("stockname", stockInfo.stockName);

        attribute.put("marketid", stockInfo.market);
        request.setParams(attribute);

        request.setListener(this);
        // Goes through ConfigLoader's updateRequest keyed by stockKey, not the requester passed to
        // initStock.
        ConfigLoader.getInstance().updateRequest(this.stockKey, request);
    }

    @Override
    public void onTouchAction(ChartElement element, int actionId, MotionEvent event) {

        // Base handling runs for every action; action 20 additionally opens the current stock, and
        // does nothing when the stock code is empty.
        super.onTouchAction(element,actionId,event);
        if (actionId == 20) {
            EQBasicStockInfo param = this.getStockInfo();
            if (param == null || TextUtils.isEmpty(param.stockCode)) {
                return;
            }
            ConfigLoader.getInstance().openStock(param.stockCode,false);
        }
    }

    @Override
    public void refreshGraph(boolean compulsory) {
        super.refreshGraph(compulsory);

        if (this.textColorView != null) {
            this.textColorView.invalidate();
        }
    }
    
    @Override
    public void reset() {

        super.reset();
        if (textColorView != null) {
            textColorView.setTextViewModel(null);
        }
    }

    public void setColorView(CurveColorView textColorView) {
        this.textColorView = textColorView;
    }

    public void setPeriod(String period) {
        this.period2 = period;
    }
}
