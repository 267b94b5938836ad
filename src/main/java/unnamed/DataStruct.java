package unnamed;

/**
 * A decoded reply that may also come from the quote cache.
 */
public class DataStruct extends ServerMessage {

    private boolean fromCache;
    private long timestamp;
    private byte[] cacheData;

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCacheData(byte[] cacheData) {
        this.cacheData = cacheData;
    }

    /** The whole packet (24-byte head and body) this struct was decoded from. */
    public byte[] getCacheData() {
        return cacheData;
    }
}
