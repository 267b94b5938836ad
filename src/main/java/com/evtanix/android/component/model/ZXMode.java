/*
 * Holds a news title, a news URL and an action key as a serializable value object, with getters
 * that never return null and a JSON form built only when all three fields are set.
 */
package com.evtanix.android.component.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ZXMode implements Serializable {
    private static final long serialVersionUID = -7711267021340455360L;
    private String newsTitle;
    private String newsUrl;
    private String actionKey;

    public ZXMode() {
    }

    public ZXMode(String newsTitle, String newsUrl, String actionKey) {
        this.newsTitle = newsTitle;
        this.newsUrl = newsUrl;
        this.actionKey = actionKey;
    }

    /**
     * Each getter maps both null and the empty string to "", so callers can use the result without
     * a null check.
     */
    public String getNewsTitle() {
        return TextUtils.isEmpty(this.newsTitle) ? "" : this.newsTitle;
    }

    public String getNewsUrl() {
        return TextUtils.isEmpty(this.newsUrl) ? "" : this.newsUrl;
    }

    public String getActionKey() {
        return TextUtils.isEmpty(this.actionKey) ? "" : this.actionKey;
    }

    /**
     * Returns null when any field is null, so callers must check the result; empty strings pass
     * the check and are written under their own keys.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = null;
        if (this.newsTitle != null && this.newsUrl != null && this.actionKey != null) {
            jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("newsTitle", this.newsTitle);
                jsonObject.putOpt("newsUrl", this.newsUrl);
                jsonObject.putOpt("actionKey", this.actionKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

}
