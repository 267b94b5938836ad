package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** Stand-in for the WeChat SDK's sign-in reply (not served). */
public class SendAuth {

    public static class Resp extends BaseResp {
        public String code;
        public String state;
    }
}
