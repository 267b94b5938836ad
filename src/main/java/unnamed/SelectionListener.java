/*
 * Listener for selection changes, either by id alone or within a group.
 */
package unnamed;

public interface SelectionListener {

    public void onSelectedIdChange(int selectedId);

    public void onSelectedChange(int groupId, int selectedId);
}
