/*
 * Runs QQ login through TencentShareApi and fetches the QQ user's profile, reporting results to a
 * ThirdSdkListener with fixed codes. startQqAuth keeps its API object in a field, and the login
 * listener saves that object's token on success. getThirdUserInfo restores the saved token,
 * requests the profile, parses it into AuthInfo and stores it through LoginManager.
 * TencentAuthListener maps cancel, success and error to codes by request kind: 4 for login, 3 for
 * profile.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.evtanix.android.moneyshot.R;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import org.json.JSONObject;

public class TencentOperationManager{

	/**
	 * QQ登录的应用ID
	 */
	private static final String QQ_APP_KEY = "YOUR_QQ_APP_ID";

	/**
	 * 腾讯接口对象
	 */
	private TencentShareApi qqAuth;

	public static boolean isQqInstalled(Context context ) {
        return HexinUtils.isAppInstalled(context, "com.tencent.mobileqq");
    }

	/**
	 * 腾讯鉴权接口
	 *
	 * @param activity
	 * @param tiListener
	 * @param isClearLastLoginToken
	 *            true 清除上次的登录对象 false 使用上次的登录token
	 */
	public void startQqAuth(Activity activity, SinaWeiboOperationManager.ThirdSdkListener tiListener, boolean isClearLastLoginToken) {
		Logger.debug("AM_LOGIN", "TencentOperationManager startQQAuth");
		// A fresh API object replaces the field; the login listener later saves the token from
		// this field, so the field must stay set until login completes.
		qqAuth = TencentShareApi.createInstance(QQ_APP_KEY, activity);
		// With isClearLastLoginToken set, a still-valid session is logged out first so the user
		// signs in again; otherwise the session is left as it is.
		if (isClearLastLoginToken && qqAuth.isSessionValid()) {
			qqAuth.logout(activity);// 清除上次的登录对象
		}

		// Login carries no token; on success the token is saved from qqAuth instead.
		TencentAuthListener listener = new TencentAuthListener(tiListener, 4, null);
		qqAuth.login(activity, "all", listener);
	}

	/**
	 * qq注销接口
	 * @param activity
	 */
	public void logoutQqAuth(Activity activity){
	    Logger.debug("AM_LOGIN", "TencentOperationManager logoutQQAuth");
	    // Logs out through a new API object and leaves the qqAuth field as it is.
	    TencentShareApi qqAuth = TencentShareApi.createInstance(QQ_APP_KEY, activity);
	    qqAuth.logout(activity);
	}

	/**
	 * 获取腾讯用户信息
	 *
	 */
	public void getThirdUserInfo(Activity activity, SinaWeiboOperationManager.ThirdSdkListener listener) {
		Logger.debug("AM_LOGIN", "TencentOperationManager getHXThirdUserInfo");
		TencentShareApi tencentAuth = TencentShareApi.createInstance(QQ_APP_KEY, activity);
		tencentAuth = TokenStore.restoreToken(activity, tencentAuth, "tencent_third_login_token");
		// A null restore counts as an invalid saved login: the user sees a tip, the stored token
		// is removed and the listener gets no callback.
		if (tencentAuth == null) {
			ToastUtil.show(activity, activity.getResources().getString(R.string.third_qq_invalid_tips), 2000, 1);
			TokenStore.clearToken(activity, "tencent_third_login_token");
		} else {
			TencentUserInfoRequest requestTask = new TencentUserInfoRequest(activity, tencentAuth.getAuthToken());
			TencentAuthListener requestObjListener = new TencentAuthListener(listener, 3,
			        tencentAuth.getAuthToken());
			// The profile result reaches the listener as request kind 3, with the restored token
			// kept for parsing.
			requestTask.execute(requestObjListener);
		}
	}

	/**
	 * 解析腾讯用户信息
	 *
	 */
	private AuthInfo parseTencentUserInfo(Object data, TencentAuthToken token) {
		Logger.debug("AM_LOGIN", "TencentOperationManager parseTencentUserInfo");
		AuthInfo userInfo = new AuthInfo();
		// Expects the result to be a JSONObject; optString gives "" for missing fields, and the
		// user id comes from the token's openid rather than the response.
		JSONObject obj = (JSONObject) data;
		userInfo.nickname = obj.optString("nickname");
		userInfo.accessToken = token.getToken();
		userInfo.expiresTime = token.getExpiresTime();
		userInfo.gender = obj.optString("gender");
		userInfo.avatarUrl = obj.optString("figureurl_qq_2");
		userInfo.userId = token.getOpenId();
		userInfo.loginType = 2;
		return userInfo;
	}

	public class TencentAuthListener implements ShareListener{

		SinaWeiboOperationManager.ThirdSdkListener listener;

		int requestType;

		TencentAuthToken token;

		public TencentAuthListener(SinaWeiboOperationManager.ThirdSdkListener listener, int requestType, TencentAuthToken token) {
			this.listener = listener;
			this.requestType = requestType;
			this.token = token;
		}

		@Override
		public void onCancel() {
			Logger.debug("AM_LOGIN", "TencentOperationManager onCancel");
			if (listener != null) {
				if (requestType == 4) {
					listener.onThirdSDKRequestCancel(902);
				} else if (requestType == 3) {
					listener.onThirdSDKRequestCancel(905);
				}
			}
		}

		@Override
		public void onComplete(Object arg0) {
			// 返回结果可能含有登录token，不写入日志
			Logger.debug("AM_LOGIN", "TencentOperationManager onComplete");
			if (listener != null) {
				if (requestType == 4) {
					// Saves the current qqAuth field's token under the same key that
					// getThirdUserInfo restores.
					TokenStore.saveToken(HexinApplication.getInstance(), qqAuth, "tencent_third_login_token");
					listener.onThirdSDKRequestSuccess(900, arg0);
				} else if (requestType == 3) {
					// The parsed profile is stored before the listener is told of it.
					AuthInfo thirdLoginInfo = parseTencentUserInfo(arg0, token);
					LoginManager.getInstance().saveThirdUserInfo(thirdLoginInfo);
					listener.onThirdSDKRequestSuccess(903, thirdLoginInfo);
				}

			}
		}

		@Override
		public void onError(ShareError arg0) {
			Logger.debug("AM_LOGIN", "TencentOperationManager onError");
			if (listener != null) {
				if (requestType == 4) {
					listener.onThirdSDKRequestFail(901, arg0.message);
				} else if (requestType == 3) {
					listener.onThirdSDKRequestFail(904, arg0.message);
				}

			}
		}

	}
}
