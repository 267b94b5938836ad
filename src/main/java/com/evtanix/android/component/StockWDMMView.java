/*
 * Draws a ten-row order book of price pairs and reports selections and best-price changes to
 * listeners. request() and addRequestToRealdataBuff() queue or send a realtime query for the
 * current stock code under frameId. receive() copies each field of the returned table, in fieldIds
 * order, into priceData and colorData, redraws, and then posts notifyPriceChange. onDraw lays out
 * a label, a first price and a second price on each row, with a divider after the first half, and
 * records where each first price sits. onTouchEvent turns a tap into selectedIndex and passes that
 * row's position, text and color to the TextFloatingListener.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;

import unnamed.DataChannel;
import unnamed.InstanceIdManager;
import unnamed.Logger;
import unnamed.ServerMessage;
import unnamed.StatHelper;

/**
 * 买卖盘口
 *
 */
public class StockWDMMView extends View implements DataChannel{
    /**
     * 从mobile表中取数据的フィールドID
     */
    private static final int[] fieldIds = new int[] { 156, 157, 152, 153, 34,
            35, 32, 33, 30, 31, 24, 25, 26, 27, 28, 29, 150, 151, 154, 155, 10 };

    /**
     * These are row indexes into priceData. Rows 8 and 10 are the first prices drawn on display
     * rows 4 and 5, on either side of the divider. Row 20 is the last fieldIds entry, which onDraw
     * doesn't draw.
     */
    public static final int SELLINDEX = 8;
    public static final int BUYINDEX = 10;
    public static final int ZUIXINJIAINDEX = 20;

  //盘口标签类型
    public static final int COMMON_WU = 1;
    public static final int GUOZHAI_WU = 2;

    /**
     * Display row i reads priceData[2i] for its first price and priceData[2i+1] for its second.
     * Both label sets hold ten entries, so the same twenty rows feed either set.
     */
    private static final String[] labelsPrimary = { "卖5", "卖4","卖3", "卖2", "卖1", "买1", "买2", "买3", "买4", "买5" };
    private static final String[] labelsSecondary = { "借出5", "借出4","借出3", "借出2", "借出1", "借入1", "借入2", "借入3", "借入4", "借入5" };
    /**
     * 当前选中的行，-1为未选中
     */
    private int selectedIndex = -1;
    /**
     * Set on every onDraw from the inner height and read by onTouchEvent to turn a y coordinate
     * into a row. It stays 0 until the first draw.
     */
    private float rowHeight;

    /**
     * 当前的股票
     */
    private EQBasicStockInfo stockInfo;

    /**
     * 盘口价格数据
     */
    private String[] [] priceData;

    /**
     * Parallel to priceData row by row. Element 0 of a row is a server color, passed through
     * HexinUtils.getTransformedColor when the first price is drawn or floated.
     */
    private int[][] colorData;

    private Paint paint;

    private Paint linePaint;

    /**
     * Page id sent with request() and addRequestToRealdataBuff(). setFrameid replaces it.
     */
    private int frameId = 2250;

    /**
     * True only after receive() stores server data. While it is false, onTouchEvent clears the
     * selection and leaves the tap to View.
     */
    private boolean hasData = false;
    /**
     * When this is false, receive() drops incoming tables, so the view keeps showing what it
     * already has.
     */
    private boolean needSetData = true;

    /**
     * 1 is the shown state, in which clear() wipes the data, as in StockWDMM's onForeground.
     */
    private int pageState = 1;
    private String[] labels= labelsPrimary;

    private int horizontalPadding=0;
    private int verticalPadding= 0;

    public boolean isIsNeedSetData() {
        return needSetData;
    }

    /**
     * 设置是否接收数据更新
     * @param needSetData
     */
    public void setIsNeedSetData(boolean needSetData) {
        this.needSetData = needSetData;
    }

    /**
     * Only GUOZHAI_WU and COMMON_WU switch the label set; any other value leaves it unchanged.
     * Both sets have ten entries, so row layout and the valueX and valueTop sizes still fit.
     */
    public void setPresType(int presType) {
        if(presType==GUOZHAI_WU){
            labels=labelsSecondary;
        }else if(presType==COMMON_WU){
            labels=labelsPrimary;
        }
    }
    public StockWDMMView(Context context) {
        super(context);
    }

