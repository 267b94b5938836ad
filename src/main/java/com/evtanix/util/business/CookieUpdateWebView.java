/*
 * Makes sure the WebView cookie for a page carries the current user's id before a tab page is
 * shown. loadCookieUrl checks the stored cookie against UserInfo. If the cookie is valid, the URL
 * goes straight to the RuntimeDataManager and UiManager. Otherwise the page is loaded in this
 * WebView, and the client's onPageFinished does the same hand-off. A shared static handler
 * receives a delayed message when loading starts and logs a timeout if the page has not finished
 * within UPDATE_COOKIE_TIMEOUT ms. The url field carries the requested address to that later
 * callback.
 */
package com.evtanix.util.business;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.Logger;
import unnamed.RuntimeDataManager;
import unnamed.TabUIManager;
import unnamed.UiManager;
import unnamed.UserInfo;

public class CookieUpdateWebView extends WebView {
	public final static String TAG = "CookieUpdateWebView";
	// 请求参数错误的判断字段
	public static final String TYPE_PARAMETER_ERROR = "-1";
	// 执行成功的判断字段
	public static final String TYPE_CREATE_COOKIE_SUCCESS = "1";
	// 延长Cookie有效期成功的判断字段
	public static final String TYPE_EXTEND_COOKIE_EXPIRATION_SUCCESS = "2";
	// Cookie已经永久化的判断字段
	public static final String TYPE_COOKIE_EXPIRATION_PERAMENT = "3";
	// Cookie清除成功的判断字段
	public static final String TYPE_CLEAR_COOKIE_SUCCESS = "4";
	// 认证中心返回错误
	public static final String TYPE_AUTH_CENTER_RESPONSE_ERROR = "-4";

	public static final String COOKIE_FIELD_USERID = "userid=";
	public static final String COOKIE_FIELD_SPLIT = ";";

	public static final int UPDATE_COOKIE_TIMEOUT_WHAT = 1;
	public static final int UPDATE_COOKIE_TIMEOUT = 12000;

	/**
	 * Static, so all instances share it; removeMessages in any instance's onPageFinished cancels
	 * every pending timeout.
	 */
	static Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Logger.e(TAG, "CookieUpdateWebView refresh cookie timeout!");
		}
	};

	private String url;

	public CookieUpdateWebView(Context context) {
		this(context, null);
	}

	public CookieUpdateWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CookieUpdateWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWebView();
	}

	private void initWebView() {
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		// Appends the app's own UA token to the default agent with a space between them, so the
		// server sees both.
		webSettings.setUserAgentString(webSettings.getUserAgentString() + " "
				+ HexinUtils.getHexinUA(getContext()));
		setWebViewClient(new CookieWebViewClient());
	}

	public void loadCookieUrl(String url) {
		Logger.d(TAG, "CookieUpdateWebView_loadCookieUrl:" + this.url + "," + url);
		this.url = url;
		if (!currentCookieIsValid(url)) {
			this.loadUrl(url);
			// 12000 ms after loading starts, the handler logs a timeout unless onPageFinished has
			// removed the message first; nothing else happens on timeout.
			refreshHandler.sendEmptyMessageDelayed(UPDATE_COOKIE_TIMEOUT_WHAT, UPDATE_COOKIE_TIMEOUT);
		} else {
			UiManager uiManager = MiddlewareProxy.getUiManager();
			// Only a TabUIManager is updated; with any other UiManager a valid cookie leads to no
			// page update.
			if (uiManager instanceof TabUIManager) {
				RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
				if (runtimeDataManager != null) {
					runtimeDataManager.setCookieUrl(url);
				}
				uiManager.updatePage(true, url);
			}
		}
	}

	/**
	 * 检测cookie是否是最新的
	 * @param url
	 * @return
	 */
	public boolean currentCookieIsValid(String url) {
		// Returns true only if a user id and expire time exist, the expire time parses and lies in
		// the future, and the cookie for url holds the same userid after trimming. Any missing
		// value or parse failure yields false, which makes loadCookieUrl reload the page.
		UserInfo userInfo = MiddlewareProxy.getUserInfo();
		if (userInfo != null) {
			String currentUserId = userInfo.getUserId();
			if (currentUserId != null) {
				String expireTime = userInfo.getExpireTime();
				if (expireTime != null) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddmm");
					Date date = null;
					try {
						date = sdf.parse(expireTime);
					} catch (ParseException e) {
						e.printStackTrace();
						return false;
					}
					if (date.getTime() > new Date().getTime()) {
						CookieSyncManager.createInstance(getContext());
						CookieManager cookieManager = CookieManager.getInstance();
						// Expired cookies are removed before reading, so a lapsed cookie's userid
						// cannot match.
						cookieManager.removeExpiredCookie();
						String cookieStr = cookieManager.getCookie(url);
						String cookieUserId = extractUserId(cookieStr);
						return (cookieUserId != null && cookieUserId.trim().equals(currentUserId.trim()));
					}
				}
			}
		}
		return false;
	}

	/**
	 * Takes the text between "userid=" and the next ";" and trims it, so "a=1; userid= 42 ;b=2"
	 * gives "42". A userid that is the last field with no trailing ";" gives null, and so does an
	 * empty value.
	 */
	private String extractUserId(String cookieStr) {
		if (cookieStr == null) {
			return null;
		}
		int startIndex = cookieStr.indexOf(COOKIE_FIELD_USERID);
		if (startIndex < 0) {
			return null;
		}
		int endIndex = cookieStr.indexOf(COOKIE_FIELD_SPLIT, startIndex);
		if (endIndex < 0) {
			return null;
		}

		cookieStr = cookieStr.substring(startIndex + COOKIE_FIELD_USERID.length(), endIndex);
		if (cookieStr != null && cookieStr.trim().length() > 0) {
			return cookieStr.trim();
		} else {
			return null;
		}
	}

	class CookieWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			Logger.d(TAG, "onPageFinished");
			// Cancels the timeout first. The url stored by loadCookieUrl is passed on instead of
			// the callback's url, which can differ after a redirect.
			refreshHandler.removeMessages(UPDATE_COOKIE_TIMEOUT_WHAT);
			super.onPageFinished(view, url);
			UiManager uiManager = MiddlewareProxy.getUiManager();
			if (uiManager instanceof TabUIManager) {
				RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
				if (runtimeDataManager != null) {
					runtimeDataManager.setCookieUrl(CookieUpdateWebView.this.url);
				}
				uiManager.updatePage(true, CookieUpdateWebView.this.url);
			}
		}
	}

}
