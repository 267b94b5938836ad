/*
 * Holds the page to open and how to open it, with defaults subId -1, targetIndex -1, refresh and
 * stack entry on, and goBack, flag and silent off. Several setters are aliases: setFlag and
 * setFlagged both write flag, and setAddToStack, setAddToHistory and setNeedAddToStack all write
 * addToStack.
 */
package unnamed;

/**
 * Opens the page (frame) pageId. targetIndex -1 lets the frame group choose the bottom tab.
 */
public class ActionRequest extends ActionBase {
    protected int pageId;
    /**
     * No method here changes it, so it stays -1 unless code with access to the protected field
     * sets it.
     */
    protected int subId = -1;
    protected int targetIndex = -1;
    protected boolean goBack;
    protected boolean flag;
    protected boolean silent;
    protected boolean needRefresh = true;
    protected boolean addToStack = true;

    public ActionRequest(int actionType, int pageId) {
        super(actionType);
        this.pageId = pageId;
    }

    public ActionRequest(int actionType, int pageId, boolean flag) {
        // Reuses the two-argument constructor, so the same defaults apply before flag is set.
        this(actionType, pageId);
        this.flag = flag;
    }

    public int getPageId() {
        return pageId;
    }

    public int getSubId() {
        return subId;
    }

    public int getTargetIndex() {
        return targetIndex;
    }

    public void setTargetIndex(int targetIndex) {
        this.targetIndex = targetIndex;
    }

    public boolean isGoBack() {
        return goBack;
    }

    public void setGoBack(boolean goBack) {
        this.goBack = goBack;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setFlagged(boolean flag) {
        this.flag = flag;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public boolean isAddToStack() {
        return addToStack;
    }

    public void setAddToStack(boolean addToStack) {
        this.addToStack = addToStack;
    }

    public void setAddToHistory(boolean addToStack) {
        this.addToStack = addToStack;
    }

    public void setNeedAddToStack(boolean addToStack) {
        this.addToStack = addToStack;
    }

    /**
     * Goes through ActionBase.setParam, the same field that addParam and setRuntimeParam write.
     */
    public void setActionParam(RuntimeParam param) {
        setParam(param);
    }
}
