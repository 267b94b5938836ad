package com.evtanix.imsdk.protocol.message;

import org.json.JSONObject;

/**
 * The typed part of a chat message: its mtype, the display text and the ext fields.
 */
public abstract class MessagePayload {

    private final String mtype;
    private final String content;
    protected final JSONObject ext = new JSONObject();

    protected MessagePayload(String mtype, String content) {
        this.mtype = mtype;
        this.content = content;
    }

    public String getMtype() {
        return mtype;
    }

    public String getContent() {
        return content;
    }

    public JSONObject getExt() {
        return ext;
    }

    protected void putExt(String key, Object value) {
        try {
            ext.put(key, value);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }
}
