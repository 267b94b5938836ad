package unnamed;

/** A frame node of PageManager; getType tells its kind (3002 a group of bottom tabs). */
public class FrameNode extends MiddlewareNode {
    protected int type;

    public FrameNode(int id, int type) {
        super(id);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
