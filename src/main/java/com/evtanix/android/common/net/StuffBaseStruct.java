package com.evtanix.android.common.net;

/** One frame from the push server: its type (1 = a pushed message), package id, text and extra data. */
public class StuffBaseStruct {
    private final int type;
    private final int packageId;
    public String content;
    private final String extraData;

    public StuffBaseStruct(int type, int packageId, String content, String extraData) {
        this.type = type;
        this.packageId = packageId;
        this.content = content;
        this.extraData = extraData;
    }

    public int getType() {
        return type;
    }

    public int getPackageId() {
        return packageId;
    }

    public String getContent() {
        return content;
    }

    public String getExtraData() {
        return extraData;
    }
}
