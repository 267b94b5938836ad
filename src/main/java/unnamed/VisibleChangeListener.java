/*
 * Callback that is told whether a view became visible or hidden.
 */
package unnamed;

public interface VisibleChangeListener {

    public void onVisibleChange(boolean isVisible);
}
