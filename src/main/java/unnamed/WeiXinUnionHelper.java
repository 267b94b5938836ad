package unnamed;

import android.text.TextUtils;

/**
 * A WeChat sign-in saved without its union id has to sign in again, once.
 */
public class WeiXinUnionHelper {

    private static final WeiXinUnionHelper instance = new WeiXinUnionHelper();

    private volatile boolean promptShown;

    public static WeiXinUnionHelper getInstance() {
        return instance;
    }

    public boolean needUnionUpdate() {
        AuthInfo auth = LoginManager.getInstance().getLoginAuth();
        return !promptShown && auth != null && auth.loginType == 3 && TextUtils.isEmpty(auth.getUnionId());
    }

    public void setPromptShown(boolean shown) {
        promptShown = shown;
    }
}
