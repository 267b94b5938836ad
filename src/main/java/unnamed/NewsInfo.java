/*
 * Holds one news article's data, filled through setters before it is passed on. Only url, title,
 * shareTitle, titleVisible and id have getters, so the other fields cannot be read back through
 * this class.
 */
package unnamed;

/**
 * One news article handed to the detail page (value type 24).
 */
public class NewsInfo {

    /**
     * position and index are separate ints that both start at 0; nothing here ties one to the
     * other.
     */
    private int position;
    private int index;
    private String url;
    private String seq;
    /**
     * A boxed Long, so it stays null until setCtime is called, unlike the primitive fields, which
     * default to 0 or false.
     */
    private Long ctime;
    private String pageName;
    private boolean fromList;
    private String columnName;
    private String title;
    private boolean fromPush;
    private int sourceType;
    private String stockName;
    private boolean secondPage;
    private int caller;
    private String shareTitle;
    /**
     * isTitleVisible reports false until setTitleVisible(true) is called.
     */
    private boolean titleVisible;
    private String id;

    public void setPosition(int position) {
        this.position = position;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public void setCtime(Long ctime) {
        this.ctime = ctime;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setFromList(boolean fromList) {
        this.fromList = fromList;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFromPush(boolean fromPush) {
        this.fromPush = fromPush;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public void setSecondPage(boolean secondPage) {
        this.secondPage = secondPage;
    }

    public void setCaller(int caller) {
        this.caller = caller;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public boolean isTitleVisible() {
        return titleVisible;
    }

    public void setTitleVisible(boolean titleVisible) {
        this.titleVisible = titleVisible;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
