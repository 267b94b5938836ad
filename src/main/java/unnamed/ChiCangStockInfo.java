/*
 * A plain holder of four strings, stored and returned exactly as given, with no parsing or checks.
 */
package unnamed;

/**
 * One holding line for the chart: trade code, open price, direction and lots.
 */
public class ChiCangStockInfo {

    private String tradeCode;
    private String price;
    private String direction;
    private String amount;

    public String getTradeCode() {
        return tradeCode;
    }

    public void setTradeCode(String tradeCode) {
        this.tradeCode = tradeCode;
    }

    public String getPrice() {
        return price;
    }

    /**
     * The setter names differ from the getters: setOpenPrice fills price, setLongPosition fills
     * direction, and setHandNumber fills amount.
     */
    public void setOpenPrice(String price) {
        this.price = price;
    }

    public String getDirection() {
        return direction;
    }

    public void setLongPosition(String direction) {
        this.direction = direction;
    }

    public String getAmount() {
        return amount;
    }

    public void setHandNumber(String amount) {
        this.amount = amount;
    }
}
