/*
 * Shows a web page in a full-screen activity with its own title bar, loading the URL from the
 * "param" extra of the starting intent. UrlWebViewClient follows each page load: it asks the
 * handler to show or dismiss a waiting dialog, clears history when clearHistoryPending is set, and
 * shows or hides the title bar depending on the page's host. It also passes custom URL events to
 * handleUrlEvent. ChromeClient replaces JavaScript alert and confirm with app dialogs. Login state
 * moves through buildCookieString, cookieUpdated and the login activity started with request code
 * 2, whose result in onActivityResult either reloads the user-center page or marks the activity to
 * finish on its next resume.
 */
package com.evtanix.plat.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.component.Browser;
import com.evtanix.android.component.Browser.onBackStackClearListener;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.webviewjsinterface.WebviewJavaScriptBridge;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.HxURLIntent;
import com.evtanix.middleware.MiddlewareProxy;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import unnamed.AppPushManager;
import unnamed.UiManager;
import unnamed.DialogFactory;
import unnamed.AccountAuthManager;
import unnamed.RuntimeDataManager;
import unnamed.UserInfo;
import unnamed.WebPayListener;
import unnamed.ActivityCallbacks;
import unnamed.PaySupport;
import unnamed.ServerRequest;
import unnamed.HardwareInfo;
import unnamed.DialogUtils;
import unnamed.Logger;
import unnamed.CbasJumpPageModel;
import unnamed.StatHelper;
import unnamed.BehaviorLogger;
import unnamed.TechManager;

@SuppressLint("NewApi")
public class WebViewActivity extends Activity implements WebPayListener, ActivityCallbacks.AuthListener, OnClickListener {
	/**
	 * Overwritten by initConfig each time an instance is created; RequestTask sends
	 * hangqingVersion with its request.
	 */
	public static String hangqingVersion;
	public static String forConfig;
	public static String qsidValue;

