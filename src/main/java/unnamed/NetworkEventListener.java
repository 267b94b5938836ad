/*
 * Callback for network events, taking a partition index and a status code.
 */
package unnamed;

public interface NetworkEventListener {
    void onNetworkEvent(int partition, int status);
}
