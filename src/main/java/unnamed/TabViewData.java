package unnamed;

/** What the bottom bar shows for one tab. */
public class TabViewData {
    public final int tabId;
    public final String title;
    public final String drawableName;

    public TabViewData(int tabId, String title, String drawableName) {
        this.tabId = tabId;
        this.title = title;
        this.drawableName = drawableName;
    }
}
