/*
 * Callback that carries a single integer tab status code.
 */
package unnamed;

public interface TabEventListener {

    public abstract void onTabEvent(int status);
}
