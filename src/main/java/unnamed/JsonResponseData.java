/*
 * Keeps feed values as columns keyed by name. put appends to the key's list, creating it on first
 * use, so each list holds values in arrival order. The getters read the lists back, and row and
 * page counts are set separately without checks against column lengths.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A feed as columns: every value read under a key, in order, plus row and page counts.
 */
public class JsonResponseData implements InfoStruct {

    private final Map<String, List<String>> columns = new HashMap<String, List<String>>();
    private int rowCount;
    private int pageCount;

    public void put(String key, String value) {
        List<String> column = columns.get(key);
        if (column == null) {
            column = new ArrayList<String>();
            columns.put(key, column);
        }
        column.add(value);
    }

    public String[] getValues(String key) {
        List<String> column = columns.get(key);
        // Null for a key never put; put always adds a value, so a known key never gives an empty
        // array.
        return column == null ? null : column.toArray(new String[column.size()]);
    }

    public String[] getColumn(String key) {
        return getValues(key);
    }

    public String[] getStringArray(String key) {
        return getValues(key);
    }

    /** The first value under the key. */
    public String getValue(String key) {
        List<String> column = columns.get(key);
        // Null for an unknown key; the isEmpty check only guards, since put never leaves a list
        // empty.
        return column == null || column.isEmpty() ? null : column.get(0);
    }

    public String getString(String key) {
        return getValue(key);
    }

    public int getCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPageCount() {
        return pageCount;
    }
}
