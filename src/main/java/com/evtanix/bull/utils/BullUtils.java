/*
 * Provides static helpers for the bundle framework: string read and write in shared preferences,
 * and network checks. It builds relative paths for a bundle's current, in-progress, backup and
 * status files from a name and version. It reads whole files from internal storage or assets,
 * writes through a temporary file, and copies APKs from assets or between paths. It reads package
 * info, icon and label from an uninstalled APK through PackageManager. Only
 * getPackageInfo(context, name, version) and copyBundleATI prefix context.getFilesDir(); the other
 * file methods use paths exactly as given. HTTP requests go through the RequestQueue registered
 * with BullBundleManager under HTTP_REQUESTQUEUE.
 */
package com.evtanix.bull.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.evtanix.bull.BullBundleManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 工具类，提供读取assets中文件
 *
 */
public class BullUtils {
    /**
     * Returns silently if context is null or name or key is empty. A null value is stored as "",
     * so a written key never reads back as null. commit() writes synchronously, and its result is
     * ignored.
     */
    public static void writeSP(Context context, String name, String key, String value) {
        if (null == context || TextUtils.isEmpty(name) || TextUtils.isEmpty(key)) {
            return;
        }
        value = null == value ? "" : value;
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * The fourth parameter is the default for a missing key; a null default becomes "". The result
     * is therefore null only when the arguments are rejected.
     */
    public static String readSP(Context context, String name, String key, String value) {
        if (null == context || TextUtils.isEmpty(name) || TextUtils.isEmpty(key)) {
            return null;
        }
        value = null == value ? "" : value;
        return context.getSharedPreferences(name, context.MODE_PRIVATE).getString(key, value);
    }

    /* 检查网络连接是否可用 */
    public static boolean isNetworkAvailable(Context ac) {
        // Returns false when there is no ConnectivityManager or no active network; otherwise it
        // reports whether the active network is connected.
        ConnectivityManager cm = (ConnectivityManager) ac
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null) {
                return ni.isConnected();
            }
        }
        return false;
    }

    /* 判断网络连接是否为wifi */
    public static boolean isNetworkWIFI(Context ac) {
        // Checks only the type of the active network, not whether it is connected; false when
        // there is no active network.
        ConnectivityManager cm = (ConnectivityManager) ac
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null) {
                return ni.getType() == ConnectivityManager.TYPE_WIFI;
            }
        }
        return false;
    }

    /**
     * 获取指定bundle的信息
     *
     * @param context
     * @param bundleName
     * @param version
     * @return
     */
    public static PackageInfo getPackageInfo(Context context, String bundleName, String version) {
        // For "foo" and "1.2" the relative path is "bundles/current/foo_1.2.apk", prefixed with
        // the files directory. If name or version is null, a null archive path is passed on.
        String relativePath = getCurrentBundlePath(bundleName, version);
        String archivePath = null;
        if (relativePath != null) {
            archivePath = context.getFilesDir() + File.separator + relativePath;
        }
        return getPackageInfo(context, archivePath);
    }

    /**
     * 获取指定路径下的bundle信息
     *
     * @param context
     * @param archivePath
     * @return
     */
    public static PackageInfo getPackageInfo(Context context, String archivePath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            // GET_ACTIVITIES makes the result include the archive's activity list. Any exception
            // is caught and logged, so the caller just gets null.
            info = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 读取本地文件内容
     *
     * @param filePath
     * @return
     */
    public static String readStringFromInternal(String filePath) {
        // Returns null when the path is null, the file is absent, or reading fails. The bytes are
        // decoded with the platform default charset, matching saveDataToInternal's getBytes.
        String content = null;
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                FileInputStream in = null;
                try {
                    in = new FileInputStream(file);
                    // The buffer is sized from the bytes the stream reports as available and
                    // filled by a single read call.
                    byte[] buffer = new byte[in.available()];
                    in.read(buffer);
                    content = new String(buffer);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
        return content;
    }

    /**
     * The path is relative to the assets root. A missing asset raises FileNotFoundException, which
     * is logged, and null is returned.
     */
    public static String readStringFromAsset(Context cx, String path) {
        String content = null;
        if (cx != null && path != null) {
            InputStream is = null;
            try {
                is = cx.getAssets().open(path);
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                content = new String(buffer);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return content;
    }

    /**
     * 获取当前与名为bundle名的Bundle的实际路径
     *
     * @param bundleName
     * @return
     */
    public static String getCurrentBundlePath(String bundleName, String version) {
        // Null name or version yields null. Otherwise, e.g. "foo" and "1.2" give
        // "bundles/current/foo_1.2.apk".
        if (bundleName != null && version != null) {
            return new StringBuffer().append(BullConstants.BUNDLE_CURRENT_PATH)
                    .append(File.separator).append(bundleName).append("_").append(version)
                    .append(BullConstants.BUNDLE_SUFFIX).toString();
        }
        return null;
    }

    /**
     * 获取名为bundle名的正在下载的文件路径
     *
     * @param bundleName
     * @return
     */
    public static String getDownloadBundlePath(String bundleName, String version) {
        // Same path as the current bundle plus ".download", e.g.
        // "bundles/current/foo_1.2.apk.download". The in-progress file thus sits beside the
        // finished one.
        if (bundleName != null && version != null) {
            return new StringBuffer().append(BullConstants.BUNDLE_CURRENT_PATH)
                    .append(File.separator).append(bundleName).append("_").append(version)
                    .append(BullConstants.BUNDLE_SUFFIX).append(".download")
                    .toString();
        }
        return null;
    }

    /**
     * 获取bundle的状态文件存储路径
     *
     * @param bundleName
     * @return
     */
    public static String getBundleStatusPath(String bundleName, String version) {
        // Status files sit in the bundles root, not under current, e.g. "bundles/foo_1.2.status".
        if (bundleName != null && version != null) {
            return new StringBuffer().append(BullConstants.BUNDLE_PATH)
                    .append(File.separator).append(bundleName).append("_").append(version)
                    .append(BullConstants.BUNDLE_STATUS_SUFFIX).toString();
        }
        return null;
    }

    /**
     * 获取当前与名为bundle名的Bundle的备份路径
     *
     * @param bundleName
     * @return
     */
    public static String getBackupBundlePath(String bundleName, String version) {
        // e.g. "foo" and "1.2" give "bundles/backup/foo_1.2.apk".
        if (bundleName != null && version != null) {
            return new StringBuffer().append(BullConstants.BUNDLE_BACKUP_PATH)
                    .append(File.separator).append(bundleName).append("_").append(version)
                    .append(BullConstants.BUNDLE_SUFFIX).toString();
        }
        return null;
    }

    /**
     * 获取当前bundles.config的路径
     *
     * @return
     */
    public static String getBullConfigPath() {
        // Gives "bundles/bundles.config".
        return new StringBuffer().append(BullConstants.BUNDLE_PATH)
                .append(File.separator).append(BullConstants.BUNDLE_CONFIG_NAME).toString();
    }

    /**
     * 获取bundles.config配置的临时文件路径
     *
     * @return
     */
    public static String getBullConfigTempPath() {
        // Gives "bundles/bundles_config.temp".
        return new StringBuffer().append(BullConstants.BUNDLE_PATH)
                .append(File.separator).append(BullConstants.BUNDLE_CONFIG_TEMP_NAME).toString();
    }

    /**
     * 获取当前bundles.config的备份路径
     *
     * @return
     */
    public static String getBackupBullConfigPath() {
        // Gives "bundles/backup/bundles.config".
        return new StringBuffer().append(BullConstants.BUNDLE_BACKUP_PATH)
                .append(File.separator).append(BullConstants.BUNDLE_CONFIG_NAME).toString();
    }

    /**
     * 获取bundles.config的状态文件保存路径
     *
     * @return
     */
    public static String getBullConfigStatusPath() {
        // Gives "bundles/bundles.config.status".
        return new StringBuffer().append(BullConstants.BUNDLE_PATH)
                .append(File.separator).append(BullConstants.BUNDLE_CONFIG_STATUS_NAME).toString();
    }

    /**
     * 将数据存到内部存储中
     *
     * @param data
     * @param filePath
     */
    public static void saveDataToInternal(String data, String filePath) {
        // Null data or path does nothing. The data is written to a temporary file that then
        // replaces any existing file, so a failed write keeps the old content; errors are logged.
        if (data != null && filePath != null) {
            ensureParentPathExist(filePath);
            FileOutputStream out = null;
            File tmp = null;
            try {
                File f = null;
                f = new File(filePath);
                // The temporary file is the target path plus ".tmp", e.g.
                // "bundles/bundles.config.tmp", in the same directory.
                tmp = new File(filePath + ".tmp");
                out = new FileOutputStream(tmp);
                // getBytes uses the platform default charset, which the readers in this class also
                // use to decode.
                out.write(data.getBytes());
                // The stream is closed before the rename so all bytes are on disk. Setting out to
                // null afterwards stops the finally block from closing it again.
                out.close();
                out = null;
                // A false result from renameTo is turned into an exception, so the catch block
                // deletes the temporary file.
                if (!tmp.renameTo(f)) {
                    throw new IOException("rename failed: " + filePath);
                }
            } catch (Exception e) {
                // 写入失败时保留原文件
                e.printStackTrace();
                if (tmp != null) {
                    tmp.delete();
                }
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 确保路径的父路径存在
     *
     * @param path
     */
    public static void ensureParentPathExist(String path) {
        // mkdirs creates every missing ancestor directory; its result is ignored.
        File f = new File(path);
        File dir = f.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 从web请求一段字符串
     *
     * @param context
     * @param url           哪里去请求
     * @param listener      请求成功的监听
     * @param errorListener 请求失败的监听
     */
    public static void requestStringFromWeb(Context context, String url, Response.Listener<String> listener,
                                            Response.ErrorListener errorListener) {
        // Does nothing if url or context is null. The GET request is queued only if the registered
        // service is a RequestQueue; otherwise it is dropped and neither listener is called.
        if (url != null && context != null) {
            StringRequest sr = new StringRequest(url, listener, errorListener);
            Object obj = BullBundleManager.getInstance().peekServiceInstance(BullConstants.ServiceAction.HTTP_REQUESTQUEUE);
            if (obj instanceof RequestQueue) {
                ((RequestQueue) obj).add(sr);
            }
        }
    }

    /**
     * 读取apk文件的图标
     *
     * @param context
     * @param archiveFilePath
     * @return
     */
    public static Drawable getAppIcon(Context context, String archiveFilePath) {
        // Parses the archive, then points sourceDir and publicSourceDir at it so PackageManager
        // can load the icon from the uninstalled APK. Returns null if the archive cannot be
        // parsed.
        PackageManager pm = context.getPackageManager();
        PackageInfo info = getPackageInfo(context, archiveFilePath);
        if (info == null) {
            return null;
        }
        ApplicationInfo appInfo = info.applicationInfo;
        if (Build.VERSION.SDK_INT >= 8) {
            appInfo.sourceDir = archiveFilePath;
            appInfo.publicSourceDir = archiveFilePath;
        }

        return pm.getApplicationIcon(appInfo);
    }

    /**
     * Loads the label the same way as getAppIcon. Returns null when the archive cannot be parsed.
     */
    public static CharSequence getAppLabel(Context context, String archiveFilePath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = getPackageInfo(context, archiveFilePath);
        if (info == null) {
            return null;
        }
        ApplicationInfo appInfo = info.applicationInfo;
        if (Build.VERSION.SDK_INT >= 8) {
            appInfo.sourceDir = archiveFilePath;
            appInfo.publicSourceDir = archiveFilePath;
        }

        return pm.getApplicationLabel(appInfo);
    }

    public static void showDialog(Activity ac, String title, String text) {
        // The only button has a null listener, so tapping it just dismisses the dialog.
        new AlertDialog.Builder(ac).setTitle(title).setMessage(text)
                .setPositiveButton("确定", null).show();
    }

    /**
     * 将Bundle的APK从内部存储内部复制
     *
     * @param sourcePath
     * @param targetPath
     */
    public static boolean copyBundleITI(String sourcePath, String targetPath) {
        // Returns true only after the whole source has been copied in 1 KB chunks. Any existing
        // target is deleted first, so a missing source yields false and no target. An IOException
        // yields false and may leave a partly written target.
        boolean ret = false;
        InputStream in = null;
        FileOutputStream out = null;
        File sourceFile = new File(sourcePath);
        File targetFile = new File(targetPath);
        // This also creates the source's parent directory, even when the source file does not
        // exist.
        ensureParentPathExist(sourcePath);
        ensureParentPathExist(targetPath);
        if (targetFile.exists()) {
            targetFile.delete();
        }
        if (sourceFile.exists()) {
            try {
                in = new FileInputStream(sourceFile);
                out = new FileOutputStream(targetFile);
                byte[] buffer = new byte[1024];
                int read = 0;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                ret = true;
            } catch (IOException e) {
                e.printStackTrace();
                ret = false;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 将Bundle的APK从Assets目录复制到当前的内部存储
     *
     * @param context
     * @param bundleName
     */
    public static void copyBundleATI(Context context, String bundleName) {
        InputStream in = null;
        FileOutputStream out = null;
        // bundleName is both the asset path and the target path under the files directory, e.g.
        // asset "foo.apk" becomes files/foo.apk.
        String path = context.getFilesDir() + File.separator + bundleName;
        File targetFile = new File(path);
        ensureParentPathExist(path);
        // An existing target is never overwritten, so repeat calls do nothing once the copy has
        // succeeded.
        if (!targetFile.exists()) {
            try {
                in = context.getAssets().open(bundleName);
                if (in == null) {
                    return;
                }
                out = new FileOutputStream(path);
                byte[] buffer = new byte[1024];
                int read = 0;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Deleting the partial file lets the next call retry the copy, since the exists
                // check would otherwise skip it.
                targetFile.delete();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 删除文件
     *
     * @param absolutePath
     */
    public static boolean delFile(String absolutePath) {
        // Returns File.delete's result, which is false when the file is absent or cannot be
        // removed.
        File f = new File(absolutePath);
        return f.delete();
    }

}
