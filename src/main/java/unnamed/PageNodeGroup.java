/*
 * Wraps whichever node is set and answers by its kind: frame items for a FrameGroup, menu entries
 * for a NodeList, and nothing otherwise.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The node a page names as its group (node=): its frame items and its menu entries. */
public class PageNodeGroup {
    private MiddlewareNode node;

    public void setNode(MiddlewareNode node) {
        this.node = node;
    }

    public Iterator<FrameItem> getFrameItems() {
        // A new list is built on each call, so the iterator is empty when no node is set or it is
        // not a FrameGroup.
        List<FrameItem> items = new ArrayList<FrameItem>();
        if (node instanceof FrameGroup) {
            FrameGroup group = (FrameGroup) node;
            for (int i = 0; i < group.getChildCount(); i++) {
                items.add(group.getChild(i));
            }
        }
        return items.iterator();
    }

    public PageMenuItem getMenuItem(int id) {
        if (node instanceof NodeList) {
            NodeList list = (NodeList) node;
            for (int i = 0; i < list.getItemCount(); i++) {
                NodeItem item = list.getItem(i);
                // The first item whose data id matches wins; its name and id fill a PageMenuItem
                // whose type, style, group and flag are all 0.
                if (item.getDataId() == id) {
                    return new PageMenuItem(0, item.getName(), null, 0, 0, item.getDataId(), 0);
                }
            }
        }
        return null;
    }
}
