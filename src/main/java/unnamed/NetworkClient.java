package unnamed;

/**
 * A DataChannel whose replies are taken as CacheData.
 */
public interface NetworkClient extends DataChannel {

    void receive(CacheData data);

    default void receive(ServerMessage message2) {
        receive((CacheData) message2);
    }
}
