package unnamed;

import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;

/**
 * One bottom tab's stack of pages; its root page is the tab's first page.
 */
public class LandUiControllerList {
    private final int tabId;
    private TabItemNode item;
    private final ArrayList<AbstractTab> pageStack = new ArrayList<AbstractTab>();
    private OnTabChangeListener tabChangeListener;
    private boolean active;
    private boolean buildingRoot;

    public LandUiControllerList(int tabId) {
        this.tabId = tabId;
    }

    public void bindItem(TabItemNode item) {
        this.item = item;
    }

    public int getTabId() {
        return tabId;
    }

    /** The tab's first page, built when the tab is first used. */
    public AbstractTab getRootPage() {
        if (pageStack.isEmpty() && item != null && !buildingRoot) {
            buildingRoot = true;
            try {
                AbstractTab root = MiddlewareProxy.createController(item.getRootPageId(), -1);
                if (root != null) {
                    pageStack.add(root);
                }
            } finally {
                buildingRoot = false;
            }
        }
        return pageStack.isEmpty() ? null : pageStack.get(0);
    }

    public AbstractTab getCurrentPage() {
        return pageStack.isEmpty() ? null : pageStack.get(pageStack.size() - 1);
    }

    public ArrayList<AbstractTab> getPageStack() {
        return pageStack;
    }

    public ArrayList<AbstractTab> getControllers() {
        return pageStack;
    }

    public PageInfo getPageInfo() {
        AbstractTab page = getCurrentPage();
        if (page instanceof ControllerPage) {
            page = ((ControllerPage) page).getStockPageController();
        }
        if (page instanceof ScrollablePage) {
            for (AbstractTab child : ((ScrollablePage) page).getChildren()) {
                if (child instanceof PageInfo) {
                    return (PageInfo) child;
                }
            }
        }
        return page instanceof PageInfo ? (PageInfo) page : null;
    }

    public TabViewData getTabViewData() {
        return new TabViewData(tabId, item != null ? item.getTitle() : "", item != null ? item.getDrawableName() : null);
    }

    public void setTabChangeListener(OnTabChangeListener listener) {
        tabChangeListener = listener;
    }

    /** The id of the page on top, -1 for an empty tab. */
    public int getSelectedState() {
        AbstractTab page = getCurrentPage();
        return page != null ? page.getId() : -1;
    }

    /** Prepares the page of a request while the tab is being switched to; changeTab shows it. */
    public void activate(ActionRequest request) {
        openPage(request, false);
    }

    public void handleRequest(ActionRequest request) {
        openPage(request, active);
    }

    /**
     * A page already on the stack comes back to the top with the pages above it dropped; another
     * page is built and pushed, replacing the top one when the request is not to be stacked.
     */
    private void openPage(ActionRequest request, boolean display) {
        int pageId = request.getPageId();
        getRootPage();
        AbstractTab current = getCurrentPage();
        AbstractTab target = null;
        for (int i = 0; i < pageStack.size(); i++) {
            if (pageStack.get(i).getId() == pageId) {
                target = pageStack.get(i);
                break;
            }
        }
        if (target == null) {
            target = MiddlewareProxy.createController(pageId, request.getSubId());
            if (target == null) {
                Logger.log("LandUiControllerList", "no page for id " + pageId);
                return;
            }
            if (!request.isAddToStack() && pageStack.size() > 1) {
                AbstractTab replaced = pageStack.remove(pageStack.size() - 1);
                if (replaced != current) {
                    replaced.onRecycle();
                }
            }
            pageStack.add(target);
        } else {
            while (getCurrentPage() != target) {
                AbstractTab removed = pageStack.remove(pageStack.size() - 1);
                if (removed != current) {
                    removed.onRecycle();
                }
            }
        }
        if (target instanceof ControllerPage && request.getSubId() != -1) {
            ((ControllerPage) target).switchToTab(request.getSubId());
        }
        if (request.getParam() != null) {
            target.onEvent(request.getParam());
        }
        if (target != current) {
            if (current != null && active) {
                current.onBackground();
                active = false;
            }
            if (current != null && !pageStack.contains(current)) {
                current.onRecycle();
            }
            if (display) {
                show(target);
            }
        }
    }

    private void show(AbstractTab page) {
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager != null) {
            uiManager.showPage(page);
        }
        active = true;
        page.onForeground();
        if (tabChangeListener != null) {
            tabChangeListener.onTabSelected(page);
        }
    }

    /** Shows the page on top when the tab becomes (or stays) the current one. */
    public void onEvent(LandscapeFrameInfo info) {
        getRootPage();
        AbstractTab page = getCurrentPage();
        if (page != null && !active) {
            show(page);
        }
    }

    public void deactivate() {
        if (active && !pageStack.isEmpty()) {
            pageStack.get(pageStack.size() - 1).onBackground();
        }
        active = false;
    }

    /** Also called on the shown tab after each accepted auth reply; changeTab deactivates a tab it leaves. */
    public void pause() {
    }

    public void refresh() {
        AbstractTab page = pageStack.isEmpty() ? null : pageStack.get(pageStack.size() - 1);
        if (page != null) {
            page.onStateChange(6);
        }
    }

    public void destroy() {
        deactivate();
        for (int i = pageStack.size() - 1; i >= 0; i--) {
            pageStack.get(i).onRecycle();
        }
        pageStack.clear();
    }

    /**
     * A bottom-tab click: the current tab goes back to its first page, another tab is opened on
     * the page it last showed; any other status is a page to open in this tab.
     */
    public void updateState(boolean isCurrent, int status) {
        ActionRequest request = null;
        if (status == -3) {
            if (isCurrent) {
                AbstractTab root = getRootPage();
                if (root != null) {
                    request = new ActionRequest(1, root.getId());
                }
            } else if (getCurrentPage() != null) {
                request = new ActionRequest(1, getCurrentPage().getId());
            } else if (item != null) {
                request = new ActionRequest(1, item.getRootPageId());
            }
        } else {
            request = new ActionRequest(1, status);
        }
        if (request != null) {
            request.setTargetIndex(tabId);
            MiddlewareProxy.executorAction(request);
        }
        if (tabChangeListener != null) {
            tabChangeListener.onTabStateChanged(getCurrentPage(), status);
        }
    }

    /** Back may leave this tab when only its first page is left; the first tab never leaves. */
    public boolean canLeave(boolean lastIsFirstTab) {
        return tabId != 0 && pageStack.size() <= 1;
    }

    /** Back inside the tab: the top page is dropped, or with one page left the app goes to the background. */
    public void goBack(UiManager uiManager, boolean lastIsFirstTab) {
        if (pageStack.size() > 1) {
            AbstractTab removed = pageStack.remove(pageStack.size() - 1);
            if (active) {
                removed.onBackground();
            }
            removed.onRecycle();
            active = false;
            show(getCurrentPage());
        } else if (uiManager != null && uiManager.getActivity() != null) {
            uiManager.getActivity().moveTaskToBack(true);
        }
    }

    public void dispatchRequest(int pid, String mcbId, String value, String type, RuntimeParam param) {
        AbstractTab page = getCurrentPage();
        if (page != null && param != null) {
            page.onEvent(param);
        }
    }
}
