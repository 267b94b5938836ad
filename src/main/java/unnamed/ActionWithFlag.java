package unnamed;

/**
 * Opens the login screen (LoginAndRegisterActivity): pageKey is its gotopagekey extra,
 * animation its animation extra, extra its param extra.
 */
public class ActionWithFlag extends ActionBase {
    private int pageKey;
    private boolean animation;
    private String extra;

    public ActionWithFlag(int actionType, int pageKey, boolean animation) {
        super(actionType);
        this.pageKey = pageKey;
        this.animation = animation;
    }

    public ActionWithFlag(int actionType, int pageKey, boolean animation, String extra) {
        this(actionType, pageKey, animation);
        this.extra = extra;
    }

    public int getPageKey() {
        return pageKey;
    }

    public boolean isAnimation() {
        return animation;
    }

    public String getExtra() {
        return extra;
    }
}
