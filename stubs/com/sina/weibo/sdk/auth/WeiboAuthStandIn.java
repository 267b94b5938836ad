// Stand-in for Weibo sign-in in the Weibo app: answers at once with a token for this device's
// stand-in Weibo identity.
package com.sina.weibo.sdk.auth;

public class WeiboAuthStandIn {

    public static final String STANDIN_UID = "5000000001";

    private static final long SESSION_MILLIS = 24L * 3600 * 1000;

    public static Oauth2AccessToken authorize(String appKey) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid(STANDIN_UID);
        token.setToken("weibo-" + appKey + "-" + Long.toHexString(System.currentTimeMillis()));
        token.setExpiresTime(System.currentTimeMillis() + SESSION_MILLIS);
        return token;
    }
}
