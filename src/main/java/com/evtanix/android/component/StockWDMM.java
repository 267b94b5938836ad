/*
 * Feeds a ten-level order book to StockBaseMMPriceView: five 卖 labels above five 买 labels. It uses
 * the same 20 reply column ids as the middle rows of StockSDMM. request buffers a request for the
 * current stock under the frame id from getFrameId. receive copies the reply into tableData and
 * colorData and redraws, and clear drops the registration before resetting. pageState follows the
 * same foreground scheme as in StockSDMM, and getPrice exposes each level's price.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.util.HexinUtils;

import unnamed.LandFrameIdListener;
import unnamed.ServerMessage;
import unnamed.StatHelper;

/**
 * 5档数据
 * 
 */
public class StockWDMM extends StockBaseMMPriceView implements LandFrameIdListener {
    /**
     * Two column ids per level, in label order, so row 2*i is level i's price.
     */
    private static final int[] priceIndexes = new int[] { 156, 157, 152, 153, 34, 35, 32, 33, 30, 31, 24, 25, 26, 27,
            28, 29, 150, 151, 154, 155 };

    /**
     * This is an instance field, so it is set only after the superclass constructor returns. Each
     * constructor then hands it to priceLabels.
     */
    protected String[] levelLabels = new String[] { "卖5", "卖4", "卖3", "卖2", "卖1", "买1", "买2", "买3", "买4", "买5" };

    /**
     * Positions of 卖1 and 买1 in levelLabels, for use as getPrice arguments.
     */
    public static int PRICE_INDEX_SALE_YIDANG = 4;
    public static int PRICE_INDEX_BUY_YIDANG = 5;

    private int landFrameId = -1;

    public StockWDMM(Context context) {
        super(context);
        priceLabels = levelLabels;
    }

    public StockWDMM(Context context, AttributeSet attrs) {
        super(context, attrs);
        priceLabels = levelLabels;
    }

    @Override
    public void receive(ServerMessage message) {
        // Unlike StockSDMM, missing columns stay as null rows. super.receive runs for every
        // message, including null and non-table ones.
        if (message != null) {
            if (message instanceof StuffTableStruct) {
                StuffTableStruct stuffTableStruct = (StuffTableStruct) message;

                int length = priceIndexes.length;

                if (tableData != null) {
                    tableData = null;
                }
                if (colorData != null) {
                    colorData = null;
                }
                tableData = new String[length][];
                colorData = new int[length][];

                for (int i = 0; i < length; i++) {
                    tableData[i] = stuffTableStruct.getData(priceIndexes[i]);
                    colorData[i] = stuffTableStruct.getDataColor(priceIndexes[i]);

                }

                postInvalidate();
            }
        }
        super.receive(message);
    }

    @Override
    public void request() {
        if (getVisibility() == View.VISIBLE && stockInfo != null) {
            // 只有当当前可视化了才更新盘口数据
            String stockCode = stockInfo.stockCode;
            if (stockCode != null && !"".equals(stockCode)) {
                StringBuffer sb = new StringBuffer();

                sb.append("\r\n");
                sb.append("stockcode=");
                sb.append(stockCode);
                int frameId = getFrameId();
                // Buffers under code 1269 with this view's instance id. removeRequestStruct, which
                // clear calls, uses the same code.
                MiddlewareProxy.addRequestToBuffer(frameId, 1269, getInstanceid(), sb.toString());
            }
        }
    }

