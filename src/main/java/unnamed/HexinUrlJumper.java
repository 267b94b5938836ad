package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.evtanix.android.component.CommonBrowserLayout;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.HxURLIntent;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

/**
 * Opens the client page a link names. Client links look like
 * "client.html?action=...^webid=2804^url=...^title=...^stockcode=..."; webid is the page id.
 */
public class HexinUrlJumper {

    /** The value of key among the "^"-separated parameters after "action=", or null. */
    static String getValue(String url, String key) {
        if (url == null) {
            return null;
        }
        int index = url.indexOf("action=");
        String params = index >= 0 ? url.substring(index) : url;
        for (String item : HexinUtils.split(params, "^")) {
            int eq = item.indexOf('=');
            if (eq > 0 && key.equals(item.substring(0, eq))) {
                return item.substring(eq + 1);
            }
        }
        return null;
    }

    public static String getWebId(String url) {
        return getValue(url, "webid");
    }

    public static String getWebIdOrDefault(String url, String defaultId) {
        String webId = getWebId(url);
        return TextUtils.isEmpty(webId) ? defaultId : webId;
    }

    public static String getUrlParam(String url) {
        return getValue(url, "url");
    }

    /**
     * Opens the page of webid with the stock (stockcode) or the web page (url, title) the link
     * carries; false when the link names no page.
     */
    public static boolean handleClientHtml(String url, String from, Activity activity) {
        String webId = getWebId(url);
        if (webId == null || !HexinUtils.isDigital(webId)) {
            return false;
        }
        ActionRequest request = new ActionRequest(1, Integer.parseInt(webId));
        String code = getValue(url, "stockcode");
        String target = getUrlParam(url);
        if (!TextUtils.isEmpty(code)) {
            request.setParam(new ActionParam(1, new EQBasicStockInfo(MiddlewareProxy.getStockName(code), code)));
        } else if (!TextUtils.isEmpty(target)) {
            request.setParam(new ActionParam(19, CommonBrowserLayout.createCommonBrowserEnity(getValue(url, "title"), target)));
        }
        MiddlewareProxy.executorAction(request);
        return true;
    }

    /** Opens url in the browser page pageId. */
    public static void openClientUrl(String url, String title, int pageId) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (HxURLIntent.isComponentJumpAction(url) && handleClientHtml(url, null, null)) {
            return;
        }
        ActionRequest request = new ActionRequest(1, pageId);
        request.setParam(new ActionParam(19, CommonBrowserLayout.createCommonBrowserEnity(title, url)));
        MiddlewareProxy.executorAction(request);
    }

    /** A pushed jump: its url, a client link or a web page, opened with the push title. */
    public static void jumpByModel(ConfigParams params) {
        if (params != null && !TextUtils.isEmpty(params.url)) {
            openClientUrl(params.url, params.extra, 2804);
        }
    }
}
