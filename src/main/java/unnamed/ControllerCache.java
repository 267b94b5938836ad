/*
 * Keeps one cached page controller each for nodes 2811 and 2812 and hands them out for frames
 * 6626, 6627 and 6629. Both controllers live in static fields and are rebuilt whenever they no
 * longer belong to the current activity. release recycles both and drops the singleton.
 */
package unnamed;

import com.evtanix.middleware.MiddlewareProxy;

/**
 * 页面控制器缓存
 */
public class ControllerCache {

    /**
     * 2811 节点的页面控制器
     */
    private static ScrollablePage controller2811 = null;

    /**
     * 2812 节点的页面控制器
     */
    private static ScrollablePage controller2812 = null;

    /**
     * 缓存管理器实例
     */
    private static ControllerCache instance = null;

    /**
     * 节点管理器
     */
    protected NodeManager nodeManager = MiddlewareProxy.getNodeManager();

    private ControllerCache() {
    }

    /**
     * 获取缓存管理器
     * 
     * @return
     */
    public synchronized static ControllerCache getInstance() {
        if (instance == null) {
            instance = new ControllerCache();
        }
        return instance;
    }

    /**
     * 回收资源
     */
    public synchronized static void release() {
        // Each controller is recycled before being nulled. Clearing the singleton makes the next
        // getInstance read the node manager again.
        if (controller2811 != null) {
            controller2811.onRecycle();
            controller2811 = null;
        }

        if (controller2812 != null) {
            controller2812.onRecycle();
            controller2812 = null;
        }

        if (instance != null) {
            instance = null;
        }
    }

    /**
     * 获取是否准备就绪
     * 
     * @return
     */
    public boolean isReady() {
        return isControllerValid(controller2811) && isControllerValid(controller2812);
    }

    /**
     * Valid only when the container's context is the very activity the UI manager holds now, so
     * controllers built under an earlier activity are replaced.
     */
    private boolean isControllerValid(ScrollablePage controller) {
        return MiddlewareProxy.getUiManager() != null
                && MiddlewareProxy.getUiManager().getActivity() != null && controller != null
                && controller.getContainer() != null
                && controller.getContainer().getContext() == MiddlewareProxy.getUiManager()
                        .getActivity();
    }

    /**
     * 创建页面控制器
     */
    public void createControllers() {
        // 2812 is created first. If either creation throws, both fields are cleared, so isReady
        // reports false and the ensure methods rebuild them on demand.
        try {
            controller2812 = (ScrollablePage) MiddlewareProxy.createController(2812, -1);
            controller2811 = (ScrollablePage) MiddlewareProxy.createController(2811, -1);
        } catch (Exception e) {
            controller2811 = null;
            controller2812 = null;
        }

    }

    /**
     * 获取 2811 页面控制器
     * 
     * @return
     */
    private ScrollablePage ensureController2811() {
        if (!isControllerValid(controller2811)) {
            controller2811 = (ScrollablePage) MiddlewareProxy.createController(2811, -1);
        }
        return controller2811;
    }

    /**
     * 获取 2812 页面控制器
     * 
     * @return
     */
    private ScrollablePage ensureController2812() {
        if (!isControllerValid(controller2812)) {
            controller2812 = (ScrollablePage) MiddlewareProxy.createController(2812, -1);
        }
        return controller2812;
    }

    /**
     * 获取指定页面与节点对应的缓存控制器
     * 
     * @return
     */
    public AbstractTab getControllerFor(int frameId, int nodeId) {
        ScrollablePage controller = null;
        // Other frame ids return null. A node matches by its own id or by its node type, e.g. a
        // node whose type is 2811 gets the 2811 controller; 2811 is tested before 2812.
        if (frameId == 6627 || frameId == 6626 || frameId == 6629) {
            int uinodeid = getNodeType(nodeId);
            if (nodeId == 2811 || uinodeid == 2811) {
                controller = ensureController2811();
            } else if (nodeId == 2812 || uinodeid == 2812) {
                controller = ensureController2812();
            }
        }

        return controller;
    }

    /**
     * 获取节点的类型
     * 
     * @param componentId
     * @return
     */
    private int getNodeType(int componentId) {
        // An unknown id gives type 0, which matches neither cached controller.
        PageNode node = (PageNode) nodeManager.getNode(componentId);
        return node != null ? node.getNodeType() : 0;
    }

    /**
     * 判断一个股票列表是否为缓存中的股票列表
     * 
     * @param controller
     * @return
     */
    public boolean containsView(AbstractTab controller) {
        // Checks the tab lists of both cached controllers; a missing controller counts as not
        // containing the tab.
        boolean tagert = controller2811 == null ? false : controller2811.getTabs()
                .contains(controller);
        if (!tagert) {
            tagert = controller2812 == null ? false : controller2812.getTabs()
                    .contains(controller);
        }
        return tagert;
    }

}
