/*
 * Finds home-page images by URL, looking first in the memory cache, then in a saved file under
 * "firstpage", then in assets, and downloads on the shared thread pool when none has it. Files and
 * cache entries are keyed by the name HexinUtils derives from the URL. Concurrent requests for one
 * missing image share a single download, and every listener waiting on it is called back on the
 * pool thread when it succeeds. The entry-list methods either warm the cache from local files
 * alone or download missing icons in a blocking loop.
 */
package com.evtanix.android.component.firstpage;

import android.content.Context;
import android.graphics.Bitmap;

import com.evtanix.middleware.cache.BitmapCacheManager;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import unnamed.ThreadPool;

/**
 * 主页Bitmap管理器
 *
 */
public class FirstpageBitmapManager {
    private static FirstpageBitmapManager mInstance = null;
    /** The listeners of each picture path whose download runs. */
    private Map<String, Set<BitmapDownloadListener>> mDownloadList = new HashMap<String, Set<BitmapDownloadListener>>();

    private FirstpageBitmapManager() {}

    /**
     * Lazy singleton; the method lock makes sure two threads cannot create two instances.
     */
    public synchronized static FirstpageBitmapManager getInstance() {
        if (mInstance == null) {
            mInstance = new FirstpageBitmapManager();
        }
        return mInstance;
    }

