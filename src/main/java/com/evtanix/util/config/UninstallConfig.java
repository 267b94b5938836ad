package com.evtanix.util.config;

import android.content.Context;

/**
 * Keeps the page that is opened with the user's parameters when the app is uninstalled.
 */
public class UninstallConfig {

    private static final String SP_NAME = "sp_uninstall_config";
    private static final String KEY_URL = "uninstall_url";

    public static void setUninstallUrl(Context context, String url) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(KEY_URL, url).commit();
    }
}
