/*
 * Holds one stock's identity and order-related values as a plain, mutable, serializable record.
 * Its helpers treat null, blank and the exact text "null" as absent, and the market check also
 * rejects "-1". Extra key-value data is kept in a separate map, and clone returns a shallow copy
 * that shares that map.
 */
package com.evtanix.app.event.struct;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 基本股票结构体
 */
public class EQBasicStockInfo implements Serializable,Cloneable {

    public String stockName;// 股票名称
    public String stockCode;// 股票代码
    public String price;// 股票价格
    public String market;// 市场
    public String pinyin;// 拼音
    /**
     * Starts at 0 unless a caller or the copy constructor sets it.
     */
    public int marketType = 0; //股票市场分类
    public String wtAmount;
    public String fzAmount;
    public String orderNum;
    public String orderPrice;// 委托价格
    public String keYong;// 可用


    /**
     * The copy constructor does not carry this map over, and clone shares it rather than
     * duplicating it.
     */
    private HashMap<String, String> moreParams;

	public EQBasicStockInfo() {
		super();
	}

	/**
	 * Copies only the name, code, price, market and marketType; pinyin, the order fields, keYong
	 * and moreParams stay null. A null argument throws NullPointerException.
	 */
	public EQBasicStockInfo(EQBasicStockInfo mBasicStockInfo) {
		super();
		this.stockName = mBasicStockInfo.stockName;
		this.stockCode = mBasicStockInfo.stockCode;
		this.price = mBasicStockInfo.price;
		this.market = mBasicStockInfo.market;
        this.marketType = mBasicStockInfo.marketType;
	}
	
	public EQBasicStockInfo(String stockname, String stockcode) {
		super();
		this.stockName = stockname;
		this.stockCode = stockcode;
	}
	
	public EQBasicStockInfo(String stockname, String stockcode,
			String stockmarket) {
		super();
		this.stockName = stockname;
		this.stockCode = stockcode;
		this.market = stockmarket;
	}

    public boolean isMarketValid() {
        // Blankness is tested after trimming, but "null" and "-1" are compared exactly: "  " and
        // "-1" are invalid, while " -1" with a leading space counts as valid.
        return !(market == null || "".equals(market.trim()) || "null".equals(market) || "-1".equals(market));
    }

	public boolean hasStockName() {
		// Same rule as the market check, but without the "-1" case.
		return !(stockName == null || "".equals(stockName.trim()) || "null".equals(stockName));
	}

    public boolean hasStockCode() {
        return !(stockCode == null || "".equals(stockCode.trim()) || "null".equals(stockCode));
    }

	public void setMoreParams(HashMap<String, String> moreParams) {
		this.moreParams = moreParams;
	}

	public HashMap<String, String> getMoreParams() {
		return moreParams;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}


    public String getKeYong() {
        return keYong;
    }

    public void setKeYong(String keYong) {
        this.keYong = keYong;
    }

    @Override
    public String toString() {
        // The labels use m-prefixed names that differ from the field names; for example, pinyin is
        // printed as mStockPingY.
        return "EQBasicStockInfo{" +
                "mStockName='" + stockName + '\'' +
                ", mStockCode='" + stockCode + '\'' +
                ", mPrice='" + price + '\'' +
                ", mMarket='" + market + '\'' +
                ", mStockPingY='" + pinyin + '\'' +
                ", mMarketType=" + marketType +
                ", mWtAmount='" + wtAmount + '\'' +
                ", mFzAmount='" + fzAmount + '\'' +
                ", mOrderNum='" + orderNum + '\'' +
                ", mOrderPrice='" + orderPrice + '\'' +
                ", mKeYong='" + keYong + '\'' +
                ", mMoreParams=" + moreParams +
                '}';
    }
}
