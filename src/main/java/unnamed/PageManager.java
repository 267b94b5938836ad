/*
 * Resolves ids through the controller's NodeManager and returns null when there is no manager, no
 * such node, or the node is not a FrameNode; getChildItem likewise returns null for a null group.
 */
package unnamed;

/** Looks up frame nodes (the bottom-tab groups) among the nodes NodeManager read. */
public class PageManager {
    private final BaseController controller;

    public PageManager(BaseController controller) {
        this.controller = controller;
    }

    public FrameNode getNodeById(int id) {
        NodeManager nodeManager = controller.getNodeManager();
        MiddlewareNode node = nodeManager != null ? nodeManager.getNode(id) : null;
        return node instanceof FrameNode ? (FrameNode) node : null;
    }

    public FrameItem getChildItem(FrameGroup group, int index) {
        return group != null ? group.getChild(index) : null;
    }
}
