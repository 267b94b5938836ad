/*
 * Chooses a splash-screen ad to show and downloads any ad images not yet saved on the device. Both
 * public entry points, getOpeningPic and requestAdListPic, first re-read the "kaiping" ad list
 * JSON from HxAdManager and rebuild the shared mOpenAdListModel through parseOpenAdListData.
 * getOpeningPic keeps the ads whose time window contains now and whose image loads from the cache
 * folder, then picks one whose id differs from the last shown id saved in SharedPrefs.
 * requestAdListPic queues a download for each missing image and counts the callbacks in
 * mDownCount; when that count reaches zero, or when nothing needs loading, every registered
 * listener is notified.
 */
package com.evtanix.android.component.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.evtanix.android.service.update.EQSiteInfoBean;
import com.evtanix.middleware.cache.BitmapCacheManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApkDownloadManager;
import unnamed.DownloadNotifyListener;
import unnamed.Logger;
import unnamed.SharedPrefs;

/**
 * 类说明：开屏广告
 *
 */
public class OpeningAdvertising {

    private static final String TAG = "OpeningAdvertising";

    /**
     * Sub-folder of the app cache dir that holds downloaded ad images; filePath is built from it.
     */
    private static final String FOLDER = "adimages";

    /**
     * Keys read from each ad's JSON object in parseOpenAdListData; the start and end values are
     * treated as seconds and multiplied by 1000 before being compared with
     * System.currentTimeMillis.
     */
    private static final String START_TIME = "starttime";

    private static final String END_TIEM = "endtime";

    private static final String SHOW_AD_TIME = "showtime";

    private static final String IMG_URL = "imgurl";

    private static final String JUMP_URL = "jumpurl";

    private static final String TITLE = "jumptitle";

    /**
     * Bounds used by getAdShowTime to clamp an ad's show time; a value of -1 is not clamped.
     */
    private static final int MIN_TIME = 3;

    private static final int MAX_TIME = 8;

    /**
     * Query appended to baseUrl when baseUrl does not end in "?"; the slots are the ad id twice,
     * the app version string and the Android release.
     */
    private static final String KPTJ_STR = "?id=adm_kaiping_%s&ld=mobile&fid=adm_%s," +
            "adm_all&client_userid=&platform=gphone&app_ver=%s&operator=android%s&adsize=";

    /**
     * Same query without the leading "?", used when baseUrl already ends in "?" so the URL never
     * holds "??".
     */
    private static final String KPTJ_STR_WITHOUT_PREFIX = "id=adm_kaiping_%s&ld=mobile&fid=adm_%s," +
            "adm_all&client_userid=&platform=gphone&app_ver=%s&operator=android%s&adsize=";

    /**
     * Static, so each new instance replaces the context seen by all instances.
     */
    private static Context mContext = null;

    /**
     * Rebuilt by every parseOpenAdListData call and read by both the display and the download
     * paths.
     */
    private OpenAdListModel mOpenAdListModel = new OpenAdListModel();

    /**
     * Called on every outcome of requestAdListPic, success or not.
     */
    private List<AdLoadFinishLister> adLoadFinishLister = new ArrayList<AdLoadFinishLister>();

    /**
     * Holds a bitmap only briefly inside getValidOpenAdList before it is moved into the display
     * model.
     */
    private Bitmap mBitMap;

    private String filePath;

    /**
     * Created on the first download and reused for all later ones.
     */
    private MyOnNotifyDownloadListener notifyDownloadListener;

    /**
     * Downloads still pending; set in buildEQSiteInfoBean and decremented by each finish or error
     * callback.
     */
    private int mDownCount = 0;

    public OpeningAdvertising(Context context) {
        mContext = context;
        // filePath ends with a separator so a file name can be appended by plain string
        // concatenation.
        filePath = mContext.getCacheDir() + File.separator + FOLDER + File.separator;
        File isDirFile = new File(filePath);
        if (!isDirFile.exists()) {
            isDirFile.mkdirs();
        }
    }

    /**
     * Status codes for notifyAdPicLoadFinish; only REQUEST_SUCCESS can trigger the purge of old
     * images.
     */
    private static final int REQUEST_SUCCESS = 0;

    private static final int REQUEST_ERROR = 1;

    public static final int OPEND_AD = 1;

    public static final String AD_FLAG = "ad_flag";

    public static final String AD_REFRESH_TIME = "ad_refresh_time";


    /**
     * 类说明：开屏广告数据模型
     *
     */
    class OpenAdListModel {

        /**
         * Statistics base URL from HxAdManager.getAdShowUrl; stays null until a non-null ad list
         * is parsed.
         */
        String baseUrl;

