package unnamed;

/** A child of a frame group; getType tells its kind (1019 a bottom tab). */
public class FrameItem {
    protected int type;

    public FrameItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
