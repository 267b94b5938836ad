package unnamed;

/**
 * Told when a request that waits for its reply has been sent.
 */
public interface ConnectionListener {
    void onSlowResponse(int connectionId, int slowCount);
}
