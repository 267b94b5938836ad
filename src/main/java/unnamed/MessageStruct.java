package unnamed;

/**
 * A plain text reply; Transaction only tests for it.
 */
public interface MessageStruct extends CacheData {
}
