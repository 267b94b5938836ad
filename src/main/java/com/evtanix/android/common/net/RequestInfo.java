package com.evtanix.android.common.net;

/** A request sent to the push server and waiting for its reply. */
public class RequestInfo {
    private final int type;
    private final int subtype;
    private final String appId;

    public RequestInfo(int type, int subtype, String appId) {
        this.type = type;
        this.subtype = subtype;
        this.appId = appId;
    }

    public int getType() {
        return type;
    }

    public int getSubtype() {
        return subtype;
    }

    public String getAppId() {
        return appId;
    }
}
