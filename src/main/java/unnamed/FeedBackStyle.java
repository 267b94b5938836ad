/*
 * Holds the settings a feedback view is styled with. styleId defaults to -1 and the two resource
 * ids default to 0. The title, hint, submit text and cancel text have getters only, so outside
 * code cannot set them and they are null unless this class assigns them.
 */
package unnamed;

/**
 * 反馈样式
 *
 */
public class FeedBackStyle {
    /**
     * 样式id
     */
    private int styleId = -1;

    /**
     * 标题资源
     */
    private int titleRes;

    /**
     * 文本内容
     */
    private int contentRes;

    /**
     * 标题名称
     */
    private String title;

    /**
     * Returns -1 when no style id has been set.
     */
    public int getStyleId() {
		return styleId;
	}

	public void setStyleId(int styleId) {
		this.styleId = styleId;
	}

	public int getTitleRes() {
        return titleRes;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getContentRes() {
        return contentRes;
    }

    public void setContentRes(int contentRes) {
        this.contentRes = contentRes;
    }

    public String getTitle() {
        return title;
    }

    public String getHint() {
        return hint;
    }

    public String getSubmitText() {
        return submitText;
    }

    public String getCancelText() {
        return cancelText;
    }

    /**
     * 提示内文本
     */
    private String hint;

    /**
     * 提交按钮内容
     */
    private String submitText;

    /**
     * 取消按钮内容
     */
    private String cancelText;

}
