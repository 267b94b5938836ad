/*
 * Calls the Sina Weibo open API with a valid access token, either to fetch the user's profile or
 * to post a status with or without a picture. Each request gets a WeiboRequestListener that keeps
 * the request kind (2 for profile, 1 for post) and the token. The listener turns the SDK result
 * into ThirdSdkListener callbacks with fixed codes. A profile is passed on, packed into an
 * AuthInfo, only when its id matches the token's uid. Requests are skipped silently when the token
 * is missing or its session is not valid.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.evtanix.android.moneyshot.R;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;

public class SinaWeiboOperationManager{

    /**
     * 获取微博用户信息
     *
     */
    public void getThirdUserInfo(Oauth2AccessToken token, ThirdSdkListener listener){
        Logger.debug("AM_LOGIN", "SinaWeiboOperationManager getHXThirdUserInfo");
        if(token != null && token.isSessionValid()){
            UsersAPI userAPI = new UsersAPI(token);
            WeiboRequestListener requestListener = new WeiboRequestListener(listener, 2,token);
            // Long.valueOf throws NumberFormatException if the token's uid is not numeric.
            userAPI.show(Long.valueOf(token.getUid()),requestListener);
        }
    }

    /**
     * 分享文字内容，有图片时一起分享
     */
    public void sendShareMessage(Oauth2AccessToken token, ThirdSdkListener listener, String sContent, Bitmap bitmap, Context context){
        Logger.debug("AM_LOGIN", "SinaWeiboOperationManager sendShareMessage");
        if(context != null && token != null && token.isSessionValid()){
            StatusesAPI statusesAPI = new StatusesAPI(token);
            // The toast appears when the request is sent, before any result arrives.
            ToastUtil.show(context, context.getResources().getString(R.string.share_send_tip), 2000, 1);
            WeiboRequestListener requestListener = new WeiboRequestListener(listener, 1,token);
            // A picture goes through upload and plain text through update; both pass "0.0" as
            // coordinates.
            if(bitmap != null) {
                //文字和图片一起分享
                statusesAPI.upload(sContent, bitmap, "0.0", "0.0", requestListener);
            } else {
                //只有文字
                statusesAPI.update(sContent, "0.0", "0.0", requestListener);
            }

        }
    }

    /**
     * Builds login info only when the user, listener and token are all present; loginType 1 marks
     * Weibo, against 2 in TencentOperationManager.
     */
    private void parseAndReturnUserInfo(User userInfo, ThirdSdkListener listener, Oauth2AccessToken token){
        Logger.debug("AM_LOGIN", "SinaWeiboOperationManager parseAndReturnThirdUserInfo");
        if(userInfo != null && listener != null && token != null){
            AuthInfo authInfo = new AuthInfo();
            authInfo.accessToken = token.getToken();
            authInfo.expiresTime = token.getExpiresTime();
            authInfo.gender = userInfo.gender;
            authInfo.location = userInfo.location;
            authInfo.avatarUrl = userInfo.profile_image_url;
            authInfo.userId = userInfo.id;
            authInfo.nickname = userInfo.screen_name;
            authInfo.loginType = 1;
            listener.onThirdSDKRequestSuccess(915, authInfo);
        }
    }

    public static interface ThirdSdkListener{
        void onThirdSDKRequestSuccess(int requestCode, Object data);
        void onThirdSDKRequestFail(int requestCode, String msg);
        void onThirdSDKRequestCancel(int requestCode);
    }

    public class WeiboRequestListener implements RequestListener{

        ThirdSdkListener listener;
        int requestType;
        Oauth2AccessToken token;

        public WeiboRequestListener(ThirdSdkListener l, int requestType, Oauth2AccessToken token){
            listener = l;
            this.requestType = requestType;
            this.token = token;
        }

        @Override
        public void onComplete(String arg0) {
            Logger.debug("AM_LOGIN", "SinaWeiboOperationManager onComplete" + " arg0=" + arg0);
            if(listener != null){
                if(requestType == 2){
                    User userInfo = User.parse(arg0);
                    // A profile that fails to parse, or whose id differs from the token's uid,
                    // produces no callback at all.
                    if(userInfo != null && userInfo.id.equals(token.getUid())){
                        parseAndReturnUserInfo(userInfo, listener, token);
                    }
                }else if(requestType == 1){
                    // A post reports 911, with the raw response string as data.
                    listener.onThirdSDKRequestSuccess(911, arg0);
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException arg0) {
            Logger.debug("AM_LOGIN", "SinaWeiboOperationManager onWeiboException");
            if(listener != null){
                // Any SDK exception reports 916 with its message, for both request kinds.
                listener.onThirdSDKRequestFail(916, arg0.getMessage());
            }
        }

    }
}
