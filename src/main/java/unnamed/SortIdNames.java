package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Statistics names of the table columns a user can sort by, keyed by data id. */
public class SortIdNames {
    public static final Map<Integer, String> map = new HashMap<Integer, String>();

    static {
        map.put(10, "zuixin");
        map.put(34818, "zhangfu");
        map.put(34821, "zhangdie");
        map.put(13, "chengjiaoliang");
        map.put(19, "chengjiaoe");
    }
}
