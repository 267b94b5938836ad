package unnamed;

/**
 * A tab page that follows the scroll state of the fenshi page's outer scroll view.
 */
public interface TabScrollListener {

    public void notifyTopViewMode(boolean topViewMode);

    public void notifyParentOverScroll(boolean parentOverScroll);
}