    public StockWDMMView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StockWDMMView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Placeholders are set right after inflation, so the first draw shows "--" rows instead of
        // returning early on null data.
        initResources();
        clearData();
    }

    private void initResources() {
        this.setBackgroundColor(getContext().getResources().getColor(R.color.bg_color_182125));
        horizontalPadding = getContext().getResources().getDimensionPixelSize(R.dimen.dimen_5dp);
        verticalPadding=getContext().getResources().getDimensionPixelSize(R.dimen.dimen_2dp);
    }

    /**
     * Returns 0 when InstanceIdManager throws QueueFullException, so callers get a value rather
     * than an exception.
     */
    private int getInstanceid() {
        int instanceid = 0;
        try {
            instanceid = InstanceIdManager.acquireInstanceId(this);
        } catch (QueueFullException e) {
            e.printStackTrace();
        }
        return instanceid;
    }
    @Override
    public void receive(ServerMessage message) {
        // Tables of other types are ignored, and so is every table while needSetData is false.
        // postInvalidate and post are the View methods that may be called off the UI thread.
        if (message instanceof StuffTableStruct && needSetData){
            final StuffTableStruct data = (StuffTableStruct) message;
            final boolean isDirty = data.isDirty();

            // Fresh arrays are filled completely before being assigned, rather than written into
            // the arrays onDraw is reading.
            String[][] prices = new String[fieldIds.length][];
            int[][] colors = new int[fieldIds.length][];

            for(int i=0;i<fieldIds.length;i++){
                prices[i] = data.getData(fieldIds[i]);
                colors[i] = data.getDataColor(fieldIds[i]);
            }

            priceData = prices;
            colorData = colors;
            hasData = true;
            postInvalidate();

            // The runnable reports the table captured here, even if a later receive() has replaced
            // priceData by the time it runs.
            final String[][] priceData = prices;

            //此处postInvalidate，用handler包装起来的notifyPriceChange方法在invalidate之后执行
            post(new Runnable() {
                @Override
                public void run() {
                    notifyPriceChange(isDirty, priceData);
                }
            });
        }
    }

    public void onRemove() {
        // Nulling paint makes the next onDraw build a new one. With priceData null, onDraw draws
        // nothing until clearData() or receive() fills it again.
        InstanceIdManager.releaseInstanceId(this);
        stockInfo = null;
        priceData = null;
        this.paint = null;
    }

    /**
     * 请求实时行情
     */
    @Override
    public void request() {
        // Nothing is sent without a stock code. Otherwise the query is added to the realtime
        // buffer and then sent with the same frame id, code 1211 and query string.
        if (stockInfo == null) {
            return;
        }
        String stockCode = stockInfo.stockCode;
        if (stockCode == null || "".equals(stockCode)) {
            return;
        }
        final StringBuilder builder = new StringBuilder();
        builder.append("\r\nstockcode=").append(stockCode);
        //添加请求到组合请求
        MiddlewareProxy.justAddRequestToBufferForRealdata(frameId, 1211,
                getInstanceid(), builder.toString());
        // 将组合请求发出去
        MiddlewareProxy.request(frameId, 1211,
                getInstanceid(), builder.toString(), true, false);
    }

    /**
     * 添加请求到实时数据组合请求中， 不发送请求
     */
    public void addRequestToRealdataBuff() {
        // Unlike request(), this only buffers the query through addRequestToBuffer and sends
        // nothing.
        if(this.stockInfo == null || this.stockInfo.stockCode == null
                || TextUtils.equals("", this.stockInfo.stockCode)){
            return;
        }
        StringBuilder requestStr = new StringBuilder();
        requestStr.append("\r\nstockcode=").append(this.stockInfo.stockCode);
        MiddlewareProxy.addRequestToBuffer(frameId, 1211, getInstanceid(),
                requestStr.toString());
    }
    public interface TextFloatingListener{
        public void floatingText(PointF point, PointF scroll, String text,int color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try{
            // Nothing is drawn, not even the border, until data or placeholders exist.
            if (this.priceData == null || colorData == null) {
                return;
            }
            // Theme colors and font size are looked up on every draw, so a theme change shows on
            // the next redraw.
            final int lineColor = ThemeManager.getColor(getContext(), R.color.text_dark_color);
            final int boardColor = ThemeManager.getColor(getContext(), R.color.color_2d3336);
            final float fontSize = getResources().getDimension(R.dimen.dimen_12dp);

            float paddingLeft = getPaddingLeft();
            float paddingTop = getPaddingTop();
            final float innerWidth = getWidth() - paddingLeft
                    - getPaddingRight();
            float innerHeight = getHeight() - paddingTop
                    - getPaddingBottom();
            // paint is kept between draws and rebuilt only after onRemove() clears it. Its style
            // and color are reset below before each use.
            if (paint == null) {
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setTextSize(fontSize);
            }


            // 画边框
            paint.setStyle(Style.STROKE);
            paint.setColor(boardColor);

            Paint digitalPaint = createDigitalPaint(fontSize);

            final float right = getWidth();

            // The border runs from the padded top-left corner to the view's full right and bottom
            // edges.
            canvas.drawRect(paddingLeft, paddingTop, right, getHeight(), paint);

            float totalWidth;//价格显示区域总宽度

            //去掉边框线的位置
            totalWidth =  innerWidth - 2f - 2*horizontalPadding;
            // Example: height 220 with verticalPadding 2 leaves 220 - 2 - 8 = 210, so ten labels
            // give rows of 21 px.
            innerHeight = innerHeight- 2f-4*verticalPadding;
            paddingLeft = paddingLeft + 1f + horizontalPadding;
            paddingTop = paddingTop + 1f + verticalPadding;

            float columnSplitterTop = paddingTop;

            // 每行高度
            rowHeight = innerHeight / labels.length;
            //获取价格数字的宽度
            String max1;
            String max2;

            if (priceData == null || priceData.length < 2){
                return;
            }
            // Starts from row 0 of each column and keeps whichever string measures widest in
            // pixels, not whichever is longest in characters.
            max1 = priceData[0][0];
            max2 = priceData[1][0];
            if (max1 == null || max2 == null) {
                return;
            }
            // Even rows feed max1 and odd rows feed max2. A null or empty row is skipped.
            for (int i=1; i <labels.length; i++) {
                String[] row1 = priceData[i*2];
                String value = row1 != null && row1.length > 0 ? row1[0] : null;
                if (value != null && paint.measureText(value) > paint.measureText(max1)) {
                    max1 = value;
                }
                String[] row2 = priceData[i*2+1];
                String value2 = row2 != null && row2.length > 0 ? row2[0] : null;
                if (value2 != null && paint.measureText(value2) > paint.measureText(max2)) {
                    max2 = value2;
                }
            }
            float price1Width = (int) paint.measureText(max1);
            float price2Width = (int) paint.measureText(max2);
            //当价格数字过长的时候，按价格数字宽度的比例分配空白
            float pricesWidth = price1Width+price2Width;
            // Measured from labels[0] only, and used as the label column width for every row.
            float labelWidth = paint.measureText(labels[0]);
            // Normally the space after the label is split in half. If either column is wider than
            // its half, the split follows the widths: with 260 px left, widths 150 and 100 give
            // 260*150/250 = 156.
            float left_worth = (totalWidth - labelWidth)/2;
            if (price2Width > left_worth||price1Width > left_worth) {
                left_worth = (int) ((totalWidth-labelWidth)*price1Width/pricesWidth);
            }

            // Right edge of the first price column, where that text is right-aligned. The second
            // column is right-aligned at paddingLeft + totalWidth.
            float price1Left = paddingLeft+labelWidth+left_worth;
            // Half a row plus half the font height (descent - top), minus descent, centers the
            // glyphs in the first row. Example: row 20, top -11 and descent 3 give 10 + 7 - 3 =
            // 14, plus verticalPadding.
            float height=verticalPadding+rowHeight/2+getFontHeight(paint)/2-paint.getFontMetrics().descent;
            paint.setStyle(Style.FILL);
            for (int i = 0; i < labels.length; i++) {
                paint.setColor(lineColor);
                paint.setTextAlign(Align.LEFT);
                //labels为五档行情的label
                canvas.drawText(labels[i], paddingLeft, height,
                        paint);

                paint.setTextAlign(Align.RIGHT);
                digitalPaint.setTextAlign(Align.RIGHT);
                digitalPaint.setStyle(Style.FILL);

                String[] price1 = priceData[i*2];
                int[] price1Color = colorData[i*2];
                if (price1 != null && price1.length>0
                        && price1Color!=null && price1Color.length>0){
                    // Only the first price takes its server color. The second price below is
                    // always drawn in lineColor.
                    digitalPaint.setColor(HexinUtils.getTransformedColor(price1Color[0] , getContext()));
                    canvas.drawText(price1[0], price1Left  ,height, digitalPaint );
                    // Left edge of the drawn first price, measured with paint rather than
                    // digitalPaint. It is stored alongside valueTop for notifyFloatingText.
                    valueX[i] = (paddingLeft + labelWidth + left_worth) - paint.measureText(price1[0]);
                    // FontMetrics.top is negative, so this gives the top of the glyphs above the
                    // baseline.
                    valueTop[i] = paint.getFontMetrics().top + height ;
                }
                String[] price2 = priceData[i*2+1];
                int[] price2Color = colorData[i*2+1];
                if (price2 != null && price2.length>0
                        && price2Color!=null && price2Color.length>0){
                    digitalPaint.setColor(lineColor);
                    canvas.drawText(price2[0], (paddingLeft+totalWidth)  ,height, digitalPaint );
                }

                // After the last row of the upper half (index 4 with ten labels), the divider is
                // drawn. The next baseline then restarts below it instead of just adding
                // rowHeight.
                if ( i == labels.length/2 - 1 ) {
                    Paint paint2 = getLinePaint();
                    // This is the view's own midline inside the padding, in view coordinates.
                    float lineCenterY = ( 1 + getPaddingTop() + getHeight() - 1 - getPaddingBottom() ) / 2f;
                    canvas.drawLine(getPaddingLeft(), lineCenterY, right, lineCenterY, paint2);
                    height = lineCenterY + rowHeight/2+getFontHeight(paint)/2-paint.getFontMetrics().descent + verticalPadding;
                }else{
                    // 每行高度
                    height = height + rowHeight;
                }

                // The translucent band is drawn after this row's text, so it covers the label and
                // both prices.
                if (i == this.selectedIndex) {
                    paint.setStyle(Style.FILL);
                    paint.setColor(0x88CB3D3D);
                    // Upper rows start at columnSplitterTop. Lower rows shift down by 1 +
                    // 2*verticalPadding so they sit below the divider.
                    if(i<5){
                        canvas.drawRect(getPaddingLeft(), columnSplitterTop + rowHeight * i ,
                                right, columnSplitterTop + rowHeight * (i+1) ,paint);
                    }else{
                        canvas.drawRect(getPaddingLeft(), columnSplitterTop + 1 + verticalPadding*2 + rowHeight * i ,
                                right, columnSplitterTop +1 + verticalPadding*2 + rowHeight * (i+1) ,paint);
                    }
                }
            }

        } catch (Exception e) {
            // Any exception while drawing is printed, and the rest of the frame is skipped.
            e.printStackTrace();
        }

    }

    /**
     * 画分隔线的画笔
     */
    private Paint getLinePaint() {
        // Created once. Text size and theme color are reapplied on every call so theme changes
        // reach the divider.
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setAntiAlias(true);
            linePaint.setFakeBoldText(true);
        }
        float textSize = getResources().getDimension(R.dimen.dimen_16dp);
        linePaint.setTextSize(textSize);
        int linepaint = ThemeManager.getColor(getContext(), R.color.color_2d3336);
        linePaint.setColor(linepaint);
        return linePaint;
    }



    /**
     * 数字用的特殊字体画笔
     */
    private Paint createDigitalPaint(float textsize) {
        // A new Paint is built on every onDraw, carrying the digit typeface at the same font size
        // as paint.
        Paint digitalPaint = new Paint();
        digitalPaint.setAntiAlias(true);
        digitalPaint.setTypeface(HexinUtils.getDigitalFontTypeFace());
        digitalPaint.setTextSize(textsize);
        return digitalPaint;
    }

    private float getFontHeight(Paint paint) {
        final Paint.FontMetrics fm = paint.getFontMetrics();
        // top is negative, so this is the distance from the highest glyph point to the lowest.
        return fm.descent - fm.top;
    }




    /**
     * 清空数据
     */
    public void clear() {
        // Only state 1 wipes the data. State 3 moves to 2, and any other state does nothing.
        if(pageState == 1){
            clearData();
        }else if(pageState == 3){
            pageState = 2;
        }
    }

    /**
     * 清除当前页面数据
     */
    public void clearData(){
        // The twenty-one placeholder rows match fieldIds.length, so every index used by onDraw,
        // getCurrenrPrice and notifyPriceChange exists. Setting hasData to false keeps taps
        // ignored until real data arrives.
        hasData = false;
        selectedIndex = -1;
        priceData = new String[][]{{"--"},{"--"},{"--"},{"--"},{"--"},{"--"},{"--"},{"--"},{"--"},{"--"},{"--"},{"--"},
                {"--"},{"--"},{"--"},{"--"},{"--"},{"--"},{"--"},{"--"},{"--"}};
        colorData = new int[][]{{0xffffffff},{0xffffffff},{0xffffffff},{0xffffffff},{0xffffffff},{0xffffffff},
                {0xffffffff},{0xffffffff},{0xffffffff},{0xffffffff},{0xffffffff},{0xffffffff},
                {0xffffffff},{0xffffffff},{0xffffffff},{0xffffffff},{0xffffffff},{0xffffffff},
                {0xffffffff},{0xffffffff},{0xffffffff}};

        postInvalidate();
    }


    /**
     * 每行价格文字的位置，用于显示浮动文字
     */
    private float[]valueX = new float[labels.length];
    /**
     * Both arrays get ten slots, sized from labelsPrimary at construction. onDraw updates a slot
     * only when that row has a first price and a color; otherwise the slot keeps its last value.
     */
    private float[]valueTop = new float[labels.length];

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if  (!hasData){
            selectedIndex = -1;
            return super.onTouchEvent(event);
        }
        // 获取触摸事件的状态
        int eventaction = event.getAction();
        // Only ACTION_DOWN selects a row. Returning true below keeps the gesture's later events
        // coming to this view.
        switch (eventaction) {

            case MotionEvent.ACTION_DOWN: {
                // Every down event is counted as a click before the row is worked out.
                trackPanKouClick();
                    int currentIndex = 0;
                    float eventY = event.getY();
                // The upper half maps from the top padding and the lower half from the midline.
                // Example: rowHeight 20, verticalPadding 2, no padding and height 210. A tap at y
                // 47 gives (47-1-2)/20 = 2, so row 2. A tap at y 150 gives 5 + (150-105-1-2)/20 =
                // 7.
                if (eventY < getHeight()/2) {
                    int rowIndex = (int) ((eventY- getPaddingTop()-1 - verticalPadding) / rowHeight);
                    trackSelectedRow(rowIndex);
                    // A rowIndex of 0 or below leaves currentIndex at 0. Larger values are clamped
                    // to the last row of this half, so a tap always selects some row.
                    if (rowIndex>0) {
                        if (rowIndex>=labels.length/2) {
                            currentIndex = labels.length/2 -1;
                        } else {
                            currentIndex = rowIndex;
                        }
                    }
                } else {
                    int rowIndex = labels.length/2 + (int) ((eventY- getHeight()/2 - 1 - verticalPadding) / rowHeight);
                    trackSelectedRow(rowIndex);
                    if (rowIndex>0) {
                        if (rowIndex >= labels.length) {
                            currentIndex = labels.length -1;
                        } else {
                            currentIndex = rowIndex;
                        }
                    }
                }
                Logger.d("KOP", "onTouchEvent currentIndex"+currentIndex);
                // The view redraws only when the selection changes, but the floating text is sent
                // on every down event.
                if (currentIndex != selectedIndex) {
                    selectedIndex = currentIndex;
                    postInvalidate();
                }
                notifyFloatingText();

            }
                break;
            case MotionEvent.ACTION_UP: {
                Logger.d("KOP", "MotionEvent.ACTION_UP");
                break;
            }
            default:
                break;
        }
        return true;
    }



    /**
     * Maps the unclamped rows 0 to 4 to sell5 down to sell1, and rows from 5 up to buy1 and
     * beyond. A negative index records nothing.
     */
    private void trackSelectedRow(int currentIndex) {
        String trackEvent = null;
        int rowCode = 0;
        if(currentIndex>=0){
            if(currentIndex < 5){
                rowCode = 5-currentIndex;
                trackEvent = "pankou.sell"+rowCode;
            }else{
                rowCode = currentIndex-4;
                trackEvent = "pankou.buy"+rowCode;
            }
            if(rowCode > 0){
                StatHelper.recordNamed(trackEvent,true);
            }
        }
    }

    private void trackPanKouClick() {
        StatHelper.recordNamed("pankou",true);
    }


    /**
     * 回调
     */
    public static interface StockWDMMSelectChangeListener{
        public void notifySelectPrice(String price);
        public void notifyPriceChange(boolean isforground, String s1, String s2);
    }
    /**
     * Sends the selected row's first price, priceData[2*selectedIndex], to each non-null listener.
     * Nothing is sent when there is no selection or the row is empty.
     */
    public void notifySelectPrice(){
        if(priceData!=null && priceData.length > 0&&selectedIndex>=0
                && selectedIndex*2 <priceData.length){
            String[] strings = priceData[selectedIndex*2];
            if(selectChangeListeners != null && selectChangeListeners.size()>0){
                for(StockWDMMSelectChangeListener listener : selectChangeListeners){
                    if(listener != null && strings!=null && strings.length > 0){
                        listener.notifySelectPrice(strings[0]);
                    }
                }
            }
        }
    }

    public void notifyPriceChange(boolean isForeground, String[][] strings){
        // At least 11 rows are needed so that index 10 exists.
        if (strings == null || strings.length <= 0 || strings.length <= 10) return;
        String one = strings[8] == null || strings[8].length == 0 ? null : strings[8][0];
        String two = strings[10] == null || strings[10].length == 0 ? null : strings[10][0];
        if(selectChangeListeners != null && selectChangeListeners.size()>0){
            for(StockWDMMSelectChangeListener listener : selectChangeListeners){
                if(listener != null ){
                    if (TextUtils.isEmpty(one) && TextUtils.isEmpty(two)) {
                        continue;
                    }
                    // Arguments are passed as (row 10, row 8). A listener is skipped only when
                    // both values are empty. receive() passes the table's isDirty flag in as
                    // isForeground.
                    listener.notifyPriceChange(isForeground, two, one);
                }
            }
        }
    }

    /**
     * 设置股票信息
     * @param stock
     */
    public void setStockInfo(EQBasicStockInfo stock) {
        // The old priceData stays on screen, but taps are ignored until receive() delivers data
        // again. No request is sent here.
        hasData=false;
        selectedIndex = -1;
        stockInfo = stock;
    }

    /**
     * 列表
     */
    private ArrayList<StockWDMMSelectChangeListener> selectChangeListeners;

    /**
     * 添加StockWDMMSelectChangeListener
     * @param listener 待添加的listener
     */
    public void addStockWDMMSelectChangeListner(StockWDMMSelectChangeListener listener){
        if(selectChangeListeners==null){
            selectChangeListeners = new ArrayList<StockWDMMSelectChangeListener>();
        }
        selectChangeListeners.add(listener);
    }

    /**
     * 移除StockWDMMSelectChangeListener
     * @param listener
     */
    public void removeStockWDMMSelectChangeListner(StockWDMMSelectChangeListener listener){
        selectChangeListeners.remove(listener);
    }

    /**
     * 停止实时数据请求
     */
    public void requestStopRealTimeData() {
        // Stops by the id 2250, which is frameId's default. It then releases the instance id and
        // shows placeholders.
        MiddlewareProxy.requestStopRealTimeData(2250);
        InstanceIdManager.releaseInstanceId(this);
        //清除当前页面数据
        clearData();
    }

    /**
     * Returns element 0 of the given row. It returns null when the index is out of range, the row
     * is empty, or the row still holds the "--" placeholder.
     */
    public String getCurrenrPrice(int buysellindex) {
        String value = "";
        if (buysellindex>=0 && priceData != null && priceData.length >buysellindex) {
            String[] buyPrice = priceData[buysellindex];
            if (buyPrice != null && buyPrice.length >0 && !"--".equals(buyPrice[0])) {
                value = buyPrice[0];
            }else{
                return null;
            }
        }else{
            return null;
        }
        return value;
    }

    public void setFrameid(int frameId) {
        this.frameId = frameId;

    }
    private TextFloatingListener textFloatingListener;

    public TextFloatingListener getTextFloatingListener() {
        return textFloatingListener;
    }

    public void setTextFloatingListener(TextFloatingListener textFloatingListener) {
        this.textFloatingListener = textFloatingListener;
    }
    /**
     * Runs only when there is a listener and a selection. x is shifted by getLeft() into parent
     * coordinates, y stays in this view's coordinates, and scroll is always zero.
     */
    private void notifyFloatingText() {
        if (textFloatingListener != null
                && selectedIndex>=0
                && selectedIndex<valueX.length
                && selectedIndex<valueTop.length) {
            PointF point = new PointF(getLeft() + valueX[selectedIndex], valueTop[selectedIndex]);
            PointF scroll = new PointF(0 ,0);
            String text = "";
            if (priceData != null && colorData != null
                    && selectedIndex>=0
                    && selectedIndex*2 <priceData.length
                    && selectedIndex*2 <colorData.length ) {
                String[] strings = priceData[selectedIndex*2];
                int[] colors = colorData[selectedIndex*2];
                if(strings!=null && colors!=null && strings.length>0 && colors.length>0){
                    text = strings[0] ;
                    int color = HexinUtils.getTransformedColor(colors[0], getContext());
                    textFloatingListener.floatingText(point, scroll,text,color);
                }
            }
        }
    }

}
