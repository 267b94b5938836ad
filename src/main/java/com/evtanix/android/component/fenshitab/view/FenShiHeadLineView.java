/*
 * Draws a quote header: the latest price in large digits with an optional icon, the change amount
 * and change percentage on the bottom line of that first column, and the remaining titled fields
 * as key/value pairs on two rows across the other columns. setFenShiHeadLineData stores a
 * HeadLineData whose values, colors and titles are parallel arrays indexed by field, tells
 * registered listeners about the new price and colour, then schedules a redraw. onDraw recomputes
 * columnCount from the data type and reuses columnWidth, first for the price column and then for
 * the remaining columns. When the data type is 1, each draw also writes the shown price and signed
 * change into the runtime stock price map under the stock code.
 */
package com.evtanix.android.component.fenshitab.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.HeadLineData;
import unnamed.FlashOrderTouchListener;

public class FenShiHeadLineView extends View {
    public static final int TOTAL_COLUMN_4 = 4;

    public static final int TOTAL_COLUMN_3 = 3;

    /**
     * 要显示的数据
     */
    protected HeadLineData data;

    /**
     * 一列的宽度
     */
    protected float columnWidth;

    // 最新价字体大小
    protected float largeTextSize;

    // 涨跌幅等字体大小
    protected float middleTextSize;

    /**
     * 横屏最新价字体
     */
    protected float landLargeTextSize;

    /**
     * 每行间距
     */
    protected float lineSpacing = 12;

    /**
     * 列数
     */
    protected int columnCount = TOTAL_COLUMN_4;
    /**
     * Copy-on-write, so the notify loops can iterate while listeners are added or removed;
     * addOnFenShiZhangDieChangeListener keeps each listener in the list at most once.
     */
    protected CopyOnWriteArrayList<FlashOrderTouchListener> listeners = new CopyOnWriteArrayList<FlashOrderTouchListener>();

    /**
     * Gates only the change (zhang-die) notification; latest-price listeners are notified whatever
     * this flag holds.
     */
    protected boolean needNotifyDataChanged = false;

    /**
     * These offsets stay 0 unless the device was in landscape when initDimensions ran; onDraw adds
     * them only in landscape.
     */
    protected int landPaddingTopOffset = 0;
    protected int landPaddingLeftOffset = 0;
    protected int landPaddingBottomOffset = 0;
    protected int landPriceLineOffset = 0;
    protected int landGkdshLineOffset = 0;
    protected int landPriceTextOffsetY = 0;
    /** 条目的字体 */
    protected Typeface typeface;


    /**
     * Only the attribute-set constructor resolves the digit typeface, so with this one typeface
     * stays null until set elsewhere.
     */
    public FenShiHeadLineView(Context context) {
        super(context);
        initDimensions();
    }

