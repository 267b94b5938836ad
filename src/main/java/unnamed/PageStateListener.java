package unnamed;

/** A page component that keeps its state (scroll position, sort) when its page is left. */
public interface PageStateListener {
    void savePageState();
}
