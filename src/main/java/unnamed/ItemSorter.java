/*
 * Sorts a list of comment items in place in descending order of their value.
 */
package unnamed;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ItemSorter {
    public static void sortItems(List<CommentItem.Item> items) {
        Collections.sort(items, new Comparator() {
            public int compare(Object o1, Object o2) {
                return this.compareItems((CommentItem.Item)o1, (CommentItem.Item)o2);
            }

            // Larger values sort first and equal values compare as 0. Collections.sort is stable,
            // so ties keep their input order; for example, values 3, 7, 5 become 7, 5, 3. The list
            // must be modifiable.
            public int compareItems(CommentItem.Item item1, CommentItem.Item item2) {
                int ret = 0;
                if (item1.getValue() > item2.getValue()) {
                    ret = -1;
                } else if (item1.getValue() < item2.getValue()) {
                    ret = 1;
                }

                return ret;
            }

        });
    }

}
