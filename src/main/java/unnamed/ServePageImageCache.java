/*
 * Singleton that moves service-page entry images between local storage, the network and the shared
 * weak-reference bitmap cache. cacheImages loads each entry's normal and hot images into memory
 * from the runtime cache or the bundled assets under a "servepage" folder. downloadImages fetches
 * any image not yet stored locally and can also put it in memory. Every write to
 * BitmapCacheManager happens while holding the lock on that manager's image cache object.
 * hasLocalImage derives the file name with the same HexinUtils.createBitmapName helper as the
 * other methods, so all of them agree on naming.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.evtanix.android.component.firstpage.EntryList;
import com.evtanix.middleware.cache.BitmapCacheManager;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 服务页节点图片缓存管理类
 */

public class ServePageImageCache {
    private Set<String> loadedImageNames = new HashSet<String>();
    private static ServePageImageCache instance = null;

    private ServePageImageCache() {}


    /**
     * Lazily creates the single instance. The method is synchronized, so concurrent first calls
     * still get one object.
     */
    public synchronized static ServePageImageCache getInstance() {
        if (instance == null) {
            instance = new ServePageImageCache();
        }

        return instance;
    }


    /**
     * 缓存图片到本地内存
     */
    public void cacheImages(ArrayList<EntryList.EntryItem> items) {
        // A null or empty list does nothing. For each item, the normal and hot image URLs are
        // handled independently. An image found in neither the runtime cache nor the assets is
        // skipped, so this method never reports failure.
        if (items != null && items.size() != 0) {
            for (EntryList.EntryItem item : items) {
                // 普通图片
                if (item.imageUrl != null && !"".equals(item.imageUrl)) {
                    String imageName = HexinUtils.createBitmapName(item.imageUrl);
                    String path = "servepage" + File.separator + imageName;
                    Bitmap b = loadBitmap(HexinApplication.getInstance(), path);
                    if (b != null) {
                        // Synchronizing on the cache object serializes this put with any other
                        // code that locks the same object.
                        synchronized (BitmapCacheManager.getInstance().getmImageCache()) {
                            BitmapCacheManager.getInstance().putBitmapToWeakRef(imageName, b);
                        }
                    }
                }

                // 中热度图片
                if (item.hotImageUrl != null && !"".equals(item.hotImageUrl)) {
                    String imageName = HexinUtils.createBitmapName(item.hotImageUrl);
                    String path = "servepage" + File.separator + imageName;
                    Bitmap b = loadBitmap(HexinApplication.getInstance(), path);
                    if (b != null) {
                        synchronized (BitmapCacheManager.getInstance().getmImageCache()) {
                            BitmapCacheManager.getInstance().putBitmapToWeakRef(imageName, b);
                        }
                    }
                }
            }
        }
    }

    /**
     * 下载图片
     */
    public boolean downloadImages(ArrayList<EntryList.EntryItem> items, boolean isCache) {
        // A false result means not every required image is available. An item without a normal
        // image URL, or a normal image that fails to download, ends the loop at once, and later
        // items are not processed. A hot image that fails to download is ignored.
        if (items == null || items.size() == 0) {
            return false;
        }

        for (EntryList.EntryItem item : items) {
            // 普通图片
            if (item.imageUrl == null || "".equals(item.imageUrl)) {
                return false;
            }

            // An image already on disk is neither downloaded again nor put into memory, even when
            // isCache is true.
            if (!hasLocalImage(HexinApplication.getInstance(), item.imageUrl)) {
                String imageName = HexinUtils.createBitmapName(item.imageUrl);

                Bitmap b = HexinUtils.downLoadImage(item.imageUrl, "servepage");
                if (b != null) {
                    if (isCache) {
                        synchronized (BitmapCacheManager.getInstance().getmImageCache()) {
                            BitmapCacheManager.getInstance().putBitmapToWeakRef(imageName, b);
                        }
                    }
                } else {
                    return false;
                }
            }

            // 中热度图片
            if (item.hotImageUrl != null && !"".equals(item.hotImageUrl) && !hasLocalImage(HexinApplication.getInstance(), item.hotImageUrl)) {
                String imageName = HexinUtils.createBitmapName(item.hotImageUrl);
                Bitmap b = HexinUtils.downLoadImage(item.hotImageUrl, "servepage");
                if (b != null) {
                    if (isCache) {
                        synchronized (BitmapCacheManager.getInstance().getmImageCache()) {
                            BitmapCacheManager.getInstance().putBitmapToWeakRef(imageName, b);
                        }
                    }
                }
            }
        }

        // Reached only when every item's normal image was already local or downloaded
        // successfully.
        return true;
    }




    /**
     * 加载图片
     */
    private Bitmap loadBitmap(Context context, String imageName) {
        // Tries the runtime cache first and falls back to the bundled assets. Returns null when
        // neither holds the path.
        Bitmap b = HexinUtils.loadImageFromCache(imageName, context);
        if (b == null) {
            b = HexinUtils.loadImageFromAssets(imageName, context);
        }
        return b;
    }

    /**
     * 判断是否有本地缓存图片
     */
    public boolean hasLocalImage(Context context, String picUrl) {
        // A null or empty URL counts as not stored locally.
        if (picUrl == null || "".equals(picUrl)) {
            return false;
        }

        String imageName = HexinUtils.createBitmapName(picUrl);
        return HexinUtils.checkLocalFileExits(context, imageName);
    }
}
