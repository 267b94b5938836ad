/*
 * Manages the tabs of a frame group. refreshPage builds one LandUiControllerList per tab item of
 * the current page, and requests, back presses, key events and lifecycle calls go to the tab at
 * currentIndex. switchToTab does not switch tabs directly: it posts a message on the shared
 * handler, and changeTab later deactivates the old tab and records lastSelectedIndex. Back
 * navigation combines that index with two other pieces of state: a BackTarget, set when a request
 * leaves tab index 5, and a one-shot PendingState. Indices 5 and 0 get special treatment
 * throughout.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.List;

public class TabUIManager extends UiManager {

    /**
     * Frame group the tabs were last loaded from. handleRequest uses it without a null check, so
     * refreshPage must load a page before any request arrives.
     */
    public FrameGroup page;

    /**
     * Tab controllers in load order. Every index in this class refers to a position in this list.
     * These positions can differ from child positions in the frame group, because non-tab children
     * are skipped.
     */
    protected List<LandUiControllerList> tabs;
    private int currentIndex = 0;
    /**
     * Tab to return to on back. changeTab sets it to 0 when the switch was itself a back move.
     */
    private int lastSelectedIndex = 0;
    /**
     * Where a navigation that left tab index 5 should return to; null when there is none.
     */
    private BackTarget backTarget = null;
    private PendingState pendingState = new PendingState();
    /**
     * Go-back flag of the latest request; goBack uses it to drop the top page before leaving a
     * tab.
     */
    private boolean goBackFlag = false;
    /**
     * Static, so it is shared by every instance and holds the activity most recently passed to
     * setActivityCallback.
     */
    private static ActivityCallback activityCallback;

    public TabUIManager(Activity activity, Handler handler) {
        super(activity, handler);
        tabs = new ArrayList<LandUiControllerList>(5);
    }

    public void refreshPage() {
        BaseController controller = ManagerRegistry.getController();
        PageManager pageMgr = controller.getPageManager();
        NodeManager nodeMgr = controller.getNodeManager();

        // Tabs are reloaded only when the current node maps to a FrameGroup. The display message
        // is posted in every case, so the UI redraws with whatever tabs exist.
        if (pageMgr != null && nodeMgr != null) {
            MiddlewareNode node = nodeMgr.getCurrentNode();
            if (node != null) {
                FrameNode page = pageMgr.getNodeById(node.getId());
                if (page instanceof FrameGroup) {
                    loadTabs((FrameGroup) page);
                }
            }
        }
        notifyDisplay();
    }

    public LandUiControllerList getCurrentTab() {
        return tabs != null && currentIndex >= 0 && currentIndex < tabs.size() ? tabs
                .get(currentIndex) : null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int indexOfTabId(int tabId) {
        if (tabs != null && tabs.size() > 0) {
            int count = tabs.size();
            for (int i = 0; i < count; i++) {
                if (tabs.get(i).getTabId() == tabId) {
                    return i;
                }
            }
        }
        return -1;
    }

    public boolean addTab(LandUiControllerList tab) {
        if (tab != null && tabs != null) {
            tabs.add(tab);
            return true;
        }
        return false;
    }

    public boolean isTabSelected(int tabIndex) {
        // The page resolves tabIndex using currentIndex as the default; the tab counts as selected
        // when that resolution lands on currentIndex.
        return page != null && page.getAdjustedIndex(tabIndex, currentIndex) == currentIndex;
    }

    @Override
    public void handleRequest(ActionRequest request) {
        goBackFlag = request.isGoBack();
        int targetId = request.getPageId();
        int defaultIndex = request.getTargetIndex();
        // A target index of -1 means the request named no tab. Example: with currentIndex 5 and
        // lastSelectedIndex 2 the default becomes 2, so a request made on tab 5 lands back on the
        // tab the user came from.
        if (defaultIndex == -1) {
            defaultIndex = currentIndex;
            if (currentIndex == 5 && lastSelectedIndex != 0) {
                defaultIndex = lastSelectedIndex;
            }

        }

        int targetIndex = page.getAdjustedIndex(targetId, defaultIndex);
        // If the page cannot resolve the request, it stays on the current tab.
        if (targetIndex == -1) {
            targetIndex = currentIndex;
        }
        reportRuntimeData(request, targetIndex);

        LandUiControllerList nextTab = getTabIfValid(targetIndex);
        // Must run before the switch, while currentIndex still names the source tab.
        updateBackTarget(targetIndex, currentIndex, targetId);

        // For the same tab, the request is forwarded to it. For another tab, the old tab is
        // deactivated, the new one is activated with the request, and then the switch is posted;
        // currentIndex changes only when changeTab runs. A null nextTab leaves everything
        // unchanged.
        if (nextTab != null && targetIndex == currentIndex) {
            nextTab.handleRequest(request);
        } else if (nextTab != null) {
            if (currentIndex != -1) {
                tabs.get(currentIndex).deactivate();
            }

            nextTab.activate(request);
            switchToTab(targetIndex, false);
        }
    }

    private LandUiControllerList getTabIfValid(int index) {
        // Also rejects tabs whose root page is null, so handleRequest ignores tabs without
        // content.
        if (index >= 0 && tabs != null && index < tabs.size()) {
            LandUiControllerList tab = tabs.get(index);
            if (tab != null && tab.getRootPage() != null) {
                return tab;
            }
        }
        return null;
    }

    private void reportRuntimeData(ActionRequest request, int targetIndex) {
        if (request != null) {
            RuntimeDataManager dataMgr = MiddlewareProxy.getmRuntimeDataManager();
            if (dataMgr != null) {
                dataMgr.recordRequest(request, targetIndex);
            }
        }
    }

    private void updateBackTarget(int targetIndex, int sourceIndex, int pageId) {
        // Moving to index 5 or 0 forgets the back target, and moving to 0 also trims tab 5's
        // stack. Leaving tab 5 records a new target. Later requests on that same tab keep the page
        // with the lowest style. Example: stored style 3 and a new page of style 1 replaces
        // pageId, while style 4 keeps it. Moving to any other tab forgets the target and trims.
        if (targetIndex == 5 || targetIndex == 0) {
            backTarget = null;

            if (targetIndex == 0) {
                trimTabStack();
            }
        } else if (sourceIndex == 5) {
            backTarget = new BackTarget();
            // Holds the tab index, not a tab id; goBack later compares only pageId.
            backTarget.tabId = targetIndex;
            backTarget.pageId = pageId;

            PageNode node = getPageConfig(pageId);
            if (node != null) {
                backTarget.style = node.getStyle();
            }
        } else if (backTarget != null) {
            if (backTarget.tabId == targetIndex) {
                PageNode node = getPageConfig(pageId);
                if (node != null) {
                    if (backTarget.style > node.getStyle()) {
                        backTarget.style = node.getStyle();
                        backTarget.pageId = pageId;
                    }
                }
            } else {
                backTarget = null;
                trimTabStack();
            }
        }
    }

    public void resetBackTarget() {
        backTarget = null;
        trimTabStack();
    }

    private void trimTabStack() {
        ArrayList<AbstractTab> listPage = tabs.get(5).getPageStack();
        // Pops pages from the top of the stack of tab index 5, recycling each one, until only the
        // bottom page remains.
        while (listPage != null && listPage.size() > 1) {
            AbstractTab removePage = listPage.get(listPage.size() - 1);
            listPage.remove(removePage);
            removePage.onRecycle();
        }
    }

    public void switchToTab(int tabIndex, boolean isGoBack) {
        // Nothing is posted when already on the target tab, so changeTab does not run and
        // lastSelectedIndex stays unchanged.
        if (tabIndex == currentIndex) {
            return;
        }
        Message msg = new Message();
        // Message 3 carries the target index and the back flag in its bundle for the handler.
        msg.what = 3;
        Bundle bundle = new Bundle();
        bundle.putInt("toTabIndex", tabIndex);
        bundle.putBoolean("isGoBack", isGoBack);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private void loadTabs(FrameGroup page) {
        this.page = page;
        if (tabs != null) {
            tabs.clear();
        }
        PageManager pageMgr = ManagerRegistry.getController().getPageManager();
        // Only a group of type 3002 yields tabs, and only its children of type 1019 become tabs.
        // Each controller keeps its child position i, although it is appended at the next list
        // position.
        if (pageMgr != null && this.page != null && this.page.getType() == 3002) {
            int tabCount = this.page.getChildCount();
            for (int i = 0; i < tabCount; i++) {
                FrameItem item = pageMgr.getChildItem(this.page, i);
                if (item != null) {
                    if (item.getType() == 1019) {
                        TabItemNode tabItem = (TabItemNode) item;
                        LandUiControllerList objTab = new LandUiControllerList(i);
                        objTab.bindItem(tabItem);
                        addTab(objTab);
                    }
                }
            }
        }
    }

    public void setTabListener(OnTabChangeListener listener) {
        // Applies only to tabs already loaded; controllers created by a later loadTabs do not get
        // this listener.
        if (tabs != null && tabs.size() > 0) {
            int count = tabs.size();
            for (int i = 0; i < count; i++) {
                LandUiControllerList tab = tabs.get(i);
                if (tab != null) {
                    tab.setTabChangeListener(listener);
                }
            }
        }

    }

    public void notifyDisplay() {
        Logger.log("sendlog", "TabUIManager display");
        Message msg = new Message();
        // The payload is the TabViewData list, or null when there are no tabs.
        msg.obj = getTabViews();
        msg.what = 4;
        handler.sendMessage(msg);
    }

    public List<TabViewData> getTabViews() {
        List<TabViewData> tabViews = null;
        // Returns null rather than an empty list when there are no tabs.
        if (tabs != null && tabs.size() != 0) {
            int count = tabs.size();
            tabViews = new ArrayList<TabViewData>(count);
            for (int i = 0; i < count; i++) {
                tabViews.add(tabs.get(i).getTabViewData());
            }
        }
        return tabViews;
    }

    @Override
    public PageInfo getCurrentPageView() {
        LandUiControllerList controller = getCurrentTab();
        return controller != null ? controller.getPageInfo() : null;
    }

    @Override
    public AbstractTab getCurrentTabItem() {
        LandUiControllerList controllerList = getCurrentTab();
        AbstractTab tabItem = null;
        if (controllerList != null) {
            tabItem = controllerList.getCurrentPage();
        }
        return tabItem;
    }

    @Override
    public void onBackPressed() {
        // When SchemeParser.backPending is set, the back press is reported to the activity
        // callback and the flag is cleared, without navigating.
        if (SchemeParser.backPending) {
            activityCallback.onBackStateChanged(true);
            SchemeParser.backPending = false;
        } else {
            goBack();
        }
    }

    public static void setActivityCallback(Activity activity) {
        // The activity must implement ActivityCallback, or the cast throws ClassCastException.
        activityCallback = (ActivityCallback) activity;
    }

    public interface ActivityCallback {
        public void onBackStateChanged(boolean b);
    }

    @Override
    public void destroyTabs() {

        if (tabs != null) {
            // The current tab is destroyed first, then every other tab in list order.
            tabs.get(currentIndex).destroy();
            int count = tabs.size();
            for (int i = 0; i < count; i++) {
                if (i != currentIndex) {
                    tabs.get(i).destroy();
                }
            }
        }

    }

    // only the tabs at positions 0 and 3 react to a selection here
    @Override
    public void onTabSelected(int tabId) {
        if (tabs != null) {
            // The id is mapped to a list index before the position check.
            int index = indexOfTabId(tabId);
            if (index == 0 || index == 3) {
                selectTabAt(index);
            }
        }
    }

    /**
     * 切换当前tabItem
     */
    private void selectTabAt(final int index) {
        LandUiControllerList controllerList = tabs.get(index);
        if (controllerList != null) {
            handleTabClick(index);
        }

    }

    public void handleTabClick(int tabIndex) {
        // For index 3, the path depends on whether a runtime data manager exists; without one the
        // tab just gets status 11602. Every other tab gets status -3.
        if (tabIndex == 3) {
            RuntimeDataManager manager = MiddlewareProxy.getmRuntimeDataManager();
            if (manager != null) {
                handleTempUser(tabIndex);
            } else {
                notifyTabStatus(tabIndex, 11602);
            }
        } else {
            notifyTabStatus(tabIndex, -3);
        }
    }

    private void handleTempUser(int tabIndex) {
        // There are three cases. A temporary user triggers an action for page 11602. With no saved
        // account, the tab gets status 11602 unless that page is already current. Otherwise a
        // sub-page request for 11605/11606 is run, marked as not go-back, unless 11605 is already
        // current.
        if (MiddlewareProxy.isUserInfoTemp()) {
            ActionRequest request = new ActionRequest(1, 11602);
            MiddlewareProxy.executorAction(request);
        } else if (AccountManager.getInstance().getLatestAccount() == null) {
            if (MiddlewareProxy.getCurrentPageId() != 11602) {
                notifyTabStatus(tabIndex, 11602);
            }
        } else {
            int currentPageId = MiddlewareProxy.getCurrentPageId();
            if (currentPageId != 11605) {
                ActionRequest request = new SubPageActionRequest(1, 11605, 11606);
                RuntimeParam param = new RuntimeParam(1, null);
                request.setRuntimeParam(param);
                request.setGoBack(false);
                MiddlewareProxy.executorAction(request);
            }
        }
    }

    public void notifyTabStatus(int tabId, int status) {
        if (tabs != null) {
            // tabId is used as a list index. The tab is told whether it is the current one, along
            // with the status.
            LandUiControllerList tab = tabs.get(tabId);
            if (tab != null) {
                tab.updateState(currentIndex == tabId, status);
            }
        }
    }

    public void clearTabSelection() {
        // Sends the current tab the same null event that changeTab sends to a newly shown tab.
        tabs.get(currentIndex).onEvent(null);
    }

    public void refreshCurrentTab() {
        LandUiControllerList tab = getCurrentTabItem2();
        if (tab != null) {
            tab.refresh();
        }
    }

    private boolean isValidIndex(int index) {
        return tabs != null && index >= 0 && index < tabs.size();
    }

    private LandUiControllerList getCurrentTabItem2() {
        // Same bounds rule as getCurrentTab, checked through isValidIndex.
        return isValidIndex(currentIndex) ? tabs.get(currentIndex) : null;
    }

    @Override
    public void onPause() {
        LandUiControllerList tab = getCurrentTabItem2();
        if (tab != null) {
            tab.pause();
        }
    }

    @Override
    public void onEvent(LandscapeFrameInfo event) {
        LandUiControllerList tab = getCurrentTabItem2();
        if (tab != null) {
            tab.onEvent(event);
        }
    }

    public void handleKeyEvent(int keyCode) {
        switch (keyCode) {
            // 4 is Android's back key code; the back press is logged to StatHelper with 2 before
            // navigating.
            case 4:
                StatHelper.handleBack(2);
                goBack();
                break;
        }
    }

    private void goBack() {
        LandUiControllerList tab = getCurrentTab();
        if (tab != null) {
            // Because of short-circuit evaluation, consumeTabBack runs only when canLeave returns
            // false, so the pending state is cleared only then. canLeave is told whether the tab
            // to return to is index 0.
            if (tab.canLeave(lastSelectedIndex == 0) || consumeTabBack(tab)) {
                Logger.log("sendlog", "goback changeTab mLastSelectedTabIndex="
                        + lastSelectedIndex);
                if (goBackFlag) {
                    // When the latest request asked for go-back handling, the top page is popped,
                    // moved to background and recycled; the last page is never removed.
                    ArrayList<AbstractTab> listPage = tab.getPageStack();
                    if (listPage != null && listPage.size() > 1) {
                        AbstractTab removePage = listPage.remove(listPage.size() - 1);
                        removePage.onBackground();
                        removePage.onRecycle();
                    }
                }
                StatHelper.updatePageStack(new ActionBack(1));
                this.switchToTab(lastSelectedIndex, true);
            } else {
                AbstractTab currentTab = tab.getCurrentPage();
                // The back target is reached when the current page, or one of its scrollable
                // children, has the recorded page id. The target is then cleared, and the top page
                // is popped even if it is the only one. The view then returns to tab index 5.
                if (backTarget != null && containsTabId(currentTab, backTarget.pageId)) {
                    backTarget = null;
                    ArrayList<AbstractTab> listPage = tab.getPageStack();
                    if (listPage != null && listPage.size() > 0) {
                        AbstractTab removePage = listPage.remove(listPage.size() - 1);
                        removePage.onBackground();
                        removePage.onRecycle();
                    }
                    StatHelper.updatePageStack(new ActionBack(1));
                    switchToTab(5, true);
                } else {
                    // Otherwise the tab handles back within its own page stack.
                    tab.goBack(this, lastSelectedIndex == 0);
                }
            }
        } else {
            // Without a valid current tab, back goes to tab 0 and clears the pending state.
            StatHelper.updatePageStack(new ActionBack(1));
            this.switchToTab(0, true);
            resetBackFlag();
        }
    }

    private boolean consumeTabBack(LandUiControllerList tab) {
        if (tab != null && pendingState != null) {
            AbstractTab tabItem = tab.getCurrentPage();
            // The comparison key is the tab's selected state, or the page id when the current page
            // is a ScrollablePage. A match while pending is set clears both fields and returns
            // true, so each pending state is consumed once.
            int index = tab.getSelectedState();
            if (tabItem instanceof ScrollablePage) {
                index = tabItem.getId();
            }
            if (index == pendingState.pendingTabId && pendingState.pending) {
                pendingState.pendingTabId = 0;
                pendingState.pending = false;
                return true;
            }
            return false;
        }

        return false;
    }

    private boolean containsTabId(AbstractTab tab, int tabId) {
        boolean result = false;
        if (tab != null) {
            // PageInfo is checked before ScrollablePage. A PageInfo matches on its own id and a
            // ScrollablePage on any child's id; both compare page ids.
            if (tab instanceof PageInfo) {
                result = tab.getId() == tabId;
            } else if (tab instanceof ScrollablePage) {
                ArrayList<AbstractTab> children = ((ScrollablePage) tab).getChildren();
                int size = children.size();
                for (int i = 0; i < size; i++) {
                    if (children.get(i).getId() == tabId) {
                        return true;
                    }
                }
            }
        }
        return result;
    }

    public void changeTab(int tabIndex, boolean isGoBack) {
        // Switching to any tab but 5 clears the pending back state. If resetSkipped is set, that
        // one reset is skipped instead and the flag is cleared.
        if (tabIndex != 5) {
            if (pendingState.resetSkipped) {
                pendingState.resetSkipped = false;
            } else {
                resetBackFlag();
            }
        }
        if (currentIndex != tabIndex) {
            if (currentIndex != -1) {
                LandUiControllerList tab = tabs.get(currentIndex);
                tab.deactivate();
                tab.pause();
            }
            // The old tab is deactivated and paused before tab state is released and the index
            // moves.
            releaseTabState();
            // Example: on tab 2, a normal switch to 5 sets lastSelectedIndex to 2, and a later
            // back switch sets it to 0.
            lastSelectedIndex = isGoBack ? 0 : currentIndex;
            currentIndex = tabIndex;
            tabs.get(currentIndex).onEvent(null);
        }
    }

    public void resetBackFlag() {
        pendingState.pending = false;
        pendingState.pendingTabId = 0;
    }

    public void dispatchTabRequest(int pid, String mcbId, String value, String type, RuntimeParam param) {
        // Goes through getCurrentTab, which returns null when currentIndex is out of range, so a
        // current tab must exist.
        getCurrentTab().dispatchRequest(pid, mcbId, value, type, param);
    }

    private PageNode getPageConfig(int pageId) {
        PageNode node = null;

        NodeManager nodeMgr = ManagerRegistry.getController().getNodeManager();
        if (nodeMgr != null) {
            MiddlewareNode config = nodeMgr.getNode(pageId);
            if (config instanceof PageNode) {
                node = (PageNode) config;
            }
        }

        return node;
    }

    public int getTabSelectedState(int tabIndex) {
        int select = -1;

        // Stays -1 when the index is out of range or the slot holds null.
        if (tabs != null && tabIndex >= 0 && tabIndex < tabs.size()) {
            LandUiControllerList controller = tabs.get(tabIndex);
            if (controller != null) {
                select = controller.getSelectedState();
            }
        }

        return select;
    }

    /**
     * Back target record: tabId holds a tab index, pageId the page to stop at, and style the
     * lowest style seen on that tab.
     */
    public class BackTarget {
        public int tabId;
        public int pageId;
        public int style;
    }

    /**
     * pending and pendingTabId let one back press leave a tab through consumeTabBack; resetSkipped
     * lets one changeTab skip clearing them.
     */
    public class PendingState {
        public boolean resetSkipped = false;
        public boolean pending = false;
        public int pendingTabId = 0;
    }
}
