/*
 * Mutable holder for one configured tab, filled by TabConfig.parseTab: display name, url, layout
 * resource, data source, permission flags, tab type and key, and background settings.
 */
package unnamed;

public class TabItem {
    private String tabName;
    private String url;
    /**
     * Layout resource from TabConfig's table; 0 when the configured layout id has no entry there.
     */
    private int layoutId;
    /**
     * Within this class it is read only by isDataSrcOne; it is 0 when the config has no "datasrc".
     */
    private int dataSrc;
    /**
     * The mapped type for layout ids in TabConfig.tabTypeIds (17 becomes 1), otherwise the raw
     * layout id.
     */
    private int tabType;
    //权限ID
    private String permission;
    /**
     * Key found by tab type in TabConfig.tabNames; null when that type has no name.
     */
    private String tabKey;
    private String backType;//背景类型
    private String selectBackId;//背景选中
    private String unselectBackId;//背景未选中

    public boolean isDataSrcOne() {
        return dataSrc == 1;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setDataSrc(int dataSrc) {
        this.dataSrc = dataSrc;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public int getTabType() {
        return tabType;
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    public String getTabKey() {
        return tabKey;
    }

    public void setTabKey(String tabKey) {
        this.tabKey = tabKey;
    }

	public String getBackType() {
		return backType;
	}

	public void setBackType(String backType) {
		this.backType = backType;
	}

	public String getSelectBackId() {
		return selectBackId;
	}

	public void setSelectBackId(String selectBackId) {
		this.selectBackId = selectBackId;
	}

	public String getUnselectBackId() {
		return unselectBackId;
	}

	public void setUnselectBackId(String unselectBackId) {
		this.unselectBackId = unselectBackId;
	}

}
