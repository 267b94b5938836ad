package unnamed;

/** Told how far to scroll the page holding a drag-sort list while a row is dragged near its edge. */
public interface PageVerticalScrollListener {
    void scroll(int scrollX, int scrollY);
}
