/*
 * Describes a connection state as an int code plus an optional throwable. Its predicates group the
 * codes into closed, connected, connecting, disconnected and error. Only the code is written to a
 * Parcel, so a Status rebuilt from a Parcel has a null throwable.
 */
package com.evtanix.imsdk.msg.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Status implements Parcelable, Serializable {

    public Status(int code, Throwable throwable) {
        this.code = code;
        this.throwable = throwable;
    }

    /**
     * Restores only the code, matching writeToParcel; throwable stays at its null default.
     */
    protected Status(Parcel in) {
        this.code = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Status> CREATOR = new Parcelable.Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel source) {
            return new Status(source);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };

    // @formatter:off
    public static final int NONE                = 0;
    /**
     * The codes group by their leading digit: 1xxxx for the first connection, 2xxxx for reconnects
     * and 3xxxx for disconnection.
     */
    public static final int CONNECT_ING         = 10001;//连接中
    public static final int CONNECT_SUCCESS     = 10002;//连接成功
    public static final int CONNECT_ERROR       = 10003;//连接失败
    public static final int CONNECT_CLOSED      = 10004;//连接关闭
    public static final int RECONNECT_ING       = 20001;//重连中
    public static final int RECONNECT_SUCCESS   = 20002;//重连成功
    public static final int DISCONNECTED        = 30003;//已断开
    // @formatter:on

    private int code = -1;
    private Throwable throwable = null;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Exception throwable) {
        this.throwable = throwable;
    }

    //已经关闭
    public boolean isClosed() {
        return getCode() == CONNECT_CLOSED;
    }

    //已经连接成功
    public boolean isConnected() {
        // A successful reconnect also counts as connected, so code 20002 returns true here.
        return getCode() == CONNECT_SUCCESS || getCode() == RECONNECT_SUCCESS;
    }

    //是否正在连接
    public boolean isConnecting() {
        return getCode() == CONNECT_ING || getCode() == RECONNECT_ING;
    }

    //是否未连接
    public boolean isDisconnected() {
        // NONE counts as disconnected, so Status(NONE, null) reports isDisconnected true and
        // isClosed false, while CONNECT_CLOSED makes both true.
        return getCode() == CONNECT_CLOSED || getCode() == DISCONNECTED || getCode() == NONE;
    }

    //是否连接失败
    public boolean isConnectError() {
        return getCode() == CONNECT_ERROR;
    }

    @Override
    public String toString() {
        return "Status{" +
                "code=" + code +
                ", throwable=" + throwable +
                '}';
    }
}
