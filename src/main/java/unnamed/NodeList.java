/*
 * Holds one list node's buttons in the order they were added; the same-package parser fills it
 * through addItem and sets defaultIndex directly, and isValid is true once it holds at least one
 * item.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A button list node (ButtonBar's linkMenuId). */
public class NodeList extends MiddlewareNode {
    private final List<NodeItem> items = new ArrayList<NodeItem>();
    int defaultIndex;

    public NodeList(int id) {
        super(id);
    }

    void addItem(NodeItem item) {
        items.add(item);
    }

    public boolean isValid() {
        return !items.isEmpty();
    }

    public int getItemCount() {
        return items.size();
    }

    public NodeItem getItem(int index) {
        return items.get(index);
    }

    public int getDefaultIndex() {
        return defaultIndex;
    }
}
