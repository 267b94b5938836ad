package unnamed;

import java.util.HashMap;

/** An event sent to the curve units of a stock: the action, a step and named values. */
public class ActionEvent {
    public int action;
    public int step;
    private final HashMap<String, Float> values = new HashMap<String, Float>();

    public ActionEvent(int action) {
        this.action = action;
    }

    public void put(String key, float value) {
        values.put(key, value);
    }

    public int getInt(String key) {
        Float value = values.get(key);
        return value == null ? 0 : value.intValue();
    }
}
