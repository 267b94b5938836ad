package unnamed;

/** A node that NodeManager hands out by id. */
public class MiddlewareNode extends NodeConfig {
    protected int style;

    public MiddlewareNode(int id) {
        super(id);
    }

    public int getStyle() {
        return style;
    }
}
