package unnamed;

/**
 * Push marks kept in the "sp_push_tracker" preferences: the push ids the user opened, and the
 * news tabs ("tab1", "tab2", ...) that hold pushed news not yet seen.
 */
public class PushTracker {
    private static final String SP_NAME = "sp_push_tracker";
    private static PushTracker instance;

    public static synchronized PushTracker getInstance() {
        if (instance == null) {
            instance = new PushTracker();
        }
        return instance;
    }

    public void track(String pushId) {
        if (pushId != null) {
            SharedPrefs.putBoolean(SP_NAME, "opened_" + pushId, true);
        }
    }

    /** The tab at the 0-based position, stored under its 1-based name. */
    public boolean hasTabNews(int position) {
        return SharedPrefs.getBoolean(SP_NAME, "tab" + (position + 1), false);
    }

    public void clearTabNews(String tab) {
        SharedPrefs.putBoolean(SP_NAME, tab, false);
    }
}
