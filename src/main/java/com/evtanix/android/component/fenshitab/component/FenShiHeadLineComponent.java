/*
 * Shows the quote header for one stock. It requests data for the stock code from the middleware,
 * parses each StuffTableStruct reply into a fresh HeadLineData, and passes that to the header view
 * only when parsing succeeds. The stock comes from parseRuntimeParam and the chart type from a
 * layout attribute; together with screen orientation they choose the frame id and page id sent
 * with each request. An instance id is taken from InstanceIdManager for each request and released
 * in onRemove.
 */
package com.evtanix.android.component.fenshitab.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evtanix.android.component.curve.view.CurveColorView;
import com.evtanix.android.component.fenshitab.view.FenShiHeadLineView;
import com.evtanix.android.moneyshot.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.util.HexinUtils;

import unnamed.AppResources;
import unnamed.DataChannel;
import unnamed.HeadLineData;
import unnamed.InstanceIdManager;
import unnamed.LandFrameIdListener;
import unnamed.ServerMessage;
import unnamed.PageComponent;
import unnamed.RuntimeParam;

/**
 * 分时报价头信息
 */
public class FenShiHeadLineComponent extends LinearLayout implements PageComponent, DataChannel,
        LandFrameIdListener {

    public static final String TAG = "FenShiHeadLineComponent";
    private EQBasicStockInfo stockInfo;
    //展示的视图
    private FenShiHeadLineView headLineView;
    private CurveColorView curveTextView;
    //分时类型
    private int chartType;
    /**
     * -1 means no landscape frame id has been supplied, so getFrameid falls back to the current
     * page id.
     */
    private int landFrameId = -1;

    public FenShiHeadLineComponent(Context context) {
        super(context);
    }

    public FenShiHeadLineComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.PanKouHangQing);
        // Without the attribute, chartType stays 0, which getRequestPageId maps to -1 through its
        // default branch.
        if (a.hasValue(0)) {
            chartType = a.getInteger(0, 1);
        }
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headLineView = (FenShiHeadLineView) findViewById(R.id.fenshi_headline_view);
        //设置数据解析对象与数据分离
        HeadLineData headLineData = new HeadLineData(stockInfo, chartType);
        headLineView.setFenShiHeadLineData(headLineData);

        //首页展示的最新的open，close等数据
        curveTextView = (CurveColorView) findViewById(R.id.fenshi_text_view);
    }

    /**
     * 1、网络数据和解析分离
     * 2、展示层的分离
     *
     * @param message
     */
    @Override
    public void receive(ServerMessage message) {
        if (message instanceof StuffTableStruct) {
            StuffTableStruct stuffData = (StuffTableStruct) message;
            // A new holder is made for each reply, so a failed parse leaves the data already shown
            // untouched.
            HeadLineData headLineData = new HeadLineData(stockInfo, chartType);
            if (headLineData.parseData(stuffData)) {
                headLineView.setFenShiHeadLineData(headLineData);
            }
        }
    }

    @Override
    public void request() {
        if (stockInfo != null) {
            String stockCode = stockInfo.stockCode;
            if (stockCode != null && !"".equals(stockCode)) {
                // The body is a CRLF followed by stockcode=<code>; for example, code 000001 gives
                // "\r\nstockcode=000001".
                StringBuffer sb = new StringBuffer();
                sb.append('\r').append('\n');
                sb.append("stockcode=").append(stockCode);
                sendRequest(sb.toString());
            }
        }
    }

    private void sendRequest(String msg) {
        MiddlewareProxy.addRequestToBuffer(getFrameid(),
                getRequestPageId(), getInstanceId(), msg);
    }

    private int getFrameid() {
        // In landscape, the frame id pushed through setmCurLandFrameid is used if one was set; in
        // portrait, or in landscape while it is -1, the current page id is used.
        boolean isLandOrientation = HexinUtils.isLandscape();
        if (isLandOrientation && landFrameId != -1) {
            return landFrameId;
        }
        return MiddlewareProxy.getCurrentPageId();
    }

    private int getRequestPageId() {
        // Example: chartType 4 with market "217" breaks out early and keeps 1402, chartType 4 with
        // any other market gives 1253, chartType 7 keeps 1402, and an unlisted type such as 0
        // gives -1.
        int pageId = 1402;
        switch (chartType) {
            case 1:
            case 12:
                pageId = 1269;
                break;
            case 3:
                pageId = 1248;
                break;
            case 4:
                if (stockInfo != null && TextUtils.equals(stockInfo.market, "217")) {
                    break;
                }
                pageId = 1253;
                break;
            case 7:
                break;
            case 8:
                pageId = 1236;
                break;
            default:
                pageId = -1;
                break;
        }
        return pageId;
    }

    private int getInstanceId() {
        int instanceId = -1;
        try {
            // On QueueFullException the stack trace is printed and -1 is sent as the instance id.
            instanceId = InstanceIdManager.acquireInstanceId(this);
        } catch (QueueFullException e) {
            e.printStackTrace();
        }
        return instanceId;
    }

    public String getWeiXinData() {
        return headLineView != null ? headLineView.getWeiXinData() : null;
    }

    public String[] getZhangDieData() {
        return headLineView != null ? headLineView.getZhangDieData() : null;
    }

    @Override
    public void onPageFinishInflate() {

    }

    public int OnNotifyProcess(String message) {
        return 0;
    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onForeground() {

    }

    @Override
    public void onRemove() {
        // Releases whatever id InstanceIdManager holds for this component.
        InstanceIdManager.releaseInstanceId(FenShiHeadLineComponent.this);
    }

    @Override
    public void onActivity() {
        // Clears the header view's data each time the page is activated, before new data arrives.
        headLineView.clearData();
    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    /**
     * Builds the same body as request and sends it through the same middleware buffer.
     */
    public void requestNow() {
        if (stockInfo != null) {
            String stockCode = stockInfo.stockCode;
            if (stockCode != null && !"".equals(stockCode)) {
                StringBuffer sb = new StringBuffer();
                sb.append('\r').append('\n');
                sb.append("stockcode=").append(stockCode);
                sendRequest(sb.toString());
            }
        }
    }

    @Override
    public void parseRuntimeParam(RuntimeParam param) {
        if (param != null) {
            Object obj = param.getValue();
            // Values of any other type are ignored, so the previous stockInfo is kept.
            if (obj instanceof EQBasicStockInfo) {
                stockInfo = (EQBasicStockInfo) obj;
            }
        }
    }

    /**
     * Lets a caller put in a different text view from the one found in onFinishInflate.
     */
    public void setCurveTextView(CurveColorView curveTextView) {
        this.curveTextView = curveTextView;
    }

    public CurveColorView getCurveTextView() {
        return curveTextView;
    }

    @Override
    public void setmCurLandFrameid(int landframeid) {
        // Read only by getFrameid, and only while the screen is in landscape.
        landFrameId = landframeid;
    }
}
