/*
 * Static helpers that store share-platform OAuth tokens in a SharedPreferences file named by
 * shareEventKey, under the keys uid, access_token and expires_in. The Weibo path stores and reads
 * the token's expiry as given. The Tencent path turns a lifetime in seconds into an absolute
 * millisecond time when saving, and turns it back into remaining seconds when restoring. Both
 * platforms use the same keys, so saving both under one shareEventKey makes each overwrite the
 * other.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class TokenStore {

    /**
     * 保存微博Token
     */
    public static void saveWeiboToken(Context context, Oauth2AccessToken weiboToken, String shareEventKey) {
        // A null context or token is ignored. commit writes synchronously before returning.
        if (context == null || weiboToken == null) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(shareEventKey, Context.MODE_APPEND);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("uid", weiboToken.getUid());
        editor.putString("access_token", weiboToken.getToken());
        editor.putLong("expires_in", weiboToken.getExpiresTime());
        editor.commit();
    }

    public static void saveToken(Context context, TencentShareApi tencentToken, String shareEventKey) {
        if (context == null || tencentToken == null ) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(shareEventKey, Context.MODE_APPEND);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("uid", tencentToken.getUid());
        editor.putString("access_token", tencentToken.getAccessToken());
        // Example: getExpiresIn of 3600 saved at time T stores T + 3,600,000 ms.
        editor.putLong("expires_in", System.currentTimeMillis() + tencentToken.getExpiresIn() * 1000L);
        editor.commit();
    }

    public static TencentShareApi restoreToken(Context context, TencentShareApi token, String shareEventKey) {
        if (token != null) {
            SharedPreferences prefs = context.getSharedPreferences(shareEventKey, Context.MODE_APPEND);
            // A missing expiry reads as -1, which makes the remaining time negative, so
            // restoreToken returns null. A missing uid or token also returns null, and the
            // passed-in token is filled only on success. Example: an expiry 90,500 ms ahead gives
            // 90 seconds.
            long expires = prefs.getLong("expires_in", -1);
            String uid = prefs.getString("uid", null);
            String accessToken = prefs.getString("access_token", null);

            //计算还剩下多长的时间
            long time = (expires - System.currentTimeMillis()) / 1000;
            if (time >= 0 && uid != null && accessToken != null) {
                token.setAccessToken(accessToken, String.valueOf(time));
                token.setUid(uid);
                return token;
            }
        }
        return null;
    }

    /**
     * 加载微博Token
     */
    public static Oauth2AccessToken loadWeiboToken(Context context, String shareEventKey) {
        // Never returns null. When nothing is saved, the token has empty uid and access token and
        // an expiry of 0.
        Oauth2AccessToken weiboToken = new Oauth2AccessToken();

        SharedPreferences prefs = context.getSharedPreferences(shareEventKey, Context.MODE_APPEND);
        weiboToken.setUid(prefs.getString("uid", ""));
        weiboToken.setToken(prefs.getString("access_token", ""));
        weiboToken.setExpiresTime(prefs.getLong("expires_in", 0));

        return weiboToken;
    }

    /**
     * 清除保存的Token
     */
    public static void clearToken(Context context, String shareEventKey) {
        if (context == null) {
            return;
        }

        // Removes every key in the named file, whichever platform wrote them.
        SharedPreferences prefs = context.getSharedPreferences(shareEventKey, Context.MODE_APPEND);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }
}
