/*
 * A mutable bean for one entry of the update file list. Every field starts null and is set through
 * its setter, and FileListStore copies each field into a filelist row.
 */
package unnamed;

/** One file of the update file list (filelist.xml): what it is, where it comes from and goes. */
public class FileEntry {
    private String type;
    /**
     * FileListStore stores this as the row's appversion, and takes the first entry's value as the
     * version being installed.
     */
    private String appletVersion;
    private String option;
    private String purpose;
    private String fileName;
    private String url;
    private String tip;
    /**
     * The local folder. FileListStore.updateFileList sets it to the download directory for every
     * entry.
     */
    private String path;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAppletVersion() {
        return appletVersion;
    }

    public void setAppletVersion(String appletVersion) {
        this.appletVersion = appletVersion;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
