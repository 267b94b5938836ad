package unnamed;

/**
 * Gets each whole packet a session reads.
 */
public interface SessionDataListener {
    void dispatchRawData(byte[] data, int offset, int length, int sessionType, int status);
}
