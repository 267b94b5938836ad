/*
 * Callback that is told, as a single flag, whether loading is in progress.
 */
package unnamed;

public interface LoadStateListener {

    public void onLoadState(boolean isLoading);
}
