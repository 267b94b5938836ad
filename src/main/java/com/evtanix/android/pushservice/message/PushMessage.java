/*
 * Carries one push message between components as a Parcelable holding five strings, and derives
 * further fields from the content string, which is read as a JSON object. resolveAppId, getPushId
 * and isSuccess each parse content afresh on every call and treat any parse failure or missing key
 * as no value. resolveAppId also stores the app ID it finds. writeToParcel and the CREATOR handle
 * the fields in one fixed order.
 */
package com.evtanix.android.pushservice.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import android.text.TextUtils;

public class PushMessage implements Parcelable
{
    private String appId;
    private String title;
    private String content;
    private String extra;
    private String uid;

    public static final Creator<PushMessage> CREATOR;

    static {
        CREATOR = new Creator<PushMessage>() {
            public PushMessage createFromParcel(final Parcel parcel) {
                return readPushMessage(parcel);
            }
            
            public PushMessage[] newArray(final int size) {
                return createArray(size);
            }

            public PushMessage[] createArray(final int size) {
                return new PushMessage[size];
            }

            // Fields are read in exactly the order writeToParcel writes them (appId, title,
            // content, extra, uid); changing one side without the other shifts every later field.
            public PushMessage readPushMessage(final Parcel parcel) {
                final PushMessage pushMessage = new PushMessage();
                pushMessage.appId = parcel.readString();
                pushMessage.title = parcel.readString();
                pushMessage.content = parcel.readString();
                pushMessage.extra = parcel.readString();
                pushMessage.uid = parcel.readString();
                return pushMessage;
            }
        };
    }

    /**
     * Returns the stored appId when it is non-empty; otherwise it looks up "APPID" in the content
     * JSON and, if that value is non-empty, stores it in appId so later calls skip parsing. A null
     * content, invalid JSON, missing key or empty value yields null and leaves appId unchanged;
     * for example, content {"APPID":"a1"} with no appId returns "a1".
     */
    public String resolveAppId() {
        String string = null;
        resolved: {
            if (!TextUtils.isEmpty(this.appId)) {
                string = this.appId;
            }
            else {
                lookup: {
                    if (this.content != null) {
                        try {
                            final String appId = new JSONObject(this.content).getString("APPID");
                            if (!TextUtils.isEmpty(appId)) {
                                this.appId = appId;
                                string = this.appId;
                                break resolved;
                            }
                            break lookup;
                        }
                        catch (Exception ex) {
                            break lookup;
                        }
                    }
                    string = null;
                }
                return string;
            }
        }
        return string;
    }
    
    /**
     * Returns the "ID" value from the content JSON, or null when content is null, cannot be
     * parsed, lacks the key or holds an empty string.
     */
    public String getPushId() {
        String result;
        if (this.content != null) {
            try {
                final String s = result = new JSONObject(this.content).getString("ID");
                if (!TextUtils.isEmpty(s))
                    return s;
            }
            catch (Exception ex) {}
            result = null;
        }
        else {
            result = null;
        }
        return result;
    }
    
    /**
     * True only when the content JSON has a "CODE" that reads as the integer 0; a missing key, a
     * non-numeric value or invalid JSON gives false.
     */
    public boolean isSuccess() {
        boolean success = false;
        if (this.content != null) {
            try {
                if (new JSONObject(this.content).getInt("CODE") == 0) {
                    success = true;
                }
            }
            catch (Exception ex) {
            }
        }
        return success;
    }
    
    public String getAppId() {
        return this.appId;
    }
    
    public String getTitle() {
        return this.title;
    }
    
    public String getContent() {
        return this.content;
    }
    
    public void setAppId(final String appId) {
        this.appId = appId;
    }
    
    public void setTitle(final String title) {
        this.title = title;
    }
    
    public void setContent(final String content) {
        this.content = content;
    }
    
    public void setExtra(final String extra) {
        this.extra = extra;
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(final String uid) {
        this.uid = uid;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.appId);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.extra);
        dest.writeString(this.uid);
    }
}
