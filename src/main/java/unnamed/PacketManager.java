package unnamed;

/** Starts the routing of server replies afresh: no page holds an instance id yet. */
public class PacketManager {
    private static PacketManager instance;

    public static synchronized PacketManager getInstance() {
        if (instance == null) {
            instance = new PacketManager();
        }
        return instance;
    }

    public void init() {
        InstanceIdManager.reset();
    }
}
