/*
 * Wraps a string list with bounds-checked reads and a fixed page size of 15.
 */
package unnamed;

import java.util.ArrayList;

public class ItemList {
    private ArrayList<String> items;

    public ItemList(ArrayList<String> items) {
		this.items = items;
	}
	/**
	 * Negative or too-large indexes return null instead of throwing, and so does any index when
	 * the list is null, because the size is then 0.
	 */
	public String getItem(int index) {
		if (index >= 0 && index < getSize()) {
			return items.get(index);
		} else {
			return null;
		}
	}

	public int getSize() {
		return items != null ? items.size() : 0;
	}
    
    public int getPageSize() {
		return 15;
	}
}
