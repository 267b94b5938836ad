package unnamed;

import android.graphics.Bitmap;

import com.evtanix.app.event.struct.EQBasicStockInfo;

/**
 * The head line of a stock's intraday page: price, change, change percent, then open, high,
 * low, previous close and volume, for a chart type (1 stocks, 6 indexes, ...).
 */
public class HeadLineData extends HangQingDataModel {
    private static final int[] IDS = {10, 34821, 34818, 7, 65, 66, 6, 13};
    private static final String[] TITLES = {"最新", "涨跌", "涨幅", "今开", "最高", "最低", "昨收", "成交量"};

    private final EQBasicStockInfo stockInfo;

    public HeadLineData(EQBasicStockInfo stockInfo, int chartType) {
        super(chartType, IDS, TITLES);
        this.stockInfo = stockInfo;
    }

    public String[] getTitles() {
        return getNames();
    }

    public int getType() {
        return tableType;
    }

    public EQBasicStockInfo getStockInfo() {
        return stockInfo;
    }

    /** The mark after the price (e.g. a margin-trading sign); the quote server sends none. */
    public Bitmap getIconBitmap() {
        return null;
    }
}
