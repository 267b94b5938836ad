/*
 * Keeps a list of strings without duplicates, appending each only when absent; a null backing list
 * is rebuilt on demand.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class UniqueStringList {

	private List<String> items;

	public UniqueStringList() {
		items = new ArrayList<>();
	}

	public void clear() {
		if (items != null) {
			items.clear();
		} else {
			items = new ArrayList<>();
		}
	}

	/**
	 * Returns true when the item was already present and nothing was added, and false when it was
	 * just appended; contains uses equals and accepts null.
	 */
	public boolean addIfAbsent(String item) {
		if (items == null) {
			items = new ArrayList<>();
		}
		boolean arguable = true;
		if (!items.contains(item)) {
			arguable = false;
			items.add(item);
		}
		return arguable;
	}

	public boolean isEmpty() {
		return items == null || items.size() == 0;
	}
}
