/*
 * Single no-argument callback that asks the implementer to refresh itself.
 */
package unnamed;

public interface Refreshable {
    public void refresh();
}
