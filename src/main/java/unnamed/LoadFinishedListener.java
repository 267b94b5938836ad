/*
 * Callback that gets the loaded data and a status string once loading ends.
 */
package unnamed;

public interface LoadFinishedListener {

    public abstract void onLoadFinished(String data, String status);
}
