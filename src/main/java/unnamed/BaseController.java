package unnamed;

/**
 * Base controller holding the shared data managers.
 */
public abstract class BaseController {

    protected ResourceConfig stringResources;

    /**
     * 节点数据中心
     */
    protected NodeManager nodeManager;

    /**
     * 翻页数据中心
     */
    protected PageManager pageManager;

    protected UiManager uiManager;

    /**
     * 股票数据中心
     */
    protected QuoteModel quoteModel;

    /**
     * 页面 ID 分组表
     */
    protected FrameIdGroupTable frameGroups;

    /**
     * 推送数据中心
     */
    protected PushDataManager pushManager;

    /**
     * @see unnamed.FrameIdHelper
     */
    protected FrameIdHelper frameIdHelper;

    /**
     * 运行时数据管理器
     */
    protected RuntimeDataManager runtimeDataManager;

    /**
     * 文件缓存管理器
     */
    protected FileListManager fileListManager;

    /**
     * 排序方式
     */
    protected SortManager sortManager;

    protected StockDatabaseService stockDatabase;

    protected TabFactoryBase tabFactory;

    /**
     * 自选股管理器
     */
    protected SelfStockManager selfStockManager;

    protected StockListCache stockListCache;

    protected TechManager techManager;

    public ResourceConfig getTradeManager() {
        return stringResources;
    }

    /** The app's string table (config.properties), e.g. "101", the separator of node button names. */
    public ResourceConfig getStringResources() {
        return stringResources;
    }

    public NodeManager getNodeManager() {
        return nodeManager;
    }

    public FrameIdGroupTable getFrameGroups() {
        return frameGroups;
    }

    /**
     * Forwards the given {@link ActionRequest} to the ui manager.
     * 
     * @param aRequest Action request to forward.
     */
    public void dispatchToUi(ActionRequest aRequest) {
        if (uiManager != null) {
            uiManager.dispatchAction(aRequest);
        }
    }

    /**
     * 获取翻页数据中心
     * 
     * @return
     */
    public PageManager getPageManager() {
        return this.pageManager;
    }

    /**
     * 获取股票数据中心
     * 
     * @return
     */
    public QuoteModel getQuoteModel() {
        return this.quoteModel;
    }

    /**
     * 获取字段数据数据中心
     * 
     * @return
     */
    public FrameIdHelper getFrameIdHelper() {
        return this.frameIdHelper;
    }

    /**
     * 获取文件缓存管理器
     * 
     * @return
     */
    public FileListManager getFileListManager() {
        return fileListManager;
    }

    public SortManager getSortManager() {
        return sortManager;
    }

    /**
     * 清空文件缓存
     */
    public void clearFileCache() {
        this.getFileListManager().clearFileStore();
    }

    /**
     * 初始化 controller
     */
    public abstract void onInit();

    /**
     * 处理请求数据
     * 
     * @param aRequest
     */
    public abstract void onPacket(ActionRequest aRequest);

    public abstract void onMessage(LandscapeFrameInfo aRequest);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onRefresh();

    public abstract void onUpdate();

}
