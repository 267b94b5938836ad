/*
 * Shows a stock's trade details as a list that keeps at most about 200 rows, filled from server
 * tables for three fixed column ids. receive parses each table into one map of text and one map of
 * color per row, keyed by the column id as a string. It does this under dataLock, either replacing
 * the rows or appending to them while trimming the oldest. It then posts UPDATE_ADAPTER, and the
 * handler copies the rows into the adapter and scrolls to the last one. The adapter always shows
 * at least 20 rows, padding with "--" placeholders. Requests for the data go through
 * MiddlewareProxy under a frame id that can be replaced in landscape.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evtanix.android.component.fenshitab.CompactListView;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.DataChannel;
import unnamed.InstanceIdManager;
import unnamed.LandFrameIdListener;
import unnamed.ListViewHelper;
import unnamed.ServerMessage;
import unnamed.PageComponent;
import unnamed.RuntimeParam;
import unnamed.StatHelper;

/**
 * 个股详情 - 成交明细视图，最多保存200条，超出删除前面的
 *
 */
public class StockCJMX extends CompactListView implements PageComponent, DataChannel, LandFrameIdListener {
    /** 更新adapter通知使用 */
    public static final int UPDATE_ADAPTER = 1;

    /** 保存数据的集合 */
    private List<Map<java.lang.String, java.lang.String>> dataList = null;
    /** 保存数据颜色的集合 */
    private List<Map<java.lang.String, java.lang.Integer>> colorList = null;
    /** 成交明细adapter */
    private CJMXAdapter adapter;
    /** 背景 */
    private boolean inBackground = false;
    /** 使用synchronized保持数据同步的锁 */
    private byte[] dataLock = new byte[0];
    private EQBasicStockInfo stockInfo;
    /**
     * The column ids read from each table; each row map stores them under their decimal string,
     * such as "10".
     */
    private static final int[] columnKeys = { 1, 10, 49 };
    /**
     * Created with no Looper argument, so it delivers on the thread that built the view.
     */
    private Handler updateHandler = new UpdateHandler();
    /**
     * -1 marks that no press is being tracked.
     */
    private float downY = -1;
    private float downX = -1;
    private int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private int landFrameId = -1;


