/*
 * Caches and fetches the current user's avatar and nickname. The avatar is stored in three places:
 * a JPEG file under the app's files directory, named per user; a weak-reference entry in the
 * shared bitmap cache; and a save timestamp in shared preferences that expires after nine hours.
 * The nickname is kept in shared preferences with its own timestamp. Downloads are grouped by URL:
 * requestAvatar records callbacks in a map under the map's lock and starts a download only for the
 * first request for a URL. That task notifies every waiting callback and then removes the URL's
 * entry.
 */
package unnamed;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.cache.BitmapCacheManager;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AvatarManager {

    public static boolean loaded = false;
    /**
     * Pending downloads keyed by URL; a present key means a download is already running. Always
     * accessed while synchronized on this map, and entries are removed only by the download task.
     */
    private final Map<String, Set<AvatarCallback>> callbacksByUrl = new HashMap<String, Set<AvatarCallback>>();
    private AvatarToken loadTask = null;

    public interface AvatarCallback {

        public void onAvatarLoaded(Bitmap bitmap, String url, boolean isRedirection);
    }

    // 获取头像文件路径
    static String getAvatarFilePath() {
        // With user id 12345 this gives the files directory plus "/user_avatar/12345_avatar.jpg";
        // with no user id the name falls back to "avatar.jpg".
        return HexinApplication.getInstance().getFilesDir() + File.separator + "user_avatar" + File.separator + getAvatarFileName();
    }

    // 获取头像文件名称, 根据用户名而不同
    private static String getAvatarFileName() {
        String name = "avatar.jpg";
        String userId = MiddlewareProxy.getUserId();
        if (!TextUtils.isEmpty(userId)) {
            name = userId + "_avatar.jpg";
        }
        return name;
    }

    /**
     * 在指定的key后加上[_userid]后缀
     */
    static String appendUserId(String key) {
        // With user id 12345, "last_update_avatar_time" becomes "last_update_avatar_time_12345",
        // so each user keeps separate timestamps; the key is unchanged when no one is logged in.
        String userId = MiddlewareProxy.getUserId();
        if (!TextUtils.isEmpty(userId)) {
            key += "_" + userId;
        }
        return key;
    }

    // 根据文件路径,获取或者新建文件
    static File getOrCreateFile(String pathName) {
        // Returns null for an empty path or when an IOException occurs; otherwise returns the
        // File, even when creation was skipped or did not happen.
        File file = null;
        if (!TextUtils.isEmpty(pathName)) {
            File tmpFile = new File(pathName);
            Logger.debug("UserInfoManager", "UserInfoManager_getOrCreateFile() called with: filePath = [" + pathName + "] ");
            boolean createFile = true;
            try {
                if (!tmpFile.isFile()) {
                    boolean parentExists = false;
                    File parent = tmpFile.getParentFile();
                    if (parent.isDirectory()) {
                        parentExists = true;
                    } else {
                        Logger.error("UserInfoManager",
                                "UserInfoManagergetOrCreateFile(): parent dirs not exsit...");
                    }
                    // mkdirs also returns false when the directories already exist, so
                    // parentExists decides whether the file is still created after a false result.
                    boolean success = parent.mkdirs();
                    if (!success) {
                        Logger.error("UserInfoManager",
                                "UserInfoManagergetOrCreateFile(): create dirs fail or is exsit...");
                        // 目录创建失败时，仅在父目录已存在的情况下创建文件
                        createFile = parentExists;
                    }
                    if (createFile) {
                        // The boolean result is ignored; createNewFile simply returns false when
                        // the file already exists.
                        tmpFile.createNewFile();
                    }
                }
                file = tmpFile;
            } catch (IOException e1) {
                Logger.error(e1);
            }
        }
        return file;
    }

    /**
     * 执行任务
     */
    private void executeTask(Runnable task) {
        if (task != null) {
            // Once active threads reach the core pool size, the task gets its own thread instead
            // of being handed to the pool.
            if (ThreadPool.getExecutor().getActiveCount() >= ThreadPool
                    .getExecutor().getCorePoolSize()) {
                new Thread(task).start();
            } else {
                ThreadPool.getExecutor().execute(task);
            }
        }
    }

    private Runnable createDownloadTask(final String url) {
        return new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(url)) {
                    // The download runs outside the lock, so other callers can still register
                    // callbacks meanwhile. Index 0 is read as the bitmap and index 1 as the
                    // redirect flag.
                    final Object[] result = HexinUtils
                            .downloadBitmapAndCareRedirction(url);
                    synchronized (callbacksByUrl) {
                        Set<AvatarCallback> callbacks = callbacksByUrl.get(url);
                        if (callbacks != null) {
                            // Callbacks run on the download thread while the map lock is held, so
                            // a slow callback blocks requestAvatar for every URL.
                            for (AvatarCallback callback : callbacks) {
                                if (callback != null) {
                                    callback.onAvatarLoaded((Bitmap) result[0], url, (Boolean) result[1]);
                                }
                            }
                            callbacks.clear();
                        }
                        // 务必清除
                        callbacksByUrl.remove(url);
                    }
                }
            }
        };
    }

    /**
     * 获取缓存的头像
     */
    public Bitmap getCachedAvatar() {
        // 1000 * 60 * 60 * 9 = 32,400,000 ms, which still fits in an int before being widened to
        // long.
        long timeOut = 1000 * 60 * 60 * 9; // 9小时更新一次
        // Checks the same preference key that saveAvatar writes. When the interval is over, null
        // is returned without consulting either cache.
        if (HexinUtils.judgeIntervalTimeOver("sp_person_avatar",
                appendUserId("last_update_avatar_time"), timeOut)) {
            return null;
        } else {
            return loadAvatarBitmap();
        }
    }

    private Bitmap loadAvatarBitmap() {
        Bitmap result = null;
        // 尝试从内存中读取
        String bmCacheName = HexinUtils.createBitmapName(LgtUtils.buildAvatarUrl(MiddlewareProxy
                .getUserId()));
        result = BitmapCacheManager.getInstance().getBitmap(
                2, bmCacheName);
        if (result == null) {
            // On a memory miss, falls back to the file and puts any hit back into the memory cache
            // for the next call.
            result = HexinUtils.loadImageFromCacheByFilePath(getAvatarFilePath());
            if (result != null) {
                BitmapCacheManager.getInstance().putBitmapToWeakRef(
                        bmCacheName,
                        result);
            } else {
                result = null;
            }
        }
        return result;
    }

    /**
     * 设置头像
     */
    public void saveAvatar(Bitmap bitmap, String url) {
        // A null or recycled bitmap is ignored completely, so the timestamp is not refreshed
        // either.
        if (bitmap != null && !bitmap.isRecycled()) {
            File avatarFile = getOrCreateFile(AvatarManager
                    .getAvatarFilePath());
            // 存储到文件
            if (avatarFile != null) {
                // The file write is skipped when the file could not be obtained, but the memory
                // cache and timestamp are still updated.
                HexinUtils.saveImageToCache(bitmap, avatarFile,
                        Bitmap.CompressFormat.JPEG);
            }
            // 存储到内存
            BitmapCacheManager.getInstance().putBitmapToWeakRef(HexinUtils.createBitmapName(
                    LgtUtils.buildAvatarUrl(MiddlewareProxy.getUserId())), bitmap);
            // 记录更新时间
            SharedPrefs.putLong("sp_person_avatar",
                    appendUserId("last_update_avatar_time"),
                    System.currentTimeMillis());
        }
    }

    /**
     * 请求头像
     */
    public void requestAvatar(AvatarCallback callback, String url) {
        if (!TextUtils.isEmpty(url)) {
            synchronized (callbacksByUrl) {
                // The URL is already downloading, so the callback only joins its set; being a
                // HashSet, the same callback registered twice is notified once.
                if (callbacksByUrl.keySet().contains(url)) {
                    final Set<AvatarCallback> callbacks = callbacksByUrl.get(url);
                    if (callbacks != null) {
                        callbacks.add(callback);
                    }
                    return;
                }
                final Set<AvatarCallback> callbacks = new HashSet<AvatarCallback>();
                callbacks.add(callback);
                callbacksByUrl.put(url, callbacks);
            }
            // Started after leaving the lock; the task itself takes the lock only to deliver
            // results.
            executeTask(createDownloadTask(url));
        }
    }

    public String getCachedNickname() {
        String result = "";
        long timeOut = 1000 * 60 * 60 * 9; // 9小时更新一次
        // 时间限定
        boolean outtime = HexinUtils.judgeIntervalTimeOver("sp_person_avatar",
                appendUserId("last_update_nickname_time"), timeOut);
        if (!outtime) {
            String uid = MiddlewareProxy.getUserId();
            if (!TextUtils.isEmpty(uid)) {
                // The result stays the empty string when the timestamp has expired or no user is
                // logged in.
                result = SharedPrefs.getString("_sp_last_username",
                        appendUserId("login_nickname"));
            }
        }
        return result;
    }

    public void saveNickname(String nickname) {
        String uid = MiddlewareProxy.getUserId();
        // An empty nickname or missing user id writes nothing and leaves the timestamp alone.
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(nickname)) {
            SharedPrefs.putString("_sp_last_username",
                    appendUserId("login_nickname"), nickname);
            // 记录更新时间
            SharedPrefs.putLong("sp_person_avatar",
                    appendUserId("last_update_nickname_time"),
                    System.currentTimeMillis());
        }
    }

    interface AvatarToken {

    }
}
