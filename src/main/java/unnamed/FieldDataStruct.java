package unnamed;

import android.util.SparseArray;

/**
 * Reply that carries single values by data id (funds, instrument limits, max lots, margin call).
 */
public class FieldDataStruct extends DataStruct {

    private final SparseArray<String> values = new SparseArray<String>();

    public void setValue(int dataId, String value) {
        values.put(dataId, value);
    }

    public String getValue(int dataId) {
        return values.get(dataId);
    }
}
