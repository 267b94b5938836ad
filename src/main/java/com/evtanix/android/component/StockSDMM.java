/*
 * Feeds a twenty-level order book to StockBaseMMPriceView: ten 卖 labels above ten 买 labels, with
 * two table rows per level. request registers a buffered request for the current stock under the
 * frame id from getFrameId. receive copies the reply columns listed in priceIndexes into tableData
 * and colorData and redraws, and removeRequestStruct drops the registration. pageState, shared
 * with the base class, decides whether clear resets the table at once or leaves it to the next
 * onForeground. The view also measures its height from the font, and reports long clicks, buy and
 * sell clicks and mostly vertical swipes through StatHelper.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.util.HexinUtils;

import unnamed.LandFrameIdListener;
import unnamed.ServerMessage;
import unnamed.StatHelper;

/**
 * 十档买卖
 */
public class StockSDMM extends StockBaseMMPriceView implements LandFrameIdListener {
    /**
     * Two reply column ids per level, in label order, giving 40 rows, and row 2*i holds level i's
     * price. The length must stay twice levelLabels.length so that reset tables and received
     * tables have the same shape.
     */
    private static final int[] priceIndexes = new int[] { 120, 121, 116, 117, 112, 113, 108, 109, 104, 105,
            156, 157, 152, 153, 34, 35, 32, 33, 30, 31, 24, 25, 26, 27, 28, 29, 150, 151, 154, 155, 102, 103,
            106, 107, 110, 111, 114, 115, 118, 119 };

    /**
     * Static and shared by every instance. Its length sets the row count and the measured height.
     */
    private static String[] levelLabels = new String[] { "卖⑩", "卖⑨", "卖⑧", "卖⑦", "卖⑥", "卖⑤", "卖④", "卖③",
            "卖②", "卖①", "买①", "买②", "买③", "买④", "买⑤", "买⑥", "买⑦", "买⑧", "买⑨", "买⑩" };
    /**
     * Placeholder shown before data arrives. getCurrenrPrice treats it as no price.
     */
    public static final String defalutValue = "--";

    /**
     * -1 means no landscape frame id has been set.
     */
    private int landFrameId = -1;

    public StockSDMM(Context context) {
        super(context);
        priceLabels = levelLabels;
    }

    public StockSDMM(Context context, AttributeSet attrs) {
        super(context, attrs);
        priceLabels = levelLabels;
    }

