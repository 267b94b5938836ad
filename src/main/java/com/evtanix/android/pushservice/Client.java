/*
 * Holds what the push service keeps for one bound app, with plain getters and setters plus tag
 * helpers. Tags are one comma-separated string; mergeTags and delTags split both sides into
 * ordered sets, apply union or difference, and join the result back. Two clients are equal when
 * their app ids are equal, so sets and maps hold at most one client per app id.
 */
package com.evtanix.android.pushservice;

import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An app bound to the push service: its app id (one client per app id), certificate, user id,
 * tags (comma separated), extra data and the service that receives its messages.
 */
public class Client {
    private String cert;
    private String appId;
    private String uid;
    private String tags;
    private String extra;
    private String packageName;
    private String messageReceiverAction;
    private String messageReceiverName;

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getMessageReceiverAction() {
        return messageReceiverAction;
    }

    public void setMessageReceiverAction(String messageReceiverAction) {
        this.messageReceiverAction = messageReceiverAction;
    }

    public String getMessageReceiverName() {
        return messageReceiverName;
    }

    public void setMessageReceiverName(String messageReceiverName) {
        this.messageReceiverName = messageReceiverName;
    }

    /**
     * Trims each tag and drops empty ones; null gives an empty set, and the LinkedHashSet keeps
     * first-seen order and drops duplicates.
     */
    private static Set<String> split(String tags) {
        Set<String> set = new LinkedHashSet<String>();
        if (tags != null) {
            for (String tag : tags.split(",")) {
                if (tag.trim().length() > 0) {
                    set.add(tag.trim());
                }
            }
        }
        return set;
    }

    public void mergeTags(String newTags) {
        Set<String> set = split(tags);
        // Example: tags "a, b" merged with "b,c" become "a,b,c".
        set.addAll(split(newTags));
        tags = TextUtils.join(",", set);
    }

    public void delTags(String oldTags) {
        Set<String> set = split(tags);
        // Example: "a,b,c" minus "b" becomes "a,c"; removing every tag leaves an empty string, not
        // null.
        set.removeAll(split(oldTags));
        tags = TextUtils.join(",", set);
    }

    @Override
    public boolean equals(Object o) {
        // Compares only appId, two null app ids counting as equal; all other fields are ignored.
        return o instanceof Client && TextUtils.equals(appId, ((Client) o).appId);
    }

    @Override
    public int hashCode() {
        // Hashes only appId, in step with equals.
        return appId == null ? 0 : appId.hashCode();
    }
}
