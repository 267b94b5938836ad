/*
 * Hosts a tab bar and its tab content for a stock page, passes page lifecycle calls to the content
 * as numeric events, and links bar clicks to the content. When a runtime parameter carries stock
 * info, it builds the tab list for the stock's market, picks the starting tab, and fills the bar
 * and the content. A posted task then copies the same tabs onto the top bar of the nearest
 * FenshiFrameLayout ancestor and schedules any requested scroll. The topMode, pageTop and
 * activityPending flags carry scroll requests from parameter parsing or activation to a later
 * posted task or to onForeground.
 */
package com.evtanix.android.component.fenshitab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.evtanix.android.moneyshot.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.util.HashMap;
import java.util.List;

import unnamed.DataChannel;
import unnamed.ServerMessage;
import unnamed.PageComponent;
import unnamed.RuntimeParam;
import unnamed.TabConfig;
import unnamed.TabStateHolder;

/**
 * 分时页的tab容器，包含tab栏和tab内容，并负责滚动到顶部模式或页面头部
 *
 */
public class TabLayout extends LinearLayout implements PageComponent, DataChannel {

    public static final String TAG = "TabLayout";
    public static final String PAGE_GOTO_TOP_VALUE = "1";
    public static final String TAB_TOP_MODE_VALUE = "1";
    private TabBar tabBar;
    private TabContentView tabContent;
    /**
     * Holds the posted scroll task so onBackground can cancel it before it runs; it is null when
     * no scroll is pending.
     */
    private Runnable pendingScroll;
    /**
     * Set by onActivity and consumed by the next onForeground, which then scrolls the ancestor
     * into top view mode without animation.
     */
    private boolean activityPending = false;
    /**
     * topMode and pageTop are set by parseTabParams and cleared once the matching scroll has run
     * or the page goes to the background.
     */
    private boolean topMode = false;
    private boolean pageTop = false;

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setBackgroundColor(getResources().getColor(
                R.color.global_bg_color_111314));
        tabBar = (TabBar) findViewById(R.id.tabbar);
        tabContent = (TabContentView) findViewById(R.id.tabcontent);
        // Both views must exist in the inflated layout, since tabBar and tabContent are used
        // without null checks from here on.
        tabBar.addTabClickListener(tabContent);
    }

    @Override
    public void onPageFinishInflate() {

    }

    @Override
    public void request() {
        tabContent.dispatchEvent(6);
    }

    public int OnNotifyProcess(String message) {
        return 0;
    }

    @Override
    public void onBackground() {
        tabContent.dispatchEvent(1);
        topMode = false;
        pageTop = false;
        // Cancelling the queued task keeps it from firing after the page leaves the foreground;
        // because the flags are already false, a task that still runs does nothing.
        if (pendingScroll != null) {
            removeCallbacks(pendingScroll);
            pendingScroll = null;
        }
    }

    private void initTabTheme() {
        tabBar.initTheme();
        TabBar topTabBar = findTopBar(this);
        // The in-layout bar is always rethemed, but the top bar only while it is visible.
        if (topTabBar != null && topTabBar.getVisibility() == View.VISIBLE) {
            topTabBar.initTheme();
        }
    }

    @Override
    public void onForeground() {
        initTabTheme();
        tabContent.dispatchEvent(2);
        // The activation is honoured once: the flag is reset before scrolling, so a later
        // foreground without a new onActivity does not scroll again.
        if (activityPending) {
            activityPending = false;
            scrollToTopViewMode(this, false);
        }
    }

    @Override
    public void onRemove() {
        tabBar.scrollToOrigin();
        tabContent.dispatchEvent(3);
        tabContent.clearAll();
    }

    @Override
    public void onActivity() {
        activityPending = true;
        tabBar.initTheme();
        tabContent.dispatchEvent(9);
    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    @Override
    public void receive(ServerMessage message) {

    }

    @Override
    public void parseRuntimeParam(RuntimeParam runtimeParam) {
        if (runtimeParam == null) {
            return;
        }
        Object obj = runtimeParam.getValue();
        if (obj instanceof EQBasicStockInfo) {
            EQBasicStockInfo eqBasicInfo = (EQBasicStockInfo) obj;
            // Without a stock code there is nothing to build tabs for, so the bar and content keep
            // their previous state.
            if (eqBasicInfo.stockCode == null
                    || "".equals(eqBasicInfo.stockCode)) {
                return;
            }
            String market = eqBasicInfo.market;
            // A missing market is looked up from the code and written back into the shared stock
            // info, so the content views receive the resolved market.
            if (market == null || "".equals(market)) {
                market = MiddlewareProxy.getStockMarket(eqBasicInfo.stockCode);
                eqBasicInfo.market = market;
            }
            final List tabs = TabConfig.getTabs(market,
                    eqBasicInfo.stockCode);
            // Called before the index lookup, so a tabid extra is already stored through
            // TabStateHolder.setCurrentTabType when findTabIndex runs.
            parseTabParams(eqBasicInfo);
            final int tabIndex = TabStateHolder.findTabIndex(tabs);
            tabBar.initViews(tabs, tabIndex);
            tabContent.setParam(runtimeParam);
            tabContent.initView(tabs, tabIndex, eqBasicInfo.stockCode, market);
            tabContent.dispatchParam(runtimeParam);
            // 等父容器布局完成后再初始化顶部tab栏并执行滚动
            post(new Runnable() {
                @Override
                public void run() {
                    TabBar topTabBar = findTopBar(TabLayout.this);
                    // If no FenshiFrameLayout ancestor gives a top bar, no scroll is scheduled,
                    // and topMode or pageTop stay set until onBackground.
                    if (topTabBar != null) {
                        topTabBar.initViews(tabs, tabIndex);
                        topTabBar.addTabClickListener(tabContent);
                        scheduleScroll();
                    }
                }
            });
        }
    }

    /**
     * 从附加参数中解析tabid、tabtopmode和pagetop，判断是否需要进入顶部模式或滚动到页面头部，
     * 并从附加参数中去掉tabtopmode和pagetop。
     *
     * @param eqBasicInfo
     *            股票信息
     */
    private void parseTabParams(EQBasicStockInfo eqBasicInfo) {
        // -1 means no usable tabid; a missing or non-digit value leaves it unchanged.
        int tabId = -1;
        String tabTopMode = "";
        String pageTopMode = "";
        HashMap<String, String> map = eqBasicInfo.getMoreParams();
        if (map != null) {
            String tabIdStr = map.get("tabid");
            if (HexinUtils.isDigital(tabIdStr)) {
                tabId = Integer.valueOf(tabIdStr);
            }
            tabTopMode = map.get("tabtopmode");
            // The two one-shot flags are removed from the shared extras so that a later parse of
            // the same stock info does not repeat the scroll; tabid is kept.
            map.remove("tabtopmode");
            pageTopMode = map.get("pagetop");
            map.remove("pagetop");
        }
        if (tabId != -1) {
            TabStateHolder.setCurrentTabType(tabId);
        }
        // Top mode needs both the extra equal to "1" and a non-standard current tab; for example,
        // tabtopmode=1 on a standard tab leaves topMode false, and pageTop may still apply.
        topMode = TAB_TOP_MODE_VALUE.equals(tabTopMode)
                && TabStateHolder.isNonStandardTab();
        pageTop = PAGE_GOTO_TOP_VALUE.equals(pageTopMode);
    }

    /**
     * Walks up the parent chain to the first FenshiFrameLayout and returns its top bar, or returns
     * null when the chain reaches a parent that is not a ViewGroup.
     */
    private TabBar findTopBar(ViewGroup currentView) {
        if (currentView == null) {
            return null;
        }
        ViewParent parent = currentView.getParent();
        if (parent instanceof FenshiFrameLayout) {
            return ((FenshiFrameLayout) parent).getTopBar();
        } else {
            return parent instanceof ViewGroup ? findTopBar((ViewGroup) parent) : null;
        }
    }

    /**
     * Uses the same upward walk as findTopBar and does nothing if there is no FenshiFrameLayout
     * ancestor.
     */
    private void scrollToTopViewMode(ViewGroup current, boolean anim) {
        if (current != null) {
            ViewParent parent = current.getParent();
            if (parent instanceof FenshiFrameLayout) {
                ((FenshiFrameLayout) parent).scroll2TopViewMode(anim);
            } else {
                scrollToTopViewMode(parent instanceof ViewGroup ? (ViewGroup) parent : null, anim);
            }
        }
    }

    private void scrollToPageHeader(ViewGroup current) {
        if (current != null) {
            ViewParent parent = current.getParent();
            if (parent instanceof FenshiFrameLayout) {
                ((FenshiFrameLayout) parent).scroll2PageHeaderView();
            } else {
                scrollToPageHeader(parent instanceof ViewGroup ? (ViewGroup) parent : null);
            }
        }
    }

    private void scheduleScroll() {
        // Top mode takes priority: with both flags set, only the top view scroll is queued and
        // pageTop stays set.
        if (topMode) {
            pendingScroll = new Runnable() {
                @Override
                public void run() {
                    // Rechecks the flag because onBackground may clear it between posting and
                    // running; anim is always true here because it copies topMode inside this
                    // branch.
                    if (topMode) {
                        boolean anim = topMode;
                        scrollToTopViewMode(TabLayout.this, anim);
                        topMode = false;
                    }
                }
            };
            post(pendingScroll);
        } else if (pageTop) {
            pendingScroll = new Runnable() {
                @Override
                public void run() {
                    if (pageTop) {
                        scrollToPageHeader(TabLayout.this);
                        pageTop = false;
                    }
                }
            };
            post(pendingScroll);
        }
    }

    public String getCurrentTabCbasId() {
        // Returns null until inflation has assigned tabContent.
        return tabContent == null ? null : tabContent.getCurrentTabCbasId();
    }

}
