/*
 * Callback handed node data as an untyped Object when it arrives.
 */
package unnamed;

public interface NodeLoadState {
    void notifyNodeDataArrive(Object data);
}
