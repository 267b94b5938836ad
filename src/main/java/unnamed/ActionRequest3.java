package unnamed;

/**
 * Opens a stock page for a stock of the given market; switchStock keeps the page and changes
 * only its stock.
 */
public class ActionRequest3 extends ActionRequest {
    private byte stockParamType;
    private Object market;
    private boolean switchStock;

    public ActionRequest3(int actionType, int pageId, byte stockParamType, Object market) {
        super(actionType, pageId);
        this.stockParamType = stockParamType;
        this.market = market;
    }

    public ActionRequest3(int actionType, int pageId, int subId) {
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
