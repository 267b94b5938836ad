package unnamed;

/**
 * The object a browser page opened with (LinkItem.detail) tells when that page goes to the
 * background or is removed; both mean the detail is hidden.
 */
public interface DetailInfo {
    void onDetailHide();

    default void onBackground() {
        onDetailHide();
    }

    default void onRemove() {
        onDetailHide();
    }
}
