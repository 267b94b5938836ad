/*
 * Plain mutable holder of a stock's code, name and market, with marketId as text and marketType as
 * an int, all set by the constructor.
 */
package unnamed;

/**
 * A stock by code, name and market.
 */
public class StockBasicInfo {

    public String stockCode;
    public String stockName;
    public String marketId;
    public int marketType;

    public StockBasicInfo(String stockCode, String stockName, String marketId, int marketType) {
        this.stockCode = stockCode;
        this.stockName = stockName;
        this.marketId = marketId;
        this.marketType = marketType;
    }
}