    private void dispatchPriceChange() {
        // Builds 40 new rows but fills only column 0. Column 1 stays null for text and 0 for
        // color.
        int length = levelLabels.length * 2;
        tableData = new String[length][2];
        colorData = new int[length][2];
        for (int i = 0; i < length; i++) {
            tableData[i][0] = defalutValue;
            colorData[i][0] = -1;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Seeds placeholder rows so the first draw has a table before any reply arrives.
        dispatchPriceChange();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the measure modes and the height spec. Each level gets font height + 6 +
        // vertical padding; for example, font height 30 with 4px top and bottom padding gives (30
        // + 6 + 8) * 20 = 880.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (getFontHeight() + 6
                + getPaddingTop() + getPaddingBottom()) * levelLabels.length);
    }

    @Override
    public boolean handleLongClickEvent() {
        if (super.handleLongClickEvent()) {
            StatHelper.sendStockEventFlagged(1, "shidangxiadan", stockInfo, true);
            return true;
        }
        return false;
    }

    private int getFontHeight() {
        // Creates the inherited paint and textSize lazily, so onMeasure may be the first caller
        // that needs them.
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            textSize = getResources().getDimension(R.dimen.stock_wd_mx_tj_textsize);
            paint.setTextSize(textSize);
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Takes the span from top to descent, rounds it up and adds 2. For example, top -22.4 and
        // descent 5.1 give ceil(27.5) + 2 = 30.
        return (int) Math.ceil((fm.descent - fm.top)) + 2;
    }

    @Override
    public void receive(ServerMessage message) {
        int length = priceIndexes.length;
        // Null messages and other message types are ignored, so the current table is kept.
        if (message != null && (message instanceof StuffTableStruct)) {
            StuffTableStruct stuffTableStruct = (StuffTableStruct) message;
            tableData = new String[length][];
            colorData = new int[length][];
            for (int i = 0; i < length; i++) {
                tableData[i] = stuffTableStruct.getData(priceIndexes[i]);
                colorData[i] = stuffTableStruct.getDataColor(priceIndexes[i]);
                // A missing column becomes a one-element row, so later [0] reads never meet null.
                // Missing text becomes an empty string, not the placeholder, and missing color
                // becomes -1.
                if (tableData[i] == null) {
                    tableData[i] = new String[1];
                    tableData[i][0] = "";
                }
                if (colorData[i] == null) {
                    colorData[i] = new int[1];
                    colorData[i][0] = -1;
                }
            }
            postInvalidate();
        }
    }

    private int getFrameId() {
        int frameId;

        // A landscape frame id is used only once it has been set. Otherwise the current page's
        // frame id is used, and 2205 is the fallback when there is no UI manager or page.
        if (HexinUtils.isLandscape() && landFrameId != -1) {
            frameId = landFrameId;
        } else if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getCurrentPage() != null) {
            frameId = MiddlewareProxy.getUiManager().getCurrentPage().getFrameId();
        } else {
            frameId = 2205;
        }
        return frameId;
    }

    @Override
    public void request() {
        // Hidden views and missing or empty stock codes register nothing.
        if (stockInfo != null && getVisibility() == View.VISIBLE) {
            // 只有当当前可视化了才更新盘口数据
            String stockCode = stockInfo.stockCode;
            if (stockCode != null && !"".equals(stockCode)) {
                StringBuffer sb = new StringBuffer();

                sb.append("\r\n");
                sb.append("stockcode=");
                sb.append(stockCode);
                int frameId = getFrameId();

                // Only buffers the request under the frame id, code 1275 and this view's instance
                // id. removeRequestStruct uses the same three values.
                MiddlewareProxy.addRequestToBuffer(frameId, 1275, getInstanceid(), sb.toString());
            }
        }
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

                // Unlike request, this both buffers the request for realtime data and sends it at
                // once.
                MiddlewareProxy.justAddRequestToBufferForRealdata(frameId, 1275, getInstanceid(), sb.toString());
                MiddlewareProxy.request(frameId, 1275, getInstanceid(), sb.toString());
            }
        }
    }

    @Override
    public void removeRequestStruct() {
        // The frame id is recomputed here, so it matches the registration only if getFrameId
        // resolves as it did at request time.
        MiddlewareProxy.removeRequestStruct(getFrameId(), 1275, getInstanceid());
    }

    @Override
    public void onForeground() {
        super.onForeground();
        // State 2 is set by clear when it was called in state 3 and skipped the reset. The table
        // is reset here before the view is marked as state 1.
        if (pageState == 2) {
            createDividerPaint();
        }
        pageState = 1;
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.curve_bg));
    }

    @Override
    public void clear() {
        // In state 1 the table is reset at once. In state 3 the reset is put off by moving to
        // state 2. Any other state does nothing.
        if (pageState == 1) {
            // 以下操作只有在前台的时候才执行
            // 清空已有的数据
            createDividerPaint();
        } else if (pageState == 3) {
            pageState = 2;
        }

    }

    @Override
    public int getPageType() {
        return 2;
    }

    private void createDividerPaint() {
        dispatchPriceChange();
        selectedIndex = -1;
        postInvalidate();
    }

    @Override
    public String getCurrentSelectValueString() {
        // Selected level i reads row 2*i, so selectedIndex 9 reads row 18. No selection (-1) or an
        // index past the table returns null.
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
    }

    @Override
    public String getCurrenrPrice(boolean withFive) {
        int index;

        if (withFive) {
            // Row 18 is the price row of level 9, the tenth label, and row 20 belongs to level 10,
            // the eleventh label.
            index = 18;
        } else {
            index = 20;
        }

        if (tableData != null && tableData.length > index && tableData[index] != null && tableData[index].length > 0
                && (!defalutValue.equals(tableData[index][0]))) {
            return tableData[index][0];
        }

        return null;
    }

    @Override
    public void handleBuyEvent() {
        super.handleBuyEvent();
        // Sent after the base handling, with the name formatted as fenshi_shidangxiadan.mairu and
        // no stock info.
        StatHelper.sendStockEventFlagged(1, String.format("fenshi_%s.mairu",
                "shidangxiadan"), null, false);
    }

    @Override
    public void handleSellEvent() {
        super.handleSellEvent();
        StatHelper.sendStockEventFlagged(1, String.format("fenshi_%s.maichu",
                "shidangxiadan"), null, false);
    }

    /**
     * -1 marks that no touch-down is pending.
     */
    private float touchDownY = -1.0f;
    private float touchDownX = -1.0f;
    private int touchSlop;
    {
        // An instance initializer runs after the superclass constructor, so getContext is already
        // usable here.
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = event.getY();
                touchDownX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float touchUpY = event.getY();
                float upDownX = event.getX();
                float l1 = Math.abs(upDownX - touchDownX);
                float l2 = Math.abs(touchUpY - touchDownY);
                // Counts as a vertical swipe when vertical travel exceeds the touch slop and is
                // more than twice the horizontal travel. For example, slop 16, dx 10 and dy 40
                // qualify. The down point is cleared only after a report.
                if (touchDownY != -1 && touchDownX != -1 && l2 > touchSlop && l2 > l1 * 2) {
                    StatHelper.sendStockEvent(2, "shidang", stockInfo);
                    touchDownY = -1;
                    touchDownX = -1;
                }

                break;
            default:
                break;
        }

        // Always passes the event on, so this tracking never changes how touches are handled.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void setmCurLandFrameid(int frameId) {
        landFrameId = frameId;
    }
}