        /**
         * Keyed by the ad id string from the JSON, so a repeated key replaces the earlier item.
         */
        HashMap<String, OpenAdItem> adItems = new HashMap<String, OpeningAdvertising.OpenAdItem>();

        public void put(String adid, OpenAdItem item) {
            adItems.put(adid, item);
        }

        public void clear() {
            // Both fields are reset so no ad from a previous parse survives a reparse.
            this.baseUrl = null;
            adItems.clear();
        }
    }

    /**
     * 获取开屏广告
     */
    public ShowOpenAdDataModel getOpeningPic() {
        // Returned when no ad qualifies: showAdPic is null, showAdTime is -1 and adId is 0.
        ShowOpenAdDataModel showOpenAdDataModel = new ShowOpenAdDataModel();

        Logger.info("AM_ADS", "OpeningAdvertising getOpeningPic");
        //获取缓存的adList的JSON
        JSONObject openAdListData = getOpenAdListData();

        //解析adList，加入到model中
        parseOpenAdListData(openAdListData);
        if (mOpenAdListModel != null && mOpenAdListModel.adItems != null) {
            ArrayList<ShowOpenAdDataModel> showOpenAdDataList = getValidOpenAdList();
            if (showOpenAdDataList != null && showOpenAdDataList.size() >= 1) {
                //*************************有展示广告********************************
                if (showOpenAdDataList.size() == 1) {
                    saveLastShowOpenAdId(showOpenAdDataList.get(0).adId);

                    return showOpenAdDataList.get(0);
                }
                //处理展示顺序
                ArrayList<ShowOpenAdDataModel> showAds = showOpenAdDataList;
                //有多个广告，随机展示且不能连续展示同一个广告
                if (showOpenAdDataList.size() > 2) {
                    showAds = breakArrayListOrder(showOpenAdDataList);
                }
                //************************处理随机顺序**********************************
                int lastShowOpenAdId = getLastShowOpenAdId();
                // Returns the first ad whose id differs from the saved one; if none differs,
                // control falls through to the empty model.
                for (ShowOpenAdDataModel adData : showAds) {
                    if (adData.adId != lastShowOpenAdId) {
                        saveLastShowOpenAdId(adData.adId);
                        return adData;
                    }
                }
            }
        }
        return showOpenAdDataModel;
    }

    /**
     * 随机打乱集合中的元素顺序
     */
    private ArrayList<ShowOpenAdDataModel> breakArrayListOrder(ArrayList<ShowOpenAdDataModel> showOpenAdDataList) {
        // Lists of two or fewer are returned unchanged.
        if (showOpenAdDataList == null || showOpenAdDataList.size() <= 2) {
            return showOpenAdDataList;
        }
        int size = showOpenAdDataList.size();
        ArrayList<ShowOpenAdDataModel> newList = new ArrayList<ShowOpenAdDataModel>();
        Random random = new Random();
        // Picked items are removed from the input list, so the caller's list ends up empty; size
        // tracks what remains so nextInt stays in range, e.g. three items draw from nextInt(3),
        // nextInt(2), then nextInt(1).
        while (!(showOpenAdDataList.isEmpty())) {
            int randomIndex = random.nextInt(size);
            newList.add(showOpenAdDataList.get(randomIndex));
            showOpenAdDataList.remove(randomIndex);
            size--;
        }
        return newList;
    }

    /**
     * 获取最后一次展示的广告id，如果没有则返回-1
     */
    private int getLastShowOpenAdId() {
        // Returns -1 when no id has been saved yet.
        return SharedPrefs.getInt(mContext, "_sp_bannerad",
                "sp_openad_lastshow_id", -1);
    }

    /**
     * 保存最后一次展示的开屏广告id
     */
    private void saveLastShowOpenAdId(int adId) {
        SharedPrefs.putInt(mContext, "_sp_bannerad",
                "sp_openad_lastshow_id", adId);
    }

