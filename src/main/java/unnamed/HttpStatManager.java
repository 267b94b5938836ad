/*
 * Builds statistics report URLs for ad events, clicks, activities and page counts, and sends each
 * one as an HTTP GET on a pool thread. Ad and click reports go through buildStatUrl, which fills
 * in the id, timestamp, user, device and package fields. Activity and idcount reports go through
 * buildStatDataInfo, which merges the caller's query pairs with runtime values and page-navigation
 * state from StatHelper, and also updates that state. Every URL ends in sendStatUrl and
 * requestUrl, which notify the BehaviorManager handler, add packagename if absent, attach WebView
 * cookies and store returned cookies. Nothing returns a result to callers, and failures are only
 * logged.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.android.moneyshot.R;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpStatManager {
    public static void reportActivity(String id, String orderId, String activityId) {
        // The from_resourcesid value comes from the StatHelper runtime store; a null argument is
        // formatted as the text null.
        String dataInfo = "id=%s&platform=gphone&ld=mobile&client_userid=%s&order_num=%s&activity_id=%s&from_resourcesid=%s";
        dataInfo = String.format(dataInfo, id, MiddlewareProxy.getUserId(), orderId, activityId, StatHelper.getRuntimeValue("from_resourcesid"));
        // Turns the pairs into the final query string with navigation fields added; an empty
        // result means nothing is sent.
        dataInfo = buildStatDataInfo(dataInfo);
        if (!TextUtils.isEmpty(dataInfo)) {
            sendStatMessage(dataInfo);
        }
    }

    /*
    * 拼接广告统计请求地址
    */
    private static String buildStatUrl(int adType, String cmd, String item, String mapping, int bankv, HashMap<String, String> statParams) {
        StringBuilder builder = new StringBuilder();
        // The report base URL from resources is the prefix, and the query follows it directly.
        builder.append(HexinApplication.getInstance().getString(R.string.stat_url));
        UserInfo userInfo = MiddlewareProxy.getUserInfo();
        String user;
        // Prefers the logged-in user's trimmed name, else the last saved user name from shared
        // preferences with the given default.
        if (userInfo != null && userInfo.getUserName() != null) {
            user = userInfo.getUserName().trim();
        } else {
            user = SharedPrefs.getString("_sp_last_username", "login_userid");
        }
        String packageName = HexinApplication.getInstance().getPackageName();
        String ad;
        // The "tradead" command uses the trade name table and any other command uses the ad table;
        // an unknown type gives an empty name, so the id starts with an underscore.
        if (!"tradead".equals(cmd)) {
            ad = adTypeName(adType);
        } else {
            ad = tradeAdTypeName(adType);
        }
        Object[] objArr = new Object[10];
        objArr[0] = ad;
        objArr[1] = cmd;
        objArr[2] = item;
        // Timestamp in whole seconds.
        objArr[3] = Long.valueOf(System.currentTimeMillis() / 1000L);
        objArr[4] = user;
        objArr[5] = "GJ037.08.212.10.32";
        StringBuilder sb = new StringBuilder();
        sb = sb.append("android");
        String s = Build.VERSION.RELEASE;
        // Gives for example android12 for release 12.
        objArr[6] = sb.append(s).toString();
        objArr[7] = mapping;
        String model = Build.MODEL;
        s = " ";
        String tem1 = "_";
        // Spaces in the model become underscores, so "ABC 10" becomes ABC_10.
        model = model.replace(s, tem1);
        objArr[8] = model;
        objArr[9] = packageName;
        // Example: ad type 1, command "banner" and item "home" give id=adm_banner_home, and the
        // mapping argument fills operator.
        builder.append(String.format("id=%s_%s_%s&ld=mobile&ts=%s&client_userid=%s&platform=gphone&app_ver=%s&operator=%s&adtype=%s&device=%s&packagename=%s", objArr));
        // Only clicks can carry clicktype: the ad-event methods pass -1, and the click methods
        // pass type 2 with the caller's bank argument.
        if (adType == 2 && bankv != -1) {
            builder.append(String.format("&clicktype=%s", new Object[] { Integer.valueOf(bankv) }));
        }
        if (statParams != null && !statParams.isEmpty()) {
            // Extra pairs are appended as given, in HashMap iteration order, so their order in the
            // URL is not fixed.
            for (String key : statParams.keySet()) {
                builder.append("&");
                builder.append(key);
                builder.append("=");
                builder.append(statParams.get(key));
            }
        }
        return builder.toString();
    }

    /**
     * Maps types 1 to 6 to their event names; any other value gives an empty string.
     */
    private static String adTypeName(int adType) {
        String adN = "";
        if (adType == 1) {
            adN = "adm";
        } else if (adType == 2) {
            adN = "admc";
        } else if (adType == 3) {
            adN = "aderror";
        } else if (adType == 4) {
            adN = "adms";
        } else if (adType == 5) {
            adN = "admf";
        } else if (adType == 6) {
            adN = "free";
        }
        return adN;
    }

    /**
     * Trade variant of adTypeName that covers 1 to 5 only, so type 6 gives an empty string here.
     */
    private static String tradeAdTypeName(int adType) {
        String adN = "";
        if (adType == 1) {
            adN = "adt";
        } else if (adType == 2) {
            adN = "adtc";
        } else if (adType == 3) {
            adN = "aderror";
        } else if (adType == 4) {
            adN = "adts";
        } else if (adType == 5) {
            adN = "adtf";
        }
        return adN;
    }

    /**
     * Each overload fills the next with an empty mapping or null params until reportStat is
     * reached, always with no clicktype.
     */
    public static void reportAdEvent(int adType, String cmd, String item) {
        reportAdEventWithType(adType, cmd, item, "");
    }

    public static void reportAdEventWithType(int adType, String cmd, String item, String mapping) {
        reportAdEventWithParams(adType, cmd, item, mapping, null);
    }

    public static void reportAdEventWithParams(int adType, String cmd, String item, String mapping, HashMap<String, String> params) {
        reportStat(adType, cmd, item, mapping, -1, params);
    }

    public static void reportClick(String str, String mapping, int bank) {
        reportClickWithType(str, mapping, "", bank);
    }

    public static void reportClickWithType(String str, String mapping, String adclickname, int bank) {
        reportClickWithParams(str, mapping, adclickname, bank, null);
    }

    /**
     * The arguments shift in reportStat: str becomes the command, mapping becomes the id's third
     * part and adclickname fills operator; the type is always 2.
     */
    public static void reportClickWithParams(String str, String mapping, String adclickname, int bank, HashMap<String, String> params) {
        reportStat(2, str, mapping, adclickname, bank, params);
    }

    private static void reportStat(int adType, String adadvertorg, String adadvertParam, String mapping, int bank, HashMap<String, String> params) {
        sendStatUrl(buildStatUrl(adType, adadvertorg, adadvertParam, mapping, bank, params));
    }

    public static void sendStatUrl(final String data) {
        if (data != null) {
            // The network call runs on the shared pool so the caller does not wait for it; any
            // exception, including timeouts, is logged and dropped.
            ThreadPool.getExecutor().execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                requestUrl(data);
                            } catch (Exception e) {
                                Logger.error("AM_CBAS", "httpClientCount exception =" + e);
                            }
                        }
                    });
        }
    }

    private static void requestUrl(String data) throws IOException {
        if (!TextUtils.isEmpty(data)) {
            // Before the request, the raw URL goes to the BehaviorManager handler as a message
            // with arg1 2; without a handler the request still goes out.
            Handler handler = BehaviorManager.getInstance(HexinApplication.getInstance()).getHandler();
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.arg1 = 2;
                message.obj = data;
                handler.sendMessage(message);
            }
            // The request uses the URL with packagename added, while the log line and cookie
            // storage below use the raw URL.
            String requestData = appendPackageName(data);
            String LOGTAG = "HTTPStatManager";
            String str = "request url=";
            Logger.debug(LOGTAG, str + data);
            HttpGet request = new HttpGet(requestData);
            BasicHttpParams params = new BasicHttpParams();
            // Connect timeout is 10 seconds and read timeout is 15 seconds.
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            HttpConnectionParams.setSoTimeout(params, 15000);
            // The request carries whatever cookies the WebView cookie store holds for this URL.
            String tempCookie = getCookie(requestData);
            if (tempCookie != null) {
                String tempStr = "cookie";
                request.addHeader(tempStr, tempCookie);
            }
            request.setParams(params);
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
            HttpResponse response = httpClient.execute(request);
            String cookieStr;
            Header[] headers = response.getHeaders("Set-Cookie");
            // Each non-null Set-Cookie value is written back to the WebView cookie store under the
            // raw URL.
            if (headers != null && headers.length > 0) {
                int i = 0;
                while (true) {
                    int size = headers.length;
                    if (i >= size) {
                        break;
                    }
                    cookieStr = headers[i].getValue();
                    if (cookieStr != null) {
                        setCookie(data, cookieStr);
                    }
                    i += 1;
                }
            }
            // The body is never read; its stream is only closed.
            InputStream responseEntity = response.getEntity().getContent();
            if (responseEntity != null) {
                responseEntity.close();
            }
            } finally {
                // Each request makes a new client, so its connection manager is shut down here
                // even when execute or cookie handling throws.
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

	/*
	 * 发送统计数据
	 */
    private static void sendStatMessage(String messageId) {
        if (messageId != null) {
            // Puts the report base URL in front of the query string.
            String str = HexinApplication.getInstance().getString(R.string.stat_url) + messageId;
            Logger.debug("HTTPStatManager", "message id:" + messageId);
            sendStatUrl(str);
        }
    }

    /**
     * Adds a packagename parameter only if no &-separated segment already starts with
     * packagename=. For example, "a=1&b=2" gets "&packagename=" plus the app's package name, and
     * "a=1&" gets no second ampersand. Empty or null input returns an empty string.
     */
    private static String appendPackageName(String url) {
        String newString = "";
        if (TextUtils.isEmpty(url)) {
            return newString;
        } else {
            String key = "packagename=";
            boolean contains = false;
            String tempData = "&";
            String[] segments = HexinUtils.split(url, tempData);
            int length = 0;
            if (segments != null) {
                length = segments.length;
            }
            if (length > 0) {
                length = segments.length;
                int i = 0;
                while (i < length) {
                    String segment = segments[i];
                    if (segment != null && segment.startsWith(key)) {
                        contains = true;
                        break;
                    }
                    i += 1;
                }
            } else {
                // When the split yields nothing, a plain substring check decides instead.
                contains = url.contains(key);
            }
            if (!contains) {
                boolean endWith = url.endsWith(tempData);
                if (!endWith) {
                    url = url + tempData;
                }
                String tempStr = url + "packagename=";
                url = tempStr + HexinUtils.obtainCurrentAppPackagename();
            }
            return url;
        }
    }

    /**
     * 设置cookie
     */
    public static void setCookie(String url, String cookie) {
        // A null url or cookie is ignored, and platform errors are logged, not thrown.
        if (url != null && cookie != null) {
            try {
                CookieManager instance = CookieManager.getInstance();
                if (instance != null) {
                    instance.setCookie(url, cookie);
                }
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
        }
    }

    /**
     * 获取cookie
     */
    public static String getCookie(String url) {
        // Returns null when url is null, the lookup throws, or no cookie is stored.
        String Url = null;
        if (url != null) {
            try {
                // The sync manager is created first, as older platform versions require before
                // CookieManager is used.
                CookieSyncManager.createInstance(HexinApplication.getInstance());
                CookieManager instance = CookieManager.getInstance();
                if (instance != null) {
                    Url = instance.getCookie(url);
                }
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
        }
        return Url;
    }
	
	/*
	 * @param url url+&+post参数
	 */
    public static int parseClientCountAction(String url) {
        // Returns 1 for a client-count URL, 2 for an id-count URL and 0 otherwise; only the
        // id-count case sends a report. A marker counts only after position 0, and url must not be
        // null.
        String tempUrl = url;
        String str1 = "analysisClientCount(), url=" + tempUrl;
        Logger.info("HTTPStatManager", str1);
        int type = 0;
        String actionString1 = "client.html?action=Clientcount";
        if (tempUrl.indexOf(actionString1) > 0) {
            type = 1;
        } else {
            actionString1 = "client.html?action=idcount";

            int index = tempUrl.indexOf(actionString1);
            if (index > 0) {
                String strSpliter = "^";
                // The last ^-separated piece is taken as the query string, so
                // "...client.html?action=idcount^id=5&isclick=1" reports "id=5&isclick=1".
                String[] array = HexinUtils.split(url, strSpliter);
                int length = 0;
                if (array != null) {
                    length = array.length;
                }
                if (length > 0) {
                    url = array[array.length - 1];
                    url = buildStatDataInfo(url);
                    if (!TextUtils.isEmpty(url)) {
                        sendStatMessage(url);
                    }
                }
                // Type 2 is returned even when nothing was sent.
                type = 2;
            }
        }
        return type;
    }

    /**
     * Rebuilds a query string from &-separated key=value pairs, adds runtime values and navigation
     * fields, and updates the shared navigation state as a side effect. It returns an empty string
     * when the input splits into nothing. Otherwise the result ends with packagename and has no
     * trailing ampersand.
     */
    private static String buildStatDataInfo(String url) {
        Logger.debug("HTTPStatManager", "buildStatDataInfo = " + url);
        StringBuilder builder = new StringBuilder();
        String finalStatData = "";
        String seperator = "&";
        String[] sources = HexinUtils.split(url, seperator);
        int size = 0;
        if (sources != null) {
            size = sources.length;
        }
        if (size > 0) {
            HashMap<String, String> statParamsMap = new HashMap<String, String>(size + 5);
            boolean isClick = false;
            size = sources.length;
            int i = 0;
            while (i < size) {
                String tempStr = sources[i];
                // Pieces with no = or with = first are skipped. isclick=1 marks a click, and
                // isclick itself is never copied. A later duplicate key overwrites an earlier one.
                if (tempStr != null && tempStr.indexOf("=") > 0) {
                    String temp1 = "=";
                    String[] kvItems = HexinUtils.split(tempStr, temp1);
                    String TS_ISCLICK = "isclick";

                    if (TS_ISCLICK.equals(kvItems[0])) {
                        if (kvItems != null && kvItems.length == 2) {

                            if ("1".equals(kvItems[1])) {
                                isClick = true;
                            }
                        }
                    } else if (kvItems != null && kvItems.length == 2) {
                        statParamsMap.put(kvItems[0], kvItems[1]);
                    } else if (kvItems != null && kvItems.length == 1) {
                        // A piece whose split yields only a key is kept with an empty value.
                        statParamsMap.put(kvItems[0], "");
                    }
                }
                i += 1;
            }
            // 合并运行时参数，已有的键不覆盖
            Map<String, String> runtimeMap = StatHelper.getRuntimeMap();
            if (runtimeMap != null && runtimeMap.size() > 0) {
                Set<String> keySet = runtimeMap.keySet();

                for (String k : keySet) {
                    if (!statParamsMap.containsKey(k)) {
                        statParamsMap.put(k, runtimeMap.get(k));
                    }
                }
            }
            CbasJumpPageModel currentState = StatHelper.getCurrentRuntime();
            // For non-click reports the id becomes the runtime id and the current page's web
            // resource id; a missing id stores null.
            if (!isClick) {
                StatHelper.putRuntimeValue("id", statParamsMap.get("id"));
                if (currentState != null) {
                    currentState.setWebResourceId(statParamsMap.get("id"));
                }
            }
            // is_fanhui defaults to the last page's backType, else the current page's, else 0. It
            // is computed before the click reset below, so a click report still carries the old
            // value and the reset shows on the next report.
            if (!statParamsMap.containsKey("is_fanhui")) {

                String key = "is_fanhui";
                int backValue = 0;
                CbasJumpPageModel lastState = StatHelper.getLastRuntime();
                if (lastState != null) {
                    backValue = lastState.backType;
                } else if (currentState != null) {
                    backValue = currentState.backType;
                }
                statParamsMap.put(key, String.valueOf(backValue));
            }
            if (isClick) {
                //每次前进点击前，初始化回退状态
                CbasJumpPageModel lastState = StatHelper.getLastRuntime();
                if (lastState != null) {
                    lastState.backType = 0;
                }
                if (currentState != null) {
                    currentState.backType = 0;
                }
                String key = "is_fanhui";
                Object tempVal = StatHelper.getRuntimeValue(key);
                if (tempVal != null) {
                    StatHelper.putRuntimeValue(key, String.valueOf(0));
                }
            }
            if (!statParamsMap.containsKey("from_frameid")) {
                // Normally from_frameid is the current page's frame. For a page marked
                // fromClient2Web it is the previous page's frame plus from_object, and a click
                // clears that mark so later reports use the current frame. With no current state,
                // no from_frameid is added.
                if (currentState == null || !currentState.fromClient2Web) {
                    if (currentState != null) {
                        statParamsMap.put("from_frameid", currentState.getFrameId());
                    }
                } else {
                    if (isClick) {
                        currentState.fromClient2Web = false;
                    }
                    CbasJumpPageModel fromState = StatHelper.getPreviousRuntime();
                    if (fromState != null) {
                        statParamsMap.put("from_frameid", fromState.getFrameId());
                        // The special object is preferred over cbasObj, and each ^ becomes -.
                        String fromObject = fromState.getSpecialCbasObj() != null ? fromState.getSpecialCbasObj() : fromState.getCbasObj();
                        fromObject = HexinUtils.replaceAll(fromObject, "^", "-");
                        String temp2 = "from_object";
                        statParamsMap.put(temp2, (fromObject));
                    }
                }
            }
            if (!statParamsMap.containsKey("to_frameid")) {
                // to_frameid is the current page's frame id, read again from StatHelper.
                CbasJumpPageModel toState = StatHelper.getCurrentRuntime();
                if (toState != null) {
                    statParamsMap.put("to_frameid", toState.getFrameId());
                }
            }
            // Pairs are joined in HashMap order; empty keys are dropped and null values are
            // written as empty.
            Set<String> statKeys = statParamsMap.keySet();
            for (String statKey : statKeys) {
                if (!TextUtils.isEmpty(statKey)) {
                    String value = statParamsMap.get(statKey);
                    if (value == null) {
                        value = "";
                    }
                    String temp1 = "=";
                    builder.append(statKey).append(temp1).append(value).append("&");
                }
            }
            //append packagename
            String temp1 = "packagename";
            builder.append(temp1).append("=")
                    .append(HexinUtils.obtainCurrentAppPackagename()).append(seperator);
            // Always true here because packagename was just appended, so this only drops the final
            // ampersand. Example: "id=5" with no runtime values and no current or last page gives
            // id=5, is_fanhui=0 and packagename, in map order.
            if (builder.length() > 0) {
                int end = builder.length() - 1;
                finalStatData = builder.substring(0, end);
            }
            String LOGTAG = "HTTPStatManager";
            String str1 = "the http client stat count info is :";
            Logger.verbose(LOGTAG, str1 + finalStatData);
        }
        return finalStatData;
    }
}
