/*
 * Holds one lazily created, process-wide instance with a pending flag and a list of events; reset
 * returns both to their empty state. Listener and Event are the callback and marker types for it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class EventBus {
    public static int mode = 2;

    private boolean pending = false;

    private List<Event> listeners = new ArrayList<Event>();

    private static EventBus instance;

    private EventBus() {
    }

    //获得公共的bus
    public static synchronized EventBus getInstance() {
        // getInstance is synchronized, so concurrent first calls still create a single instance.
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    private void clearListeners() {
        if (this.listeners != null) {
            this.listeners.clear();
        }
    }


    public void reset() {
        pending = false;
        this.clearListeners();
    }

    public interface Listener {
        void onEvent(Event event);
    }

    public interface Event {

    }
}
