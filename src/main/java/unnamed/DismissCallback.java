package unnamed;

/** Told when a dialog page (DialogComponent) is dismissed, with the page id. */
public interface DismissCallback {
    void onDismissed(int pageId);
}