    public StockCJMX(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StockCJMX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StockCJMX(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        touchProcess = new ListViewHelper(this);
        ensureAdapter();
    }

    /**
     * Only colorList is created here; dataList stays null until the first receive, so the handler
     * makes no update before then.
     */
    private void ensureAdapter() {
        if ( colorList == null ) {
            colorList = new ArrayList<Map<java.lang.String, java.lang.Integer>>();
        }
        if ( adapter == null ) {
            adapter = new CJMXAdapter();
            setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns -1 when the id queue is full.
     */
    private int getInstanceid() {
        int instanceID = -1;
        try {
            instanceID = InstanceIdManager.acquireInstanceId(this);
        } catch (final QueueFullException e) {
            e.printStackTrace();
        }
        return instanceID;
    }

    @Override
    public void receive(final ServerMessage message) {
        if (dataList == null) {
            dataList = new ArrayList<Map<java.lang.String, java.lang.String>>();
        }
        if (colorList == null) {
            colorList = new ArrayList<Map<java.lang.String, java.lang.Integer>>();
        }
        // The lists are created before this check, so even a rejected message leaves them
        // non-null.
        if (message == null || !(message instanceof StuffTableStruct)) {
            return;
        }

        StuffTableStruct stuffTableStruct = (StuffTableStruct) message;
        if (columnKeys == null || columnKeys.length <= 0) {
            return;
        }

        int[] ids = columnKeys;
        int rows = stuffTableStruct.getRow();
        // The lists are also read by the handler, so every change happens under this lock.
        synchronized (dataLock) {
            // 追加数据时超出200条删除最前面的，否则清空原有数据
            int dataSize = dataList.size();
            // A non-append table replaces all held rows.
            if (stuffTableStruct.isAppendData()) {
                int size = rows + dataSize;
                // Removes `rows` entries from the front (all held ones if fewer), not down to 200.
                // For example, 190 held plus 20 new gives 210 > 200, so 20 are removed and 190
                // remain after appending.
                if (size > 200) {
                    for (int i = 0; i < rows && !dataList.isEmpty(); i++) {
                        dataList.remove(0);
                        colorList.remove(0);
                    }
                }
            } else {
                dataList.clear();
                colorList.clear();
            }
            // 解析数据并且保存到集合中
            for (int i = 0; i < rows; i++) {
                Map<java.lang.String, java.lang.String> rowData = new HashMap<java.lang.String, java.lang.String>();
                Map<java.lang.String, java.lang.Integer> rowColor = new HashMap<java.lang.String, java.lang.Integer>();
                for (int j = 0; j < ids.length; j++) {
                    // Each column array is indexed by row, so it needs at least rows entries. A
                    // null entry is stored as "". A column with no data is left out of the map,
                    // and the adapter then shows "--" for it.
                    String[] data = stuffTableStruct.getData(ids[j]);
                    int[] color = stuffTableStruct.getDataColor(ids[j]);
                    if (data != null && data.length > 0) {
                        String tempData = data[i] == null ? "" : data[i];
                        rowData.put(ids[j] + "", tempData);
                    }
                    if (color != null && color.length > 0) {
                        Integer tempColor = color[i];
                        rowColor.put(ids[j] + "", tempColor);
                    }
                }
                // 保存解析数据到集合中
                dataList.add(rowData);
                // 保存解析颜色到另外一个集合
                colorList.add(rowColor);
            }
            // In the background, rows still accumulate but no update is posted; onForeground posts
            // one to show them.
            if (!inBackground && rows > 0) {
                // 发送消息到handler中
                Message msg = new Message();
                msg.what = UPDATE_ADAPTER;
                updateHandler.sendMessage(msg);
            }
        }
    }

    class UpdateHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_ADAPTER:
                    synchronized (dataLock) {
                        if (adapter != null && dataList != null && colorList != null) {
                            // The adapter gets copies taken under the lock, so later receive calls
                            // do not change what it displays.
                            List<Map<java.lang.String, java.lang.String>> data =
                                    new ArrayList<Map<java.lang.String, java.lang.String>>();
                            List<Map<java.lang.String, java.lang.Integer>> colordata =
                                    new ArrayList<Map<java.lang.String, java.lang.Integer>>();
                            data.addAll(dataList);
                            colordata.addAll(colorList);
                            adapter.updateData(data, colordata);
                            List<Map<java.lang.String, java.lang.String>> dataList = adapter.getDataList();
                            if (dataList != null) {
                                int size = dataList.size();
                                // Scrolls to the newest row, which is at the end of the list.
                                setSelection(size - 1);
                            }
                        }
                        break;
                    }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private int getFrameId() {
        int frameId = MiddlewareProxy.getCurrentPageId();
        // The landscape frame id is used only after setmCurLandFrameid has set it.
        if (HexinUtils.isLandscape() && landFrameId != -1) {
            // 横屏的时候配置中是没有地址的，所以需要获取子单元的地址
            frameId = landFrameId;
        }
        return frameId;
    }

    @Override
    public void request() {
        if (stockInfo != null && getVisibility() == View.VISIBLE) {
            String stockCode = stockInfo.stockCode;
            if (stockCode != null && !"".equals(stockCode)) {
                // The request asks for the first page of details for the current stock, as
                // CRLF-separated key=value lines. Nothing is sent while hidden or with no stock
                // code.
                String requestCommand = "\r\nstockcode=" + stockCode + "\r\ncurrentpage=1";
                MiddlewareProxy.addRequestToBuffer(getFrameId(), 1214, getInstanceid(), requestCommand);
            }
        }
    }

    public void requestOnClickToVisible() {
        if (stockInfo != null && getVisibility() == View.VISIBLE) {
            String stockCode = stockInfo.stockCode;
            if (stockCode != null && !"".equals(stockCode)) {
                String requestCommand = "\r\nstockcode=" + stockCode + "\r\ncurrentpage=1";
                // Registers the request in the buffer and also sends it at once, so becoming
                // visible fetches data without waiting.
                MiddlewareProxy.justAddRequestToBufferForRealdata(getFrameId(), 1214, getInstanceid(), requestCommand);
                MiddlewareProxy.request(getFrameId(), 1214, getInstanceid(), requestCommand);
            }
        }
    }

    public void removeRequestStruct() {
        MiddlewareProxy.removeRequestStruct(getFrameId(), 1214, getInstanceid());
    }

    @Override
    public void onPageFinishInflate() {
    }

    public int OnNotifyProcess(String arg0) {
        return 0;
    }

    @Override
    public void onBackground() {
        inBackground = true;
    }

    @Override
    public void onForeground() {
        // 发送消息到handler中
        Message msg = new Message();
        msg.what = UPDATE_ADAPTER;
        updateHandler.sendMessage(msg);
        // 去掉listview拖动的黑色背景
        inBackground = false;
        setCacheColorHint(0);
        int defalutColor = ThemeManager.getColor(getContext(), R.color.curve_bg);
        setBackgroundColor(defalutColor);
    }

    @Override
    public void onRemove() {
        InstanceIdManager.releaseInstanceId(this);
    }

    @Override
    public void onActivity() {
        refreshData();
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Stops the buffered request, then empties the rows and the adapter, which falls back to
        // 20 placeholder rows.
        removeRequestStruct();
        synchronized (dataLock) {
            if (dataList != null) {
                dataList.clear();
            }
            if (colorList != null) {
                colorList.clear();
            }
            if (adapter != null) {
                adapter.updateData(dataList, colorList);
            }
        }
    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    @Override
    public void parseRuntimeParam(RuntimeParam arg0) {
        if (arg0 == null) {
            return;
        }
        Object tempobj = arg0.getValue();
        if (tempobj instanceof EQBasicStockInfo) {
            stockInfo = (EQBasicStockInfo) tempobj;
        }
    }

    /**
     * 统计列表拖动
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                float upY = ev.getY();
                float upX = ev.getX();
                float absOffsetX = Math.abs(upX - downX);
                float absOffsetY = Math.abs(upY - downY);
                if (downY != -1 && downX != -1) {
                    // Reports a drag statistic only for a mostly vertical move. For example, with
                    // a slop of 16, moving 60 pixels down and 10 across counts, since 60 > 16 and
                    // 60 > 2 × 10. The event always goes on to the list so scrolling still works.
                    if (absOffsetY > touchSlop && absOffsetY > absOffsetX * 2) {
                        StatHelper.sendStockEvent(2, "mingxi", stockInfo);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                downX = -1;
                break;
            default:
                break;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public void setmCurLandFrameid(int frameId) {
        this.landFrameId = frameId;
    }

    public EQBasicStockInfo getStockInfo() {
        return stockInfo;
    }

    class CJMXAdapter extends BaseAdapter {
        private List<Map<java.lang.String, java.lang.String>> dataList =
                new ArrayList<Map<java.lang.String, java.lang.String>>();
        // 保存数据颜色的List
        private List<Map<java.lang.String, java.lang.Integer>> colorList =
                new ArrayList<Map<java.lang.String, java.lang.Integer>>();

        /**
         * These two arrays are given to every placeholder row rather than copied.
         */
        private final String[] mPlaceText = { "--", "--", "--" };
        private final int[] mPlaceColors = { -1, -1, -1 };

        /**
         * 填充placeholder的textcolor
         * 
         * @param color
         */
        private int[] fillPlaceholderColors(int color) {
            // The colors are rewritten only when the theme color changes, checked by the first
            // element.
            if (mPlaceColors[0] != color) {
                mPlaceColors[0] = color;
                mPlaceColors[1] = color;
                mPlaceColors[2] = color;
            }
            return mPlaceColors;
        }

        private CJMXAdapter() {
        }

        public List<Map<java.lang.String, java.lang.String>> getDataList() {
            return dataList;
        }

        private void updateData(List<Map<java.lang.String, java.lang.String>> datalist,
                List<Map<java.lang.String, java.lang.Integer>> colors) {
            dataList.clear();
            colorList.clear();
            if (datalist != null && colors != null) {
                colorList.addAll(colors);
                dataList.addAll(datalist);
            }
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // At least 20 rows are reported. For example, 5 data rows give 20, where positions 5
            // to 19 show placeholders.
            return (dataList != null && dataList.size() > 20) ? dataList.size() : 20;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String[] values = null;
            View view = convertView;
            if (convertView == null) {
                // Recycled views are reused; a new CJMXTextView is made only when none is
                // supplied.
                view = new CJMXTextView(StockCJMX.this.getContext());
            }
            int[] color = null;
            if (position >= 0 && ( dataList != null ) && ( colorList != null ) && position < dataList.size() && position < colorList.size()) {
                Map<java.lang.String, java.lang.String> item = dataList.get(position);
                Map<java.lang.String, java.lang.Integer> currentColor = colorList.get(position);
                if (columnKeys != null && columnKeys.length > 0 && item != null && currentColor != null) {
                    values = new String[columnKeys.length];
                    color = new int[columnKeys.length];
                    for (int i = 0; i < columnKeys.length; i++) {
                        String tempData = item.get(columnKeys[i] + "");
                        if (tempData != null) {
                            values[i] = tempData;
                        } else {
                            values[i] = "--";
                        }
                        Integer tempColor = currentColor.get(columnKeys[i] + "");
                        if (tempColor != null) {
                            // Server colors go through HexinUtils; a column with no color is drawn
                            // opaque black.
                            color[i] = HexinUtils.getTransformedColor(tempColor, StockCJMX.this.getContext(), true);
                        } else {
                            color[i] = 0xFF000000;
                        }
                    }
                }
            } else {
                values = mPlaceText;
                // Placeholder rows use the current theme text color for all three columns.
                int curColor = ThemeManager.getColor(StockCJMX.this.getContext(), R.color.text_dark_color);
                color = fillPlaceholderColors(curColor);
            }
            if (view instanceof CJMXTextView) {
                ((CJMXTextView) view).setValueAndDraw(values, color);
            }
            return view;
        }


    }
}
