package unnamed;

/**
 * The sort state of one table frame: order (0 descending, 1 ascending), sort column id, its name,
 * the request text that asks the server for it, and the market.
 */
public class SortData {
    private int sortOrder;
    private int sortId;
    private String sortName;
    private String sortRequestStr;
    private int marketId = -1;

    public SortData(int sortOrder, int sortId, String sortName, String sortRequestStr) {
        update(sortOrder, sortId, sortName, sortRequestStr, -1);
    }

    public SortData(int sortOrder, int sortId, String sortName, String sortRequestStr, int marketId) {
        update(sortOrder, sortId, sortName, sortRequestStr, marketId);
    }

    public void update(int sortOrder, int sortId, String sortName, String sortRequestStr, int marketId) {
        this.sortOrder = sortOrder;
        this.sortId = sortId;
        this.sortName = sortName;
        this.sortRequestStr = sortRequestStr;
        this.marketId = marketId;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getSortId() {
        return sortId;
    }

    public String getSortRequestStr() {
        return sortRequestStr;
    }
}
