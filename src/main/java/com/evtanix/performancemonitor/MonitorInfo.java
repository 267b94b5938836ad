package com.evtanix.performancemonitor;

/**
 * One monitor record: its type (Configuration.*_MONITOR), the folder under the monitor root and
 * the file it is appended to, and its own fields.
 */
public abstract class MonitorInfo {
    private final int monitorType;
    private final String filepath;
    private final String filename;
    private String networkType;
    private String cbasInfo;

    protected MonitorInfo(int monitorType, String folder, String filename) {
        this.monitorType = monitorType;
        this.filepath = Configuration.FILE_PATH + folder;
        this.filename = filename;
    }

    public int getMonitorType() {
        return monitorType;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getFilename() {
        return filename;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setCbasInfo(String cbasInfo) {
        this.cbasInfo = cbasInfo;
    }

    /** The record's own fields as key/value pairs, in order. */
    protected abstract Object[] fields();

    /** The common app and user info lines this record is filed with. */
    public String flushString() {
        return CommonInfo.getInfoString();
    }

    /** The record's own fields, one "key=value" line each. */
    public String infoString() {
        StringBuilder sb = new StringBuilder();
        Object[] fields = fields();
        for (int i = 0; i < fields.length; i += 2) {
            sb.append(fields[i]).append(Configuration.KV).append(fields[i + 1]).append('\n');
        }
        sb.append("networkType").append(Configuration.KV).append(networkType).append('\n');
        sb.append("cbasInfo").append(Configuration.KV).append(cbasInfo).append('\n');
        return sb.toString();
    }
}
