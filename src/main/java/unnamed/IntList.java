package unnamed;

import java.util.ArrayList;

/** A growable list of ints (button and page ids). */
public class IntList extends ArrayList<Integer> {

    public IntList(int capacity) {
        super(Math.max(capacity, 1));
    }
}
