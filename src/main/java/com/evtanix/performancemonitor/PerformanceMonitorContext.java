/*
 * Holds the application context and produces the common details the library reports. init stores
 * the context and the provider statically and copies the provider's version, model, API level, app
 * name, svn version and package name into CommonInfo, along with the storage root and total
 * memory. The provide methods return defaults meant to be overridden by a subclass; initUserInfo
 * is a separate call that adds the user ID and name.
 */
package com.evtanix.performancemonitor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.evtanix.performancemonitor.utils.CaserEncryUtil;
import com.evtanix.performancemonitor.utils.MonitorUtil;
import com.evtanix.performancemonitor.utils.NetWorkManager;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * 库需要进行一些公共信息的采集，这个类主要用来放置这些信息
 */
public class PerformanceMonitorContext {
    private static final String TAG = "PerformMonitorContext";
    /**
     * Set by init or lazily by getInstance; initCommonInfo and initUserInfo read values through it
     * rather than through this.
     */
    private static PerformanceMonitorContext instance = null;
    /**
     * Static, so provideContext returns the same context from every instance once any init has
     * run.
     */
    private static Context applicationContext = null;

    private static final int DEFAULT_BLOCK_LIMIT = 1000;

    /**
     * 使用PerformanceMonitorContext，要先调用此方法进行context和基本信息的初始化
     *
     * @param context 应用context
     * @param manager 提供公共信息的实例
     */
    public void init(Context context, PerformanceMonitorContext manager) {
        // Must be stored before initCommonInfo, since the version, app name and package name
        // lookups read it.
        applicationContext = context;
        PerformanceMonitorContext.instance = manager;
        initCommonInfo();
    }

    private void initCommonInfo() {
        CommonInfo.setVersionName(instance.provideVersionName());
        CommonInfo.setPhoneModel(instance.provideModel());
        CommonInfo.setApiLevel(instance.provideAPIlevel());
        CommonInfo.setAppName(instance.provideAppName());
        CommonInfo.setSvnVersion(instance.provideSvnVersion());
        CommonInfo.setPackageName(instance.providePackageName());
        // Picks the storage root before any record is saved, since InfoWriter prefixes ROOT_PATH
        // to each path.
        CommonInfo.initRootPath();
        CommonInfo.setTotalMemory(MonitorUtil.getTotleMemory());
    }

    /**
     * Not called by init; until it runs the user fields stay unset. The ID is passed through
     * CaserEncryUtil before storing, the name is stored as is, and nothing happens when no
     * instance exists.
     */
    public void initUserInfo() {
        if (instance != null) {
            CommonInfo.setUserID(caserEncryString(instance.provideUid()));
            CommonInfo.setUserName(instance.provideUname());
        }
    }

    private String caserEncryString(String in) {
        return CaserEncryUtil.caserEncry(in);
    }

    /**
     * A provider created here has no context of its own; its lookups depend on whatever init last
     * stored in the static field.
     */
    public static PerformanceMonitorContext getInstance() {
        if (instance == null) {
            instance = new PerformanceMonitorContext();
        }
        return instance;
    }

    public Context provideContext() {
        return applicationContext;
    }

    /**
     * Returns null when the lookup fails; the Throwable catch also covers a null
     * applicationContext before init.
     */
    public String provideVersionName() {
        String versionName = null;
        try {
            PackageManager pm = applicationContext.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(applicationContext.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Throwable e) {
            Log.e(TAG, "can't get versionName");
        }
        return versionName;
    }

    /**
     * The label comes from the package's application info, and any failure yields null as in
     * provideVersionName.
     */
    public String provideAppName() {
        String appName = null;
        try {
            PackageManager pm = applicationContext.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(applicationContext.getPackageName(), 0);
            appName = packageInfo.applicationInfo.loadLabel(applicationContext.getPackageManager()).toString();
        } catch (Throwable e) {
            Log.e(TAG, "can't get appName");
        }
        return appName;
    }

    /**
     * Unlike the two lookups above it has no catch, so it needs init to have stored a context; a
     * name that MonitorUtil.isStringEmpty reports as empty becomes "UNKNOWN".
     */
    public String providePackageName() {
        String packageName = applicationContext.getPackageName();
        if (MonitorUtil.isStringEmpty(packageName)) {
            packageName = "UNKNOWN";
        }
        return packageName;
    }

    public String provideAPIlevel() {
        // SDK number and release joined by one space, e.g. "30 11" for SDK 30 with release "11".
        return Build.VERSION.SDK_INT + " " + Build.VERSION.RELEASE;
    }

    public String provideModel() {
        return Build.MODEL;
    }

    public String provideNetworkType() {
        return NetWorkManager.getNetWorkType(applicationContext);
    }

    /**
     * 请提供卡顿阈值
     */
    public int provideBlockThreshold() {
        // 1000 unless a subclass overrides this method.
        return DEFAULT_BLOCK_LIMIT;
    }

    /**
     * 请提供当前用户ID
     */
    public String provideUid() {
        // Returns the fixed text "uid" unless overridden; initUserInfo encodes whatever this
        // returns before storing it.
        return "uid";
    }

    public String provideSvnVersion() {
        return "svnVersion";
    }

    public String provideUname() {
        return "uname";
    }

    /**
     * 请提供当前CBAS信息
     */
    public String provideCBASInfo() {
        // Fixed "CBAS" unless overridden.
        return "CBAS";
    }

    /**
     * 统计文件目录配置
     */
    public String providePath() {
        // Defaults to Configuration.FILE_PATH.
        return Configuration.FILE_PATH;
    }

    /**
     * 请提供调用堆栈白名单
     *
     * @return 堆栈
     */
    public List<String> provideBlockWhiteList() {
        // A new empty list on each call, so by default no stack entries are whitelisted and
        // changes a caller makes to the list are not kept.
        return new LinkedList<String>();
    }

    /**
     * 获取泄露监控Activity白名单
     *
     * @return 类名
     */
    public HashSet<String> provideLeakWhiteList() {
        // A new empty set on each call, so by default no Activity class is excluded from leak
        // checks.
        return new HashSet<String>();
    }

}
