package unnamed;

/**
 * A tab component with its own data requests, which it cancels when its tab goes to the background.
 */
public interface DataReceiver extends DataChannel {

    void onRequestRemove();
}
