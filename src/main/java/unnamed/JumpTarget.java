package unnamed;

import com.evtanix.middleware.MiddlewareProxy;

/**
 * A jump another app asked for (JumpFromOtherAppReceiver, or a WeChat message through
 * WeiXinShareHelper.shareCallback): the stock and page to open, the pages on which it counts as
 * done, and where to return. One made without a name reads the code's name when it is used.
 */
public class JumpTarget implements WeiXinShareHelper.ShareCallback {
    private final String stockName;
    private final String stockCode;
    private int pageId;
    private final int[] pageIds;
    private final String className;
    private final String packageName;
    private final boolean replace;
    private final String type;
    private final boolean backgroundCheck;

    public JumpTarget(String stockName, String stockCode, int pageId, int[] pageIds, String className,
                      String packageName, boolean replace, String type, boolean backgroundCheck) {
        this.stockName = stockName;
        this.stockCode = stockCode;
        this.pageId = pageId;
        this.pageIds = pageIds;
        this.className = className;
        this.packageName = packageName;
        this.replace = replace;
        this.type = type;
        this.backgroundCheck = backgroundCheck;
    }

    public String getStockName() {
        return stockName;
    }

    public String getStockCode() {
        return stockCode;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public int[] getPageIds() {
        return pageIds;
    }

    public String getType() {
        return type;
    }

    public boolean isBackgroundCheck() {
        return backgroundCheck;
    }

    @Override
    public int getTargetPageId() {
        return pageId;
    }

    @Override
    public String getTargetStockCode() {
        return stockCode;
    }

    @Override
    public String getTargetStockName() {
        return stockName != null ? stockName : MiddlewareProxy.getStockName(stockCode);
    }
}
