/*
 * Holds plain data for one download job: where to fetch it, where to save it, text and picture for
 * its notification, plus a status and network type as ints. It has only getters and setters;
 * nothing is checked, strings start as null and the ints as 0 until set.
 */
package com.evtanix.android.service.update;

/** One file to download: its URL, the folder it goes to and its file name, with its retry state. */
public class EQSiteInfoBean {
    private String siteUrl;
    private String path;
    private String fileName;
    private String notificationName;
    private String notificationPic;
    private int downloadStatus;
    private int networkType;

    public EQSiteInfoBean() {
    }

    /**
     * Fills only URL, folder and file name; the notification fields stay null and both ints stay
     * 0.
     */
    public EQSiteInfoBean(String siteUrl, String path, String fileName) {
        this.siteUrl = siteUrl;
        this.path = path;
        this.fileName = fileName;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    /**
     * The setter is named setUrl while its getter is getSiteUrl; both work on the same siteUrl
     * field.
     */
    public void setUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getNotificationName() {
        return notificationName;
    }

    public void setNotificationName(String notificationName) {
        this.notificationName = notificationName;
    }

    public String getNotificationPic() {
        return notificationPic;
    }

    public void setNotificationPic(String notificationPic) {
        this.notificationPic = notificationPic;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    /**
     * Stored as given; the numbers mean whatever the code that sets and reads them agrees on.
     */
    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }
}