	class ChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// Returning true tells the WebView the app shows the dialog itself, so the page's
			// alert call waits until result.confirm or result.cancel is called.
			Dialog dialog = DialogFactory.createPromptDialog(WebViewActivity.this, getResources().getString(R.string.revise_notice), message,
					getResources().getString(R.string.label_ok_key));
			final Dialog finaldialog = dialog;
			dialog.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					result.confirm();
					finaldialog.dismiss();
				}
			});
			dialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					result.cancel();
					dialog.dismiss();
				}
			});
			// With cancelling off, the back key and outside touches cannot close the dialog, so
			// the OK button is the normal way to answer the page.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			if (!(WebViewActivity.this == null || isFinishing() || dialog == null)) {
				dialog.show();
			}
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			// Both buttons answer the page's confirm() call: OK returns true to the script and
			// Cancel returns false.
			Dialog dialog = DialogFactory.createConfirmDialog(WebViewActivity.this, getResources().getString(R.string.revise_notice), message,
					getResources().getString(R.string.button_cancel), getResources().getString(R.string.label_ok_key));
			final Dialog finaldialog = dialog;
			dialog.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					result.confirm();
					finaldialog.dismiss();
				}
			});
			dialog.findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					result.cancel();
					finaldialog.dismiss();
				}
			});
			if (!(WebViewActivity.this == null || isFinishing() || dialog == null)) {
				dialog.show();
				// The dismiss listener is attached only after the dialog is shown, so it applies
				// only to dialogs that actually appeared.
				dialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						result.cancel();
					}
				});
			}
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			Logger.verbose("WebViewActivity", "onProgressChanged");
			// pageLoading stays true until onPageStarted has requested the waiting dialog, so
			// early progress events do nothing. After that, the first update above 10 (for example
			// 11) notifies the bridge once per load and dismisses the dialog; an update of 5 is
			// ignored.
			if (!pageLoading && newProgress > 10) {
				if (!pageLoaded) {
					WebviewJavaScriptBridge.getInstance().onWebviewPageLoadFinish();
					pageLoaded = true;
				}

				dismissProgressDialog();
			}
		}

	}

	/**
	 * Cancels the load on any SSL error, so a page with a certificate problem is not displayed;
	 * initWebView uses this client on SDK 8 and above.
	 */
	class SslTrustWebViewClient extends UrlWebViewClient {
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel();
		}
	}

	class UrlWebViewClient extends WebViewClient implements HxURLIntent.ProtocolEventHandler {
		/**
		 * A separate instance from the activity's urlIntent field; the support flags checked in
		 * onPageFinished are the ones on this instance.
		 */
		private HxURLIntent urlIntent = new HxURLIntent();

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The range -15 to -1 covers the WebViewClient ERROR_* codes, so only network-level
			// failures replace the page with the error page; goBack later steps over that page.
			if (errorCode >= -15 && errorCode <= -1) {
				String msg = "WebViewActivity_onReceivedError:errorCode=" + errorCode + "," + failingUrl;
				Logger.info("WebViewActivity", msg);
				String requestErrorUrl = getResources().getString(R.string.webview_requesterror_url);
				browser.loadUrl(requestErrorUrl);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Logger.debug("WebViewActivity", "WebViewActivity_onPageFinished," + "url=" + url + ",isonPageFinishedClearHistory=" + clearHistoryPending);
			super.onPageFinished(view, url);
			// pageLoaded may already be true if onProgressChanged got there first; the flag keeps
			// the bridge notification to one per load.
			if (!pageLoaded) {
				WebviewJavaScriptBridge.getInstance().onWebviewPageLoadFinish();
				pageLoaded = true;
			}
			if (clearHistoryPending) {// 清除历史的标记
				setClearHistory(false);
				browser.clearHistory();// 清除历史。
			}
			dismissProgressDialog();
			// cookieUrl is null unless onCreate opened the user-center page while logged in; in
			// that case the cookie page is followed by a reload of currentUrl with history
			// cleared, so the cookie page is not left in the back stack.
			if (url.equalsIgnoreCase(cookieUrl)) {
				setClearHistory(true);
				loadUrl(currentUrl);// cookie页面加载完后重新加载当前页面
			}
			// These calls run once: each flag is reset right after the page's JavaScript function
			// is called with the argument 1.
			if (urlIntent.isSupportClientCount()) {
				// 调用页面的js方法，告知当前为客户端
				browser.loadUrl("javascript:" + urlIntent.getMethodName() + "(1)");
				urlIntent.setSupportClientCount(false);
			}
			if (urlIntent.isSupportAliPay()) {
				browser.loadUrl("javascript:" + urlIntent.getApilayMethodName() + "(1)");
				urlIntent.setSupportAliPay(false);
			}
			// Pages on the recognised hosts or local files have the title bar hidden; other pages
			// show it, with the title taken from getPageTitle.
			if (isHexinUrl(url)) {
				// 同花顺页面隐藏标题栏
				handler.obtainMessage(MSG_WEBVIEW_TITLE_HIDE).sendToTarget();
			} else {
				// 外部url显示标题栏
				handler.obtainMessage(MSG_WEBVIEW_TITLE_SHOW).sendToTarget();
			}
			// 将加载的url发送给统计中心
			browser.countUrl(1, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Logger.debug("WebViewActivity", "onPageStarted url=" + url);
			super.onPageStarted(view, url, favicon);
			// Resetting pageLoaded lets the next finish or progress event notify the bridge again
			// for this new page.
			pageLoaded = false;
			// 将加载的url发送给统计中心
			browser.countUrl(0, url);
			// History can be cleared only when there is something to go back to; otherwise the
			// flag stays set until onPageFinished handles it.
			if (clearHistoryPending && browser.canGoBack()) {
				setClearHistory(false);
				browser.clearHistory();
			}
			// The waiting dialog is requested only while the view is on screen. pageLoading is
			// cleared on both paths so onProgressChanged can dismiss the dialog even if building
			// it threw.
			if (view.isShown()) {
				try {
					String dialog_tttle = getResources().getString(R.string.waiting_dialog_title);
					String dialog_notice = getResources().getString(R.string.waiting_dialog_notice);
					showWaitingDialog(dialog_tttle, dialog_notice);
					pageLoading = false;
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				pageLoading = false;
			}

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.debug("WebViewActivity", "shouldOverrideUrlLoading url=" + url);
			// Passes this client as the protocol event handler, so custom events come back through
			// handleEvent to handleUrlEvent; a true result stops the WebView from loading the URL
			// itself.
			return urlIntent.urlLoading(view, url, WebViewActivity.this,
					this, WebViewActivity.this, handler, true);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			Logger.debug("WebViewActivity", "onLoadResource url=" + url);
			urlIntent.loadResource(view, WebViewActivity.this, url, this);
		}

		public UrlWebViewClient() {

		}

		@Override
		public boolean handleEvent(String event, String[] parsms, Context context) {
			// True means the event was consumed; see handleUrlEvent for which event strings match.
			return handleUrlEvent(event, parsms, context);
		}
	}

	public class RequestTask extends ServerRequest {
		@Override
		public void request() {
			MiddlewareProxy.request(2024, 1024, code, hangqingVersion);
		}

		/**
		 * On cleanup the page stops receiving pay callbacks and the activity finishes with its
		 * exit animation.
		 */
		@Override
		public void onCleanup() {
			super.onCleanup();
			UiManager ui = MiddlewareProxy.getUiManager();
			if (ui != null) {
				ui.setWebPayListener((WebPayListener) null);
			}
			exitPage(false, "");
		}

		@Override
		public void onCode(int row) {
			MiddlewareProxy.requestInBackGround(2201, -1, -1, 1, "", false);
			TechManager.getInstance().runTasks();
		}
	}

	/**
	 * The "what" codes dispatched in handler; each must stay distinct.
	 */
	private static final int MSG_SHOW_WAIT_DIALOG = 13;
	private static final int MSG_DISMISS_WAIT_DIALOG = 15;
	protected static final int MSG_QUIT_STOCK = 8;
	protected static final int MSG_SHOW_DEL_DIALOG = 3;
	private static final int MSG_SHOW_REG_DIALOG = 23;

	protected static final int MSG_ACTION_RELOGIN = 22; // 刷新标题文字
	protected static final int MSG_WEBVIEW_TITLE_HIDE = 21; // 隐藏标题栏
	protected static final int MSG_WEBVIEW_TITLE_SHOW = 20; // 显示标题栏

	private Browser browser; // 加载web页面的控件
	private RelativeLayout titleBar; // 顶部标题栏
	private TextView titleText; // 标题栏显示标题文字
	private Button rightButton; // 标题栏右面按钮
	/**
	 * Starts true so progress events before the first visible page start cannot dismiss anything.
	 */
	private boolean pageLoading = true; // 页面尚未开始加载
	/**
	 * Set through setClearHistory; consumed by the next onPageStarted that has back history, or
	 * else by onPageFinished.
	 */
	private boolean clearHistoryPending = false; // 页面加载时是否清除历史
	private ProgressDialog progressDialog = null; // 等待对话框

	private Dialog dialog = null; // 提示对话框

	private String currentUrl;
	private String cookieUrl; // 写入cookie所用的url
	private HxURLIntent urlIntent = null;

	private boolean pageLoaded = false;

	/**
	 * Set when a page asks to refresh the passport; onActivityResult reads it to decide whether a
	 * failed login should close this activity.
	 */
	private boolean awaitingAuth = false;
	/**
	 * Set in onActivityResult and consumed in onResume, so the activity finishes once it is back
	 * in front rather than from inside the result callback.
	 */
	private boolean finishOnResume = false;

	/**
	 * A Handler built with no Looper argument binds to the thread that creates the activity, so
	 * dialog work posted here runs on the UI thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ACTION_RELOGIN:
				String msgInfo = getPageTitle();
				titleText.setText(msgInfo);
				break;

			case MSG_WEBVIEW_TITLE_HIDE:
				if (titleBar.getVisibility() != View.GONE)
					titleBar.setVisibility(View.GONE);
				break;

			case MSG_WEBVIEW_TITLE_SHOW:
				String info = getPageTitle();
				titleText.setText(info);
				if (titleBar.getVisibility() != View.VISIBLE)
					titleBar.setVisibility(View.VISIBLE);
				break;
			case MSG_SHOW_WAIT_DIALOG:
				OnCancelListener listener = null;
				// A new dialog is created only when none is showing, so repeated page starts do
				// not stack dialogs; a cancel listener passed in msg.obj is still applied to the
				// existing one.
				if (progressDialog == null || !progressDialog.isShowing()) {
					if (msg.obj != null) {
						listener = (OnCancelListener) msg.obj;
					}
					Bundle b = msg.getData();
					b = msg.getData();
					String wattingMessage = b.getString("progressDialigBody");
					String wattingTitle = b.getString("progressDialigTitle");
					if (!isFinishing()) {
						// The last two arguments make the dialog indeterminate and cancelable by
						// the user.
						progressDialog = ProgressDialog.show(WebViewActivity.this, wattingTitle, wattingMessage, true, true);
					}
				}
				if (listener != null && progressDialog != null) {
					progressDialog.setOnCancelListener(listener);
				}
				break;
			case MSG_DISMISS_WAIT_DIALOG:
				// cancel() is used rather than dismiss(), so any cancel listener set through
				// MSG_SHOW_WAIT_DIALOG also runs.
				if (!isFinishing() && progressDialog != null && progressDialog.isShowing())
					progressDialog.cancel();
				break;
			case MSG_SHOW_DEL_DIALOG:
				// The previous alert is dismissed before the field is replaced, so at most one of
				// these alerts is referenced at a time.
				DialogUtils.dismissDialog(dialog);
				if (!isFinishing()) {
					dialog = DialogUtils.createAlertDialog(WebViewActivity.this, getResources().getString(R.string.revise_notice), getResources()
							.getString(R.string.order_request_fail));
				}
				break;
			case MSG_QUIT_STOCK:
				if (msg != null) {
					PaySupport.getInstance().handleMessage(msg, WebViewActivity.this);
				}
				break;
			case MSG_SHOW_REG_DIALOG:
				DialogUtils.dismissDialog(dialog);
				if (!isFinishing()) {
					dialog = DialogUtils.createAlertDialog(WebViewActivity.this, getResources().getString(R.string.error), getResources()
							.getString(R.string.order_auth_error));
				}
				break;
			default:
				break;
			}
		}

	};

	private void finishWithAnimation()
	{
		// finish() is called before the transition override; overridePendingTransition exists only
		// from API 5, so older systems simply finish with no custom animation.
		finish();
		if (Build.VERSION.SDK_INT < 5) {
			return;
		}
		class PendingTransitionCompat {
			public void overrideTransition(Activity activity, int enter, int exit)
			{
				activity.overridePendingTransition(enter, exit);
			}
		}
		new PendingTransitionCompat().overrideTransition(this, 0, R.anim.fade_out);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView; on SDK 14 and above the title bar
		// is left to the theme.
		if (Build.VERSION.SDK_INT < 14) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		CommunicationService communication = CommunicationService.getInstance();
		if (communication != null) {
			communication.bindActivity(this);
		}

		UiManager uimanager = MiddlewareProxy.getUiManager();
		if (uimanager != null) {
			uimanager.setWebPayListener(this);
		}
		// Views are bound and initWebView runs before any loadUrl, because loadUrl and the clients
		// use browser.
		setContentView(R.layout.page_webview_activity);
		browser = (Browser) findViewById(R.id.browser);
		titleBar = (RelativeLayout) findViewById(R.id.webview_title_navi);
		titleText = (TextView) findViewById(R.id.webview_title);
		titleText.setTag("0");
		rightButton = (Button) findViewById(R.id.navi_title_right_button);
		rightButton.setOnClickListener(this);
		initWebView();
		initConfig();
		RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
		if (runtimeDataManager != null) {
			runtimeDataManager.setWebViewActive(true);
		}
		// The starting intent must carry extras containing "param".
		Bundle b = getIntent().getExtras();
		String url = b.getString("param");
		currentUrl = url;
		// 打开的是个人中心且cookie有变化时，重新请求cookie
		String userCenterUrl = MiddlewareProxy.getUserCenterUrl(this);
		// Example: if the user-center URL is opened, the stored cookie URL is "X" and
		// buildCookieString now returns "Y", a cookie request is sent and its outcome arrives in
		// cookieUpdated. If the user is not logged in, buildCookieString returns null and nothing
		// is sent.
		if (userCenterUrl != null && userCenterUrl.equalsIgnoreCase(url) && runtimeDataManager != null) {
			String oldCookieUrl = runtimeDataManager.getCookieUrl();
			cookieUrl = buildCookieString();
			if (cookieUrl != null && !cookieUrl.equalsIgnoreCase(oldCookieUrl)) {
				Logger.debug("KOP", "currentUrlcookie load");
				clearLoginState();
			}
		}
		Logger.info("WebViewActivity", "onCreate url=" + url);
		// Created before loadUrl, which uses it to rewrite URLs on the recognised hosts.
		urlIntent = new HxURLIntent();
		loadUrl(url);
	}







	@Override
	protected void onStart() {
		Logger.info("WebViewActivity", "WebViewActivity -> onStart ->  ");
		CommunicationService communication = CommunicationService.getInstance();
		if (communication != null) {
			// Paired with adjustConnectState(true) in onUserLeaveHint.
			communication.adjustConnectState(false);
		}
		super.onStart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			Bundle b = intent.getExtras();
			String url = b.getString("param");
			// A new intent with a missing or empty "param" leaves the current page as it is.
			if (url != null && !"".equals(url)) {
				currentUrl = url;
				loadUrl(url);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UiManager uimanager = MiddlewareProxy.getUiManager();
		if (uimanager != null) {
			// Unregisters the pay listener so it no longer points at this destroyed activity; both
			// auth flags are also cleared.
			uimanager.setWebPayListener((WebPayListener) null);
		}
		awaitingAuth = false;
		finishOnResume = false;
	}









	@Override
	protected void onUserLeaveHint() {
		((HexinApplication) getApplication()).scheduleQuitWeituo();
		CommunicationService communication = CommunicationService.getInstance();
		if (communication != null) {
			communication.adjustConnectState(true);
		}
		Logger.info("WebViewActivity", "WebViewActivity -> onUserLeaveHint==================");
		super.onUserLeaveHint();
	}

	/**
	 * 建立cookie信息
	 */
	private String buildCookieString() {
		String uName = null;
		String pwd = null;
		String signValid = null;
		String sId = null;
		String cookieString = null;
		String baseUrl = getResources().getString(R.string.request_cookie_base_url);
		StringBuffer buffer = new StringBuffer(baseUrl);
		UserInfo userInfo = MiddlewareProxy.getUserInfo();
		uName = (userInfo == null) ? null : userInfo.getUserName();
		pwd = (userInfo == null) ? null : userInfo.getPassword();
		// Returns null unless there is a user with both a name and a password. Name and password
		// are URL-encoded as GBK, signvalid and sid are appended as they are, and empty values are
		// omitted. Example: name "a b", password "x", no signvalid, sid "9" gives the base URL
		// followed by "uname=a+b&passwd=x&sid=9".
		if (uName != null && pwd != null) {
			signValid = (userInfo == null) ? "" : userInfo.getSignValid();
			sId = (userInfo == null) ? "" : userInfo.getSid();

			if (uName != null && !"".equals(uName)) {
				String encodeName = "";
				try {
					// If GBK is unsupported, encodeName stays empty and "uname=&" is still
					// appended.
					encodeName = URLEncoder.encode(uName, "GBK");
				} catch (UnsupportedEncodingException e) {
				}
				buffer.append("uname").append("=").append(encodeName).append("&");
			}
			if (pwd != null && !"".equals(pwd)) {
				String encodePwd = "";
				try {
					encodePwd = URLEncoder.encode(pwd, "GBK");
				} catch (UnsupportedEncodingException e) {
				}
				buffer.append("passwd").append("=").append(encodePwd).append("&");
			}
			if (signValid != null && !"".equals(signValid)) {
				buffer.append("signvalid").append("=").append(signValid).append("&");
			}
			if (sId != null && !"".equals(sId)) {
				buffer.append("sid").append("=").append(sId);
			}
			cookieString = buffer.toString();

		}
		return cookieString;

	}







	@Override
	protected void onPause() {
		super.onPause();
		AppPushManager pushManager = AppPushManager.getInstance();
		if (pushManager != null) {
			// The push manager's dialog context is cleared while paused and set again in onResume.
			pushManager.clearDialogContext();
		}
	}



	@Override
	protected void onStop() {
		super.onStop();
		RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
		if (runtimeDataManager != null) {
			// Cleared here and set in onCreate, so the flag reflects whether this activity is
			// visible.
			runtimeDataManager.setWebViewActive(false);
		}
		DialogUtils.dismissDialog(dialog);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getWindow().setBackgroundDrawableResource(R.color.guijinshu_global_bg);
		// After a failed login started by a passport refresh, the activity closes instead of
		// showing the page again.
		if (finishOnResume) {
			finishOnResume = false;
			finishWithAnimation();
		} else {
			AppPushManager pushManager = AppPushManager.getInstance();
			if (pushManager != null) {
				pushManager.setDialogContext(this);
			}
			WebviewJavaScriptBridge.getInstance().onWebviewShow(browser);
			recordPageInfo("gerenzhongxin", null);

		}
	}

	/**
	 * 记录页面跳转的统计信息
	 */
	private void recordPageInfo(String gjJumpFrom, EQBasicStockInfo stockInfo) {
		// Reuses the last runtime record or starts a new one. The "gj_" prefix is added only when
		// no object name is set yet, so "gerenzhongxin" becomes "gj_gerenzhongxin". fromClient2Web
		// is set when the previous page's frame id is not ignored.
		CbasJumpPageModel runtime = StatHelper.getLastRuntime();
		if (runtime == null) {
			runtime = new CbasJumpPageModel();
		}
		if (runtime.getCbasObj() == null && !TextUtils.isEmpty(gjJumpFrom)) {
			runtime.setCbasObj("gj_" + gjJumpFrom);
		}
		runtime.setStockCode(stockInfo != null ? stockInfo.stockCode : null);
		StatHelper.removeRuntimeInfo(runtime);
		StatHelper.setRuntime(null);
		CbasJumpPageModel previous = StatHelper.getPreviousRuntime();
		if (previous != null && !StatHelper.isIgnoredPageId(previous.getFrameId())) {
			runtime.fromClient2Web = true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 comes from startLogin; a null data intent counts as a failed login.
		if (requestCode == 2) {
			boolean authSuccess = data != null && data.getBooleanExtra("is_auth_success", false);
			if (awaitingAuth && !authSuccess) {
				finishOnResume = true;
				awaitingAuth = false;
			} else {
				awaitingAuth = false;
				String userCenterUrl = MiddlewareProxy.getUserCenterUrl(this);
				// After a login, the page switches to the user-center URL and reloads it with
				// history cleared, so pages from before the login cannot be reached with back.
				if (userCenterUrl != null && !(userCenterUrl.equalsIgnoreCase(currentUrl))) {
					currentUrl = userCenterUrl;
				}
				if (currentUrl != null) {
					setClearHistory(true);
					loadUrl(currentUrl);
				}
			}
		} else if (data != null) {
			// Any other result carrying "pay_result" is handed to PaySupport together with this
			// activity.
			Bundle extras = data.getExtras();
			String result = extras.getString("pay_result");
			if (result != null) {

				PaySupport.getInstance().handleUrl(result, this);
			}
		}

	}

	/** web界面返回键的处理 */
	public void goBack() {
		boolean isUserZoneIndexPage = false;
		String url = browser.getUrl();
		// 判断是否是个人中心的首页
		if (url != null && url.indexOf(getResources().getString(R.string.zone_url_index)) >= 0) {
			isUserZoneIndexPage = true;
		}
		Logger.debug("WebViewActivity", "WebViewActivity_back, webView.canGoBack()=" + browser.canGoBack() + ",url=" + url + ",isUserZoneIndexPage="
				+ isUserZoneIndexPage);
		// With no history, or on the user-center index page, back closes the activity instead of
		// going back inside the WebView.
		if (!browser.canGoBack() || isUserZoneIndexPage) {
			StatHelper.handleBack(2);
			exitPage(false, null);
		} else {
			if (url.indexOf(getResources().getString(R.string.webview_requesterror_url)) >= 0) {
				// goBack不能退回2步，只能通过goBackOrForward方法，但需要判断是否能退回2步
				WebBackForwardList historyList = browser.copyBackForwardList();
				// Example: a history of [A, failed B, error page] has size 3, so
				// goBackOrForward(-2) lands on A; with size 2 or less, the activity exits instead.
				if (historyList == null || (historyList != null && historyList.getSize() <= 2)) {
					Logger.debug("WebViewActivity", "WebViewActivity_back: 1");
					exitPage(false, null);// 不能退回2步，就返回到调用web之前的界面
				} else {
					Logger.debug("WebViewActivity", "WebViewActivity_back: 2");
					browser.goBackOrForward(-2);// 能退回2步，就跳过错误页退回2步
				}

			} else {
				browser.goBack();
			}
		}
	}

	public void exitPage(boolean authFailed, String tip) {
		StatHelper.updatePageStackDefault();
		// On an auth failure the login page is opened, unless it is already on top, and the
		// activity is left open so the result returns to onActivityResult. Only the non-failure
		// path finishes the activity.
		if (authFailed && !getTopActivityName().equals(".LoginAndRegisterActivity")) {
			startLogin(this, tip);
		}
		if (!authFailed) {
			finishWithAnimation();
		}
	}

	/**
	 * 获取当前在前台运行的Activity的类名
	 * 
	 * @return
	 */
	public String getTopActivityName() {
		String topActivityClassName = null;
		ActivityManager activityManager = (ActivityManager) (this.getApplicationContext().getSystemService(android.content.Context.ACTIVITY_SERVICE));
		if (activityManager != null) {
			RunningTaskInfo taskInfo = null;
			// getRunningTasks(1) returns only the front task. Its short class name starts with "."
			// when the class is in the app's package, which is the form compared in exitPage.
			List<RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
			if (runningTaskInfos != null)
				taskInfo = runningTaskInfos.get(0);
			if (taskInfo != null) {
				ComponentName topActivity = taskInfo.topActivity;
				topActivityClassName = topActivity.getShortClassName();
			}
		}
		return topActivityClassName;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		BehaviorLogger bh = MiddlewareProxy.getUserBehaviorInstance();
		if (bh != null) {
			switch (keyCode) {
			// These cases only log the key; the second switch decides which keys are consumed.
			case KeyEvent.KEYCODE_BACK:
				bh.logEvent(1, "2054");
				break;
			case KeyEvent.KEYCODE_MENU:
				bh.logEvent(2, "2054");
				break;
			case KeyEvent.KEYCODE_SEARCH:
				bh.logEvent(0, "2054");
				break;
			default:
				break;
			}
		}
		// Only the back key is consumed (it runs goBack); all other keys fall through to the
		// default Activity handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBack();
			handled = true;
			break;
		default:
			break;
		}
		if (!handled) {
			return super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/** 初始化WebView */
	private void initWebView() {
		final int textSize = 110; // 1.1倍大小
		if (browser != null) {
			final WebSettings webSettings = browser.getSettings();
			webSettings.setJavaScriptEnabled(true); // 设置支持javascript脚本
			webSettings.setSupportZoom(false);
			// setTextZoom exists only from API 14, so older systems get the NORMAL text size
			// instead of the 110 percent zoom.
			if (Build.VERSION.SDK_INT >= 14) {
				webSettings.setTextZoom(textSize);
			} else {
				webSettings.setTextSize(WebSettings.TextSize.NORMAL);
			}
			UrlWebViewClient urlWebViewClient = null;
			// onReceivedSslError exists only from API 8, so older systems use the base client
			// without the SSL override.
			if (Build.VERSION.SDK_INT < 8) {
				urlWebViewClient = new UrlWebViewClient();
			} else {
				urlWebViewClient = new SslTrustWebViewClient();
			}
			browser.setWebViewClient(urlWebViewClient);
			ChromeClient chromeClient = new ChromeClient();
			browser.setWebChromeClient(chromeClient);
			browser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			// When the browser reports that its back stack was cleared, the activity closes as if
			// back were pressed on the first page.
			browser.setBackStackClearListener(new onBackStackClearListener() {

				@Override
				public void onBackStackClear() {
					exitPage(false, null);
				}
			});
		}
	}

	private String getPageTitle() {
		// Keeps the text before the first "-", "--" or en dash, trimmed; for example "Account -
		// Site" becomes "Account". A title that starts with "-" becomes empty, and a null title
		// stays null.
		String pageTitle = browser.getTitle();
		if (pageTitle != null) {
			String[] infos = pageTitle.split("-");
			if (infos.length >= 1) {
				pageTitle = infos[0].trim();
			}
		}
		if (pageTitle != null) {
			String[] infos = pageTitle.split("--");
			if (infos.length >= 1) {
				pageTitle = infos[0].trim();
			}
		}
		if (pageTitle != null) {
			String[] infos = pageTitle.split("–");
			if (infos.length >= 1) {
				pageTitle = infos[0].trim();
			}
		}
		return pageTitle;
	}

	private void initConfig() {
		// The version string is fixed; the "for" and "qsid" values are read from the config
		// manager each time.
		HardwareInfo hangqingConfigManager = MiddlewareProxy.getHangqingConfigManager();
		StringBuffer version_buffer = new StringBuffer();
		version_buffer.append("GJ037.08.212.10.32");
		hangqingVersion = version_buffer.toString();
		forConfig = hangqingConfigManager.getConfig("for");
		qsidValue = hangqingConfigManager.getConfig("qsid");
	}

	private void showWaitingDialog(String dialog_tttle, String dialog_notice) {
		Message msg = new Message();
		msg.what = MSG_SHOW_WAIT_DIALOG;
		// The keys here must match the ones the MSG_SHOW_WAIT_DIALOG case reads.
		Bundle b = new Bundle();
		b.putString("progressDialigBody", dialog_notice);
		b.putString("progressDialigTitle", dialog_tttle);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	/** 取消等待提示框 */
	public void dismissProgressDialog() {
		Message msg = new Message();
		msg.what = MSG_DISMISS_WAIT_DIALOG;
		handler.sendMessage(msg);
	}

	/**
	 * webView重新加载个人中心
	 */
	protected void reloadUserCenter() {
		dismissProgressDialog();
		// Reloading is skipped when the page is already on the user-center index; otherwise the
		// user-center page is loaded with history cleared.
		if (browser.getUrl().indexOf(getResources().getString(R.string.zone_url_index)) < 0) {
			setClearHistory(true);
			loadUrl(MiddlewareProxy.getUserCenterUrl(this));
		}
	}

	public void loadUrl(String url) {
		// URLs on the recognised hosts are rewritten through generateGphoneUrl before loading;
		// other URLs load unchanged, and a null URL is ignored.
		if (url != null && isHexinUrl(url)) {
			url = urlIntent.generateGphoneUrl(url);
			if (browser != null) {
				browser.loadUrl(url);
			}
		} else if (url != null) {
			if (browser != null) {
				browser.loadUrl(url);
			}
		}
	}

	protected void reloadPage() {
		dismissProgressDialog();
		// Reloads the URL the activity was opened with, not the page currently shown, and clears
		// history so back leaves the activity.
		setClearHistory(true);
		loadUrl(currentUrl);
	}

	/**
	 * 判断是否是同花顺url或本地文件url
	 * 
	 * @param url
	 * @return boolean true是，false：否
	 */
	public boolean isHexinUrl(String url) {
		boolean isEqual = false;
		if (url != null) {
			URL url2 = null;
			try {
				url2 = new URL(url);
				String urlHost = url2.getHost();
				if ((urlHost.indexOf("10jqka.com.cn") != -1) || (urlHost.indexOf("300033.org") != -1) || (urlHost.indexOf("hexin.cn") != -1)) {
					isEqual = true;
				} else if (url.indexOf("file://") != -1) {
					isEqual = true;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return isEqual;
	}

	private boolean handleUrlEvent(String data, String[] path, Object o) {
		boolean result = true;
		// "close_window_refresh_passport" must be checked before "close_window" because it
		// contains that text. It also sets awaitingAuth, so a failed login afterwards closes this
		// activity.
		if (data.indexOf("close_window_refresh_passport") >= 0) {
			awaitingAuth = true;
			reloadUserCenter();
			MiddlewareProxy.refreshPassport();
		} else if (data.indexOf("close_window") >= 0) {
			reloadUserCenter(); // 重新加载个人中心
		} else if (data.indexOf("docookie") >= 0) {
			exitPage(true, getResources().getString(R.string.relogin_notice));
		} else if (data.indexOf("changeUser") >= 0) {
			startLogin(this, null);
		} else {
			// False lets HxURLIntent apply its own handling to the event.
			result = false;
		}
		return result;
	}

	private void startLogin(Activity activity, String tip) {
		Intent intent = new Intent(activity, LoginAndRegisterActivity.class);
		intent.putExtra("animation", false);
		intent.putExtra("relogin_notice", tip);
		// FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint from running here when the login page
		// opens; request code 2 is the one onActivityResult handles.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		activity.startActivityForResult(intent, 2);
	}

	private void clearLoginState() {
		AccountAuthManager.getInstance().sendCookieRequest();
	}

	/** 设置是否清除history标记,是否需要清除除当前页面外的所有以前页面 */
	private void setClearHistory(boolean flag) {
		// When set with back history present, history is cleared at once; the flag stays set so
		// the next page start or finish clears it again.
		clearHistoryPending = flag;
		if (clearHistoryPending && browser.canGoBack()) {
			browser.clearHistory();// 清除历史。
		}
	}

	@Override
	public void cookieUpdated(boolean isUpdate, String msg) {
		dismissProgressDialog();
		// A message containing "uname=mt_" is not treated as an update. It exits to login with no
		// tip, while a failed update shows the relogin notice.
		if (isUpdate && msg.indexOf("uname=mt_") < 0) {
			// cookie更新
			if (this != null) {
				Logger.debug("WebViewActivity", "WebViewActivity_cookieUpdated");
				// The page reloads only when the cookie URL actually changed; history is cleared
				// and the new value is stored so a repeat of the same message does nothing.
				if (!isFinishing() && cookieUrl != null && !cookieUrl.equals(msg)) {
					setClearHistory(true);
					cookieUrl = msg;
					browser.reload();
				}
			}
		} else {
			exitPage(true, msg.indexOf("uname=mt_") >= 0 ? null : getResources().getString(R.string.relogin_notice));
		}
	}

	@Override
	public void onClick(View v) {
		if (rightButton == v) {
			// The title bar is hidden before the reload; onPageFinished shows it again if the
			// reloaded page is not on a recognised host.
			handler.obtainMessage(MSG_WEBVIEW_TITLE_HIDE).sendToTarget();
			reloadPage();
		}

	}

	@Override
	public void notifyPaySuccess() {
		if (browser != null) {
			// After a successful payment the WebView moves to the user-center page without
			// clearing history.
			browser.loadUrl(MiddlewareProxy.getUserCenterUrl(this));
		}
	}
}
