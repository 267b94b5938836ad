/*
 * Draws a price table where each row is a text label followed by two right-aligned numbers, and
 * turns touches on it into a selected row, a chosen price and, for some stocks, a flash order.
 * Each row reads a pair of entries from tableData and colorData: the even entry fills the first
 * column and the odd entry the second. getPageType() picks the divider positions and, for page
 * type 3, shifts rows down the data by four. The row height that onDraw computes is reused by
 * onTouchEvent to map a touch to a row. The lifecycle callbacks keep the popup, the selection and
 * the instance id in step with the page's state.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.exception.QueueFullException;
import com.evtanix.util.HexinUtils;

import unnamed.DataChannel;
import unnamed.FlashOrderManager;
import unnamed.GoldUtils;
import unnamed.InstanceIdManager;
import unnamed.ServerMessage;
import unnamed.PageComponent;
import unnamed.PriceSelectListener;
import unnamed.RuntimeParam;
import unnamed.SharedPrefs;
import unnamed.StockSelectListener;
import unnamed.VersionControlConfig;

public class StockBaseMMPriceView extends View implements PageComponent, DataChannel, StockPriceMMPopupView.PopupEventListener, StockSelectListener {
    protected float rowHeight;
    protected int selectedIndex = -1;
    protected EQBasicStockInfo stockInfo;
    protected boolean inBackground = false;
    protected boolean forceHighlight = false;
    protected String[][] tableData;
    protected int[][] colorData;
    protected String[] priceLabels = new String[0];
    protected boolean needHighlight = false;
    protected Paint paint;
    protected float textSize;
    protected int pageState;
    protected PopupWindow popupWindow;
    protected PriceSelectListener selectListener;


    public StockBaseMMPriceView(final Context context) {
        super(context);
    }

    public StockBaseMMPriceView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns 0 when the id queue is full; the exception is only printed.
     */
    protected int getInstanceid() {
        int instanceID = 0;
        try {
            instanceID = InstanceIdManager.acquireInstanceId(this);
        } catch (final QueueFullException e) {
            e.printStackTrace();
        }
        return instanceID;
    }

    @Override
    public void handleBuyEvent() {
        dismissPopup();
    }

    @Override
    public void handleSellEvent() {
        dismissPopup();
    }


    public String getCurrentSelectValueString() {
        return null;
    }

    public String getCurrenrPrice(boolean mIsLandScape) {
        return null;
    }

    /**
     * The base getCurrentSelectValueString returns null, so nothing is sent unless it is
     * overridden. The listener gets the price only when it is non-empty and numeric. It then
     * either plays the guide animation, which needs the text size and row height from the last
     * draw, or receives the price directly.
     */
    public void notifySelectPrice(MotionEvent event) {
        String currentPrice = getCurrentSelectValueString();
        if (selectListener != null && !TextUtils.isEmpty(currentPrice) && HexinUtils.isNumerical(currentPrice)) {
            if (selectListener.needShowGuideAnimation()) {
                selectListener.notifyRunGuideAnimatin(event, getContext(), currentPrice, textSize, rowHeight, this);
            } else {
                selectListener.notifySelectPrice(currentPrice);
            }
            sendCbasWhenClick();
        }
    }

    public void sendCbasWhenClick() {
    }

    public int getPageType() {
        return 1;
    }

    public void removeRequestStruct() {
    }

    @Override
    public void request() {
    }

    @Override
    public void onPageFinishInflate() {
    }

    public int OnNotifyProcess(String content) {
        return 0;
    }

    @Override
    public void receive(final ServerMessage message2) {
        dispatchPriceChange();
    }

    /**
     * Takes the first string of each even entry as that row's price. For example, 20 entries give
     * 10 prices, taken from entries 0, 2, …, 18. A null entry gives a null price.
     */
    private void dispatchPriceChange() {
        if (selectListener != null && tableData != null) {
            int len = tableData.length / 2;
            String[] prices = new String[len];
            for (int i = 0; i < len; i++) {
                prices[i] = tableData[i * 2] == null ? null : tableData[i * 2][0];
            }
            selectListener.notifyPriceChange(prices);
        }
    }

    @Override
    public void onBackground() {
        inBackground = true;
        pageState = 3;
        // 视图切换掉为消失的时候，如果popupWindow状态为弹出，则隐藏当前的popupWindow
        if (popupWindow != null && popupWindow.isShowing()) {
            dismissPopup();
        }
    }

    @Override
    public void onForeground() {
        inBackground = false;
    }

    @Override
    public void onRemove() {
        InstanceIdManager.releaseInstanceId(this);
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    }

    @Override
    public void onActivity() {
        removeRequestStruct();
        // clear() runs with pageState set to 1, and the caller's state is restored afterwards.
        int tempPageState = pageState;
        pageState = 1;
        clear();
        pageState = tempPageState;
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
        // A new stock drops the old row selection, so the previous highlight does not carry over.
        if (tempobj instanceof EQBasicStockInfo) {
            stockInfo = (EQBasicStockInfo) tempobj;
            selectedIndex = -1;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is offered first to the flash order manager and is consumed if it handles it.
            if (FlashOrderManager.getInstance().onBackKey(keyCode)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void addStockWDMMSelectChangeListner(PriceSelectListener l) {
        selectListener = l;
    }

    @Override
    public void removeStockWDMMSelectChangeListner() {
        selectListener = null;
    }

    @Override
    public void notifyGetNewStockPrice(int paramInt) {
        // The condition is checked but its body is empty, so the call has no effect.
        if (getVisibility() == View.VISIBLE) {
        }
    }

    @Override
    public boolean isValid() {
        return getVisibility() == View.VISIBLE;
    }

    public float getAverageH() {
        return rowHeight;
    }

    @Override
    public void notifyFlashOrderStatus(boolean isShow) {
        // Clears the highlight when the flash order view is hidden; invalidate() expects the UI
        // thread.
        if (!isShow ) {
            selectedIndex = -1;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean dispatchEvent = true;
        // ACTION_UP has no break, so after notifying the selected price it also runs the default
        // branch, which decides the return value.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (HexinUtils.isLandscape()) {
                    dispatchEvent = super.onTouchEvent(event);
                } else {
                    if (VersionControlConfig.isShenHuangJinTradeOn()) {
                        // Maps the touch to a row index, clamped to the label range. For example,
                        // with paddingTop 0 and rowHeight 30, y = 95 gives row 3; a y below the
                        // last row gives priceLabels.length - 1.
                        int currentIndex = (int) ((event.getY() - getPaddingTop()) / rowHeight);
                        Log.d("KOP", "onTouchEvent currentIndex=" + currentIndex);
                        if (currentIndex <= 0) {
                            currentIndex = 0;
                        } else if (currentIndex >= priceLabels.length) {
                            currentIndex = priceLabels.length - 1;
                        }
                        if (currentIndex != selectedIndex) {
                            selectedIndex = currentIndex;
                        }
                        invalidate();
                        // When the listener allows item clicks, the down event is consumed here
                        // and no flash order is tried; the later ACTION_UP then reports the price.
                        if (canClickItemView()) {
                            return dispatchEvent;
                        }
                        if (canFlashOrder()) {
                            dispatchEvent = true;
                            // The selected value and the preference flag are recorded only when
                            // the order view was actually shown.
                            if (FlashOrderManager.getInstance().tryShowOrderView(getContext(), getStockInfo(), this)) {
                                FlashOrderManager.getInstance().setSelectedCode(getCurrentSelectValueString());
                                SharedPrefs.saveBoolean("flashorder", "sp_key_wudang_flashorder", true);
                            }

                        } else {
                            dispatchEvent = super.onTouchEvent(event);
                        }
                    } else {
                        dispatchEvent = super.onTouchEvent(event);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                Log.d("KOP", "MotionEvent.ACTION_UP");
                notifySelectPrice(event);
            }

            default: {
                // Only page type 2 passes other actions to View; other types consume them by
                // returning true.
                if (getPageType() == 2) {
                    dispatchEvent = super.onTouchEvent(event);
                } else {
                    dispatchEvent = true;
                }
            }
        }
        return dispatchEvent;
    }

    /**
     * 是否可以点击各个Item
     *
     * @return true:可以 false:不可以
     */
    protected boolean canClickItemView() {
        // False when no listener is attached.
        return selectListener != null ? selectListener.isCanClickItemView() : false;
    }

    /**
     * 是否可以开启闪电下单
     */
    protected boolean canFlashOrder() {
        if (stockInfo == null) {
            return false;
        }

        // Flash ordering is allowed only for stocks whose code GoldUtils recognises; with no stock
        // it is off.
        if (GoldUtils.containsName(stockInfo.stockCode)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            /** 控件坐标， （支持fillParent） */
            int x = getPaddingLeft();
            int y = getPaddingTop();
            int width = getWidth() - x - getPaddingRight();
            int height = getHeight() - y - getPaddingBottom();

            Paint paint = new Paint();
            paint.setAntiAlias(true); // 不显示锯齿
            // The text size is re-read on every draw and kept in the field, because
            // notifySelectPrice passes it to the listener.
            textSize = getResources().getDimension(R.dimen.stock_wd_mx_tj_textsize);
            paint.setTextSize(textSize);
            Paint numberpaint = createDigitalPaint(textSize);

            /** 边距 */
            int paddingLeft = 0, paddingRight = 2;
            paddingLeft = x + 1;
            int rightEdge = x + width;
            paddingRight = width - paddingRight;
            y = y + 1;
            height = height - 2;

            /** 文字条目间距 */
            rowHeight = (float) height / priceLabels.length;

            /** 位置定位 */
            int lineIndex = 0;
            // At least two entries are needed. The data and color arrays must also reach entry
            // 2*dataIndex+1 for every row; otherwise the exception is caught below and the rest of
            // this frame is not drawn.
            if ( tableData != null && ( tableData.length >= 2 ) ) {
                /** 五条交易和五条盘口数据的列宽是一样的 */
                int colWidth = (int) ((paddingRight - 4 - paint.measureText(priceLabels[0]) - 10) / 2.0f);
                // curY is the baseline that vertically centres text in the first row; it moves
                // down by rowHeight for each row.
                float curX = paddingLeft + 2, curY = rowHeight / 2.0f + getFontHeight(paint) / 2.0f - paint.getFontMetrics().descent;

                /** 颜色定义 */
                int defaultTextColor = 0;
                defaultTextColor = ThemeManager.getColor(getContext(), R.color.stock_headline_color);
                for (lineIndex = 0; lineIndex < priceLabels.length; lineIndex++) {
                    int dataIndex = 0;
                    if (getPageType() == 3) {
                        // Page type 3 starts at the fifth data pair, so row 0 draws entries 8 and
                        // 9.
                        dataIndex = lineIndex + 4;
                    } else {
                        dataIndex = lineIndex;
                    }
                    // 处理背景高亮
                    if (lineIndex != -1 && (lineIndex == selectedIndex)) {
                        // The selected row is filled only when at least one of these four
                        // conditions allows highlighting; otherwise a selection is kept but not
                        // shown.
                        if (forceHighlight || canClickItemView() || needHighlight || canFlashOrder()) {
                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(ThemeManager.getColor(getContext(), R.color.flash_order_popup_view_color));
                            canvas.drawRect(paddingLeft, 3 + lineIndex * rowHeight, rightEdge, 3 + ( lineIndex + 1 ) * rowHeight, paint);
                        }
                    }

                    /** 依索引设定默认颜色 */
                    paint.setColor(defaultTextColor);
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setTextSize(textSize);
                    canvas.drawText(priceLabels[lineIndex], curX, curY, paint);
                    int colorLabelX = 0;
                    String[] numbers = null;
                    int[] numbercolor = null;
                    numberpaint.setTextAlign(Paint.Align.RIGHT);
                    /** 第一列 */
                    colorLabelX = paddingRight - colWidth - 2;
                    numbers = tableData[2 * dataIndex];
                    numbercolor = colorData[2 * dataIndex];
                    if (numbers != null && numbers.length > 0 && numbercolor != null && numbercolor.length > 0) {
                        /** 依索引设定数字颜色 */
                        numberpaint.setColor(numbercolor[0] == -1 ? defaultTextColor : HexinUtils.getTransformedColor(numbercolor[0], getContext()));
                        numberpaint.setTextSize(HexinUtils.getFitTextSize(colWidth, numbers[0], textSize, numberpaint));
                        canvas.drawText(numbers[0], colorLabelX, curY, numberpaint);

                    }
                    /** 第二列 */
                    colorLabelX = paddingRight;
                    numbers = tableData[2 * dataIndex + 1];
                    numbercolor = colorData[2 * dataIndex + 1];
                    if (numbers != null && numbers.length > 0 && numbercolor != null && numbercolor.length > 0) {
                        // The second column always uses the theme color; its color entry only has
                        // to be non-empty for the number to be drawn.
                        numberpaint.setColor(ThemeManager.getColor(getContext(), R.color.stock_wd_text_color));
                        numberpaint.setTextSize(HexinUtils.getFitTextSize(colWidth, numbers[0], textSize, numberpaint));
                        canvas.drawText(HexinUtils.formatNumberStr(numbers[0]), colorLabelX, curY, numberpaint);
                    }
                    /** 画分割线 */
                    if (getPageType() == 2 && lineIndex == 9 || (lineIndex == 4) && getPageType() == 1) {
                        Paint paintLine = createDividerPaint();
                        int lineHeight = (int) ((lineIndex + 1) * rowHeight + 3);
                        canvas.drawLine(paddingLeft, lineHeight, rightEdge + 4, lineHeight, paintLine);
                    }
                    // 盘口件五档 后画分割线
                    if (getPageType() == 3 && dataIndex == 4) {
                        Paint paintLine = createDividerPaint();
                        float lineHeight = ( lineIndex + 1 ) * rowHeight + 1;
                        canvas.drawLine(paddingLeft, lineHeight, rightEdge + 4, lineHeight, paintLine);
                    }
                    curY += rowHeight;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("StockBaseMMPriceView", "onDraw():e=" + e.getMessage());
        }
    }

    public void clear() {
    }

    /**
     * Nulls the reference so later checks treat the popup as gone.
     */
    protected final void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    protected boolean handleLongClickEvent() {
        return false;
    }

    public EQBasicStockInfo getStockInfo() {
        return stockInfo;
    }

    /**
     * 求出要显示的一个字符的高度
     *
     * @param paint
     * @return 一个字符的高度(像素)
     */
    protected int getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The height runs from the font's top to its descent, rounded up, plus 2 pixels of
        // spacing.
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    private Paint createDividerPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true); // 不显示锯齿
        paint.setTextSize(getResources().getDimension(R.dimen.font_large));
        paint.setColor(ThemeManager.getColor(getContext(), R.color.wd_divider));
        paint.setFakeBoldText(true);
        return paint;
    }

    /**
     * 创建数据paint
     *
     * @param textsize 文字大小
     */
    private Paint createDigitalPaint(float textsize) {
        Paint digitalPaint = new Paint();
        digitalPaint.setAntiAlias(true);
        digitalPaint.setTypeface(HexinUtils.getDigitalFontTypeFace());
        digitalPaint.setTextSize(textsize);
        return digitalPaint;
    }

    public void clearSelectedBg() {
        // postInvalidate lets this be called from a thread other than the UI thread.
        selectedIndex = -1;
        postInvalidate();
    }


    /**
     * When run, makes the view focusable, including in touch mode, and asks for focus.
     */
    private Runnable focusRunnable = new Runnable() {

        @Override
        public void run() {
            setFocusableInTouchMode(true);
            setFocusable(true);
            requestFocus();
        }
    };

}
