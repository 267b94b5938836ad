/*
 * Holds one page's settings in package-private fields that the same-package parser fills directly;
 * the class only reads them back. Defaults are 0 for numbers, empty strings for both titles, null
 * for cbasId and false for the flags.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the node configuration: its layout key (PageLayouts), node type (9 scrollable, 10
 * dialog, 12 controller page, else a plain page), title and flags.
 */
public class PageNode extends MiddlewareNode {
    int nodeType;
    int layoutKey;
    int redirectId;
    int subId;
    int order;
    int nodeId;
    /**
     * Empty-string defaults mean getTitle and getTitle2 never return null for a page whose line
     * has no title key.
     */
    String title = "";
    String title2 = "";
    String cbasId;
    boolean fixed;
    boolean loginRequired;
    boolean homePage;
    boolean encrypt;
    boolean pageList;
    /**
     * Child entries in file order; getChildConfig throws for an index outside 0 to
     * getSubNodeCount() - 1.
     */
    final List<NodeConfig> children = new ArrayList<NodeConfig>();

    public PageNode(int id) {
        super(id);
    }

    public int getPageId() {
        return id;
    }

    public int getNodeType() {
        return nodeType;
    }

    public int getLayoutKey() {
        return layoutKey;
    }

    public int getRedirectId() {
        return redirectId;
    }

    public int getSubId() {
        return subId;
    }

    public int getOrder() {
        return order;
    }

    public int getNodeId() {
        return nodeId;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle2() {
        return title2;
    }

    public String getCbasId() {
        return cbasId;
    }

    public boolean isFixed() {
        return fixed;
    }

    public boolean isLoginRequired() {
        return loginRequired;
    }

    public boolean isHomePage() {
        return homePage;
    }

    public int getSubNodeCount() {
        return children.size();
    }

    public NodeConfig getChildConfig(int index) {
        return children.get(index);
    }
}
