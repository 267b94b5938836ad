/*
 * Holds one shared, mutable set of SDK settings reached through get(). Callers set the app id,
 * secret, ext, broker host, port, SSL flag and upload URL, and other code reads them back, as
 * HXIMService does each time it builds its broker connection.
 */
package com.evtanix.imsdk.config;

/**
 * Process-wide SDK settings: the app's identity, the broker address and the file upload URL.
 */
public class HXIMConfigure {

    /**
     * Created eagerly when the class loads, so get() never returns null and needs no locking.
     */
    private static final HXIMConfigure ourInstance = new HXIMConfigure();

    public static HXIMConfigure get() {
        return ourInstance;
    }

    private HXIMConfigure() {
    }

    /**
     * Every string defaults to empty and ssl to false, so a getter called before its setter
     * returns "" or false.
     */
    private String appId = "";
    private String appSecret = "";
    private String appExt = "";
    private boolean ssl = false;
    private String host = "";
    private String port = "";
    private String uploadUrl = "";

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getAppExt() {
        return appExt;
    }

    public void setAppExt(String appExt) {
        this.appExt = appExt;
    }

    public boolean isSsl() {
        return ssl;
    }

    public void setSsl(boolean ssl) {
        this.ssl = ssl;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }
}
