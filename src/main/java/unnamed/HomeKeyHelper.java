package unnamed;

import com.evtanix.util.HexinUtils;

/** What the home key closes before the app goes to the background: the soft keyboard. */
public class HomeKeyHelper {
    private static HomeKeyHelper instance;

    public static synchronized HomeKeyHelper getInstance() {
        if (instance == null) {
            instance = new HomeKeyHelper();
        }
        return instance;
    }

    public void dismiss() {
        HexinUtils.hideSystemSoftInput();
    }
}
