package unnamed;

/**
 * Opens a stock page for a stock of the given market; switchStock keeps the page and changes
 * only its stock.
 */
public class StockActionRequest extends ActionRequest {
    private byte stockParamType;
    private Object market;
    private boolean switchStock;

    public StockActionRequest(int actionType, int pageId, byte stockParamType, Object market) {
        super(actionType, pageId);
        this.stockParamType = stockParamType;
        this.market = market;
    }

    public StockActionRequest(int actionType, int pageId, int subId) {
        super(actionType, pageId);
        this.subId = subId;
    }

    public Object getMarket() {
        return market;
    }

    public boolean isSwitchStock() {
        return switchStock;
    }

    public void setSwitchStock(boolean switchStock) {
        this.switchStock = switchStock;
    }
}
