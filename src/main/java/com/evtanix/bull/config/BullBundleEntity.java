package com.evtanix.bull.config;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;

/**
 * One plugin (bundle) of the plugin configuration: its id, package, version (the plugin APK's
 * versionCode), download URL, the app versions it runs with, its tips, and where its APK is kept
 * under the app's files directory.
 */
public class BullBundleEntity {
    private String id;
    private String pName;
    private String version;
    private String downloadUrl;
    private int sVersion;
    private int eVersion;
    private String tipOnLaunch;
    private String tipOnUpdate;
    private String tipOnDownload;
    private String scheme;

    public static BullBundleEntity createBundleEntityFromJson(JSONObject json) {
        BullBundleEntity entity = new BullBundleEntity();
        entity.id = json.optString("id");
        entity.pName = json.optString("pname");
        entity.version = json.optString("version");
        entity.downloadUrl = json.optString("url");
        entity.sVersion = json.optInt("sversion", 0);
        entity.eVersion = json.optInt("eversion", Integer.MAX_VALUE);
        entity.tipOnLaunch = json.optString("launchtip", null);
        entity.tipOnUpdate = json.optString("updatetip", null);
        entity.tipOnDownload = json.optString("downloadtip", null);
        entity.scheme = json.optString("scheme", null);
        return entity;
    }

    /** Whether the plugin runs with this app version (sversion <= app version <= eversion). */
    public boolean checkVersion(int appVersion) {
        return appVersion >= sVersion && appVersion <= eVersion;
    }

    public String getId() {
        return id;
    }

    public String getPName() {
        return pName;
    }

    public String getVersion() {
        return version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getTipMessageOnLaunch() {
        return tipOnLaunch;
    }

    public String getTipMessageOnUpdate() {
        return tipOnUpdate;
    }

    public String getTipMessageOnDownload() {
        return tipOnDownload;
    }

    /** The scheme of the links that open this plugin. */
    public String getScheme() {
        return scheme;
    }

    public String getBundlePath() {
        return "bundles" + File.separator + pName + ".apk";
    }

    public String getBackupBundlePath() {
        return "bundles" + File.separator + pName + ".bak";
    }

    public String getDownloadBundlePath() {
        return "bundles" + File.separator + pName + ".download";
    }

    public String getBundleRealPath(Context context) {
        return context.getFilesDir() + File.separator + getBundlePath();
    }

    public String getBackupBundleRealPath(Context context) {
        return context.getFilesDir() + File.separator + getBackupBundlePath();
    }

    public String getRealDownloadBundlePath(Context context) {
        return context.getFilesDir() + File.separator + getDownloadBundlePath();
    }
}
