// Stand-in for the plugin loader's loaded plugin (com.ryg.dynamicload, not served): the plugin
// APK's package info and the class loader its classes come from.
package com.ryg.dynamicload.internal;

import android.content.pm.PackageInfo;

public class DLPluginPackage {
    public final String packageName;
    public final PackageInfo packageInfo;
    public final ClassLoader classLoader;

    public DLPluginPackage(PackageInfo packageInfo, ClassLoader classLoader) {
        this.packageName = packageInfo.packageName;
        this.packageInfo = packageInfo;
        this.classLoader = classLoader;
    }
}
