package unnamed;

/**
 * The object a browser page was opened from (LinkItem.detail): when the page goes to the
 * background it shows what it held back (showPendingDialog), when the page is removed the detail
 * is hidden.
 */
public interface DetailInfo {
    void showPendingDialog();

    void onDetailHide();

    default void onBackground() {
        showPendingDialog();
    }

    default void onRemove() {
        onDetailHide();
    }
}
