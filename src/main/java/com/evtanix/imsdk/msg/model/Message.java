/*
 * Holds one chat message: owner user, message id and type, sender id, name and send time, receiver
 * id and type, receive time, a nested Body with content and extension text, the conversation
 * index, and unread, received and status flags. Like Conversation it can be parcelled or
 * serialized. It finds the conversation it belongs to through the MessagePersistence for its uid,
 * using cindex as the key. Body is its own Parcelable, written inside the message's parcel, and it
 * is the only field that starts null.
 */
package com.evtanix.imsdk.msg.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evtanix.imsdk.msg.persistence.MessagePersistence;

import java.io.Serializable;

public class Message implements Parcelable, Serializable {

    public Message() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. The Body sits between rtime and cindex, so
     * moving it on one side shifts every field after it.
     */
    protected Message(Parcel in) {
        id = in.readLong();
        uid = in.readString();
        mid = in.readString();
        mtype = in.readString();
        sid = in.readString();
        sname = in.readString();
        stime = in.readLong();
        rid = in.readString();
        rtype = in.readString();
        rtime = in.readLong();
        // Passing Body's class loader lets the Parcel find the nested class when rebuilding; a
        // null body written by writeParcelable comes back as null.
        body = in.readParcelable(Body.class.getClassLoader());
        cindex = in.readString();
        // Each boolean is one byte, 1 for true and 0 for false.
        unread = in.readByte() != 0;
        received = in.readByte() != 0;
        status = in.readInt();
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    private long id = 0;
    private String uid = "";    //用户ID
    private String mid = "";    //消息ID
    private String mtype = "";    //消息类型
    private String sid = "";    //发送者ID
    private String sname = "";    //发送者名称
    private long stime = 0;        //发送时间
    private String rid = "";    //接收者ID
    private String rtype = "";    //会话类型
    private long rtime = 0;        //接收时间
    /**
     * May stay null. toString then prints "body=null", and callers of getBody have to allow for
     * it.
     */
    private Body body = null;    //消息内容
    /**
     * Conversation index this message belongs to; getConversation passes it as the lookup key.
     */
    private String cindex = "";    //会话ID
    /**
     * A new message counts as unread and not yet received until these are set otherwise.
     */
    private boolean unread = true;    //消息是否未读
    private boolean received = false;//消息是否已接收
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

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getMtype() {
        return mtype;
    }

    public void setMtype(String mtype) {
        this.mtype = mtype;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public long getStime() {
        return stime;
    }

    public void setStime(long stime) {
        this.stime = stime;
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

    public long getRtime() {
        return rtime;
    }

    public void setRtime(long rtime) {
        this.rtime = rtime;
    }

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public String getCindex() {
        return cindex;
    }

    public void setCindex(String cindex) {
        this.cindex = cindex;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public boolean isReceived() {
        return received;
    }

    public void setReceived(boolean received) {
        this.received = received;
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(uid);
        dest.writeString(mid);
        dest.writeString(mtype);
        dest.writeString(sid);
        dest.writeString(sname);
        dest.writeLong(stime);
        dest.writeString(rid);
        dest.writeString(rtype);
        dest.writeLong(rtime);
        // writeParcelable records the Body's class name ahead of its fields, or a null marker, and
        // the readParcelable call in the constructor relies on that.
        dest.writeParcelable(body, flags);
        dest.writeString(cindex);
        dest.writeByte((byte) (unread ? 1 : 0));
        dest.writeByte((byte) (received ? 1 : 0));
        dest.writeInt(status);
    }

    /**
     * Keyed by uid, so uid has to be set before calling getConversation.
     */
    public MessagePersistence getPersistence() {
        return MessagePersistence.get(getUid());
    }

    /**
     * 获取消息所属会话
     *
     * @param context Context
     * @return {@link Conversation}
     */
    public Conversation getConversation(Context context) {
        // Both uid and cindex must be set before this call: uid picks the store and cindex picks
        // the conversation.
        return getPersistence().getConversation(context, getCindex());
    }

    /**
     * Carries the message payload as two strings and is parcelled through its own CREATOR, nested
     * inside the Message parcel.
     */
    public static class Body implements Parcelable, Serializable {

        private String content = "";//消息内容
        private String ext = "";    //消息扩展内容

        public Body() {
        }

        /**
         * Reads content then ext, the same order writeToParcel writes them.
         */
        protected Body(Parcel in) {
            content = in.readString();
            ext = in.readString();
        }

        public static final Creator<Body> CREATOR = new Creator<Body>() {
            @Override
            public Body createFromParcel(Parcel in) {
                return new Body(in);
            }

            @Override
            public Body[] newArray(int size) {
                return new Body[size];
            }
        };

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getExt() {
            return ext;
        }

        public void setExt(String ext) {
            this.ext = ext;
        }

        @Override
        public String toString() {
            return "Body{" +
                    "content='" + content + '\'' +
                    ", ext='" + ext + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(content);
            dest.writeString(ext);
        }
    }

    /**
     * Prints the body through Body.toString, so both content and ext appear in full.
     */
    @Override
    public String toString() {
        return "Message{" +
                "id=" + id +
                ", uid='" + uid + '\'' +
                ", mid='" + mid + '\'' +
                ", mtype='" + mtype + '\'' +
                ", sid='" + sid + '\'' +
                ", sname='" + sname + '\'' +
                ", stime=" + stime +
                ", rid='" + rid + '\'' +
                ", rtype='" + rtype + '\'' +
                ", rtime=" + rtime +
                ", body=" + body +
                ", cindex='" + cindex + '\'' +
                ", unread=" + unread +
                ", received=" + received +
                ", status=" + status +
                '}';
    }
}
