package unnamed;

/**
 * What the curve pages share for the usage statistics: the page, its curve cbas id, the stock
 * and the fenshi tab it was shown with.
 */
public class CurveMarketData {
    public int tabId;
    public boolean overlay;
    private String pageId;
    private String curveCbas;
    private String stockName;

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getCurveCbas() {
        return curveCbas;
    }

    public void setCurveCbas(String curveCbas) {
        this.curveCbas = curveCbas;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    /** The sub-chart records belong to one stock page; a page without a tab starts them afresh. */
    public boolean shouldResetRecords() {
        return tabId == 0 && !overlay;
    }
}
