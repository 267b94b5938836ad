/*
 * Fetches ad lists from a server on a background pool, checks them, caches the raw JSON in a file
 * and pushes it to registered listeners; static parsers then pull single ad slots out of that
 * cached file or out of a given JSON string. One process-wide instance holds the latest JSON, the
 * listener list and a set of banner parameters (use code, mobile code and a rolling history of IP
 * codes) that is loaded from a second cache file at construction and refreshed from each parsed
 * response. Every request first nulls the in-memory data, deletes the list file and tells
 * listeners with an empty string, then on success writes the file, stores the JSON and notifies
 * again. Group requests also keep the group id and the server's ad flag in shared preferences,
 * which loadOldAds compares to choose between the cache and the network.
 */
package com.evtanix.android.component.ad;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringResourceManager;
import unnamed.AppExitListener;
import unnamed.ThreadPool;
import unnamed.Logger;
import unnamed.FileCacheUtil;
import unnamed.SharedPrefs;

/**
 * Ads manager.
 */
public class HxAdManager implements AppExitListener {
    /**
     * 广告内容类型：显示时间
     */
    public static final String  AD_CONTENT_TYPE_SHOWTIME    = "showtime";
    /**
     * AD flag
     */
    public static final String  ADFLAG                      = "adflag";
    /**
     * 广告列表缓存文件
     */
    public static final String  AD_LISTFILE                 = "ad_list.txt";
    /**
     * banner广告位
     */
    public static final String  AD_POSITION_JIAODIAN        = "jiaodian";
    /**
     * 开屏广告
     */
    public static final String  AD_POSITION_KAIPING         = "kaiping";
    /**
     * 撸股堂首页轮播广告
     */
    public static final String  AD_POSITION_LUNGUTANG       = "lungutangad";
    /**
     * 服务页广告位
     */
    public static final String  AD_POSITION_SERVEPAGE       = "server";
    /**
     * yunying ad
     */
    public static final String  AD_POSITION_YUNYING         = "yunying";
    /**
     * 交易成功广告位
     */
    public static final String  AD_POSITION_TRADEAD         = "tradead";
    /**
     * AD_PARAMS_FILE 存储banner条参数
     */
    private static final String AD_PARAMS_FILE              = "ad_params_file.txt";
    /**
     * Ad list key
     */
    public static final String  ADLIST                      = "adlist";
    /**
     * 警示小条
     */
    public static final String  ALERT_AD                    = "alert";
    /**
     * clickurl
     */
    public static final String  CLICK_URL                   = "clickurl";
    /**
     * 广告套餐id
     */
    public static final String  GROUPID                     = "groupid";
    /**
     * 高度
     */
    public static final String  HEIGHT                      = "height";
    /**
     * 图片URL
     */
    public static final String  IMG_URL                     = "imgurl";
    /**
     * IP code
     */
    public static final String  IP_CODE                     = "ip_code";
    /**
     * Holds the same key text as KEY_IS_OPEN_INNER_WEBVIEW; the parsers in this class read the
     * KEY_ variant.
     */
    public static final String  IS_OPEN_INNER_WEBVIEW       = "isOpenInnerWebView";
    /**
     * jumpurl
     */
    public static final String  JUMP_URL                    = "jumpurl";
    /**
     * Slot key under adlist whose object parseYYBListImageAdData returns whole.
     */
    private static final String J_YYBLIST                   = "j_yyblist";
    /**
     * Tag:ad
     */
    public static final String  KEY_AD                      = "ad";             // 广告主项
    /**
     * Key:adid
     */
    public static final String  KEY_ADID                    = "adid";
    /**
     * Key:endtime
     */
    public static final String  KEY_END_TIME                = "endtime";
    /**
     * Key:frequency
     */
    public static final String  KEY_FREQUENCY               = "frequency";
    /**
     * Key:imgurl
     */
    public static final String  KEY_IMG_URL                 = "imgurl";         // 图片URL
    /**
     * Key:isOpenInnerWebView
     */
    public static final String  KEY_IS_OPEN_INNER_WEBVIEW   = "isOpenInnerWebView";
    /**
     * Key:jumpurl
     */
    public static final String  KEY_JUMP_URL                = "jumpurl";
    /**
     * Key:position
     */
    public static final String  KEY_POSITION                = "position";
    /**
     * Key:starttime
     */
    public static final String  KEY_START_TIME              = "starttime";
    /**
     * Key:updatetime
     */
    public static final String  KEY_UPDATE_TIME             = "updatetime";
    /**
     * 手机版本bit_code
     */
    public static final String  MOBI_CODE                   = "mobi_code";
    /**
     * Platform
     */
    public static final String  PLATFORM                    = "platform";
    /**
     * showurl
     */
    public static final String  SHOW_URL                    = "showurl";
    /**
     * 弹出广告
     */
    private static final String TAN_CHUANG_AD               = "tanchuang";
    /**
     * Log tag
     */
    private static final String TAG                         = "HxAdManager";
    /**
     * 手机版本use_code
     */
    public static final String  USE_CODE                    = "use_code";
    /**
     * USERID
     */
    public static final String  USERID                      = "userid";
    /**
     * VERSION_ID
     */
    public static final String  VERSION_ID                  = "versionid";
    /**
     * Slot key under adlist read by parseWarningData; only the first ad under it supplies the
     * alert text.
     */
    private static final String WARNING_AD                  = "warning";
    /**
     * width
     */
    public static final String  WIDTH                       = "width";
    /**
     * Slot key under adlist whose object parseYYBListWordAdData returns whole.
     */
    private static final String W_YYBLIST                   = "w_yyblist";
    /**
     * Ad删除图片存在时间（一个月）毫秒
     */
    public static final long    KEEP_IMG_PERIOD             = Long.parseLong("2592000000");
    /**
     * ad删除图片延迟1天
     */
    public static final long    DELETE_IMG_PERIOD           = 86400000l;
    /**
     * instance
     */
    private static HxAdManager  instance                    = null;
    /**
     * Banner参数json类
     */
    private BannerParameterModel    mBannerParameterModel;
    /**
     * AD listener list
     */
    private List<OnAdsListReceiverListener> mOnAdsListReceiverListenerList = null;
    /**
     * Latest ads data
     */
    private String                               mAdsData                       = null;
    /**
     * Context
     */
    private Context                              mContext;

