/*
 * Shows the content of the selected tab and inflates each tab's layout only the first time it is
 * shown. The view, page components and scroll listener of each tab are cached in SparseArrays
 * keyed by tab index. A TabComponentFinder fills the component and listener arrays from each new
 * layout and forwards integer event codes to a tab's components. initView sets the data, stock and
 * index, and resets every cache when the stock name or tab count changes. onTabChange, reached
 * through TabBar's listener list, swaps the shown view, hands the page parameter to the new tab's
 * components and reports statistics. tabIndex is the index that dispatchEvent, dispatchParam,
 * buildParam and getCurrentScrollListener read.
 */
package com.evtanix.android.component.fenshitab;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evtanix.android.moneyshot.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.List;

import unnamed.CbasJumpPageModel;
import unnamed.Logger;
import unnamed.PageComponent;
import unnamed.RuntimeParam;
import unnamed.StatHelper;
import unnamed.StockPageController;
import unnamed.TabClickListener;
import unnamed.TabComponentFinder;
import unnamed.TabEventDispatcher;
import unnamed.TabItem;
import unnamed.TabParam;
import unnamed.TabScrollListener;
import unnamed.TabStateHolder;

/**
 * <dt><span class="strong">Description:</span></dt>
 * <dd>管理了每个tab具体的内容</dd></br>
 * <dd>根据用户点击缓存相应的tab对应的view至sparsearray里面，下次去取缓存的，不再创建</dd></br>
 * <dd>向创建的的组件发送事件</dd></br>
 */
public class TabContentView extends LinearLayout implements TabClickListener {

    /**
     * 维护每个标签页的所有组件
     */
    private SparseArray<List<PageComponent>> paramReceivers; // 事件接受对象
    /**
     * Entries are added only by createTabView and removed only by clearAll, so a cached view
     * survives tab switches.
     */
    private SparseArray<ViewGroup> tabViews; // 对应的视图
    private SparseArray<TabScrollListener> scrollListeners; // 对应的滚动监听器

    private TabEventDispatcher eventDispatcher; // 事件分发器
    private List<TabItem> tabList; // 标签页对象缓存
    private RuntimeParam pageParam; // 页面参数

    private int tabIndex; // 标签索引

    private String stockCode;
    private String stockName;

    /**
     * 构造函数.<br>
     * 
     * @param context
     *            上下文
     */
    public TabContentView(Context context) {
        super(context);
        this.paramReceivers = new SparseArray<List<PageComponent>>();
        this.tabViews = new SparseArray<ViewGroup>();
        this.scrollListeners = new SparseArray<TabScrollListener>();
        this.eventDispatcher = new TabComponentFinder(); // 绑定组件查找器
    }

