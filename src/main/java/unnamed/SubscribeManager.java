/*
 * Process-wide singleton mapping each window id to its latest subscribed code and row-index
 * arrays; every method synchronizes on the instance. subscribe replaces any earlier arrays for
 * that window.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Which stock codes (and table rows) each page window has subscribed to for pushed quotes. */
public class SubscribeManager {
    private static SubscribeManager instance;
    private final Map<Integer, String[]> codes = new HashMap<Integer, String[]>();
    private final Map<Integer, int[]> indexes = new HashMap<Integer, int[]>();

    public static synchronized SubscribeManager getInstance() {
        if (instance == null) {
            instance = new SubscribeManager();
        }
        return instance;
    }

    public synchronized void subscribe(int windowId, String[] codeArray, int[] indexArray, int flag) {
        // The arrays are kept by reference, so later changes the caller makes to them show through
        // getCodes.
        codes.put(windowId, codeArray);
        indexes.put(windowId, indexArray);
    }

    public synchronized void unsubscribe(int windowId) {
        codes.remove(windowId);
        indexes.remove(windowId);
    }

    public synchronized String[] getCodes(int windowId) {
        return codes.get(windowId);
    }
}
