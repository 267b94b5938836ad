/*
 * Stores AuthInfo records as JSON text in the private sp_login_auth preferences under two keys,
 * one for the login auth and one for third-party user info. Only the login auth key is read back
 * into a fresh AuthInfo. Writing null removes a key, and clear wipes both. Every change is
 * committed synchronously, and getInstance returns one shared instance.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtanix.plat.android.HexinApplication;

import org.json.JSONObject;

/**
 * Keeps the third-party sign-in of the last bound login, so the next start offers quick login,
 * and the one just fetched from a sign-in SDK.
 */
public class LoginManager {

    private static final String SP_NAME = "sp_login_auth";
    private static final String KEY_AUTH = "auth_info";
    private static final String KEY_THIRD_USER = "third_user_info";

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Returns null when nothing was saved or when the stored text does not parse.
     */
    public AuthInfo getLoginAuth() {
        return read(KEY_AUTH);
    }

    public void saveAuthInfo(AuthInfo info) {
        write(KEY_AUTH, info);
    }

    public void saveThirdUserInfo(AuthInfo info) {
        write(KEY_THIRD_USER, info);
    }

    public void clear() {
        // commit writes on the calling thread and blocks until the write is done.
        prefs().edit().clear().commit();
    }

    private SharedPreferences prefs() {
        // Needs HexinApplication.getInstance() to be non-null; the preferences are looked up again
        // on each call.
        return HexinApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private void write(String key, AuthInfo info) {
        if (info == null) {
            // A later read of this key then returns null.
            prefs().edit().remove(key).commit();
            return;
        }
        JSONObject json = new JSONObject();
        try {
            // A null field makes put drop that key, and read's optString with a null fallback
            // turns the missing key back into null.
            json.put("userName", info.userName);
            json.put("nickname", info.nickname);
            json.put("loginType", info.loginType);
            json.put("accessToken", info.accessToken);
            json.put("expiresTime", info.expiresTime);
            json.put("gender", info.gender);
            json.put("location", info.location);
            json.put("avatarUrl", info.avatarUrl);
            json.put("userId", info.userId);
            json.put("unionId", info.unionId);
            json.put("extraParam", info.extraParam);
            json.put("account", info.account);
            json.put("sessionId", info.sessionId);
        } catch (Exception e) {
            // On any exception the method returns without touching the value already stored.
            return;
        }
        prefs().edit().putString(key, json.toString()).commit();
    }

    private AuthInfo read(String key) {
        String text = prefs().getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            AuthInfo info = new AuthInfo();
            info.userName = json.optString("userName", null);
            info.nickname = json.optString("nickname", null);
            // Missing numbers come back as 0 through optInt and optLong.
            info.loginType = json.optInt("loginType");
            info.accessToken = json.optString("accessToken", null);
            info.expiresTime = json.optLong("expiresTime");
            info.gender = json.optString("gender", null);
            info.location = json.optString("location", null);
            info.avatarUrl = json.optString("avatarUrl", null);
            info.userId = json.optString("userId", null);
            info.unionId = json.optString("unionId", null);
            info.extraParam = json.optString("extraParam", null);
            info.account = json.optString("account", null);
            info.sessionId = json.optString("sessionId", null);
            return info;
        } catch (Exception e) {
            // Malformed stored text gives null, the same as having no entry.
            return null;
        }
    }
}
