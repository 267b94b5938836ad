// Stand-in for the QQ open SDK session (sign-in in the QQ app, share to QQ/QZone): a plain local
// session that lets the app's code run. Sign-in answers at once with this device's stand-in
// identity; share answers as sent.
package unnamed;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public class TencentShareApi {

    public static final String STANDIN_OPEN_ID = "QQSTANDIN0001";

    private static final long SESSION_SECONDS = 7200;

    private final String appId;
    private String uid;
    private String accessToken;
    private long expiresAt;

    private TencentShareApi(String appId) {
        this.appId = appId;
    }

    /**
     * Each call builds a new session with no sign-in, so getInstance keeps no token between calls;
     * the QQ SDK's createInstance instead hands back one shared instance while the app id stays
     * the same.
     */
    public static TencentShareApi createInstance(String appId, Context context) {
        return new TencentShareApi(appId);
    }

    public static TencentShareApi getInstance(String appId, Context context) {
        return createInstance(appId, context);
    }

    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() < expiresAt;
    }

    public void logout(Context context) {
        uid = null;
        accessToken = null;
        expiresAt = 0;
    }

    public void login(Activity activity, String scope, ShareListener listener) {
        uid = STANDIN_OPEN_ID;
        accessToken = "qq-" + appId + "-" + Long.toHexString(System.currentTimeMillis());
        expiresAt = System.currentTimeMillis() + SESSION_SECONDS * 1000L;
        JSONObject response = new JSONObject();
        try {
            response.put("openid", uid);
            response.put("access_token", accessToken);
            response.put("expires_in", SESSION_SECONDS);
        } catch (Exception e) {
            listener.onError(new ShareError(-1, e.toString()));
            return;
        }
        listener.onComplete(response);
    }

    public void share(Activity activity, String target) {
    }

    public TencentAuthToken getAuthToken() {
        return new TencentAuthToken(accessToken, expiresAt, uid);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token, String expiresInSeconds) {
        accessToken = token;
        expiresAt = System.currentTimeMillis() + Long.parseLong(expiresInSeconds) * 1000L;
    }

    public long getExpiresIn() {
        return Math.max(0, (expiresAt - System.currentTimeMillis()) / 1000);
    }
}