    public FenShiHeadLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions();
        // The typeface is cached on the application object, so the asset font is loaded only when
        // no earlier view has stored one.
        typeface = ((HexinApplication) getContext()
                .getApplicationContext()).getFontTypeface();
        if (typeface == null) {
            AssetManager mgr = getContext().getAssets();//得到AssetManager
            Typeface tf = Typeface.createFromAsset(mgr, "fonts/digital.ttf");//根据路径得到Typeface
            ((HexinApplication) getContext()
                    .getApplicationContext()).setFontTypeface(tf);
            typeface = tf;
        }
    }

    /**
     * 注册监听涨跌变化
     *
     * @param l
     */
    public void addOnFenShiZhangDieChangeListener(FlashOrderTouchListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    /**
     * 注销监听涨跌变化
     *
     * @param l
     */
    public void removeOnFenShiZhangDieChangeListener(FlashOrderTouchListener l) {
        listeners.remove(l);
    }

    /**
     * 通知最新价变化 .
     */
    public void notifyNewStockPrice() {
        // Sends only the latest-price data; change listeners are not called from here.
        notifyZuiXinJiaListeners();
    }

    /**
     * 是否需要实时查看最新价、涨跌幅.
     *
     * @param isNeed 值为TRUE 表示需要
     */
    public void setIsNeedNotifyDataChanged(boolean isNeed) {
        needNotifyDataChanged = isNeed;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * 初始化尺寸常量
     */
    private void initDimensions() {
        // All sizes are read as whole pixel values from dimension resources.
        largeTextSize = getResources().getDimensionPixelSize(
                R.dimen.fenshi_headLine_large);
        middleTextSize = getResources().getDimensionPixelSize(
                R.dimen.fenshi_headLine_middle);
        lineSpacing = getResources().getDimensionPixelSize(
                R.dimen.fenshi_headLine_jiange);

        landLargeTextSize = getResources().getDimensionPixelSize(
                R.dimen.land_curve_fenshi_headLine_large);

        // Landscape offsets are read once at construction, so a view built in portrait keeps zero
        // offsets even if later drawn in landscape.
        if (HexinUtils.isLandscape()) {
            landPaddingTopOffset = getResources().getDimensionPixelSize(
                    R.dimen.land_curve_header_paddingtop_offset_fenshi);
            landPaddingLeftOffset = getResources().getDimensionPixelSize(
                    R.dimen.land_curve_header_paddingleft_offset_fenshi);
            landPaddingBottomOffset = getResources().getDimensionPixelSize(
                    R.dimen.land_curve_header_paddingbottom_offset_fenshi);
            landPriceLineOffset = getResources().getDimensionPixelSize(
                    R.dimen.land_curve_header_line_jiange_offset_price_fenshi);
            landGkdshLineOffset = getResources().getDimensionPixelSize(
                    R.dimen.land_curve_header_line_jiange_offset_gkdsh_fenshi);
            landPriceTextOffsetY = getResources().getDimensionPixelSize(
                    R.dimen.land_curve_fenshi_price_text_offsety);
        }
    }

    /**
     * 设置分时头部数据
     *
     * @param data
     */
    public void setFenShiHeadLineData(HeadLineData data) {
        // Listeners receive values read straight from the new data, before any drawing;
        // postInvalidate lets this be called off the UI thread.
        this.data = data;
        notifyZhangDieListeners();
        notifyZuiXinJiaListeners();
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is the padding plus the large font's ascent, the middle font's ascent and one
        // lineSpacing; e.g. ascents 40 and 20, spacing 12, no padding gives 72.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        Paint p = getPaint();
        p.setTextSize(largeTextSize);
        float texAscnet = -p.ascent();
        p.setTextSize(middleTextSize);
        int height = (int) (getPaddingTop() + getPaddingBottom() + texAscnet
                + (-p.ascent()) + lineSpacing);
        setMeasuredDimension(width, height);
    }

    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        // Without data nothing is drawn, not even the background.
        if (data == null) {
            return;
        }
        // trimText reads columnCount, so it must be set here before any text is trimmed.
        columnCount = getDrawColumn();
        // 重绘背景色
        Paint tempP = new Paint();
        tempP.setColor(getResources().getColor(
                R.color.bg_color_182125));
        canvas.drawRect(new RectF(0, 0, this.getWidth(), this.getHeight()),
                tempP);
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        /**
         * 横屏时调整 paddingTop、paddingBottom、paddingLeft
         */
        if (HexinUtils.isLandscape()) {
            paddingTop += landPaddingTopOffset;
            paddingBottom += landPaddingBottomOffset;
            paddingLeft += landPaddingLeftOffset;
        }
        int viewWidth = this.getWidth() - paddingLeft - paddingRight;
        int viewHeight = this.getHeight() - paddingTop - paddingBottom;
        // Initial price-column budget is 1.1 times an even share; e.g. 400 px over 4 columns gives
        // 110.
        columnWidth = viewWidth * 1.1f / columnCount;
        float currentStringX = paddingLeft;
        float currentStringY = paddingTop;
        String[][] strings = data.getValues();
        int[][] colors = data.getColors();
        String[] titles = data.getTitles();
        boolean hasStockInfo = data.getType() == 1;
        EQBasicStockInfo stockInfo = null;
        if (hasStockInfo) {
            stockInfo = data.getStockInfo();
        }
        String[] newPriceData = new String[2];

        // Stops if any title lacks a matching value or colour row.
        if (titles.length > strings.length
                || titles.length > colors.length) {
            return;
        }

        // 计算左边最大宽度
        Paint p = getPaint();
        Typeface paintTypeFace = p.getTypeface();
        // Width of the first column; widened below when an icon follows the price, then used to
        // lay out the other columns.
        float requestMinWidth = columnWidth;
        // 先绘制前三项：最新价、涨跌额、涨跌幅
        for (int i = 0; i < 3; i++) {
            int color[] = colors[i];
            if (color == null) {
                color = new int[]{Color.WHITE};
            }
            String strData = getCellText(strings, i);

            p.setColor(HexinUtils.getTransformedColor(color[0], getContext()));
            p.setTypeface(typeface);
            if (i == 0) {// 第一行显示最新价
                // Price text is cut to 9 or 8 characters before fitting, see trimText.
                strData = trimText(strData);
                p.setTextSize(HexinUtils.isLandscape() ? landLargeTextSize : largeTextSize);
                // ascent is negative, so this moves the baseline down by the font's ascent below
                // the top padding.
                currentStringY -= p.ascent();
                //横屏时，最新价数字有偏移
                if (HexinUtils.isLandscape()) {
                    currentStringY += landPriceTextOffsetY;
                }
                // Shrinks p until the price is narrower than columnWidth; the reduced size is what
                // strWidth measures next.
                fitTextSize(strData, columnWidth, p);
                canvas.drawText(strData, currentStringX, currentStringY, p);
                Bitmap bitmap = data.getIconBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    float strWidth = p.measureText(strData);
                    // Column must hold price, a 5 px gap, the icon and spacing; e.g. price 80,
                    // icon 30, spacing 12 gives 127, kept since it exceeds 110.
                    requestMinWidth = 5 + strWidth + bitmap.getWidth() + lineSpacing;
                    if (requestMinWidth < columnWidth) {
                        requestMinWidth = columnWidth;
                    }
                    if (!HexinUtils.isLandscape()) {//竖屏
                        // Portrait: icon drawn at full size with its bottom on the price baseline.
                        canvas.drawBitmap(bitmap, strWidth + currentStringX + 5, currentStringY - bitmap.getHeight(), p);
                    } else {
                        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        float left = strWidth + currentStringX + 5;
                        // Landscape: icon scaled to 4/5 in integer maths; a 30 px icon becomes 24
                        // px, bottom still on the baseline.
                        float top = currentStringY - bitmap.getHeight() * 4 / 5;
                        float right = left + bitmap.getWidth() * 4 / 5;
                        float bottom = top + bitmap.getHeight() * 4 / 5;
                        RectF dst = new RectF(left, top, right, bottom);
                        canvas.drawBitmap(bitmap, src, dst, p);
                    }
                }

                if (hasStockInfo) {
                    // Holds the trimmed price, paired with the signed change at index 2 before
                    // storing.
                    newPriceData[0] = strData;
                }
                currentStringY += lineSpacing;
            } else if (i == 1) {// 第二行
                p.setTextSize(middleTextSize);
                // Change amount and percentage share the first column's bottom line, so each gets
                // half of it less half a spacing; e.g. 110 and 12 give 49.
                fitTextSize(strData, requestMinWidth / 2 - lineSpacing / 2, p);// 减去每列的分割线宽度，保证不换行
                // Baseline placed so the descent sits on the bottom padding, plus the landscape
                // price-line offset.
                currentStringY = getHeight() - paddingBottom
                        - p.descent() + landPriceLineOffset;
                canvas.drawText(strData, currentStringX, currentStringY, p);
                // Moves right past the amount so the percentage follows on the same baseline.
                currentStringX += measureTextWidth(p, strData) + lineSpacing;
            } else if (i == 2) {// 第三行
                // Drawn with the paint state left by the amount, including any size reduction from
                // fitTextSize.
                canvas.drawText(strData, currentStringX, currentStringY, p);
                if (hasStockInfo) {
                    if (stockInfo != null) {
                        // formatValue adds the HexinUtils sign prefix unless the text already
                        // contains '-'.
                        newPriceData[1] = formatValue(strData);
                        MiddlewareProxy.getmRuntimeDataManager().getStockPriceMap().put(stockInfo.stockCode, newPriceData);
                    }
                }
            }
        }
        // Reset because fitTextSize may have shrunk p for the first column.
        p.setTextSize(middleTextSize);
        // 第一列完成，以上面“MinWidth”为基准，将“ColumnWidth”平均分各个剩余的列
        columnWidth = (viewWidth - requestMinWidth)
                / (columnCount - 1);
        currentStringX = paddingLeft + requestMinWidth;
        // First-row baseline sits one ascent plus one descent below the top padding.
        currentStringY = paddingTop - p.ascent();
        currentStringY += p.descent();
        // Used for every key and as the value colour when a field has no colour row.
        int keyTextColor = ThemeManager.getColor(getContext(), R.color.text_dark_color);
        for (int i = 3; i < titles.length; i++) {
            int[] color = colors[i];
            if (color == null) {
                color = new int[]{keyTextColor};
            }
            String strData = getCellText(strings, i);
            strData = trimText(strData);

            int col = color[0];
            // Keys use the paint's original typeface and key colour; values switch to the digit
            // typeface.
            p.setColor(keyTextColor);
            p.setTypeface(paintTypeFace);
            // 绘制key
            canvas.drawText(titles[i], currentStringX, currentStringY, p);

            p.setColor(HexinUtils.getTransformedColor(col, getContext()));
            p.setTypeface(typeface);
            // keyWidth includes one spacing, so values start a gap after the key.
            float keyWidth = p.measureText(titles[i]) + lineSpacing;
            // 如果valueString宽度超出columnWidth
            if (columnWidth - keyWidth - lineSpacing < p.measureText(strData)) {
                Paint tempPaint = getPaint();
                tempPaint.setColor(HexinUtils.getTransformedColor(col, getContext()));
                tempPaint.setTypeface(typeface);
                tempPaint.setTextSize(middleTextSize);
                int text = (int) (columnWidth - keyWidth - lineSpacing);
                HexinUtils.getFitTextSize(text, strData, middleTextSize, tempPaint);
                canvas.drawText(strData, currentStringX
                        + keyWidth, currentStringY, tempPaint);
            } else {
                // 绘制valueString
                canvas.drawText(strData, currentStringX
                        + keyWidth, currentStringY, p);
            }
            currentStringX += columnWidth;
            // 转到第二行的开始
            if (i == columnCount + 1) {
                currentStringX = paddingLeft + requestMinWidth;
                // Second-row baseline sits just above the bottom padding, 3 px above the descent,
                // plus the landscape offset.
                currentStringY = paddingTop + viewHeight - p.descent() - 3 + landGkdshLineOffset;
            }
        }

        // 底部分隔线
        p.setColor(ThemeManager.getColor(getContext(), R.color.curve_grid));
        // Line drawn along the view's bottom edge.
        canvas.drawLine(0, getHeight(), getWidth(), getHeight(), p);
    }

    /**
     * 获得显示列数
     */
    private int getDrawColumn() {
        // Type 6 uses three columns; every other type uses four.
        if (data.getType() == 6) {
            return TOTAL_COLUMN_3;
        } else {
            return TOTAL_COLUMN_4;
        }
    }

    /**
     * Returns the first string of a field's row, or "--" when the row or its first entry is null.
     */
    protected String getCellText(String[][] strArray, int index) {
        String[] strings = strArray[index];
        if (strings == null) {
            strings = new String[]{"--"};
        }
        return strings[0] != null ? strings[0] : "--";
    }

    protected String formatValue(String str) {
        String newPriceStr = "";
        if (str.indexOf("-") < 0) {
            newPriceStr = HexinUtils.sign(str, new StringBuffer()) + str;
        } else {
            newPriceStr = str;
        }
        return newPriceStr;
    }

    /**
     * Caps the text at 9 characters (8 in 3-column mode) and drops a trailing '.'. E.g.
     * "12345678." gives "12345678"; "1234567.89" gives "1234567.8" with 4 columns and "1234567"
     * with 3.
     */
    protected String trimText(String text) {
        int len = text.length();
        if (len == 9 && text.endsWith(".")) {
            // 末尾是“.”时去掉
            text = text.substring(0, 8);
        } else if (len > 9 && columnCount == TOTAL_COLUMN_3) {
            /**
             * 绘制3列时多截掉一个字符
             */
            if (len > 9) {
                text = text.substring(0, 8);
                if (text.endsWith(".")) {
                    text = text.substring(0, 7);
                }
            }
        } else if (len > 9) {
            text = text.substring(0, 9);
            if (text.endsWith(".")) {
                text = text.substring(0, 8);
            }
        }
        return text;
    }

    /**
     * Each call builds a new anti-aliased, left-aligned paint at the large header size; callers
     * then set their own size.
     */
    protected Paint getPaint() {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setTextAlign(Align.LEFT);
        p.setTextSize(getContext().getResources().getDimensionPixelSize(
                R.dimen.fenshi_headLine_large));
        return p;
    }

    /**
     * 计算文本长度,子类可增加间距
     */
    protected float measureTextWidth(Paint paint, String text) {
        // Callers use this for the gap after the change amount, so subclasses can widen it.
        return paint.measureText(text);
    }

    /**
     * Lowers the text size in 0.2 steps until the text is strictly narrower than requestWidth;
     * null, empty text or a non-positive width leave the paint unchanged.
     */
    protected void fitTextSize(String text, float requestWidth, Paint p) {
        if (text == null || "".equals(text) || requestWidth <= 0) {
            return;
        }
        float textSize = p.getTextSize();
        while (p.measureText(text) >= requestWidth) {
            textSize = textSize - 0.2f;
            p.setTextSize(textSize);
        }
    }

    /**
     * 清空头部数据
     */
    public void clearData() {
        // Empties the existing data object instead of dropping it and redraws; listeners are not
        // notified.
        if (data != null) {
            data.clearData();
            postInvalidate();
        }
    }

    /**
     * 获取要传给微信的数据（最新价 涨跌幅 涨跌额）
     *
     * @return
     */
    public String getWeiXinData() {
        // Builds three labelled lines in the order price, percentage (value index 2), amount
        // (value index 1), using "--" for any missing value.
        StringBuffer resultSb = new StringBuffer();
        String zxj = "--", zdf = "--", zde = "--";
        if (data != null) {
            String[][] strArray = data.getValues();
            if (strArray != null && strArray.length >= 3) {
                String[] zxjArray = strArray[0];
                if (zxjArray != null && zxjArray[0] != null) {
                    zxj = zxjArray[0];
                }
                String[] zdeArray = strArray[1];
                if (zdeArray != null && zdeArray[0] != null) {
                    zde = zdeArray[0];
                }
                String[] zdfArray = strArray[2];
                if (zdfArray != null && zdfArray[0] != null) {
                    zdf = zdfArray[0];
                }
            }
        }
        resultSb.append("最新价  ");
        resultSb.append(zxj);
        resultSb.append("\n涨跌幅  ");
        resultSb.append(zdf);
        resultSb.append("\n涨跌额  ");
        resultSb.append(zde);
        return resultSb.toString();
    }

    /**
     * 通知涨跌变化
     *
     * @return String[0] is text;parseInt(String[1]) is color
     */
    public String[] getZhangDieData() {
        // Text is "price  percentage"; the colour from getChangeColor is returned as a decimal
        // string.
        StringBuffer resultSb = new StringBuffer();
        String zxj = "--", zdf = "--";
        if (data != null) {
            String[][] strArray = data.getValues();
            if (strArray != null && strArray.length >= 3) {
                String[] zxjArray = strArray[0];
                if (zxjArray != null && zxjArray[0] != null) {
                    zxj = zxjArray[0];
                }
                String[] zdfArray = strArray[2];
                if (zdfArray != null && zdfArray[0] != null) {
                    zdf = zdfArray[0];
                }
            }
        }
        resultSb.append(zxj);
        resultSb.append("  ");
        resultSb.append(zdf);
        // 获取涨跌颜色，默认白色
        int color = getChangeColor(zxj, zdf);
        return new String[]{resultSb.toString(), String.valueOf(color)};
    }

    /**
     * 获取最新价、颜色.
     *
     * @return String[0] is text;parseInt(String[1]) is color
     */
    public String[] getZuiXinJiaData() {
        // Same price and colour lookup as getZhangDieData, but the text is the price alone.
        String zxj = "--", zdf = "--";
        if (data != null) {
            String[][] strArray = data.getValues();
            if (strArray != null && strArray.length >= 3) {
                String[] zxjArray = strArray[0];
                if (zxjArray != null && zxjArray[0] != null) {
                    zxj = zxjArray[0];
                }
                String[] zdfArray = strArray[2];
                if (zdfArray != null && zdfArray[0] != null) {
                    zdf = zdfArray[0];
                }
            }
        }
        // 获取涨跌颜色,默认白色
        int color = getChangeColor(zxj, zdf);
        return new String[]{zxj, color + ""};
    }

    /**
     * 获取涨跌颜色，默认白色
     *
     * @param zxj
     * @param zdf
     * @return
     */
    private int getChangeColor(String zxj, String zdf) {
        // Only the percentage decides the colour: after removing '%', a numeric value above 0
        // gives red, below 0 green, otherwise white, each passed through getTransformedColor; e.g.
        // "-1.25%" gives green.
        int defaultColor = Color.WHITE;
        // 获取涨跌颜色，默认白色
        int color = HexinUtils.getTransformedColor(defaultColor, getContext());
        zdf = zdf.replace("%", "");
        if (HexinUtils.isNumerical(zdf)) {
            double dzdf = Double.parseDouble(zdf);
            if (dzdf > 0) {
                color = HexinUtils.getTransformedColor(Color.RED, getContext());
            } else if (dzdf < 0) {
                color = HexinUtils.getTransformedColor(Color.GREEN, getContext());
            }
        }
        return color;
    }

    /**
     * 通知涨跌监听器
     */
    private void notifyZhangDieListeners() {
        // Skipped unless setIsNeedNotifyDataChanged(true) was called.
        if (needNotifyDataChanged) {
            for (FlashOrderTouchListener l : listeners) {
                l.notifyZhangDieChanged(getZhangDieData());// [0] is text;[1] is color
            }
        }
    }

    private void notifyZuiXinJiaListeners() {
        // Always runs, whatever needNotifyDataChanged holds.
        for (FlashOrderTouchListener l : listeners) {
            l.notifyZuiXinJiaChanged(getZuiXinJiaData());
        }
    }
}