    /**
     * Constructor
     * 
     * @param context
     *            Context
     */
    public HxAdManager(Context context) {
        // mContext must be set before initBannerListParameterCache runs, because that method hands
        // it to the new BannerParameterModel.
        mContext = context;
        // Copy-on-write so notifyAdsListener can loop on a pool thread while other threads add or
        // remove listeners, without a ConcurrentModificationException.
        mOnAdsListReceiverListenerList = new CopyOnWriteArrayList<HxAdManager.OnAdsListReceiverListener>();
        // 初始化启动参数
        initBannerListParameterCache();
    }

    /**
     * get instance
     * 
     * @param context
     *            Context
     * @return HxAdManager instance
     */
    public static HxAdManager getInstance(Context context) {
        // Created on the first call and registered for app exit; onAppExit resets instance to
        // null, so the next call builds a fresh manager that reloads the banner parameters from
        // file.
        if (instance == null) {
            instance = new HxAdManager(context);
            MiddlewareProxy.addAppExitListener(instance);
        }
        return instance;
    }

    /**
     * 添加广告列表监听器，当数据返回时回调
     * <p>
     * Add AdsList Receive listener
     * 
     * @param listener
     *            OnAdsListReceiverListener
     */
    public void addOnAdsListReceiverListener(OnAdsListReceiverListener listener) {
        // A listener added after data has arrived gets the latest JSON at once, so it need not
        // wait for the next request; the contains check keeps each listener at most once, so a
        // second add only replays the data.
        if (mAdsData != null && listener != null) {
            listener.onAdsListReceive(mAdsData);
        }
        if (!mOnAdsListReceiverListenerList.contains(listener)) {
            mOnAdsListReceiverListenerList.add(listener);
        }
    }

    /**
     * 移除广告列表监听器
     * <p>
     * Remove AdsList Receiver listener
     * 
     * @param listener
     *            OnAdsListReceiverListener
     */
    public void removeOnAdsListReceiverListener(OnAdsListReceiverListener listener) {
        // Removing a listener that was never added leaves the list as it was.
        if (listener != null) {
            mOnAdsListReceiverListenerList.remove(listener);
        }
    }

