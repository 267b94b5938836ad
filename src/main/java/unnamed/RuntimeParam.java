package unnamed;

/**
 * A value handed to a page with a navigation request, tagged with its kind (0 url, 1/21 stock,
 * 19 browser entity, 25 login, 26 update tip, ...). Pages read it in parseRuntimeParam.
 */
public class RuntimeParam {
    protected int type;
    protected Object value;

    public RuntimeParam(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public int getValueType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public Object getData() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
