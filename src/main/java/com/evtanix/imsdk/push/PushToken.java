package com.evtanix.imsdk.push;

/**
 * The push channel the broker may use to reach this device while it is offline; empty when the
 * app registered none.
 */
public class PushToken {

    private String pushType = "";
    private String pushToken = "";

    public String getPushType() {
        return pushType;
    }

    public String getPushToken() {
        return pushToken;
    }
}
