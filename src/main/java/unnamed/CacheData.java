/*
 * Empty marker type for decoded packets passed from decode to deliver.
 */
package unnamed;

public interface CacheData {
}
