/*
 * Listener for tab selection and for tab status changes that carry an integer status.
 */
package unnamed;

public interface OnTabChangeListener {

    void onTabSelected(AbstractTab tab);

    void onTabStateChanged(AbstractTab tab, int status);
}
