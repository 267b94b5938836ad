/*
 * Hosts the landscape activity's pages. A LandUiControllerList holds the page stack, and requests,
 * menu items and frame events are passed to it. The first showFrame opens landscapeFrameId with
 * the stock parameter set beforehand. Pages reach the screen through the OnTabChangeListener, and
 * back either pops a page or sends the activity to portrait and finishes it. The manager registers
 * itself as the AppFrame's UI manager when it is built and again on every showFrame.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.view.MenuItem;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.LandscapeActivity;

/**
 * The landscape activity's page host: one stack of landscape pages, starting with the frame the
 * activity was opened for; it shows pages through the activity's OnTabChangeListener.
 */
public class FrameManager extends UiManager implements AppExitListener {
    private final int landscapeFrameId;
    private final LandUiControllerList controllers = new LandUiControllerList(0);
    private OnTabChangeListener tabChangeListener;
    private RuntimeParam stockParam;

    /**
     * Registers this manager with the AppFrame as soon as it is built, before any page is opened.
     */
    public FrameManager(Activity activity, Handler handler, int landscapeFrameId, String stockCode) {
        super(activity, handler);
        this.landscapeFrameId = landscapeFrameId;
        ((AppFrame) ManagerRegistry.getController()).setUIManager(this);
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        tabChangeListener = listener;
    }

    /**
     * Must be set before the first showFrame for the opened frame to carry it, because later calls
     * do not touch a page already open.
     */
    public void setStockParam(RuntimeParam param) {
        stockParam = param;
    }

    public LandUiControllerList getUiControllerList() {
        return controllers;
    }

    public AbstractTab getCurrentTab() {
        return controllers.getCurrentPage();
    }

    @Override
    public AbstractTab getCurrentTabItem() {
        return controllers.getCurrentPage();
    }

    @Override
    public PageInfo getCurrentPageView() {
        return controllers.getPageInfo();
    }

    /**
     * Null when there is no page or when the top page is not a StockPageController.
     */
    public StockPageController getCurrentStockPage() {
        AbstractTab tab = getCurrentTab();
        return tab instanceof StockPageController ? (StockPageController) tab : null;
    }

    /**
     * Null when the middleware has no node manager, has no node for this id, or has a node that is
     * not a PageNode.
     */
    public PageNode getPageNode(int pageId) {
        NodeManager nodeManager = MiddlewareProxy.getNodeManager();
        MiddlewareNode node = nodeManager != null ? nodeManager.getNode(pageId) : null;
        return node instanceof PageNode ? (PageNode) node : null;
    }

    /** Shows the page on top, opening the activity's frame (with its stock) the first time. */
    @Override
    public void showFrame(LandscapeFrameInfo frameInfo) {
        ((AppFrame) ManagerRegistry.getController()).setUIManager(this);
        // Setting the UI manager again just above makes this manager current whenever it shows a
        // frame. With landscapeFrameId 0 no initial page opens, and frameInfo goes to an empty
        // list.
        if (controllers.getCurrentPage() == null && landscapeFrameId != 0) {
            ActionRequest request = new ActionRequest(1, landscapeFrameId);
            request.setParam(stockParam);
            controllers.activate(request);
        }
        controllers.onEvent(frameInfo);
    }

    @Override
    public void handleRequest(ActionRequest request) {
        // With no page yet, the request opens the first page and onEvent(null) shows it without
        // frame info. Once a page exists, the list itself handles the request.
        if (controllers.getCurrentPage() == null) {
            controllers.activate(request);
            controllers.onEvent(null);
        } else {
            controllers.handleRequest(request);
        }
    }

    public void setCurFrame(int frameId, RuntimeParam param) {
        ActionRequest request = new ActionRequest(1, frameId);
        request.setParam(param);
        handleRequest(request);
    }

    public void handleMenuItem(int menuFrameId, MenuItem item) {
        // menuFrameId is ignored, and the menu item's id is used as the frame id to open.
        handleRequest(new ActionRequest(1, item.getItemId()));
    }

    /** A dialog page shows as a dialog; any other page becomes the activity's content. */
    @Override
    public void showPage(AbstractTab page) {
        // With no listener set, the page is not shown at all.
        if (tabChangeListener == null) {
            return;
        }
        if (page instanceof DialogComponent) {
            tabChangeListener.onTabSelected(page);
        } else {
            tabChangeListener.onTabStateChanged(page, 0);
        }
    }

    public void handleBackKey() {
        goBack();
    }

    /** Back drops the top page; from the first page the activity returns to portrait or closes. */
    public void goBack() {
        // With more than one page, back pops the top one. On the last page the activity turns to
        // portrait and finishes. If the activity is not a LandscapeActivity, back does nothing on
        // the last page.
        if (controllers.getPageStack().size() > 1) {
            controllers.goBack(this, false);
        } else if (activity instanceof LandscapeActivity) {
            ((LandscapeActivity) activity).changeToPortrait();
            // The isFinishing check keeps finish from being called again on an activity already on
            // its way out.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onPause() {
        controllers.pause();
    }

    @Override
    public void destroyTabs() {
        controllers.destroy();
    }

    @Override
    public void onAppExit() {
        // When the app exits, only the hosting activity is finished here; the pages are not
        // destroyed in this method.
        activity.finish();
    }
}
