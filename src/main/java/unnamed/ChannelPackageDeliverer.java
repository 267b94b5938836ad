/*
 * Turns each packet's bytes into a reply through the connection manager, parsing the whole array
 * from offset 0. It then hands server messages to every page registered under the message's
 * instance id. Other data is dropped silently, and an id with no pages is dropped with a log line.
 */
package unnamed;

import java.util.Vector;

/**
 * Decodes each packet read from a session and hands the reply to the pages that hold its
 * instance id.
 */
public class ChannelPackageDeliverer extends PackageDeliverer {

    private final AmConnectionManager manager;

    public ChannelPackageDeliverer(AmConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public CacheData decode(byte[] data, int sessionType, int status) {
        return manager.parsePacket(data, 0, data.length, sessionType, status, this);
    }

    @Override
    public void deliver(CacheData data) {
        if (!(data instanceof ServerMessage)) {
            return;
        }
        ServerMessage message = (ServerMessage) data;
        Vector<DataChannel> clients = InstanceIdManager.findClientsByInstanceId(message.getInstanceId());
        if (clients == null) {
            Logger.info("ChannelPackageDeliverer", "no page for instance id " + message.getInstanceId());
            return;
        }
        for (DataChannel client : clients) {
            // A runtime failure in one page is logged and skipped, so the remaining pages still
            // get the message.
            try {
                client.receive(message);
            } catch (RuntimeException e) {
                Logger.error("ChannelPackageDeliverer", "receive failed: " + e);
                e.printStackTrace();
            }
        }
    }
}
