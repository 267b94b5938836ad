/*
 * Holds a table reply by columns: dataIds gives the field id of each column, and values and colors
 * are indexed by the same column position, so values[i] and colors[i] belong to dataIds[i]. The
 * constructor builds an index from field id to column position, and every per-field getter goes
 * through it; an unknown field id gives null. Many getters are aliases of one another. Extra data
 * and its flags are looked up by id, and flags holds the reply-level bits.
 */
package com.evtanix.middleware.data.mobile;

import java.util.HashMap;
import java.util.Map;

import unnamed.DataStruct;

/**
 * A table reply: per field id one column of values with their colours, plus extra data
 * (such as frozen column counts) keyed by id.
 */
public class StuffTableStruct extends DataStruct {

    /**
     * Bit values within flags that can be combined; for example, 3 means both appended and dirty.
     */
    public static final int FLAG_APPEND = 1;
    public static final int FLAG_DIRTY = 2;

    /**
     * Taken from the reply as given, not derived from the arrays.
     */
    private final int rowCount;
    private final int[] dataIds;
    /**
     * Field id to column position; if dataIds repeats an id, the last position wins.
     */
    private final Map<Integer, Integer> columns = new HashMap<Integer, Integer>();
    /**
     * Indexed first by column position; each inner array holds one column.
     */
    private final String[][] values;
    private final int[][] colors;
    private final Map<Integer, Object> extData;
    private final Map<Integer, Integer> extDataFlags;
    private final int flags;

    public StuffTableStruct(int rowCount, int[] dataIds, String[][] values, int[][] colors,
                            Map<Integer, Object> extData, Map<Integer, Integer> extDataFlags, int flags) {
        this.rowCount = rowCount;
        this.dataIds = dataIds;
        this.values = values;
        this.colors = colors;
        this.extData = extData;
        this.extDataFlags = extDataFlags;
        this.flags = flags;
        // The arrays are stored as passed, without copying.
        for (int i = 0; i < dataIds.length; i++) {
            columns.put(dataIds[i], i);
        }
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getRow() {
        return rowCount;
    }

    public int j() {
        return rowCount;
    }

    public int getColumnCount() {
        return dataIds.length;
    }

    public int getColCount() {
        return dataIds.length;
    }

    public int getCol() {
        return dataIds.length;
    }

    public int k() {
        return dataIds.length;
    }

    public int[] getDataIds() {
        // Returns a copy, so changing it leaves this table as it was.
        return dataIds.clone();
    }

    public String[] getData(int fieldId) {
        Integer column = columns.get(fieldId);
        // Returns the stored column array itself, or null when the field id is not a column.
        return column == null ? null : values[column];
    }

    public String[] getColumnData(int fieldId) {
        return getData(fieldId);
    }

    public String[] getColumnValues(int fieldId) {
        return getData(fieldId);
    }

    public String[] getValues(int fieldId) {
        return getData(fieldId);
    }

    public String[] a(int fieldId) {
        return getData(fieldId);
    }

    public int[] getDataColor(int fieldId) {
        Integer column = columns.get(fieldId);
        // Same index as getData, so colours line up with values row for row.
        return column == null ? null : colors[column];
    }

    public int[] getColors(int fieldId) {
        return getDataColor(fieldId);
    }

    public int[] getColumnColors(int fieldId) {
        return getDataColor(fieldId);
    }

    public int[] b(int fieldId) {
        return getDataColor(fieldId);
    }

    /** An Integer when the id's flag says so (flag & 0x7000 == 0x2000), else a String. */
    public Object getExtData(int id) {
        // An id without an entry gives null.
        return extData.get(id);
    }

    public Object getExtraData(int id) {
        return getExtData(id);
    }

    public Object c(int id) {
        return getExtData(id);
    }

    public int getExtDataFlag(int id) {
        Integer flag = extDataFlags.get(id);
        // An id without a flag reads as 0.
        return flag == null ? 0 : flag;
    }

    /** The rows continue those of the previous reply. */
    public boolean isAppendData() {
        return (flags & FLAG_APPEND) != 0;
    }

    public boolean isDirty() {
        return (flags & FLAG_DIRTY) != 0;
    }
}
