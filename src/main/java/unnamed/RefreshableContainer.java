package unnamed;

/**
 * A container that lays its content out again when a child's content changes.
 */
public interface RefreshableContainer {

    void refresh();
}
