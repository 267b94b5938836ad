/*
 * Callback told that node configuration data arrived, and whether it changed.
 */
package unnamed;

public interface NodeDataCallback {
    void notifyNodeConfigDataArrive(boolean changed);
}
