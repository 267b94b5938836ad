/*
 * Carries one share's data between screens as a Parcelable. The type, text, link and share id are
 * fixed at construction, while the title, local picture path and extra data can still be changed.
 * writeToParcel and CREATOR write and read the seven fields in the constructor's parameter order.
 */
package com.evtanix.android.component.share;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What one share sends: its kind (ShareConstants.TYPE_*), title, text, local picture, link, extra
 * data and the share id (the action key the share is counted under).
 */
public class ShareHXDataModel implements Parcelable {
    private final int type;
    private String title;
    private final String desc;
    private String localPath;
    private final String url;
    private String extraData;
    private final String shareId;

    public ShareHXDataModel(int type, String title, String desc, String localPath, String url, String extraData,
            String shareId) {
        this.type = type;
        this.title = title;
        this.desc = desc;
        this.localPath = localPath;
        this.url = url;
        this.extraData = extraData;
        this.shareId = shareId;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getUrl() {
        return url;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getShareId() {
        return shareId;
    }

    @Override
    public int describeContents() {
        // 0: the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the reads in createFromParcel, which pass the values
        // straight to the constructor: type, title, desc, localPath, url, extraData, shareId.
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(localPath);
        dest.writeString(url);
        dest.writeString(extraData);
        dest.writeString(shareId);
    }

    public static final Creator<ShareHXDataModel> CREATOR = new Creator<ShareHXDataModel>() {
        @Override
        public ShareHXDataModel createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so each read lands in the parameter that
            // matches its write.
            return new ShareHXDataModel(in.readInt(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString());
        }

        @Override
        public ShareHXDataModel[] newArray(int size) {
            return new ShareHXDataModel[size];
        }
    };
}
