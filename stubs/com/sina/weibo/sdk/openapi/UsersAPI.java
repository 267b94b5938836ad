// Stand-in for the Weibo open API users/show: answers the profile of the token's signed-in
// stand-in identity.
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONObject;

public class UsersAPI {

    private final Oauth2AccessToken token;

    public UsersAPI(Oauth2AccessToken token) {
        this.token = token;
    }

    /**
     * Any uid but the token's own fails here, while the open API shows other users too.
     */
    public void show(long uid, RequestListener listener) {
        if (!token.isSessionValid() || !String.valueOf(uid).equals(token.getUid())) {
            listener.onWeiboException(new WeiboException("invalid token"));
            return;
        }
        JSONObject user = new JSONObject();
        try {
            user.put("id", token.getUid());
            user.put("screen_name", "weibo_" + token.getUid());
            user.put("gender", "n");
            user.put("location", "");
            user.put("profile_image_url", "");
        } catch (Exception e) {
            listener.onWeiboException(new WeiboException(e.toString()));
            return;
        }
        listener.onComplete(user.toString());
    }
}
