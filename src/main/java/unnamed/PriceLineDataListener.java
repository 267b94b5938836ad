/*
 * Callback that receives price line data as a string when it changes.
 */
package unnamed;

/**
 * 价格线数据变化监听器
 */
public interface PriceLineDataListener {

    void notifyPriceLineDataChange(String data);
}
