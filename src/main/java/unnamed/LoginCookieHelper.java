package unnamed;

import android.webkit.CookieManager;

import com.evtanix.middleware.MiddlewareProxy;

/** The signed-in user's cookie: the one CookieUpdateWebView last refreshed for its URL. */
public class LoginCookieHelper {

    public static String getLoginCookie() {
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        String url = runtimeDataManager != null ? runtimeDataManager.getCookieUrl() : null;
        return url != null ? CookieManager.getInstance().getCookie(url) : null;
    }
}