    /**
     * 获取可以根据adListJson可以处理出有效的广告列表data
     */
    private ArrayList<ShowOpenAdDataModel> getValidOpenAdList() {
        Logger.info("AM_ADS", "OpeningAdvertising getValidOpenAdList");

        ArrayList<ShowOpenAdDataModel> showOpenAdDataList = new ArrayList<ShowOpenAdDataModel>();
        if (mOpenAdListModel != null && mOpenAdListModel.adItems != null) {
            Long currentTime = System.currentTimeMillis();
            for (String itemKey : mOpenAdListModel.adItems.keySet()) {
                OpenAdItem item = mOpenAdListModel.adItems.get(itemKey);
                if (item != null) {
                    ShowOpenAdDataModel showOpenAdDataModel = new ShowOpenAdDataModel();
                    //在资源位时间内，且bitmap不为空
                    if (!"".equals(item.startTime) && !"".equals(item.endTime)
                            && currentTime >= Long.valueOf(item.startTime) * 1000
                            && currentTime <= Long.valueOf(item.endTime) * 1000) {
                        mBitMap = getOpenAdBitmap(item.fileName);
                        // Ads whose image file cannot be loaded are left out, so only ads with a
                        // picture are offered.
                        if (mBitMap != null) {
                            //更新文件最后修改日期
                            File files = new File(filePath + item.fileName);
                            if (files.exists()) {
                                // Refreshing the modified time keeps an image still in use from
                                // being deleted by deleteInvalidPic, which removes files by age.
                                files.setLastModified(System.currentTimeMillis());
                            }
                            //有bitmap，则就有数据了
                            showOpenAdDataModel.showAdPic = mBitMap;
                            //释放前一个mBitMap的内存
                            mBitMap = null;
                            showOpenAdDataModel.showAdTime = getAdShowTime(item.showTime);
                            //统计链接
                            showOpenAdDataModel.statisticUrl = getAdStatisticsUrl(item.adId);
                            showOpenAdDataModel.adId = item.adId;
                            showOpenAdDataModel.jumpUrl = item.jumpUrl;
                            showOpenAdDataModel.title = item.title;
                            showOpenAdDataList.add(showOpenAdDataModel);
                        }
                    }
                }
            }
        }
        return showOpenAdDataList;
    }

    /**
     * 获取最终展示的时间
     */
    private int getAdShowTime(int showtime) {
        int returnShowTime = showtime;
        // Example: 1 becomes 3, 10 becomes 8, 5 stays 5; a missing showtime parses as 0 and
        // becomes 3.
        if (returnShowTime != -1 && returnShowTime < MIN_TIME) {
            returnShowTime = MIN_TIME;
        }
        if (returnShowTime != -1 && returnShowTime > MAX_TIME) {
            returnShowTime = MAX_TIME;
        }
        return returnShowTime;
    }

    /**
     * 获取统计链接
     */
    private String getAdStatisticsUrl(int adId) {
        String url = null;
        if (mOpenAdListModel != null && mOpenAdListModel.baseUrl != null) {
            url = mOpenAdListModel.baseUrl;
            // True only when "?" is the last character, so the query needs no leading "?".
            if (url.lastIndexOf("?") == url.length() - 1) {
                url = url + String.format(KPTJ_STR_WITHOUT_PREFIX, adId, adId, "GJ037.08.212", Build.VERSION.RELEASE);
            } else {
                url = url + String.format(KPTJ_STR, adId, adId, "GJ037.08.212", Build.VERSION.RELEASE);
            }
        }
        return url;
    }

    /**
     * 根据文件名称获取bitmap
     */
    private Bitmap getOpenAdBitmap(String filename) {
        String filePrefix = filePath + filename;
        return BitmapCacheManager.getInstance().getBitmap(filePrefix);
    }

    /**
     * 获取广告列表的json
     */
    private JSONObject getOpenAdListData() {
        // Reads the ad list stored under the "kaiping" key.
        return HxAdManager.parseAdListData(mContext, "kaiping");

    }


