/*
 * Page controller that, when built, scans its view tree for PageComponent views and a
 * ComponentContainer and fans lifecycle states out to them through onStateChange. onForeground
 * stops real-time data, updates the title and tab bars, asks DataChannel components for data, then
 * records curve state in CurveStateManager. That state includes a cbas string built from the
 * container, the components, and which panel components are actually visible. Stock info arrives
 * in runtime params of type 1 or 21 and is exposed through getters. Registered keyboard listeners
 * are told of background and removal.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.evtanix.android.component.GGBasePageButton;
import com.evtanix.android.component.StockCJMX;
import com.evtanix.android.component.StockSDMM;
import com.evtanix.android.component.StockWDMM;
import com.evtanix.android.component.StockYDMM;
import com.evtanix.android.component.curve.view.CurveSurfaceView;
import com.evtanix.android.component.curve.view.landscape.LandScapeCurvePageContainer;
import com.evtanix.android.component.fenshitab.TabLayout;
import com.evtanix.android.moneyshot.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class StockPageController extends AbstractTab {
    private ComponentContainer componentContainer;
    /**
     * Filled depth-first by collectComponents; the search does not descend into a PageComponent,
     * so components nested inside one are not collected.
     */
    private Vector<PageComponent> components = new Vector<>();
    private PageNodeGroup nodeGroup;
    protected EQBasicStockInfo stockInfo;
    /**
     * False until the first onForeground finishes, so the first requestFlush gets false and later ones
     * get true. onRecycle and onFinish reset it.
     */
    private boolean foregroundShown = false;
    /**
     * Set to null in onRecycle and recreated on demand by registerListener.
     */
    private List<HexinKeyboard> listeners = new ArrayList<>(5);
    /**
     * Reassigned on each saveCurveState before the cbas string is built, because buildFenshiCbas
     * writes layout range and text into it.
     */
    private TechCurveUnit curveIndicator = null;

    /**
     * Order matters: components and the container must be found before onStateChange(7), which
     * runs onPageFinishInflate on each collected component.
     */
    public StockPageController(PageNode node, ViewGroup container) {
        super(node, container);
        initComponents();
        initComponentContainer();
        onStateChange(7);
        initNodeGroup();
    }

    @Override
    public void onForeground() {
        int currentViewId = getId();
        Logger.tracePage(currentViewId, -1, -1, 4, "PAGE_FOREGROUND");

        // Read before setLastPageNode below, so the log shows the previous page as fromPage.
        PageNode lastNode = MiddlewareProxy.getLastPageNode();
        int lastViewId = -1;
        if (lastNode != null) {
            lastViewId = lastNode.getPageId();
        }
        if (Logger.isEnabled()) {
            Logger.log("info", currentViewId, -1, -1, "Page_onForeground:fromPage=" + lastViewId + ",toPage="
                    + currentViewId);
        }

        MiddlewareProxy.requestStopRealTimeData(config);
        updateTitleBar();
        super.onForeground();
        MiddlewareProxy.setLastPageNode(config);
        // 6：通知组件请求数据
        onStateChange(6);
        // Receives the flag before it is set to true, so only the first foreground since creation,
        // recycle or finish passes false.
        MiddlewareProxy.requestFlush(foregroundShown);
        MiddlewareProxy.notifyPageJump(currentViewId);
        foregroundShown = true;
        saveCurveState();
        MiddlewareProxy.notifyJumpFromOtherApp();
    }

    /**
     * 把当前显示所需要的曲线信息保存到市场环境
     */
    private void saveCurveState() {
        // 横屏曲线页面不需要保存数据
        if (HexinUtils.isLandscape()) {
            if (container instanceof LandScapeCurvePageContainer) {
                return;
            }
        }

        // 当前页面的cbas前缀
        String prefix = null;
        if (config != null) {
            prefix = config.getCbasId();
        }

        // Stored in the field before buildCurveCbas so that buildFenshiCbas, reached through
        // getPageCbas, can update it.
        curveIndicator = getTechCurveUnit();
        String prefixCbas = buildCurveCbas(prefix);

        // True when the builders left the prefix unchanged (both null also counts). Example:
        // prefix "p", no cbas provider, and a page that is neither tech nor fenshi gives "p", so
        // defaults are restored below instead of restoring from a cbas.
        boolean completeCbas = TextUtils.equals(prefix, prefixCbas);
        CurveMarketData marketData = CurveStateManager.getCurrentData();

        if (marketData == null) {
            marketData = new CurveMarketData();
        }

        marketData.setPageId(String.valueOf(getId()));
        // The curve cbas is written only once per market data object; a value already present is
        // kept.
        if (marketData.getCurveCbas() == null && !TextUtils.isEmpty(prefixCbas)) {
            marketData.setCurveCbas("gj_" + prefixCbas);
        }

        // 保存股票
        marketData.setStockName(stockInfo == null ? null : stockInfo.stockName);
        CurveStateManager.setCurrentData(marketData);

        CurveStateManager.setCachedData((CurveMarketData) null);

        if (marketData.shouldResetRecords() && !CurveStateManager.isOverlayPage(getId())) {
            // 清空副图窗口记录
            CurveStateManager.setSubChartRecords((HashMap) null);
        }

        // Overlay is set only on a tab page entered from a page that was not a tab page and when
        // this page id counts as an overlay page.
        if (marketData.tabId != 0) {
            CurveMarketData lastMarketData = CurveStateManager.getLastData();
            if (lastMarketData != null && !CurveStateManager.isTabPage(lastMarketData.getPageId())
                    && CurveStateManager.isOverlayPage(getId())) {
                marketData.overlay = true;
            }
        }

        // Without a tech curve unit, state is restored from defaults or from the built cbas, and a
        // tabId of 0 selects the non-tab variants; with one, the unit only has saving switched on.
        if (curveIndicator == null) {
            if (marketData.tabId == 0) {
                if (completeCbas) {
                    CurveStateManager.restoreDefault(null, stockInfo);
                } else {
                    CurveStateManager.restoreFromCbas(prefixCbas, stockInfo, false);
                }
            } else {
                if (completeCbas) {
                    CurveStateManager.restoreTabDefault(marketData.tabId, null, stockInfo);
                } else {
                    CurveStateManager.restoreTabFromCbas(marketData.tabId, prefixCbas, stockInfo, false);
                }
            }
        } else {
            curveIndicator.setSaveEnabled(true);
        }
    }

    @Override
    public String getCbasPrefix() {
        String prefix;
        if (container != null && container instanceof LandScapeCurvePageContainer) {
            prefix = ((LandScapeCurvePageContainer) container).getCbasPrefix();
        } else {
            prefix = createCbasPrefix();

            if (prefix == null) {
                prefix = super.getCbasPrefix();
            }
        }
        return prefix;
    }

    /**
     * 1.page自己生成
     * 2.内部容器生成
     */
    private String createCbasPrefix() {
        // Passing null asks each provider to create a prefix from nothing rather than extend one.
        String prefix = getContainerCbasId(null);
        if (prefix == null) {
            prefix = getComponentCbasId(null);
        }
        return prefix;
    }

    /**
     * 页面自己生成
     */
    private String getContainerCbasId(String prefix) {
        if (componentContainer instanceof ComponentCbasIdListener) {
            return ((ComponentCbasIdListener) componentContainer).onComponentCreateCbasId(prefix);
        }

        return null;
    }

    /**
     * 新的cbas id 打点命名规则，由内部容器生成
     */
    private String getComponentCbasId(String prefix) {
        // Only the first ComponentCbasIdListener component is asked, even if it returns null. With no
        // provider, the input prefix is returned unchanged.
        if (components == null) {
            return prefix;
        }

        for (int i = 0, len = components.size(); i < len; i++) {
            PageComponent pc = components.elementAt(i);
            if (pc instanceof ComponentCbasIdListener) {
                return ((ComponentCbasIdListener) pc).onComponentCreateCbasId(prefix);
            }
        }
        return prefix;
    }

    /**
     * A non-null result from the container is final. Otherwise the first component provider
     * transforms the prefix, and getPageCbas may then replace it entirely with a tech or fenshi
     * string.
     */
    private String buildCurveCbas(String curveCbas) {
        String cbas = getContainerCbasId(curveCbas);
        if (cbas == null) {
            curveCbas = getComponentCbasId(curveCbas);
            cbas = getPageCbas(curveCbas);
        }
        return cbas;
    }

    /**
     * A non-null builder result replaces the input; otherwise the input is returned unchanged.
     */
    private String getPageCbas(String curveCbas) {
        int id = getId();
        if (CurveStateManager.isTechPage(id)) {
            String xsCbas = buildPanelCbas();
            if (xsCbas != null) {
                curveCbas = xsCbas;
            }
        } else if (CurveStateManager.isFenshiPage(id)) {
            String fsCbas = buildFenshiCbas();
            if (fsCbas != null) {
                curveCbas = fsCbas;
            }
        }
        return curveCbas;
    }

    /**
     * 拼接曲线指标、盘口组件、tab和持仓线状态的cbas id
     */
    private String buildPanelCbas() {
        if (components == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        int lenght = components.size();
        boolean isAllSet = false;//盘口组件只记录第一个
        String langQian = null;
        String weituo = null;
        String chicang = null;
        String curveTechStatus = null;
        for (int i = 0; i < lenght; ++i) {
            PageComponent pc = components.elementAt(i);
            if (pc instanceof CurveSurfaceView) {
                CurveSurfaceView curveSurfaceView = (CurveSurfaceView) pc;
                CurveGroup curveChartRoot = curveSurfaceView.getCurveRootView();
                int count = curveChartRoot.getChildren().size();
                List<ChartElement> curveViewList = curveChartRoot.getChildren();
                for (int j = 0; j < count; ++j) {
                    ChartElement curveView = curveViewList.get(j);
                    if (curveView instanceof TechCurveUnit) {
                        TechCurveUnit curveUnit = (TechCurveUnit) curveView;
                        curveTechStatus = CurveStateManager.getTechCbasName(curveUnit.getTechId());
                        break;
                    }
                }
            }

            // The checks run in the order maimai, shidang, wudang, mingxi; once one matches, every
            // later component takes the else branch, where a TabLayout updates weituo and the
            // preference can set chicang.
            if (!isAllSet && isMaimaiVisible(pc)) {
                langQian = "maimai";
                isAllSet = true;
            } else if (!isAllSet && isShidangVisible(pc)) {
                langQian = "shidang";
                isAllSet = true;
            } else if (!isAllSet && isWudangVisible(pc)) {
                langQian = "wudang";
                isAllSet = true;
            } else if (!isAllSet && isMingxiVisible(pc)) {
                langQian = "mingxi";
                isAllSet = true;
            } else {
                weituo = (pc instanceof TabLayout) ? ((TabLayout) pc).getCurrentTabCbasId() : weituo;


                // Chicang is set only when some component reaches this branch, so a page whose
                // only component is a visible panel leaves it null.
                boolean isShowChicang = SharedPrefs.getBoolean("sp_chicang_line_state",
                        "sp_key_chicang_line_state", true);
                if (isShowChicang) {
                    chicang = "chicangxian";
                }

            }
        }
        builder.append(config != null ? config.getCbasId() : null)
                .append(".").append(curveTechStatus)
                .append("-").append(langQian)
                .append("-").append(weituo)
                .append("-").append(chicang);
        return builder.toString();
    }

    /**
     * 买卖组件是否显示
     */
    private boolean isMaimaiVisible(PageComponent pc) {
        // Visible only when the view itself and its 4 nearest ancestors are all VISIBLE.
        if (pc instanceof StockYDMM) {
            StockYDMM ydmm = (StockYDMM) pc;
            if (ydmm.getVisibility() == View.VISIBLE) {
                //需要判断父容器可见
                return isParentVisible(ydmm, 4);

            }
        }

        return false;
    }

    /**
     * 五档组件是否显示
     */
    private boolean isWudangVisible(PageComponent pc) {
        if (pc instanceof StockWDMM) {
            StockWDMM wdmm = (StockWDMM) pc;
            if (wdmm.getVisibility() == View.VISIBLE) {
                //需要判断父容器可见
                boolean parentsVisible = isParentVisible(wdmm, 3);
                if (parentsVisible) {
                    boolean isVisibility;
                    // When the great-grandparent is a GGBasePageButton, its isWDMM flag decides;
                    // otherwise a 4th visible ancestor is required. isMingxiVisible mirrors this
                    // and counts as visible when isWDMM is false.
                    if (wdmm.getParent().getParent().getParent() instanceof GGBasePageButton) {
                        isVisibility = ((GGBasePageButton)
                                wdmm.getParent().getParent().getParent()).isWDMM();
                    } else {
                        isVisibility = isParentVisible(wdmm, 4);
                    }
                    return isVisibility;
                }
            }
        }
        return false;
    }

    /**
     * 十档组件是否显示
     */
    private boolean isShidangVisible(PageComponent pc) {
        if (pc instanceof StockSDMM) {
            StockSDMM sdmm = (StockSDMM) pc;
            if (sdmm.getVisibility() == View.VISIBLE) {
                return isParentVisible(sdmm, 4);
            }
        }
        return false;
    }

    /**
     * 明细组件是否显示
     */
    private boolean isMingxiVisible(PageComponent pc) {
        if (pc instanceof StockCJMX) {
            StockCJMX cjmx = (StockCJMX) pc;
            if (cjmx.getVisibility() == View.VISIBLE) {
                //需要判断父容器可见
                boolean parentsVisible = isParentVisible(cjmx, 3);
                if (parentsVisible) {
                    boolean isVisibility;
                    if (cjmx.getParent().getParent().getParent() instanceof GGBasePageButton) {
                        isVisibility = !((GGBasePageButton)
                                cjmx.getParent().getParent().getParent()).isWDMM();
                    } else {
                        isVisibility = isParentVisible(cjmx, 4);
                    }
                    return isVisibility;
                }

            }
        }
        return false;
    }

    /**
     * 判断view的前几层父view是否展示
     */
    private boolean isParentVisible(View view, int atLeastRecursiveCount) {
        // Checks n ancestors. Example n = 2: the parent and the grandparent must both be View
        // instances with VISIBLE; a parent that is not a View gives false. n = 0 is true, and the
        // pre-decrement passes n - 1 down.
        if (view == null) {
            return false;
        }
        if (atLeastRecursiveCount == 0) {
            return true;
        }
        boolean isVisibility;
        isVisibility = view.getParent() instanceof View
                && ((View) view.getParent()).getVisibility() == View.VISIBLE
                && isParentVisible((View) view.getParent(), --atLeastRecursiveCount);
        return isVisibility;
    }

    public TechCurveUnit getTechCurveUnit() {
        // Returns non-null only on fenshi pages whose stock does not pass the isCode41 market
        // check, and only when a curve root has exactly 3 children with a TechCurveUnit at index
        // 1; the first matching surface wins.
        int id = getId();
        if (components == null) {
            return null;
        }

        // 不是分时页面，返回空
        if (!CurveStateManager.isFenshiPage(id)) {
            return null;
        }

        if (stockInfo != null && stockInfo.isMarketValid() && StockCodeUtils.isCode41(stockInfo.market)) {
            return null;
        }

        for (int i = 0; i < components.size(); i++) {
            PageComponent component = components.elementAt(i);
            if (component instanceof CurveSurfaceView) {
                CurveSurfaceView surface = (CurveSurfaceView) component;
                CurveGroup root = surface.getCurveRootView();
                int size = root.getChildren().size();
                List<ChartElement> chartGroup = root.getChildren();
                if (size == 3) {
                    ChartElement element = chartGroup.get(1);
                    if (element != null && element instanceof TechCurveUnit) {
                        return (TechCurveUnit) element;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Produces "<cbasId>.<junxian or null>-<null or VOL>-<vol>-<amount>-<chicang>", or null
     * without config. Example: average line hidden, not a big screen, no runtime data manager and
     * chicang on gives "p.null-null-null-null-chicangxian".
     */
    public String buildFenshiCbas() {
        if (components == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        if (config != null) {
            builder.append(config.getCbasId()).append(".");

            TechManager mng = TechManager.getInstance();
            if (CurveStateManager.isAverageLineVisible()) {
                // 均线状态
                String meanPriceShow = String.format("junxian%s", mng.getAverageLineType());
                builder.append(meanPriceShow).append("-");
            } else {
                builder.append("null").append("-");
            }

            // start and end bracket the "null-" or "VOL-" segment, and that range is handed to the
            // curve indicator.
            int start = builder.length();
            if (!HexinUtils.isBigScreen() || HexinUtils.isLandscape()) {
                builder.append("null").append("-");
            } else if (stockInfo != null && stockInfo.isMarketValid() && StockCodeUtils.isCode41(stockInfo.market)) {
                builder.append("null").append("-");
            } else {
                builder.append("VOL").append("-");
            }
            int end = builder.length();

            if (curveIndicator != null) {
                curveIndicator.layoutRelativeToParent(start, end);
            }

            RuntimeDataManager mngData = MiddlewareProxy.getmRuntimeDataManager();
            if (mngData != null) {
                String vol = CurveStateManager.getTechCbasName(mngData.getFenshiSetting().getVolumeTech());
                builder.append(vol).append("-");

                String amount = CurveStateManager.formatTechCbas(mngData.getFenshiSetting().getAmountTech());
                builder.append(amount);
            } else {
                builder.append("null").append("-");
                builder.append("null");
            }

            boolean isShowChicang = SharedPrefs.getBoolean("sp_chicang_line_state",
                    "sp_key_chicang_line_state", true);
            String chicang = isShowChicang ? "chicangxian" : null;
            builder.append("-").append(chicang);

            if (curveIndicator != null) {
                // The indicator gets the builder object itself.
                curveIndicator.setTextBuffer(builder);
            }
            return builder.toString();
        }
        return null;
    }

    @Override
    public void onBackground() {
        Logger.tracePage(getId(), -1, -1, 3, "PAGE_BACKGROUND");
        super.onBackground();
        MiddlewareProxy.clearRequestPageList();
        // Type 1 maps to onPageBackground in notifyListeners.
        notifyListeners(1);
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        MiddlewareProxy.clearRequestPageList();
        foregroundShown = false;
        // Listeners get onPageRemove (type 3) before the list is dropped; a later registerListener
        // starts a fresh list.
        notifyListeners(3);
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        MiddlewareProxy.clearRequestPageList();
        foregroundShown = false;
    }

    private void updateTitleBar() {
        // Pages with node type 8 skip both bar updates.
        if (config != null && config.getNodeType() == 8) {
            return;
        }
        UiManager um = MiddlewareProxy.getUiManager();
        if (um == null) {
            return;
        }
        if (um.getTitleBar() != null) {
            // The title is trimmed, and it is empty when the config has no title.
            String title = "";
            if (config != null && config.getTitle() != null) {
                title = config.getTitle().trim();
            }

            if (componentContainer != null) {
                um.getTitleBar().setTitleBarStruct(componentContainer.getTitleStruct(), title);
            } else {
                um.getTitleBar().setTitleBarStruct(null, title);
            }
        }

        if (um.getTabBar() != null && MiddlewareProxy.getUiManager() != null
                && MiddlewareProxy.getUiManager().getActivity() != null) {
            // The tab bar height becomes the tabbar_height dimension only when the container
            // reports its bottom as visible, and 0 otherwise.
            int height = 0;
            if (componentContainer != null && componentContainer.getBottomVisiable()) {
                height = MiddlewareProxy.getUiManager().getActivity().getResources()
                        .getDimensionPixelSize(R.dimen.tabbar_height);
            }
            um.getTabBar().getLayoutParams().height = height;
        }
    }

    protected void initComponents() {
        // Cleared first so that calling this again does not duplicate entries.
        components.clear();
        int id = config.getPageId();
        if (id == 2790
                || id == 2301) {
            // 这两个页面不收集页面组件
            return;
        }
        collectComponents(container);
    }

    protected void initComponentContainer() {
        componentContainer = null;
        findComponentContainer(container);
    }

    /**
     * The search stops at a ComponentContainer but goes on through later siblings, so the last
     * match in depth-first order is kept.
     */
    private void findComponentContainer(ViewGroup group) {
        if (group == null) {
            return;
        }

        if (group instanceof ComponentContainer) {
            componentContainer = (ComponentContainer) group;
        } else {
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = group.getChildAt(i);
                if (child instanceof ViewGroup) {
                    findComponentContainer((ViewGroup) child);
                }
            }
        }
    }

    private void collectComponents(ViewGroup group) {
        if (group == null) {
            return;
        }
        // When the root itself is a PageComponent, only the root is added.
        if (group instanceof PageComponent) {
            components.add((PageComponent) group);
        } else {
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = group.getChildAt(i);
                if (child instanceof PageComponent) {
                    PageComponent comp = (PageComponent) child;
                    components.add(comp);
                } else if (child instanceof ViewGroup) {
                    collectComponents((ViewGroup) child);
                }
            }
        }
    }

    /**
     * 页面组件状态变更
     */
    @Override
    public void onStateChange(int state) {
        // For state 2 the container is foregrounded before its components; for states 1 and 3 it
        // is backgrounded or removed after them.
        if (componentContainer != null && state == 2) {
            componentContainer.onComponentContainerForeground();
        }

        if (components != null) {
            int length = components.size();
            for (int i = 0; i < length; ++i) {
                PageComponent pc = components.elementAt(i);
                switch (state) {
                    case 7:
                        pc.onPageFinishInflate();
                        break;
                    case 5:
                        pc.unlock();
                        break;
                    case 4:
                        pc.lock();
                        break;
                    case 2:
                        pc.onForeground();
                        break;
                    case 1:
                        pc.onBackground();
                        break;
                    case 3:
                        pc.onRemove();
                        logRelease(pc);
                        break;
                    // The onActivity case falls into default, which only breaks.
                    case 9:
                        pc.onActivity();
                    default:
                        break;
                }
                // State 6 is not in the switch; it only makes DataChannel components issue their
                // request.
                if (state == 6 && pc instanceof DataChannel) {
                    ((DataChannel) pc).request();
                }
            }
        }
        if (componentContainer != null && state == 1) {
            componentContainer.onComponentContainerBackground();
        }

        if (componentContainer != null && state == 3) {
            componentContainer.onComponentContainerRemove();
            logRelease(componentContainer);
        }
    }

    @Override
    public void onEvent(RuntimeParam param) {
        Logger.tracePage(getId(), -1, -1, 2, "PAGE_DISPATCH_PARAM");
        int type = param.getType();
        // Only types 1 and 21 replace the stock info, but every component receives the param
        // whatever its type.
        if (type == 1 || type == 21) {
            stockInfo = (EQBasicStockInfo) param.getValue();
        }

        for (PageComponent pc : components) {
            pc.parseRuntimeParam(param);
        }

    }

    public String getStockName() {
        return stockInfo != null ? stockInfo.stockName : null;
    }

    public String getMarketId() {
        return stockInfo != null ? stockInfo.market : null;
    }

    private void logRelease(Object obj) {
        // Controllers held in ControllerCache are not handed to the leak watcher.
        if (LeakWatcher.enabled && !isCached()) {
            LeakWatcher.getInstance().watch(obj);
        }
    }

    public boolean isCached() {
        return ControllerCache.getInstance().containsView(this);
    }

    public ComponentContainer getComponentContainer() {
        return componentContainer;
    }

    /**
     * @return the stockCode
     */
    public String getStockCode() {
        return stockInfo != null ? stockInfo.stockCode : null;
    }

    private void initNodeGroup() {
        // A missing config or a node id of 0 leaves nodeGroup null, so getFrameItems and
        // getMenuItem return null.
        int id = 0;
        if (config != null) {
            id = config.getNodeId();
        }
        if (id != 0) {
            MiddlewareNode root = MiddlewareProxy.getNode(id);
            nodeGroup = new PageNodeGroup();
            nodeGroup.setNode(root);
        }

    }

    public Iterator<FrameItem> getFrameItems() {
        if (nodeGroup != null) {
            return nodeGroup.getFrameItems();
        }
        return null;
    }

    public PageMenuItem getMenuItem(int id) {
        if (nodeGroup != null) {
            return nodeGroup.getMenuItem(id);
        }
        return null;
    }

    public void saveComponentsState() {
        // Only components that implement PageStateListener save state.
        Vector<PageComponent> components = this.components;
        int length = components.size();
        for (int i = 0; i < length; ++i) {
            PageComponent pc = components.elementAt(i);
            if (pc instanceof PageStateListener) {
                PageStateListener stateListener = (PageStateListener) pc;
                stateListener.savePageState();
            }
        }
    }

    /**
     * A listener already in the list is moved to the end, so notification order follows the latest
     * registration; null returns false.
     */
    public boolean registerListener(HexinKeyboard listener) {
        if (listeners == null) {
            listeners = new ArrayList<>(5);
        }
        if (listener == null) {
            return false;
        } else {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
            listeners.add(listener);
            return true;
        }
    }

    /**
     * Types 1, 2 and 3 map to background, foreground and remove; other types and null entries are
     * skipped.
     */
    private void notifyListeners(int type) {
        if (listeners != null) {
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                HexinKeyboard keyboard = listeners.get(i);
                if (keyboard != null) {
                    switch (type) {
                        case 3:
                            keyboard.onPageRemove();
                            break;
                        case 2:
                            keyboard.onPageForeground();
                            break;
                        case 1:
                            keyboard.onPageBackground();
                            break;
                    }
                }
            }
        }
    }
}