    private int getFrameId() {
        int frameId;

        // Same order as StockSDMM: the landscape id once it is set, then the current page, then
        // 2205.
        if (HexinUtils.isLandscape() && landFrameId != -1) {
            frameId = landFrameId;
        }else if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getCurrentPage() != null) {
            frameId = MiddlewareProxy.getUiManager().getCurrentPage().getFrameId();
        }else {
            frameId = 2205;
        }
        return frameId;
    }
    
    
    
    public void requestOnClickToVisible() {
        if (getVisibility() == View.VISIBLE && stockInfo != null) {
            // 只有当当前可视化了才更新盘口数据
            String stockCode = stockInfo.stockCode;
            if (stockCode != null && !"".equals(stockCode)) {
                StringBuffer sb = new StringBuffer();

                sb.append("\r\n");
                sb.append("stockcode=");
                sb.append(stockCode);
                int frameId = getFrameId();
                // Buffers the request for realtime data and also sends it at once.
                MiddlewareProxy.justAddRequestToBufferForRealdata(frameId, 1269, getInstanceid(), sb.toString());
                MiddlewareProxy.request(frameId, 1269, getInstanceid(), sb.toString());
            }
        }
    }

    
    
    @Override
    public void removeRequestStruct() {
        MiddlewareProxy.removeRequestStruct(getFrameId(), 1269, getInstanceid());
    }

    @Override
    public boolean handleLongClickEvent() {
        if (super.handleLongClickEvent()) {
            StatHelper.sendStockEventFlagged(1, "wudangxiadan", stockInfo, true);
            return true;
        }
        return false;
    }

    @Override
    public void onForeground() {
        super.onForeground();
        // Resets the table that a put-off clear left stale, before marking the view as state 1.
        if (pageState == 2) {
            dispatchPriceChange();
        }
        pageState = 1;
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.curve_bg));
    }

    @Override
    public void clear() {
        // Unregisters before any reset, whatever the page state.
        removeRequestStruct();
        if (pageState == 1) {
            // 以下操作只有在前台的时候才执行
            // 清空已有的数据
            dispatchPriceChange();
        } else if (pageState == 3) {
            pageState = 2;
        }

    }

    @Override
    public int getPageType() {
        // StockSDMM returns 2 here.
        return 1;
    }

    private void dispatchPriceChange() {
        int length = levelLabels.length * 2;
        // Gives every row one element holding the placeholder and color -1. The selection is also
        // cleared here and the view redrawn.
        tableData = new String[length][1];
        colorData = new int[length][1];
        for (int i = 0; i < length; i++) {
            tableData[i][0] = "--";
            colorData[i][0] = -1;
        }
        selectedIndex = -1;
        postInvalidate();
    }

    @Override
    public String getCurrentSelectValueString() {
        if (tableData != null && tableData.length > 0 && selectedIndex >= 0 && selectedIndex * 2 < tableData.length) {
            String[] curPrice = tableData[selectedIndex * 2];
            if (curPrice != null && curPrice.length > 0) {
                return curPrice[0];
            }
        }

        return null;
    }

    @Override
    public void sendCbasWhenClick() {
        int index = selectedIndex;

        String parent = null;
        // Levels 0 to 4 are the 卖 rows, counted down from 5, and the levels after them are 买 rows,
        // counted up. For example, index 0 gives sell5, 4 gives sell1, 5 gives buy1 and 9 gives
        // buy5, logged as shandian_pankou.<name>.
        if (index >= 0 && index <= 4) {
            // 卖盘
            parent = "sell" + (5 - index);
        } else {
            parent = "buy" + (index - 4);
        }

        if (parent != null) {
            StatHelper.recordStockNamed("shandian_pankou" + "." + parent, stockInfo, false);
        }
    }

    @Override
    public void handleBuyEvent() {
        super.handleBuyEvent();
        StatHelper.sendStockEventFlagged(1, String.format("fenshi_%s.mairu",
                "wudangxiadan"), null, false);
    }

    @Override
    public void handleSellEvent() {
        super.handleSellEvent();
        StatHelper.sendStockEventFlagged(1, String.format("fenshi_%s.maichu",
                "wudangxiadan"), null, false);
    }

    /**
     * 获取第 index 档的盘口价格
     */
    public String getPrice(int index) {

        // Level index maps to row index*2, so PRICE_INDEX_BUY_YIDANG (5) reads row 10. Returns
        // null for a negative or out-of-range index or for a null or empty row.
        if (tableData != null && tableData.length > 0 && index >= 0 && index * 2 < tableData.length) {
            String[] curPrice = tableData[index * 2];
            if (curPrice != null && curPrice.length > 0) {
                return curPrice[0];
            }
        }

        return null;
    }

    @Override
    public void setmCurLandFrameid(int frameId) {
        // Sets the frame id used in landscape. Setting -1 makes getFrameId fall back to the page
        // lookup.
        landFrameId = frameId;
    }
}
