package unnamed;

/**
 * Shows and hides a page's own progress view while its browser loads.
 */
public interface WebViewLoadProgressListener {
    void notifyShowProgressBar();

    void notifyDismissProgressBar();
}
