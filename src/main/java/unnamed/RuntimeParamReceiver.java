package unnamed;

/**
 * Told by CommunicationService when the device's network comes and goes.
 */
public interface RuntimeParamReceiver {
    void onNetworkConnected(int netType);

    void onNetWorkDisConnedted(int netType);
}
