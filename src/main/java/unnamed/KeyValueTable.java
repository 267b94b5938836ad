/*
 * Maps integer codes to display names through parallel arrays, falling back to "--" when a code
 * has no name.
 */
package unnamed;

public class KeyValueTable {

    private int[] codes;
    private String[] names;
    private int[] values;

    /**
     * Any null array or length mismatch is ignored and the previous table is kept. The arrays are
     * stored by reference, so later changes made by the caller show through.
     */
    public void setTable(int[] keys, String[] keyNames, int[] keyValues) {
        if (keys == null || keyNames == null || keyValues == null
                || keys.length != keyNames.length
                || keys.length != keyValues.length) {
            return;
        }
        this.codes = keys;
        this.names = keyNames;
        this.values = keyValues;
    }

    /**
     * Linear scan in which the first match wins. Example: codes {5, 5} with names {"a", "b"} give
     * "a" for 5.
     */
    public String lookupName(int keyAction) {
        String name = "--";
        if (this.codes == null || this.names == null
                || this.codes.length != this.names.length) {
            return name;
        }
        for (int i = 0; i < this.codes.length; i++) {
            if (this.codes[i] == keyAction) {
                name = this.names[i];
                break;
            }
        }
        return name;
    }

}
