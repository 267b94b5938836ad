// Stand-in for the Weibo open API statuses/update and statuses/upload: answers the posted status.
package com.sina.weibo.sdk.openapi;

import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONObject;

public class StatusesAPI {

    private final Oauth2AccessToken token;

    public StatusesAPI(Oauth2AccessToken token) {
        this.token = token;
    }

    public void update(String content, String lat, String lon, RequestListener listener) {
        upload(content, null, lat, lon, listener);
    }

    /**
     * This answers on the calling thread, before returning, with a status built here and ignoring
     * lat and lon; the SDK sends a request and answers later.
     */
    public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
        if (!token.isSessionValid()) {
            listener.onWeiboException(new WeiboException("invalid token"));
            return;
        }
        JSONObject status = new JSONObject();
        try {
            status.put("id", System.currentTimeMillis());
            status.put("text", content);
            status.put("has_picture", bitmap != null);
        } catch (Exception e) {
            listener.onWeiboException(new WeiboException(e.toString()));
            return;
        }
        listener.onComplete(status.toString());
    }
}
