/*
 * Listener told when a page queue's focused page changes, with parent, old and new ids.
 */
package unnamed;

public interface PageQueueFocusListener {
    void pageQueueFocusPageChange(int parentId, int oldPid, int newPid);
}
