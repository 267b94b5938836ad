// Stand-in for the plugin loader (com.ryg.dynamicload, not served): it reads a plugin APK's
// package info and keeps it by package name; running plugin code inside the host is not rebuilt,
// so starting a plugin activity reports that it cannot.
package com.ryg.dynamicload.internal;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashMap;
import java.util.Map;

public class DLPluginManager {
    public static final int START_RESULT_NO_PKG = 1;
    private static DLPluginManager instance;
    private final Context context;
    private final Map<String, DLPluginPackage> packages = new HashMap<String, DLPluginPackage>();

    private DLPluginManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DLPluginManager getInstance(Context context) {
        if (instance == null) {
            instance = new DLPluginManager(context);
        }
        return instance;
    }

    public synchronized DLPluginPackage loadApk(String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (info == null) {
            return null;
        }
        DLPluginPackage pluginPackage = new DLPluginPackage(info, getClass().getClassLoader());
        packages.put(info.packageName, pluginPackage);
        return pluginPackage;
    }

    public synchronized DLPluginPackage getPackage(String packageName) {
        return packages.get(packageName);
    }

    public synchronized void clearPackage(String packageName) {
        packages.remove(packageName);
    }

    public int startPluginActivity(Context context, DLIntent intent) {
        return START_RESULT_NO_PKG;
    }
}