    public Bitmap get(final Context context, final String bitmapDownlaodUrl,
            final BitmapDownloadListener downloadListener, final boolean isAddMemCache) {
        // A missing context or an empty URL gives null, and nothing is downloaded.
        if (context == null || bitmapDownlaodUrl == null || "".equals(bitmapDownlaodUrl)) {
            return null;
        }
        final String bitmapName = HexinUtils.createBitmapName(bitmapDownlaodUrl);
        Bitmap bimap = BitmapCacheManager.getInstance().getBitmapByName(bitmapName);
        if (bimap == null) {
            String bitmapPath = "firstpage" + File.separator + bitmapName;
            bimap = loadLocalBitmap(context, bitmapPath);
            if (bimap != null) {
                // The bitmap is read back from the cache after being put there, so the caller gets
                // the cache's copy.
                BitmapCacheManager.getInstance().putBitmapToWeakRef(bitmapName, bimap);
                bimap = BitmapCacheManager.getInstance().getBitmapByName(bitmapName);
                return bimap;
            } else {
                // A download starts only when there is a listener to notify. A listener that asks
                // for a path while it downloads joins that download, and every listener of the path
                // is told. The entry ends with the download, so a later call loads the saved file,
                // or downloads again when the file is gone or the download failed.
                if (downloadListener != null) {
                    boolean downloading;
                    synchronized (mDownloadList) {
                        downloading = mDownloadList.containsKey(bitmapPath);
                        if (!downloading) {
                            mDownloadList.put(bitmapPath, new HashSet<BitmapDownloadListener>());
                        }
                        mDownloadList.get(bitmapPath).add(downloadListener);
                    }
                    if (!downloading) {
                        // 如果没有本地缓存，则在线程池中下载图片
                        ThreadPool.getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap = HexinUtils.downLoadImage(bitmapDownlaodUrl, "firstpage");
                                Set<BitmapDownloadListener> listeners;
                                synchronized (mDownloadList) {
                                    // The entry is removed before listeners are called, so a
                                    // listener that calls get again starts clean and finds the
                                    // image in the cache. On a failed download listeners are not
                                    // called, and the next request tries again.
                                    listeners = mDownloadList.remove(bitmapPath);
                                }
                                if (bitmap != null) {
                                    synchronized (BitmapCacheManager.getInstance().getmImageCache()) {
                                        BitmapCacheManager.getInstance().putBitmapToWeakRef(bitmapName, bitmap);
                                    }
                                    for (BitmapDownloadListener listener : listeners) {
                                        listener.onBitmapDownloadComplete();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }

        // On a cache miss this is null, whether or not a download was started.
        return bimap;
    }

    /**
     * Takes the download URL, not the cache name, and converts it the same way get does.
     */
    public void recycleBitmapByName(String bitmapDownlaodUrl) {
        String bitmapName = HexinUtils.createBitmapName(bitmapDownlaodUrl);
        BitmapCacheManager.getInstance().recycleBitmapByName(bitmapName);
    }

    /**
     * Only reads local files (cache directory, then assets) for each icon and hot icon, and puts
     * what it finds into the memory cache; nothing is downloaded.
     */
    public void loadEntryListIcon(ArrayList<EntryList.EntryItem> cList) {
        if (cList != null && cList.size() != 0) {
            Bitmap bitmap = null;
            for (EntryList.EntryItem item : cList) {
                if (item.imageUrl != null && !"".equals(item.imageUrl)) {
                    String bitmapName = HexinUtils.createBitmapName(item.imageUrl);
                    String bitmapPath = "firstpage" + File.separator + bitmapName;
                    bitmap = loadLocalBitmap(HexinApplication.getInstance(), bitmapPath);
                    if (bitmap != null) {
                        synchronized (BitmapCacheManager.getInstance().getmImageCache()) {
                            BitmapCacheManager.getInstance().putBitmapToWeakRef(bitmapName, bitmap);
                        }
                    }
                }
                if (item.hotImageUrl != null && !"".equals(item.hotImageUrl)) {
                    String bitmapName = HexinUtils.createBitmapName(item.hotImageUrl);
                    String bitmapPath = "firstpage" + File.separator + bitmapName;
                    bitmap = loadLocalBitmap(HexinApplication.getInstance(), bitmapPath);
                    if (bitmap != null) {
                        synchronized (BitmapCacheManager.getInstance().getmImageCache()) {
                            BitmapCacheManager.getInstance().putBitmapToWeakRef(bitmapName, bitmap);
                        }
                    }
                }
            }
        }
    }

    /**
     * Downloads missing icons one by one on the calling thread and, when flag is set, caches them
     * as well. It stops with false at the first item with no image URL or failed download, and
     * icons fetched before that stay saved.
     */
    public boolean downloadEntryListIcon(ArrayList<EntryList.EntryItem> cList, boolean flag) {
        if (cList == null || cList.size() == 0) {
            return false;
        }
        Bitmap bitmap = null;
        for (EntryList.EntryItem item : cList) {
            if (item.imageUrl == null || "".equals(item.imageUrl)) {
                return false;
            }
            if (!checkLocalBitmapExist(HexinApplication.getInstance(), item.imageUrl)) {
                String bitmapName = HexinUtils.createBitmapName(item.imageUrl);
                bitmap = HexinUtils.downLoadImage(item.imageUrl, "firstpage");
                if (bitmap != null) {
                    if (flag) {
                        synchronized (BitmapCacheManager.getInstance().getmImageCache()) {
                            BitmapCacheManager.getInstance().putBitmapToWeakRef(bitmapName, bitmap);
                        }
                    }
                    // The hot icon is checked only in the same pass that downloads its main icon,
                    // so when the main icon already exists locally the hot icon is not looked at.
                    if (item.hotImageUrl == null || "".equals(item.hotImageUrl)
                            || checkLocalBitmapExist(HexinApplication.getInstance(), item.hotImageUrl)) {
                        continue;
                    }
                    String hotImgCacheName = HexinUtils.createBitmapName(item.hotImageUrl);
                    bitmap = HexinUtils.downLoadImage(item.hotImageUrl, "firstpage");
                    if (bitmap == null) {
                        return false;
                    }
                    if (flag) {
                        synchronized (BitmapCacheManager.getInstance().getmImageCache()) {
                            BitmapCacheManager.getInstance().putBitmapToWeakRef(hotImgCacheName, bitmap);
                        }
                    }
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    private Bitmap loadLocalBitmap(Context cxt, String bitmapPath) {
        // The cache directory is tried before assets, so a downloaded file takes the place of a
        // bundled one with the same path.
        Bitmap bitmap = HexinUtils.loadImageFromCache(bitmapPath, cxt);
        if (bitmap == null) {
            bitmap = HexinUtils.loadImageFromAssets(bitmapPath, cxt);
        }
        return bitmap;
    }

    public static String createMd5Name(String url) {
        try {
            MessageDigest msgDigest = MessageDigest.getInstance("MD5");
            msgDigest.update(url.getBytes());
            byte[] bytes = msgDigest.digest();
            // Gives the digest as a hex string with no leading zeros, so the name can be shorter
            // than 32 characters. If hashing throws, the URL is returned unchanged.
            url = new java.math.BigInteger(1, bytes).toString(16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public boolean checkLocalBitmapExist(Context cxt, String bitmapDownlaodUrl) {
        if (bitmapDownlaodUrl == null || "".equals(bitmapDownlaodUrl)) {
            return false;
        }
        // Uses the same URL-to-name rule as get, so it finds the files that downloads write under
        // that name.
        String bitmapName = HexinUtils.createBitmapName(bitmapDownlaodUrl);
        return HexinUtils.checkLocalFileExits(cxt, bitmapName);
    }

    /**
     * Called on a download pool thread, not the UI thread, so implementations must move any view
     * work to the UI thread themselves.
     */
    public static interface BitmapDownloadListener {
        public void onBitmapDownloadComplete();
    }
}
