package unnamed;

/**
 * Hands the result of a collect (type 2) or cancel-collect (type 3) request to the page that asked:
 * 0 done, -1 collection manager not unpacked, -2 blank page, other values a failed reply.
 */
public class CollectManager {

    public interface CollectListener {
        void response(int retCode, int type);
    }

    private static CollectManager instance;
    private CollectListener listener;

    public static synchronized void init() {
        if (instance == null) {
            instance = new CollectManager();
        }
    }

    public static synchronized CollectManager getInstance() {
        init();
        return instance;
    }

    public void addListener(CollectListener listener) {
        this.listener = listener;
    }

    public CollectListener getListener() {
        return listener;
    }

    public void clearListener() {
        listener = null;
    }

    public void response(int retCode, int type) {
        CollectListener l = listener;
        if (l != null) {
            l.response(retCode, type);
        }
    }
}