    /**
     * Request ads data.
     */
    public void requestAds() { // 默认url请求广告列表
        // Runs on the caller's thread before the fetch is queued: mAdsData becomes null, the list
        // file is deleted and each listener hears an empty string, so old ads disappear even if
        // the request later fails.
        clearCurrentData();

        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                // buildRequestUrlParam adds no leading separator, so its text is appended straight
                // after the ads_url resource.
                sb.append(StringResourceManager.getString(R.string.ads_url));
                sb.append(buildRequestUrlParam());
                
                // Blocking network call, which is why the whole body runs on the pool; an empty or
                // null result leaves the cleared state in place.
                String adsJson = HexinUtils.requestJsonString(sb.toString());
                if (!TextUtils.isEmpty(adsJson)) {
                    boolean validate = checkoutAdsValid(adsJson);
                    // Both checks run whatever the first returns, so banner parameters are updated
                    // and saved from any response that parses as JSON, even one checkoutAdsValid
                    // rejects.
                    boolean ret = parseAdsParamsData(adsJson); // 解析Banner广告参数

                    // Only a response with a non-empty adlist object that also parses for banner
                    // parameters is cached, kept in mAdsData and sent to listeners.
                    if (validate && ret) {
                        // The write result is not checked here, so listeners are notified even
                        // when caching fails.
                        saveAdsData(adsJson);
                        mAdsData = adsJson;
                        notifyAdsListener(adsJson);

                        // A successful response turns test mode off on the shared string resource
                        // manager if it was on.
                        if (StringResourceManager.getInstance().isTestMode()) {
                            StringResourceManager.getInstance().setTestMode(false);
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Joins key=value pairs with %5E, the percent-encoded '^', with no separator at either end.
     * Example: user id 123 gives userid=123%5Ebuild_version=GJ037.08.212%5Eplatform=gphone. The
     * user id is appended as returned, without URL encoding.
     */
    private String buildRequestUrlParam() {
        StringBuilder result = new StringBuilder();
        String key_separator = "%5E"; // ^转义后的字符
        
        String key = USERID;
        String value = MiddlewareProxy.getUserId();
        result.append(key).append("=").append(value).append(key_separator);
        
        key = "build_version";
        value = "GJ037.08.212";
        result.append(key).append("=").append(value).append(key_separator);
        
        key = PLATFORM;
        value = "gphone";
        result.append(key).append("=").append(value);
        
        return result.toString();
    }

    /**
     * Requests group ads again with the stored group id and ad flag.
     * 
     */
    public void reRequestNewAds() {
        // Reads back the group id and flag stored under the sp_group_ad preferences, so the last
        // requested group is fetched again.
        String groupId = SharedPrefs.getString(HexinApplication.getInstance(), "sp_group_ad", GROUPID);
        String adFlag = SharedPrefs.getString(HexinApplication.getInstance(), "sp_group_ad", ADFLAG);
        requestNewAds(groupId, adFlag);
    }

    /**
     * Requests the ads of a group from the server.
     * 
     * @param groupId
     * @param adFlag
     */
    public void requestNewAds(final String groupId, final String adFlag) {
        // Clears data, deletes the cache and notifies listeners with an empty string on the
        // caller's thread before the fetch is queued.
        clearCurrentData();

        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // save current value of groupId/AdFlag
                SharedPrefs.putString(HexinApplication.getInstance(), "sp_group_ad", GROUPID, groupId);
                // The stored flag is blanked before the request and set again only after a checked
                // response reaches the file, so after a failed fetch the flags no longer match and
                // loadOldAds requests again instead of trusting a cache.
                SharedPrefs.putString(HexinApplication.getInstance(), "sp_group_ad", ADFLAG, ""); // Set ADFLAG empty

                // Returns null with no network call when groupId is empty, which leaves everything
                // cleared.
                String adsJson = requestAdsData(groupId);
                if (!TextUtils.isEmpty(adsJson)) {
                    boolean validate = checkoutAdsValid(adsJson);
                    boolean ret = parseAdsParamsData(adsJson); // 解析Banner广告参数

                    if (validate && ret) {
                        // The server's adflag is remembered only when the JSON reached the list
                        // file, keeping the stored flag in step with the file loadOldAds reads.
                        boolean saveAdsDataResult = saveAdsData(adsJson);
                        if (saveAdsDataResult) {
                            // 保存服务器返回的广告标识
                            String adFlag = getAdsFlag(adsJson);
                            SharedPrefs.putString(HexinApplication.getInstance(), "sp_group_ad", ADFLAG, adFlag);
                        }

                        // Listeners are notified even when the file write failed; only the stored
                        // flag depends on it.
                        mAdsData = adsJson;
                        notifyAdsListener(adsJson);
                    }
                }
            }
        });
    }

    /**
     * load old group AD.
     * 
     * @param groupId
     * @param adFlag
     */
    public void loadOldAds(final String groupId, final String adFlag) {
        // The caller's group and flag are compared with the stored pair; any change, or a missing
        // list file, sends a fresh request. Example: stored group 7 with flag "a" and a call with
        // group 7 and flag "b" goes to requestNewAds.
        String oldGroupId = SharedPrefs.getString(HexinApplication.getInstance(), "sp_group_ad", GROUPID);
        String oldAdFlag = SharedPrefs.getString(HexinApplication.getInstance(), "sp_group_ad", ADFLAG);
        // The groupId is passed on, but a single list file serves every group, so this only tests
        // whether any cached list exists.
        boolean result = isAdsCacheExist(groupId); // 广告数据是否存在

        // 参数变化或缓存不存在时重新请求，否则加载缓存
        if (!TextUtils.equals(oldGroupId, groupId) || !TextUtils.equals(oldAdFlag, adFlag)
                || !result) {
            requestNewAds(groupId, adFlag);
        } else {
            // Cache path: the file is read on a pool thread, and unlike the request paths it does
            // not clear data or send an empty string first.
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String adsJson = loadAdsCache();

                    // An empty or unreadable file leaves mAdsData unchanged and notifies no one.
                    if (!TextUtils.isEmpty(adsJson)) {
                        boolean validate = checkoutAdsValid(adsJson);
                        // An invalid cached list is deleted and replaced by a network request;
                        // requestNewAds, called from this pool thread, clears again and queues its
                        // own task.
                        if (!validate) { // 校验cache是否有效
                            deleteAdsCache();
                            requestNewAds(groupId, adFlag);
                        } else {
                            mAdsData = adsJson;
                            notifyAdsListener(adsJson);
                        }
                    }
                }
            });

        }
    }

    /**
     * Listeners get the empty string, never null, to mean no data.
     */
    private void clearCurrentData() {
        mAdsData = null;
        deleteAdsCache(); // 清空广告数据
        notifyAdsListener(""); // 通知空广告数据
    }

    /**
     * Called only from the pool task in requestNewAds; builds the group URL from the ad_list_url
     * resource plus createRequestParameter and fetches it synchronously.
     */
    private String requestAdsData(String groupId) {
        String adsJson = null;
        if (TextUtils.isEmpty(groupId)) {
            return adsJson;
        }

        String requestParam = createRequestParameter(groupId);
        // Drops a trailing '=' so an empty last value does not end the query with it; for example
        // "a=1&b=" becomes "a=1&b".
        if (requestParam.endsWith("=")) {
            int start = 0;
            int end = requestParam.length() - 1;
            requestParam = requestParam.substring(start, end);
        }

        StringBuilder sb = new StringBuilder();
        sb.append(StringResourceManager.getString(R.string.ad_list_url));
        sb.append(requestParam);
        adsJson = HexinUtils.requestJsonString(sb.toString());

        return adsJson;
    }

    /**
     * Valid means the text parses as a JSON object whose adlist member is an object with at least
     * one key; a parse error or any other exception gives false.
     */
    private boolean checkoutAdsValid(String adsJson) {
        boolean result = false;
        if (!TextUtils.isEmpty(adsJson)) {
            try {
                JSONObject adsJSONObJ = new JSONObject(adsJson);
                JSONObject adListData = adsJSONObJ.optJSONObject(ADLIST);
                if (adListData != null && adListData.keys().hasNext()) { // 检查广告数据是否有问题

                    // Check flag of group ad
                    String adFlag = adsJSONObJ.optString(ADFLAG);
                    if (adFlag != null) {
                        result = true;
                    }
                }
            } catch (Exception e) {
                // Ignore this exception, means invalid AD data.
            }
        }
        return result;
    }

    /**
     * Returns the top-level adflag string, the empty string when that key is absent, or null when
     * the input is empty or does not parse.
     */
    private String getAdsFlag(String adsJsonValue) {
        String result = null;
        if (!TextUtils.isEmpty(adsJsonValue)) {
            try {
                JSONObject adsJSONObJ = new JSONObject(adsJsonValue);
                result = adsJSONObJ.optString(ADFLAG);
            } catch (Exception e) {
                // Ignore this exception, means invalid AD data.
            }
        }
        return result;
    }

    /**
     * Overwrites the list file with the raw response; every cached-list reader in this class
     * parses this file.
     */
    private boolean saveAdsData(final String adsJson) {
        return FileCacheUtil.writeStringToCache(AD_LISTFILE, adsJson);
    }

    /**
     * Stores only the three banner codes built by createJsonObject, not the whole response.
     */
    private boolean saveAdsParamsData(final String adsJson) {
        return FileCacheUtil.writeStringToCache(AD_PARAMS_FILE, adsJson);
    }

    /**
     * Listeners run on whichever thread calls this: the caller's thread from clearCurrentData, or
     * a pool thread after a fetch or cache load. The copy-on-write list gives the loop a snapshot,
     * so a listener that removes itself during its callback does not disturb it.
     */
    private void notifyAdsListener(String json) {
        // 通知不同模块加载数据
        Logger.d(TAG, "notifyAdsListener(), size=" + mOnAdsListReceiverListenerList.size()
                + " ,mOnAdsListReceiverListenerList=" + mOnAdsListReceiverListenerList);
        for (OnAdsListReceiverListener oar : mOnAdsListReceiverListenerList) {
            if (oar != null) {
                oar.onAdsListReceive(json);
            }
        }
    }

    /**
     * groupId plays no part in the check: one list file serves every group.
     */
    private boolean isAdsCacheExist(String groupId) {
        return FileCacheUtil.existsInCache(AD_LISTFILE);
    }

    private String loadAdsCache() {
        return FileCacheUtil.readStringFromCache(AD_LISTFILE);
    }

    private void deleteAdsCache() {
        FileCacheUtil.deleteCacheFile(AD_LISTFILE);
    }

    /**
     * Reads the named cache file and parses it; returns null when the read yields null or the text
     * is not a JSON object, logging the parse error.
     */
    private static JSONObject getJsonCacheFile(String fileName, Context context) {
        try {
            String dataString = FileCacheUtil.readStringFromCache(fileName);
            Logger.d("AM_ADS", "HxAdManager getJsonCacheFile data=" + dataString);
            if (dataString != null) {
                return new JSONObject(dataString);
            }
        } catch (JSONException e) {
            Logger.e("sendlog", "HxAdManager getJsonCacheFile JSONException= " + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Parse warning hint.
     * 
     * @param activity
     *            activity
     * @return hint string
     */
    public static String parseWarningData(Context activity) {
        // Walks adlist, then warning, then ad, and returns the alert string of the first entry
        // under ad; any missing level gives null, a missing alert key the empty string. Example:
        // {"adlist":{"warning":{"ad":{"5":{"alert":"x"}}}}} returns "x".
        JSONObject dataObj = getJsonCacheFile(AD_LISTFILE, activity);
        if (dataObj == null) {
            return null;
        }

        JSONObject listData = dataObj.optJSONObject(ADLIST);
        if (listData == null) {
            return null;
        }

        JSONObject warnObj = listData.optJSONObject(WARNING_AD);
        if (warnObj == null) {
            return null;
        }

        JSONObject adsObj = warnObj.optJSONObject(KEY_AD);
        if (adsObj == null) {
            return null;
        }

        // Only the first key the iterator yields is used; any later warning entries are ignored.
        String key = null;
        Iterator<String> adsKeys = adsObj.keys();
        if (adsKeys.hasNext()) {
            key = adsKeys.next().toString();
        }

        if (key == null) {
            return null;
        }

        JSONObject adInfo = adsObj.optJSONObject(key);
        if (adInfo == null) {
            return null;
        }
        return adInfo.optString(ALERT_AD);
    }
    
    /**
     * wordAd
     * 
     * @param context
     *            Context
     * @return JSONObject
     */
    public static JSONObject parseYYBListWordAdData(Context context) {
        // Returns the whole w_yyblist object of the cached list, or null at any missing level;
        // unlike parseAdListData it does not descend into an ad member.
        JSONObject retObj = null;
        JSONObject dataObj = getJsonCacheFile(AD_LISTFILE, context);
        if (dataObj == null) {
            return retObj;
        }

        JSONObject listData = dataObj.optJSONObject(ADLIST);
        if (listData == null) {
            return retObj;
        }

        JSONObject obj = listData.optJSONObject(W_YYBLIST);
        if (obj != null) {
            retObj = obj;
        }

        return retObj;
    }
    
    /**
     * imageurl
     * 
     * @param context
     *            Context
     * @return JSONObject
     */
    public static JSONObject parseYYBListImageAdData(Context context) {
        // Returns the whole j_yyblist object of the cached list, or null when the file, adlist or
        // slot is missing.
        JSONObject retObj = null;
        JSONObject dataObj = getJsonCacheFile(AD_LISTFILE, context);
        if (dataObj == null) {
            return retObj;
        }

        JSONObject listData = dataObj.optJSONObject(ADLIST);
        if (listData == null) {
            return retObj;
        }

        JSONObject obj = listData.optJSONObject(J_YYBLIST);
        if (obj != null) {
            retObj = obj;
        }

        return retObj;
    }

    /**
     * Parse additional Ad data
     * 
     * @param adsJson
     * @param adFlag
     *            0 for yunying, 1 for server page
     * @return additional Ad data
     */
    public static List<AdsItemEntity> parseYunyingAdListData(String adsJson, int adFlag) {

        // Result is null when the JSON fails to parse (an empty string included), lacks adlist,
        // the flag is neither 0 nor 1, or the slot is missing; it is an empty list when the slot
        // has no ad object.
        List<AdsItemEntity> list = null;

        try {
            JSONObject adsJsonObject = new JSONObject(adsJson);
            if (adsJsonObject == null) {
                return list;
            }

            JSONObject adData = adsJsonObject.optJSONObject(ADLIST);
            if (adData == null) {
                return list;
            }

            String moduleKey;
            // adFlag picks the slot: 0 gives yunying, 1 gives server, and any other value ends
            // with null.
            if (adFlag == 0) {
                moduleKey = AD_POSITION_YUNYING;
            } else if (adFlag == 1) {
                moduleKey = AD_POSITION_SERVEPAGE;
            } else {
                moduleKey = null;
            }

            JSONObject adJsonObject = moduleKey == null ? null : adData.optJSONObject(moduleKey);
            if (adJsonObject == null) {
                return list;
            }
            list = new ArrayList<AdsItemEntity>();
            String imgUrl, jumpUrl;
            boolean isOpenInnerWebView = false;
            // The list already exists here, so a slot without an ad object yields an empty list
            // rather than null.
            JSONObject itemObject = adJsonObject.optJSONObject(KEY_AD);
            if (itemObject == null) {
                return list;
            }
            // One entity per key under ad, in iterator order; the key becomes adId, and missing
            // fields become empty strings, false or position 0.
            Iterator<String> iter = itemObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();

                // getJSONObject throws when an entry is not an object, which drops every entry
                // collected so far and returns null through the catch.
                JSONObject value = itemObject.getJSONObject(key);
                AdsItemEntity entity = new AdsItemEntity();
                imgUrl = value.optString(IMG_URL);
                jumpUrl = value.optString(JUMP_URL);
                isOpenInnerWebView = value.optBoolean(KEY_IS_OPEN_INNER_WEBVIEW);

                entity.imageUrl = imgUrl;
                entity.jumpUrl = jumpUrl;
                entity.isOpenInnerWebView = isOpenInnerWebView;
                entity.position = value.optInt("position", 0);
                entity.adId = key;
                list.add(entity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            list = null;
        }

        return list;
    }

    
    /*************************弹窗广告**************************************/
    public static class TanChuangAdModel {
        /**
         * Filled from the entry's adid field, not from its key under ad; 0 when absent or not a
         * number.
         */
        public int adid;
        
        /**
         * Taken as sent, with no unit conversion; 0 when missing.
         */
        public long startTime;
        public long endTime;
        
        public String imgUrl;
        public String jumpUrl;
        
        public boolean isOpenInnerWebView;
        
        public int frequency;   // 显示频率
        /**
         * Read with optInt from the entry's position field; 0 when absent.
         */
        public int position;    // 显示位置
        public String updateTime;

        /**
         * Values frequency is meant to match; parseTanChuangAd stores the server number unchecked,
         * so other values can appear.
         */
        public static int FREQUENCY_EVERY_LOGIN = 0;    // 每次登录
        public static int FREQUENCY_EVERY_DAY = 1;  // 每天
        public static int FREQUENCY_ONLY_ONCE = 2;  // 仅一次

        @Override
        public String toString() {
            return "TanChuangAdModel{" +
                    "adid=" + adid +
                    ", startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", imgUrl='" + imgUrl + '\'' +
                    ", jumpUrl='" + jumpUrl + '\'' +
                    ", isOpenInnerWebView=" + isOpenInnerWebView +
                    ", frequency=" + frequency +
                    ", position=" + position +
                    ", updateTime='" + updateTime + '\'' +
                    '}';
        }
    }
    
    /**
     * Parse pop-up Ad data
     * 
     * @param adsJson
     * @return pop-up Ad data
     */
    public static ArrayList<TanChuangAdModel> parseTanChuangAd(String adsJson) {

        // Same walk as parseYunyingAdListData under adlist, then tanchuang, then ad: null for any
        // missing level, a parse failure or a non-object entry, otherwise one model per entry.
        // Models are not filtered by time; isAdModelValid checks the URLs separately.
        ArrayList<TanChuangAdModel> list = null;

        try {
            JSONObject adsJsonObject = new JSONObject(adsJson);

            if (adsJsonObject == null) {
                return list;
            }

            JSONObject adData = adsJsonObject.optJSONObject(ADLIST);
            if (adData == null) {
                return list;
            }

            JSONObject tanchuangJsonObject = adData.optJSONObject(TAN_CHUANG_AD);
            if (tanchuangJsonObject == null) {
                return list;
            }
            JSONObject adJsonObj = tanchuangJsonObject.optJSONObject(KEY_AD);
            if (adJsonObj == null) {
                return list;
            }

            list = new ArrayList<>();
            Iterator<String> iter = adJsonObj.keys();

            while (iter.hasNext()) {
                String key = iter.next();
                // A non-object entry throws here, discarding the whole list through the catch.
                JSONObject valueJsonObj = adJsonObj.getJSONObject(key);
                TanChuangAdModel model = new TanChuangAdModel();
                model.adid = valueJsonObj.optInt(KEY_ADID);
                model.startTime = valueJsonObj.optLong(KEY_START_TIME);
                model.endTime = valueJsonObj.optLong(KEY_END_TIME);
                model.imgUrl = valueJsonObj.optString(KEY_IMG_URL);
                model.jumpUrl = valueJsonObj.optString(KEY_JUMP_URL);
                model.isOpenInnerWebView = valueJsonObj.optBoolean(KEY_IS_OPEN_INNER_WEBVIEW);

                model.frequency = valueJsonObj.optInt(KEY_FREQUENCY);
                model.position = valueJsonObj.optInt(KEY_POSITION);
                model.updateTime = valueJsonObj.optString(KEY_UPDATE_TIME);

                list.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            list = null;
        }

        return list;
    }
    
    
    /**
     * parse Ad data
     * 
     * @param acty
     *            Activity
     * @param adPostionName
     *            position name
     * @return JSONObject
     */
    public static JSONObject parseAdListData(Context acty, String adPostionName) {
        // Returns the ad member of the named slot from the cached list, i.e. the map of ad id to
        // entry, or null when the file, adlist, slot or ad member is missing. Example: the name
        // jiaodian on {"adlist":{"jiaodian":{"ad":{...}}}} returns the inner object.
        JSONObject retObj = null;
        JSONObject dataObj = getJsonCacheFile(AD_LISTFILE, acty);
        if (dataObj == null) {
            return retObj;
        }

        JSONObject listData = dataObj.optJSONObject(ADLIST);
        if (listData == null) {
            return retObj;
        }

        JSONObject obj = listData.optJSONObject(adPostionName);
        if (obj != null) {
            retObj = obj.optJSONObject(KEY_AD);
        }
        return retObj;
    }

    /**
     * return url of tracker
     * 
     * @param acty
     *            Activity
     * @return String
     */
    public static String getAdShowUrl(Context acty) {
        // Top-level showurl of the cached list; null with no readable cache, the empty string when
        // the key is absent.
        JSONObject dataObj = getJsonCacheFile(AD_LISTFILE, acty);
        if (dataObj == null) {
            return null;
        }
        return dataObj.optString(SHOW_URL);
    }

    /**
     * url of clicks
     * 
     * @param acty
     *            Activity
     * @return String
     */
    public static String getAdClickUrl(Context acty) {
        // Top-level clickurl of the cached list; null with no readable cache, the empty string
        // when the key is absent.
        JSONObject dataObj = getJsonCacheFile(AD_LISTFILE, acty);
        if (dataObj == null) {
            return null;
        }
        return dataObj.optString(CLICK_URL);
    }

    /**
     * 初始化Banner参数缓存
     */
    private void initBannerListParameterCache() {
        // The model is created before the null check, so mBannerParameterModel is never null after
        // construction and its codes start as empty strings; saved keys then overwrite them, and
        // absent keys become empty strings through optString.
        JSONObject obj = getJsonCacheFile(AD_PARAMS_FILE, mContext);
        mBannerParameterModel = new BannerParameterModel(mContext);
        if (obj == null) {
            return;
        }
        mBannerParameterModel.useCode = obj.optString(USE_CODE);
        mBannerParameterModel.mobiCode = obj.optString(MOBI_CODE);
        mBannerParameterModel.ipCode = obj.optString(IP_CODE);
    }

    /**
     * 构造Ads请求URL中的参数
     * <p>
     * 
     * @param groupId
     * @return
     */
    private String createRequestParameter(String groupId) {
        // Builds an &-joined query of platform, window height and width, the IP code history, mobi
        // and use codes, user id, group id and a version number. Only ip_code is URL-encoded, so
        // the '|' separators in its history go out as %7C.
        StringBuffer sb = new StringBuffer();
        sb.append(PLATFORM + "=" + "gphone" + "&");
        sb.append(HEIGHT + "=" + HexinUtils.getWindowHeight() + "&"); // 屏幕高度
        sb.append(WIDTH + "=" + HexinUtils.getWindowWidth() + "&");// 屏幕宽度

        try {
            // If encoding throws, the whole ip_code pair is left out; the other pairs are still
            // added.
            sb.append(IP_CODE + "=" + URLEncoder.encode(mBannerParameterModel.getIpCode(), "utf-8")
                    + "&");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append(MOBI_CODE + "=" + mBannerParameterModel.mobiCode + "&");
        sb.append(USE_CODE + "=" + mBannerParameterModel.useCode + "&");
        sb.append(USERID + "=" + MiddlewareProxy.getUserId() + "&");
        sb.append(GROUPID + "=" + groupId);
        // Example: "GJ037.08.212" drops "GJ" to "037.08.212", loses its dots to "03708212", and
        // Integer.valueOf makes 3708212, so the leading zero is not sent.
        String ver = "GJ037.08.212".substring(2).replace(".", ""); // 去掉前两位字母和点
        sb.append("&" + VERSION_ID + "=" + Integer.valueOf(ver));
        return sb.toString();
    }

    /**
     * Returns true whenever the text parses as a JSON object, even with none of the three codes;
     * missing use_code and mobi_code then overwrite the stored values with empty strings, while an
     * empty ip_code leaves the history as it was, since every string contains the empty string.
     */
    private boolean parseAdsParamsData(String bannerJsonStr) {
        Logger.d("AM_ADS", "HxAdManager parseBannerAdListData");
        boolean ret = false;

        try {
            JSONObject banneJsonObject = new JSONObject(bannerJsonStr);
            if (banneJsonObject == null || "".equals(banneJsonObject)) {
                return ret;
            }
            mBannerParameterModel.useCode = banneJsonObject.optString(USE_CODE);
            mBannerParameterModel.mobiCode = banneJsonObject.optString(MOBI_CODE);
            mBannerParameterModel.addIpCode(banneJsonObject.optString(IP_CODE));

            // The merged model, not the response, is written to the params file, so the IP history
            // survives restarts and initBannerListParameterCache reads it back.
            JSONObject bannerParam = createJsonObject(mBannerParameterModel); // 保存本地
            if (bannerParam.toString() != null) {
                saveAdsParamsData(bannerParam.toString());
            }
            ret = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * On a JSONException the error is logged and the partly filled object is still returned.
     */
    private JSONObject createJsonObject(BannerParameterModel obj) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(USE_CODE, obj.useCode);
            jsonObject.put(MOBI_CODE, obj.mobiCode);
            jsonObject.put(IP_CODE, obj.getIpCode());
        } catch (JSONException e) {
            Logger.e("sendlog", "HxAdManager createJsonObject JSONException= " + e.getMessage());
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Inner class holding the three banner codes; addIpCode grows ipCode into a '|'-joined history
     * of at most five values, newest last.
     */
    class BannerParameterModel {
        String useCode;
        String mobiCode;
        String ipCode;
        String reserved;
        Context context;
        
        /**
         * Constructor
         * 
         * @param context
         *            Context
         */
        public BannerParameterModel(Context context) {
            reserved = "";
            useCode = "";
            mobiCode = "";
            ipCode = "";
            this.context = context;
        }

        /**
         * get ip code
         * 
         * @return String
         */
        public String getIpCode() {
            return this.ipCode;
        }

        /**
         * add IP code
         * 
         * @param code
         *            code
         */
        public void addIpCode(String code) {
            // An empty or blank history is replaced by the new code as it is.
            if (ipCode == null || ("".equals(ipCode.trim()))) {
                ipCode = code; // 为空，直接将服务器数据保存
                return;
            }
            // 不重复保存
            if (!ipCode.contains(code)) {
                // Reached only when code is not a substring of the history, so a code found inside
                // an older one, such as "12" within "123", is never added. With a '|' present the
                // last four old values are kept and the new one appended: "a|b|c|d|e" plus "f"
                // gives "b|c|d|e|f".
                if (ipCode.contains("|")) { // 只保留最后4个旧值
                    // split takes a regex, so the pipe is placed in a character class to match it
                    // literally.
                    List<String> list = Arrays.asList(ipCode.split("[|]"));// 注意：此处是转义字符
                    StringBuffer sb = new StringBuffer();
                    if (list != null) {
                        int start = Math.max(0, list.size() - 4);
                        for (int i = start; i < list.size(); i++) {
                            sb.append(list.get(i)).append("|");
                        }
                    }
                    ipCode = sb.append(code).toString();
                } else {
                    // A single old value simply becomes "old|new".
                    ipCode = ipCode.concat("|").concat(code);
                }
            }
        }
    }

    /**
     * OnAdsListReceiverListener
     * 
     */
    public interface OnAdsListReceiverListener {
        /**
         * receive AdsList
         * 
         * @param adsJson
         *            data return
         */
        void onAdsListReceive(String adsJson);
    }

    @Override
    public void onAppExit() {
        // Drops every listener and the singleton reference; the cache files stay on disk, and the
        // next getInstance builds and registers a new manager.
        if (mOnAdsListReceiverListenerList != null) {
            mOnAdsListReceiverListenerList.clear();
        }
        instance = null;
    }

    /**
     * A pop-up model is usable only when both its image and jump URLs are non-empty; times and
     * frequency are not checked here.
     */
    public static boolean isAdModelValid(TanChuangAdModel model) {
        if (model == null || TextUtils.isEmpty(model.imgUrl) || TextUtils.isEmpty(model.jumpUrl)) {
            return false;
        }
        return true;
    }
}
