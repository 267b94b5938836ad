/*
 * Process-wide static store of app, device and user details, filled by PerformanceMonitorContext
 * during init and read when records are written. getInfoString renders the fields as
 * "key=value\r\n" lines using the Configuration keys, caching everything except user name and ID
 * in a StringBuilder built on first use. getInfoStringForLeak joins the same nine values in one
 * line with "^^^". initRootPath picks the storage root that InfoWriter prefixes to every record
 * path.
 */
package com.evtanix.performancemonitor;

import android.os.Environment;

public class CommonInfo {
    private static final String TAG = "CommomInfo";
    private static String userName;
    /**
     * Stays null until initUserInfo runs; StringBuilder appends a null String as the text "null",
     * so both info strings then show "userID=null" or "null".
     */
    private static String userID = null;
    /**
     * Fixed to "ANDROID" with no setter, so every info string reports this system type.
     */
    private static String systemType = "ANDROID";
    private static String appName;
    private static String packageName;
    private static String versionName;
    private static String phoneModel;
    private static String apiLevel;
    private static String svnVersion;
    /**
     * Cache filled by initInfoString and reused by getInfoString; setters called after it is built
     * do not change the cached lines until initInfoString runs again.
     */
    private static StringBuilder sb = null;
    /**
     * Empty until initRootPath runs; InfoWriter prepends it to each record directory, so with the
     * empty default the path is used exactly as the record supplies it.
     */
    public static String ROOT_PATH = "";
    /**
     * Public and also reachable through getTotalMemory and setTotalMemory; initCommonInfo stores
     * MonitorUtil.getTotleMemory() here.
     */
    public static long TOTLE_MEMORY = 0;

    public static void setAppName(String appName) {
        CommonInfo.appName = appName;
    }

    public static void setVersionName(String versionName) {
        CommonInfo.versionName = versionName;
    }

    public static void setUserID(String userID) {
        CommonInfo.userID = userID;
    }

    public static void setUserName(String userName) {
        CommonInfo.userName = userName;
    }

    public static void setPhoneModel(String phoneModel) {
        CommonInfo.phoneModel = phoneModel;
    }

    public static void setApiLevel(String apiLevel) {
        CommonInfo.apiLevel = apiLevel;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static String getUserID() {
        return userID;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static void setPackageName(String packageName) {
        CommonInfo.packageName = packageName;
    }

    public static long getTotalMemory() {
        return TOTLE_MEMORY;
    }

    public static void setTotalMemory(long totalMemory) {
        CommonInfo.TOTLE_MEMORY = totalMemory;
    }

    public static String getUserName() {
        return userName;
    }

    public static String getPhoneModel() {
        return phoneModel;
    }

    public static String getApiLevel() {
        return apiLevel;
    }

    public static String getSystemType() {
        return systemType;
    }

    public static String getAppName() {
        return appName;
    }

    public static String getSvnVersion() {
        return svnVersion;
    }

    public static void setSvnVersion(String svnVersion) {
        CommonInfo.svnVersion = svnVersion;
    }

    /**
     * Builds seven "key=value\r\n" lines, e.g. appName "Demo" gives "appName=Demo\r\n"; user name
     * and ID are left out because getInfoString adds them fresh on each call.
     */
    public static void initInfoString() {
        sb = new StringBuilder();
        sb.append(Configuration.SYSTEM_TYPE).append(Configuration.KV).append(systemType).append(Configuration.SEPARATOR);
        sb.append(Configuration.APP_NAME).append(Configuration.KV).append(appName).append(Configuration.SEPARATOR);
        sb.append(Configuration.PACKAGE_NAME).append(Configuration.KV).append(packageName).append(Configuration.SEPARATOR);
        sb.append(Configuration.VERSION_NAME).append(Configuration.KV).append(versionName).append(Configuration.SEPARATOR);
        sb.append(Configuration.SVN_VERSION).append(Configuration.KV).append(svnVersion).append(Configuration.SEPARATOR);
        sb.append(Configuration.PHONE_MODEL).append(Configuration.KV).append(phoneModel).append(Configuration.SEPARATOR);
        sb.append(Configuration.API_LEVEL).append(Configuration.KV).append(apiLevel).append(Configuration.SEPARATOR);
    }

    /**
     * No keys and no trailing separator: nine values joined by eight "^^^", starting with
     * userName, e.g. "u^^^id^^^ANDROID^^^…^^^apiLevel value".
     */
    public static String getInfoStringForLeak() {
        StringBuilder sb = new StringBuilder();
        sb.append(userName);
        sb.append(Configuration.LEAK_INFO_SEPARATOR).append(userID);
        sb.append(Configuration.LEAK_INFO_SEPARATOR).append(systemType);
        sb.append(Configuration.LEAK_INFO_SEPARATOR).append(appName);
        sb.append(Configuration.LEAK_INFO_SEPARATOR).append(packageName);
        sb.append(Configuration.LEAK_INFO_SEPARATOR).append(versionName);
        sb.append(Configuration.LEAK_INFO_SEPARATOR).append(svnVersion);
        sb.append(Configuration.LEAK_INFO_SEPARATOR).append(phoneModel);
        sb.append(Configuration.LEAK_INFO_SEPARATOR).append(apiLevel);
        return sb.toString();
    }

    /**
     * Builds the cached block only on first use, then puts userName and userID lines in front of
     * it, so user details set later still show up while the other fields keep their first values.
     */
    public static String getInfoString() {
        if (sb == null) {
            initInfoString();
        }
        StringBuilder tempSB = new StringBuilder();
        tempSB.append(Configuration.USER_NAME).append(Configuration.KV).append(userName).append(Configuration.SEPARATOR);
        tempSB.append(Configuration.USER_ID).append(Configuration.KV).append(userID).append(Configuration.SEPARATOR);
        tempSB.append(sb.toString());
        return tempSB.toString();
    }

    /**
     * Uses external storage only when it is mounted and its directory is writable; otherwise it
     * falls back to the system data directory path.
     */
    public static void initRootPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.getExternalStorageDirectory().canWrite()) {
            ROOT_PATH = Environment.getExternalStorageDirectory().getPath();
        } else {
            ROOT_PATH = Environment.getDataDirectory().getAbsolutePath();
        }
    }
}
