package unnamed;

/**
 * A tab page list that can load more rows at its end.
 */
public interface ScrollableContent {

    boolean isHasMoreData();
}
