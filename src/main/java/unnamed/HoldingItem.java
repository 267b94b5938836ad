/*
 * Holds one holding row as strings: code, name, lot count, available quantity, average and open
 * prices, profit figures and a direction text, plus a latest price and the profits recomputed from
 * it. Values are stored and returned unchanged, with no parsing. Only isLong and isShort interpret
 * anything, by looking for a character in the direction text.
 */
package unnamed;

import android.text.TextUtils;

/**
 * 持仓数据行
 */

public class HoldingItem {

    private String code;
    private String name;
    private String handNumber; //手数
    private String availableQty; //可用
    private String holdingAverage; //持仓均价
    private String holdingProfit; //持仓盈亏
    private String openPrice; //开仓均价
    private String floatProfit; //浮动盈亏
    /**
     * Direction text read by isLong and isShort. It is set only through setLongPosition, so it is
     * null for rows built by either constructor.
     */
    private String longPosition;

    /**
     * The latest price and the two profits derived from it stay null until their setters run.
     * latestPrice is read only by toString.
     */
    private String latestPrice;
    private String newFloatProfit;
    private String newHoldingProfit;

    public HoldingItem() {
    }

    /**
     * Fills six fields. openPrice, floatProfit, longPosition and the latest-price fields stay null
     * until set. holdingProfit is set only here and read only by toString.
     */
    public HoldingItem(String code, String name, String holdingAverage, String handNumber, String availableQty, String holdingProfit) {
        this.code = code;
        this.name = name;
        this.holdingAverage = holdingAverage;
        this.handNumber = handNumber;
        this.availableQty = availableQty;
        this.holdingProfit = holdingProfit;
    }

    /**
     * 品种代码
     */
    public String getCode() {
        return code;
    }

    /**
     * 持仓均价
     */
    public String getHoldingAverage() {
        return holdingAverage;
    }

    /**
     * 手数
     */
    public String getHandNumber() {
        return handNumber;
    }

    /**
     * 可用
     */
    public String getAvailableQty() {
        return availableQty;
    }

    /**
     * 品种名称
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 多空
     */
    public String getLongPosition() {
        return longPosition;
    }

    public void setLongPosition(String longPosition) {
        this.longPosition = longPosition;
    }

    /**
     * 开仓均价
     */
    public String getOpenPrice() {
        return openPrice;
    }

    public void setLatestPrice(String latestPrice) {
        this.latestPrice = latestPrice;
    }

    public void setFloatProfit(String floatProfit) {
        this.floatProfit = floatProfit;
    }

    public void setOpenPrice(String openPrice) {
        this.openPrice = openPrice;
    }

    /**
     * 浮动盈亏
     */
    public String getFloatProfit() {
        return floatProfit;
    }

    public void setNewFloatProfit(String newFloatProfit) {
        this.newFloatProfit = newFloatProfit;
    }

    public String getNewFloatProfit() {
        return newFloatProfit;
    }

    public void setNewHoldingProfit(String newHoldingProfit) {
        this.newHoldingProfit = newHoldingProfit;
    }

    /**
     * 持仓盈亏
     */
    public String getNewHoldingProfit() {
        return newHoldingProfit;
    }
    /**
     * 是否做多
     */
    public boolean isLong() {
        // True when the direction text contains "多", either alone or inside a longer text, and
        // false for null or empty. A text holding both characters makes isLong and isShort both
        // true.
        return !TextUtils.isEmpty(this.longPosition) && this.longPosition.contains("多");
    }

    /**
     * 是否做空
     */
    public boolean isShort() {
        return !TextUtils.isEmpty(this.longPosition) && this.longPosition.contains("空");
    }

    /**
     * Labels use pinyin field names and a class label different from the class name. Null fields
     * print as "null".
     */
    @Override
    public String toString() {
        return "ChiCangListModel{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", duoKong='" + longPosition + '\'' +
                ", keYong='" + availableQty + '\'' +
                ", shouShu='" + handNumber + '\'' +
                ", kaiCangJunJia='" + openPrice + '\'' +
                ", fuDongYingKui='" + floatProfit + '\'' + //浮动盈亏
                ", chiCangJunJia='" + holdingAverage + '\'' +
                ", chiCangYingKui='" + holdingProfit + '\'' + //持仓盈亏
                ", zuixinjia='" + latestPrice + '\'' + //最新价
                ", newFuDongYingKui='" + newFloatProfit + '\'' + //最新价对应的浮动盈亏
                ", newChiCangYingKui='" + newHoldingProfit + '\'' + //最新价对应的持仓盈亏
                '}';
    }
}
