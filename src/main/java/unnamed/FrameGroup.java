/*
 * A frame node of type 3002 that keeps its FrameItem children in insertion order. getChild returns
 * null for an index outside the list, and getAdjustedIndex chooses which tab a page should open
 * in.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The group of bottom tabs (type 3002). */
public class FrameGroup extends FrameNode {
    private final List<FrameItem> children = new ArrayList<FrameItem>();

    public FrameGroup(int id) {
        super(id, 3002);
    }

    void addChild(FrameItem item) {
        // Duplicates are not checked, so adding the same item twice gives it two indexes.
        children.add(item);
    }

    public int getChildCount() {
        return children.size();
    }

    public FrameItem getChild(int index) {
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    /**
     * The tab that pageId belongs to; a page of no tab opens in defaultIndex.
     */
    public int getAdjustedIndex(int pageId, int defaultIndex) {
        // The default tab is checked first, so a page held by several tabs stays in the current
        // one. For example, with the page in tabs 1 and 3, a default of 3 gives 3 and a default of
        // 0 gives 1.
        FrameItem current = getChild(defaultIndex);
        if (current instanceof TabItemNode && ((TabItemNode) current).containsPage(pageId)) {
            return defaultIndex;
        }
        for (int i = 0; i < children.size(); i++) {
            FrameItem item = children.get(i);
            if (item instanceof TabItemNode && ((TabItemNode) item).containsPage(pageId)) {
                return i;
            }
        }
        // Also reached when defaultIndex is out of range and no tab holds the page, so the index
        // comes back unchanged.
        return defaultIndex;
    }
}
