package unnamed;

import java.util.Vector;

/**
 * A growable list of items (server entries, names, codes).
 */
public class StringList extends Vector<Object> {

    public StringList() {
    }

    public StringList(int capacity) {
        super(Math.max(capacity, 1));
    }

    /** For a list of text items (names, codes); other items are read with elementAt. */
    @Override
    public synchronized String get(int index) {
        return (String) super.get(index);
    }

    public int getCount() {
        return size();
    }
}
