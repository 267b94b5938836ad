/*
 * Anything that can supply a title string for display or listing.
 */
package unnamed;

public interface TitledItem {
    String getTitle();
}