    /**
     * 构造函数.<br>
     * 
     * @param context
     *            上下文
     * @param attrs
     *            属性
     */
    public TabContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paramReceivers = new SparseArray<List<PageComponent>>();
        this.tabViews = new SparseArray<ViewGroup>();
        this.scrollListeners = new SparseArray<TabScrollListener>();
        this.eventDispatcher = new TabComponentFinder(); // 绑定组件查找器
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setBackgroundColor(getResources().getColor(R.color.global_bg_color_111314));
    }

    /**
     * 设置页面参数.<br>
     * 
     * @param param
     */
    public void setParam(RuntimeParam param) {
        this.pageParam = param;
    }

    public void initView(List<TabItem> data, int index, String stockCode, String stockName) {
        // data must be non-null. Null names are stored as "null", and on the first call the stored
        // name is still null, so the first call also clears the still-empty caches. stockCode is
        // not compared. Before clearing, the current tab's components get event 1 and every tab's
        // components get event 3.
        if (tabList != null && data.size() != tabList.size()
                || !TextUtils.equals(this.stockName, stockName == null ? "null" : stockName)) { // 个股切换或listitem数量变了，先把之前的数据清了
            dispatchEvent(1);
            dispatchEvent(3);
            clearAll();
        }
        this.tabList = data; // 数据集合
        this.tabIndex = index; // 当前显示的标签索引
        // tabIndex is updated before the lookup, so a cached tab receives event 9 through
        // dispatchEvent, which reads tabIndex.
        ViewGroup tabView = tabViews.get(tabIndex); // 对应索引的视图
        if (tabView == null) { // 第一次加载视图
            // createTabView throws IllegalArgumentException for an index at or past the list size.
            // For a negative index it returns null, and the current view stays in place.
            tabView = createTabView(tabIndex);
        } else {
            dispatchEvent(9);
        }

        if (tabView != null) {
            removeAllViews();
            addView(tabView);
        }

        // Stored after the view swap, so the comparison above used the previous values.
        this.stockCode = (stockCode == null ? "null" : stockCode);
        this.stockName = (stockName == null ? "null" : stockName);
    }

    @Override
    public void onTabClick(View view, int index) {
    }

    /**
     * 当左右切换Tab时，会触发当前页面关掉，下一个界面生成
     * 
     * @see TabClickListener#onTabChange(View, int, int)
     *      {@link TabBar#onClick(View)}
     */
    @Override
    public void onTabChange(View view, int oldIndex, int newIndex) {
        if (oldIndex != newIndex) {
            tabIndex = newIndex;
            // newIndex must be a valid position in tabList; it is not range-checked.
            TabItem info = tabList.get(newIndex);
            TabStateHolder.setCurrentTab(info);
            // 通知被移除的界面
            eventDispatcher.dispatchTabEvent(1, paramReceivers.get(oldIndex));

            // Views are removed before createTabView runs, so if inflation yields null the content
            // area stays empty.
            removeAllViews();
            ViewGroup contentView = tabViews.get(newIndex);
            List<PageComponent> receivers = null;
            if (contentView == null) { // 如果是第一次切换，此时还没有缓存视图
                contentView = createTabView(newIndex);

                // Read after createTabView so the components it just found are included.
                receivers = paramReceivers.get(tabIndex);
            } else {
                receivers = paramReceivers.get(tabIndex);
                eventDispatcher.dispatchTabEvent(9, receivers);
            }

            if (contentView != null) {
                addView(contentView);
                // The parameter is delivered after the view is attached and before event 2.
                dispatchParam(pageParam);

                // 通知当前的组件界面已添加
                eventDispatcher.dispatchTabEvent(2, receivers);

                // 切换前后的标签页需要刷新时重新请求数据
                if (needsFlush(oldIndex) || needsFlush(newIndex)) {
                    // Both event 6 and a flush request go out when either the tab being left or
                    // the one shown reports isDataSrcOne.
                    eventDispatcher.dispatchTabEvent(6, receivers);
                    MiddlewareProxy.requestFlush(false);
                }
                if (info != null && info.getTabKey() != null) {
                    EQBasicStockInfo stockInfo = null;
                    if (pageParam != null && pageParam.getValue() instanceof EQBasicStockInfo) {
                        stockInfo = (EQBasicStockInfo) pageParam.getValue();
                    } else {
                        // Without a stock object in the page parameter, one is built from the code
                        // and name stored by initView, either of which may be the string "null".
                        stockInfo = new EQBasicStockInfo(null, stockCode, stockName);
                    }
                    StatHelper.sendStockEvent(1, info.getTabKey(), stockInfo);
                    int tabType = info.getTabType();
                    if (tabType == 13 || tabType == 15
                            || tabType == 14 || tabType == 24 || tabType == 9) {
                        // 记录的id为g_fenshi.或g_页面标题.加上标签页id
                        CbasJumpPageModel model = StatHelper.getPreviousRuntime();
                        if (null != model) {
                            StockPageController spc = MiddlewareProxy.getCurrentPage();
                            String title2 = null;
                            if (null != spc && null != spc.getConfig()) {
                                title2 = spc.getConfig().getTitle2();
                            }
                            // E.g. with title2 "Detail" and tab key "news" the id is
                            // "g_Detail.news". With no page config it is "g_fenshi.news".
                            String specialCbasObj = (title2 == null ? "g_fenshi." : "g_" + title2 + ".")
                                    + info.getTabKey();
                            model.setSpecialCbasObj(specialCbasObj);
                        }
                    }
                }
            }
        }
    }

    /**
     * 如果存在tab页，返回当前tab页的id。其它，返回null.<br>
     */
    public String getCurrentTabCbasId() {
        // Returns null when no data was set, when the index is out of range, or when the entry is
        // null.
        if (tabList != null && tabIndex >= 0 && tabIndex < tabList.size()) {
            TabItem info = tabList.get(tabIndex);
            if (info != null) {
                return info.getTabKey();
            }
        }
        return null;
    }

    /**
     * 该标签页切换时是否需要刷新数据
     * 
     * @param index
     * 
     * @return
     */
    private boolean needsFlush(int index) {
        if (isValidIndex(index)) {
            TabItem tabItem = tabList.get(index);
            if (tabItem != null && tabItem.isDataSrcOne()) {
                return true;
            }
        }
        return false;
    }

    private int getDrawHeight() {
        Rect rect = new Rect();
        // Height of the visible part of the window frame, as reported by the platform.
        getWindowVisibleDisplayFrame(rect);

        return rect.height();
    }

    private void setMinHeight(ViewGroup contentView) {
        // On API 16 and later the layout's own minimum height is compared; older versions use the
        // default tab content height.
        int layoutHeight = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? contentView.getMinimumHeight() : getContext().getResources().getDimensionPixelSize(R.dimen.fenshi_tabcontent_height);
        // E.g. a visible height of 1800 with title bar 150, bottom bar 120, tab bar 120 and 2 px
        // gives 1800 - 392 = 1408. This becomes the minimum height only if it exceeds
        // layoutHeight.
        int minHeight = getContext().getResources().getDimensionPixelSize(R.dimen.titlebar_height) + getContext().getResources().getDimensionPixelSize(R.dimen.stock_bottom_height)
                + getContext().getResources().getDimensionPixelSize(R.dimen.fenshi_tabbar_height) + 2;
        int windowHeight = getDrawHeight() - minHeight;
        if (layoutHeight < windowHeight) {
            contentView.setMinimumHeight(windowHeight);
        }
    }

    private ViewGroup createTabView(int newIndex) {
        TabItem tabItem = null;
        ViewGroup contentView = null;
        // A negative index returns null before the range check, while an index at or past the size
        // throws below.
        if (newIndex < 0) { // 防止index<0的情况
            return null;
        }
        if (null != tabList && isValidIndex(newIndex)) {
            tabItem = tabList.get(newIndex);
        } else {
            throw new IllegalArgumentException("Your tablist size is not below the index, tabList=" + tabList
                    + ", index=" + newIndex);
        }
        if (tabItem != null) {
            try {
                contentView = (ViewGroup) LayoutInflater.from(getContext())
                        .inflate(tabItem.getLayoutId(), null);
                // The layout is inflated without a root, so its size comes from the LinearLayout
                // it is later added to.
                setMinHeight(contentView);
                // 缓存视图
                tabViews.put(newIndex, contentView);
                // 绑定组件到当前标签页
                eventDispatcher.findTabComponents(contentView, newIndex, paramReceivers);
                // 绑定ScrollListener到当前标签页
                eventDispatcher.findScrollListeners(contentView, newIndex, scrollListeners);
            } catch (InflateException e) {
                // Inflation errors are rethrown with the layout id. Any other failure is logged
                // and makes this call return null.
                throw new InflateException("Error occur when inflate layout, layoutid=" + tabItem.getLayoutId()
                        + "\r\n" + e.toString());
            } catch (Exception e) {
                Logger.logError("TabLayout", "initView():e=" + e);
                contentView = null;
            }
        }
        return contentView;
    }

    private boolean isValidIndex(int index) {
        return index >= 0 && tabList != null && tabList.size() > index;
    }

    /**
     * 根据当前组件线程分发事件.<br>
     * 
     * @param event
     */
    public void dispatchEvent(int event) {
        // 事件3需要分发给所有标签页的组件
        if (event == 3) {
            // Iterates every tab that has components cached, not only the shown one.
            int size = paramReceivers.size();
            for (int i = 0; i < size; i++) {
                int key = paramReceivers.keyAt(i);
                List<PageComponent> list = paramReceivers.get(key);
                eventDispatcher.dispatchTabEvent(3, list);
            }
        } else {// 只处理当前tindex上的components
            // Other codes reach only the components of tabIndex. For a tab never shown the
            // dispatcher is handed null.
            List<PageComponent> receivers = paramReceivers.get(tabIndex);
            eventDispatcher.dispatchTabEvent(event, receivers);
        }
    }

    /**
     * 把页面参数下发给当前标签页的组件
     * 
     * @param param
     * 
     * @see TabEventDispatcher
     * @see PageComponent
     * @see RuntimeParam
     */
    public void dispatchParam(RuntimeParam param) {
        List<PageComponent> receivers = paramReceivers.get(tabIndex);
        if (receivers == null || param == null) {
            return;
        }
        int size = receivers.size();
        for (int i = 0; i < size; i++) {
            // buildParam runs once per receiver, so each component gets its own RuntimeParam and
            // TabParam.
            RuntimeParam tabParam = buildParam(param);
            receivers.get(i).parseRuntimeParam(tabParam);
        }

    }

    private RuntimeParam buildParam(RuntimeParam param) {
        // tabIndex must lie within tabList. A tab without a non-blank url passes the original
        // param through unchanged.
        if (tabList != null && tabList.get(tabIndex) != null) {
            TabItem info = tabList.get(tabIndex);
            String url = tabList.get(tabIndex).getUrl();
            if (null != url && !"".equals(url.trim())) {
                if (param.getValue() instanceof EQBasicStockInfo) {
                    // The url's two format slots take the stock code and name. E.g. "q?c=%s&n=%s"
                    // with code "A1" and name "B" becomes "q?c=A1&n=B". Without stock info the url
                    // is used as is.
                    url = String.format(url, ((EQBasicStockInfo) param.getValue()).stockCode,
                            ((EQBasicStockInfo) param.getValue()).stockName);
                }
                TabParam tp = new TabParam();
                tp.stockInfo = param.getValue() instanceof EQBasicStockInfo ? (EQBasicStockInfo) param.getValue() : null;
                tp.text = url;
                tp.cbasId = info.getTabKey();
                // Wraps the stock info, the formatted url and the tab key in a new RuntimeParam of
                // type 54.
                param = new RuntimeParam(54, tp);
            }
        }
        return param;
    }

    /**
     * 清除所有组件
     */
    public void clearAll() {
        // Drops the caches without sending events; initView sends events 1 and 3 before calling
        // this.
        tabViews.clear();
        paramReceivers.clear();
        scrollListeners.clear();
    }

    public List<TabItem> getTabList() {
        return this.tabList;
    }

    /**
     * 每次滚动事件都会获取最新的listener
     * 
     * @see TabComponentFinder#bindScrollListeners(View, int, SparseArray)
     * @return 当前界面可滚动的界面，导致它们到底部或顶部时，要触发事件
     */
    public TabScrollListener getCurrentScrollListener() {
        // Returns null when the current tab has not been inflated or its layout has no scroll
        // listener.
        return scrollListeners.get(tabIndex);
    }

}
