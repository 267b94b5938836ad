/*
 * Holds one chat conversation's record: owner user, conversation id, receiver id and type, display
 * name, avatar, device, draft, extras, pin and mute flags, unread count, last message time and
 * status. It can cross process boundaries as a Parcelable or be Java-serialized. It looks up its
 * latest message through the MessagePersistence obtained for its uid. Every string field starts as
 * an empty string rather than null, and status starts at 1.
 */
package com.evtanix.imsdk.msg.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evtanix.imsdk.msg.persistence.MessagePersistence;

import java.io.Serializable;

public class Conversation implements Parcelable, Serializable {

    /**
     * Values for rtype. Passed to MessageHandler.generateConversationId as rType, they yield ids
     * such as "private_42".
     */
    public static final String TYPE_GROUP = "group";
    public static final String TYPE_PRIVATE = "private";

    public Conversation() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field in one method without the other shifts every later value.
     */
    protected Conversation(Parcel in) {
        id = in.readLong();
        uid = in.readString();
        cid = in.readString();
        rid = in.readString();
        rtype = in.readString();
        rname = in.readString();
        ravatar = in.readString();
        rdevice = in.readString();
        draft = in.readString();
        extras = in.readString();
        // Booleans travel as one byte each, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        top = in.readByte() != 0;
        unremind = in.readByte() != 0;
        unread = in.readInt();
        lasttime = in.readLong();
        status = in.readInt();
    }

    /**
     * Required by Parcelable; Android uses it to rebuild conversations from a Parcel and to
     * allocate typed arrays.
     */
    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel in) {
            return new Conversation(in);
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };

    /**
     * Local record id, which stays 0 until set.
     */
    private long id = 0;
    private String uid = "";        //用户ID
    private String cid = "";        //会话ID
    private String rid = "";        //接收者ID
    private String rtype = "";        //会话类型
    private String rname = "";    //会话名称
    private String ravatar = "";    //会话头像ID
    private String rdevice = "";    //设备端
    private String draft = "";        //会话草稿(待发送消息)
    private String extras = "";    //扩展信息
    private boolean top = false;    //是否置顶
    private boolean unremind = false;    //是否不提醒
    /**
     * A plain counter that nothing in this class derives from messages; it changes only through
     * setUnread or unparcelling.
     */
    private int unread = 0;        //未读消息
    private long lasttime = 0;    //最后一条消息时间
    private int status = 1;        //状态

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getRtype() {
        return rtype;
    }

    public void setRtype(String rtype) {
        this.rtype = rtype;
    }

    public String getRname() {
        return rname;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }

    public String getRavatar() {
        return ravatar;
    }

    public void setRavatar(String ravatar) {
        this.ravatar = ravatar;
    }

    public String getRdevice() {
        return rdevice;
    }

    public void setRdevice(String rdevice) {
        this.rdevice = rdevice;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean isUnremind() {
        return unremind;
    }

    public void setUnremind(boolean unremind) {
        this.unremind = unremind;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public long getLasttime() {
        return lasttime;
    }

    public void setLasttime(long lasttime) {
        this.lasttime = lasttime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must stay in step with the Parcel constructor above, including the one-byte
     * encoding of top and unremind.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(uid);
        dest.writeString(cid);
        dest.writeString(rid);
        dest.writeString(rtype);
        dest.writeString(rname);
        dest.writeString(ravatar);
        dest.writeString(rdevice);
        dest.writeString(draft);
        dest.writeString(extras);
        dest.writeByte((byte) (top ? 1 : 0));
        dest.writeByte((byte) (unremind ? 1 : 0));
        dest.writeInt(unread);
        dest.writeLong(lasttime);
        dest.writeInt(status);
    }

    /**
     * The lookup is keyed by this conversation's uid on each call, so changing uid changes which
     * store is used.
     */
    public MessagePersistence getPersistence() {
        return MessagePersistence.get(getUid());
    }

    /**
     * 获取最近一条消息内容
     *
     * @param context Context
     * @return Message
     */
    public Message getLastMessage(Context context) {
        // Uses getUid to pick the store and cid as the key, so both must be set before this call.
        return getPersistence().getLastMessage(context, getCid());
    }

    /**
     * Includes the draft and extras text verbatim, so the output can be long.
     */
    @Override
    public String toString() {
        return "Conversation{" +
                "id=" + id +
                ", uid='" + uid + '\'' +
                ", cid='" + cid + '\'' +
                ", rid='" + rid + '\'' +
                ", rtype='" + rtype + '\'' +
                ", rname='" + rname + '\'' +
                ", ravatar='" + ravatar + '\'' +
                ", rdevice='" + rdevice + '\'' +
                ", draft='" + draft + '\'' +
                ", extras='" + extras + '\'' +
                ", top=" + top +
                ", unremind=" + unremind +
                ", unread=" + unread +
                ", lasttime=" + lasttime +
                ", status=" + status +
                '}';
    }
}
