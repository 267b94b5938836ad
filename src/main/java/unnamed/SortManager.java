/*
 * Broadcasts page ids to its listeners in registration order; a listener added twice is held once.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Tells the registered listeners which page the app has just shown. */
public class SortManager {

    public interface PageJumpListener {
        void onPageJump(int pageId);
    }

    private final List<PageJumpListener> listeners = new ArrayList<PageJumpListener>();

    public void addListener(PageJumpListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PageJumpListener listener) {
        listeners.remove(listener);
    }

    public void jumpToPage(int pageId) {
        // Iterates a copy, so a listener may add or remove listeners during its callback without a
        // ConcurrentModificationException.
        for (PageJumpListener listener : new ArrayList<PageJumpListener>(listeners)) {
            listener.onPageJump(pageId);
        }
    }
}
