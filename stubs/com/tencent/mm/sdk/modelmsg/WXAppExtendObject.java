package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat SDK's app-extend object (not served). */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
