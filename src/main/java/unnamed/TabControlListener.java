/*
 * Callbacks for entering or backing out of a tab by id, plus an enable switch.
 */
package unnamed;

public interface TabControlListener {

    void onTabEnter(int tabId);

    void onTabBack(int tabId);
    
    void setEnabled(boolean enable);
}
