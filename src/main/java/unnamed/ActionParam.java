package unnamed;

/**
 * The parameter form that navigation callers build; needCache, pageId and the marks tell the
 * receiving frame how to treat the value.
 */
public class ActionParam extends RuntimeParam {
    public boolean needCache = true;
    public int pageId = -1;
    private boolean prepared;
    private boolean changed;
    private boolean singleStock;

    public ActionParam(int type, Object value) {
        super(type, value);
    }

    public void prepare() {
        prepared = true;
    }

    public void build() {
        prepare();
    }

    public void markChanged() {
        changed = true;
    }

    public void markSingleStock() {
        singleStock = true;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isChanged() {
        return changed;
    }

    public boolean isSingleStock() {
        return singleStock;
    }
}
