package unnamed;

/** A bottom tab: its title and icon, the page it opens first and the pages that open in it. */
public class TabItemNode extends FrameItem {
    private final String title;
    private final String drawableName;
    private final int rootPageId;
    private final int[] pageIds;

    public TabItemNode(String title, String drawableName, int rootPageId, int[] pageIds) {
        super(1019);
        this.title = title;
        this.drawableName = drawableName;
        this.rootPageId = rootPageId;
        this.pageIds = pageIds;
    }

    public String getTitle() {
        return title;
    }

    public String getDrawableName() {
        return drawableName;
    }

    public int getRootPageId() {
        return rootPageId;
    }

    public boolean containsPage(int pageId) {
        if (pageId == rootPageId) {
            return true;
        }
        for (int id : pageIds) {
            if (id == pageId) {
                return true;
            }
        }
        return false;
    }
}
