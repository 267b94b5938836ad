package unnamed;

/**
 * A reply from the quote/trade server, routed by its instance id to the page that asked for it.
 */
public class ServerMessage implements CacheData {

    protected int id;
    protected int type;
    protected int instanceId;
    protected int frameId;

    public void setHeader(PacketHeader head) {
        id = head.getId();
        type = head.getType();
        instanceId = head.getPageId();
        frameId = head.getFrameId();
    }

    public int getRequestId() {
        return frameId;
    }

    public int getInstanceId() {
        return instanceId;
    }

    public int getFrameId() {
        return frameId;
    }
}