    /**
     * 解析AdList的json化，数据加入到本地的model中
     *
     * @param adListJson 待解析的json数据
     */
    private void parseOpenAdListData(JSONObject adListJson) {
        Logger.info("AM_ADS", "OpeningAdvertising parseOpenAdListData openAdListData=" + adListJson);
        if (adListJson != null) {
            String adID = null;
            JSONObject adItem = null;
            // The model is cleared only for non-null JSON; a null list leaves the previous model
            // in place.
            mOpenAdListModel.clear();
            mOpenAdListModel.baseUrl = HxAdManager.getAdShowUrl(mContext);
            //遍历整个AdList
            for (Iterator<String> iterator = adListJson.keys(); iterator.hasNext(); ) {
                OpenAdItem openAdItem = new OpenAdItem();
                //广告的唯一id
                adID = iterator.next();
                try {
                    //具体的item
                    adItem = (JSONObject) adListJson.get(adID);
                    openAdItem.adId = Integer.valueOf(adID);
                    openAdItem.endTime = adItem.optString(END_TIEM);
                    openAdItem.imgUrl = adItem.optString(IMG_URL);
                    // optInt gives 0 when the key is absent.
                    openAdItem.showTime = adItem.optInt(SHOW_AD_TIME);
                    openAdItem.startTime = adItem.optString(START_TIME);
                    openAdItem.jumpUrl = adItem.optString(JUMP_URL);
                    openAdItem.title = adItem.optString(TITLE);
                    // The file name is the last path segment of the image URL, so
                    // getNeedRequestImgs and getOpenAdBitmap look up the same file.
                    openAdItem.fileName = analysisUrl(openAdItem.imgUrl);
                    //加入本地的数据model
                    mOpenAdListModel.put(adID, openAdItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 解析url获取文件名称
     */
    private String analysisUrl(String imgUrl) {
        // Example: "a/b/c.png" yields "c.png"; the result is null when no non-empty segment
        // exists, as for "/".
        String[] append = imgUrl.split("/");
        String result = null;
        for (int i = append.length - 1; i >= 0; i--) {
            //防止是/结尾的地址信息
            if (!"".equals(append[i])) {
                result = append[i];
                break;
            }
        }
        return result;
    }

    /**
     * 加载广告列表中尚未下载的图片，没有需要下载的图片时直接通知监听
     */
    public void requestAdListPic() {

        Logger.info("AM_ADS", "OpeningAdvertising request adList pic");
        JSONObject openAdListData = getOpenAdListData();
        parseOpenAdListData(openAdListData);
        // An empty list still notifies the listeners, with REQUEST_ERROR so no purge runs.
        if (mOpenAdListModel.adItems.isEmpty()) {
            notifyAdPicLoadFinish(REQUEST_ERROR);
            return;
        }
        HashMap<String, String> needRequests = getNeedRequestImgs(mOpenAdListModel.adItems);
        // When every image already exists the listeners are notified with REQUEST_ERROR too, so
        // the purge is skipped.
        if (needRequests == null || needRequests.isEmpty()) {
            notifyAdPicLoadFinish(REQUEST_ERROR);
            return;
        }
        buildEQSiteInfoBean(needRequests);
    }

    /*****删除超过保留时间的文件*****/
    private void deleteInvalidPic(File folder, long keepTime) {

        // Deletes each file in the folder whose last modification is more than keepTime ms ago;
        // the purge time is recorded only if the folder exists.
        if (folder.exists()) { //判断文件是否存在
            File[] files = folder.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];
                    long lastModified = f.lastModified();
                    if (System.currentTimeMillis() - lastModified > keepTime) {
                        f.delete();
                    }
                }

            }
            // notifyAdPicLoadFinish compares against this time to purge at most once per day.
            SharedPrefs.putLong(mContext, "_sp_openingad_data", "sp_delete_ad_img_time", System.currentTimeMillis());
        }
    }

    /**
     * 组装需要下载的文件，并加入的下载器中
     *
     * @param openAdListData 文件名到图片地址的映射
     */
    private void buildEQSiteInfoBean(HashMap<String, String> openAdListData) {

        Logger.info("AM_ADS", "OpeningAdvertising start to load adPic");
        if (openAdListData == null || openAdListData.isEmpty()) {
            return;
        }
        //获取所有的keySet
        Iterator<String> iterator = openAdListData.keySet().iterator();
        String nameFile;
        // The counter is reset before queueing, and each queued download adds one so the callbacks
        // can count it down.
        mDownCount = 0;
        while (iterator.hasNext()) {
            nameFile = iterator.next();
            String url = openAdListData.get(nameFile);
            EQSiteInfoBean info = new EQSiteInfoBean();
            // Saving under filePath with the URL-derived name lets getNeedRequestImgs find the
            // file on the next request.
            info.setPath(filePath);
            info.setUrl(url);
            info.setFileName(nameFile);
            mDownCount++;
            downloadFiles(info);
        }
    }

    /**
     * 组装数据后，下载文件
     */
    protected void downloadFiles(EQSiteInfoBean info) {
        if (notifyDownloadListener == null) {
            notifyDownloadListener = new MyOnNotifyDownloadListener();
        }

        // Every download shares one listener instance, which is why a single counter tracks them
        // all.
        ApkDownloadManager.getInstance().startDownload(info, notifyDownloadListener);
    }


    /**
     * 获取DownloadManager的通知事件
     *
     */
    public class MyOnNotifyDownloadListener implements DownloadNotifyListener {

        @Override
        public void onNotifyfinish(EQSiteInfoBean infobean) {
            // Finish and error both count down, so the listeners get REQUEST_SUCCESS once all
            // downloads end, even if some failed.
            mDownCount--;
            if (mDownCount <= 0) {
                notifyAdPicLoadFinish(REQUEST_SUCCESS);
            }
        }

        @Override
        public void onNotifyProgress(String filename, boolean windows, long totalDown, long totalSize) {

        }

        @Override
        public void onNotifyStoped(boolean windows) {

        }

        @Override
        public void onNotifyDownLoadError(int errorCode, EQSiteInfoBean info) {
            mDownCount--;
            if (mDownCount <= 0) {
                notifyAdPicLoadFinish(REQUEST_SUCCESS);
            }

        }
    }

    /**
     * 获取需要请求的imgurl
     */
    private HashMap<String, String> getNeedRequestImgs(HashMap<String, OpenAdItem> allOpenAdList) {

        // Returns an empty map, never null, for an empty or null input.
        HashMap<String, String> needRequestList = new HashMap<String, String>();
        if (allOpenAdList == null || allOpenAdList.isEmpty()) {
            return needRequestList;
        }
        Set<String> allAdid = allOpenAdList.keySet();
        for (String id : allAdid) {
            OpenAdItem openAdItem = allOpenAdList.get(id);
            // Items without a file name are skipped, since no path can be checked for them.
            if (openAdItem == null || openAdItem.fileName == null) {
                continue;
            }
            File needCheckFile = new File(filePath, openAdItem.fileName);
            if (!needCheckFile.exists()) {
                // Keyed by file name, so ads sharing one image produce a single download.
                needRequestList.put(openAdItem.fileName, allOpenAdList.get(id).imgUrl);
            }
        }
        return needRequestList;
    }


    /**
     * 添加adList请求监听
     */
    public void addListener(AdLoadFinishLister loadFinishLister) {
        // Null is ignored; adding the same listener twice makes it notified twice.
        if (loadFinishLister != null) {
            adLoadFinishLister.add(loadFinishLister);
        }
    }

    /**
     * 清理监听
     */
    public void clearListener() {
        Logger.info("AM_ADS", "OpeningAdvertising clearListener");
        if (adLoadFinishLister != null) {
            adLoadFinishLister.clear();
        }
    }

    /**
     * 通知loadpic监听完成
     */
    private void notifyAdPicLoadFinish(int status) {
        // The purge needs a successful load, a non-empty ad list and more than 24 * 60 * 60 * 1000
        // = 86,400,000 ms since the last recorded purge.
        if (status == REQUEST_SUCCESS) {
            if (!mOpenAdListModel.adItems.isEmpty()) {
                //删除过期图片
                long deleteTime = SharedPrefs.getLong(mContext, "_sp_openingad_data", "sp_delete_ad_img_time");
                if (System.currentTimeMillis() - deleteTime > 24 * 60 * 60 * 1000) {
                    //在开屏广告图片存储文件夹，删除过期广告图片
                    deleteInvalidPic(new File(filePath), HxAdManager.KEEP_IMG_PERIOD);
                }
            }
        }

        if (!adLoadFinishLister.isEmpty()) {
            for (AdLoadFinishLister lister : adLoadFinishLister) {
                lister.loadFinish();
            }
        }
    }

    /***********************************************外部使用的model**************************************************************************/


    /**
     * 存储list中对于一个ad的详细描述
     */
    class OpenAdItem {
        /**
         * Raw image URL from the ad JSON; its last segment becomes fileName.
         */
        String imgUrl;

        /**
         * Start and end of the display window as strings of seconds.
         */
        String startTime;

        String endTime;

        /**
         * Raw show time from the JSON, 0 when absent; getAdShowTime clamps it.
         */
        int showTime;

        /**
         * Parsed from the JSON key with Integer.valueOf.
         */
        int adId;

        String jumpUrl; //点击跳转的url

        String title;

        String fileName;
    }

    /**
     * ad加载完成回调接口
     */
    public interface AdLoadFinishLister {
        void loadFinish();
    }

    /**
     * 展示的开屏广告的数据model
     */
    public class ShowOpenAdDataModel {
        public Bitmap showAdPic;

        /**
         * -1 in the empty model, or when the ad's own show time is -1.
         */
        public int showAdTime = -1;

        public String statisticUrl; //广告展示时统计的url

        /**
         * 0 in the empty model returned when no ad qualifies.
         */
        public int adId;

        public String jumpUrl;

        public String title;


        /**
         * Prints the bitmap's default string form, not its pixels.
         */
        @Override
        public String toString() {
            return "ShowOpenAdDataModel{" +
                    "showAdPic=" + showAdPic +
                    ", showAdTime=" + showAdTime +
                    ", statisticUrl='" + statisticUrl + '\'' +
                    ", jumpUrl='" + jumpUrl + '\'' +
                    ", title='" + title + '\'' +
                    ", adId=" + adId +
                    '}';
        }
    }

}
