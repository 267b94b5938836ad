package unnamed;

/**
 * Holds the third-party (WeChat) account of the signed-in user; third-party sign-in itself is
 * a service this build does not reach, so no account is set until a sign-in hands one over.
 */
public class ThirdLoginManager {
    private static ThirdLoginManager instance;
    private WeiXinUserInfo thirdUserInfo;

    public static synchronized ThirdLoginManager getInstance() {
        if (instance == null) {
            instance = new ThirdLoginManager();
        }
        return instance;
    }

    public WeiXinUserInfo getThirdUserInfo() {
        return thirdUserInfo;
    }

}
