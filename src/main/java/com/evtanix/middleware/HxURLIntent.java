package com.evtanix.middleware;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.service.update.EQSiteInfoBean;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.Hexin;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.plat.android.LoginAndRegisterActivity;
import com.evtanix.util.HexinUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;

import unnamed.ActionBase;
import unnamed.ActionParam;
import unnamed.ActionRequest;
import unnamed.ActivityCallbacks;
import unnamed.CbasJumpPageModel;
import unnamed.FunctionManager;
import unnamed.HardwareInfo;
import unnamed.HexinUrlJumper;
import unnamed.HttpStatManager;
import unnamed.Logger;
import unnamed.PayDialogManager;
import unnamed.PaySupport;
import unnamed.StatHelper;
import unnamed.TencentShareApi;
import unnamed.ToastUtil;
import unnamed.UserInfo;

/**
 * 本类处理一些与操作本地进行逻辑交互的Action信号 Webview 的一些公用的方法
 */
public class HxURLIntent {

	private static final String TAG = "HxURLIntent";

	/**
	 * Version string appended as appver= by generateGphoneUrl_old; assigned once in the static
	 * initializer.
	 */
	public static String APPVER;

	static {
		// Runs once when the class loads, so FOR and QSID keep whatever the configuration returned
		// at that moment for the life of the process.
		HardwareInfo configManager = MiddlewareProxy.getHangqingConfigManager();
		APPVER = "GJ037.08.212.10.32";
		FOR = configManager.getConfig("for");
		QSID = configManager.getConfig("qsid");
	}

	/**
	 * 处理Hexin协议事件
	 * handleEvent(onEvent,param,context),若不能处理返回false
	 */
	public interface ProtocolEventHandler {
		/**
		 * Returns true when the event was consumed; on false, or when no handler is given,
		 * handleHexinProtocal falls back to handleWebEvent. param holds the raw key=value pieces
		 * of the query, or null when the URL has no query.
		 */
		boolean handleEvent(String eventName, String[] param, Context context);
	}

	/**
	 * Set to true by handleWebClientCount; within this class it is cleared only through
	 * setSupportClientCount.
	 */
	private boolean isSupportClientCount = false;
	/**
	 * Set by aliPaySupport when the pay helper reports a supported version; cleared only through
	 * setSupportAliPay.
	 */
	private boolean isSupportAliPay = false;
	public static final String WEBVIEW_ACTION_CHANGE_USER = "changeUser";
	/**
	 * Matched with indexOf against the event name in handleWebEvent, so any event name containing
	 * this text triggers a passport refresh.
	 */
	private static final String WEBVIEW_ACTION_REFRESH_PASSPORT = "refresh_passport";
	private static final String WEBVIEW_ACTION_SOFT_SHARE = "softshare";

	/**
	 * webview跳入应用
	 */
	private static final String WEBVIEW_ACTION_JUMP_CLASSNAME = "className";
	/**
	 * Keys read from the ^-separated pieces in jumpApplication; each value is the text after the
	 * key and one separator character, e.g. "packageName=a.b" gives "a.b".
	 */
	private static final String WEBVIEW_ACTION_JUMP_PACKAGENAME = "packageName";
	private static final String WEBVIEW_ACTION_JUMP_URL = "url";
	private static final String WEBVIEW_ACTION_JUMP_TITLE = "title";

	/**
	 * JavaScript function name last taken from a callback= parameter; each client-count, status or
	 * channel request overwrites it, so it reflects only the latest one.
	 */
	public String methodName;

	/**
	 * Callback name captured by aliPaySupport for the pay-support query and exposed through
	 * getApilayMethodName.
	 */
	private String apilayMethodName;

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	/**
	 * Filled by the static initializer from configuration; generateGphoneUrl_old appends them as
	 * for= and qsid= when the URL lacks them.
	 */
	public static String FOR;
	public static String QSID;

	/**
	 * Shared pay helper, used to recognise pay-table URLs and to start the pay flows.
	 */
	private PaySupport paySupport = PaySupport.getInstance();

	/**
	 * 判断跳转的action是否属于客户端本身的跳转
	 * 
	 * @param url
	 *            Action
	 * @return true表示该Action是客户端本身的跳转
	 */
	public static boolean isComponentJumpAction(String url) {
		// Both markers may appear anywhere and in any order, so "x/client.html?webid=1" and
		// "webid/client.html" both match.
		if (url != null && url.contains("client.html") && url.indexOf("webid") >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * 判断是不是返回键的跳转动作
	 * 
	 * @param url
	 * @return
	 */
	public boolean isGoBackAction(String url) {
		// Case-sensitive substring test, so "Client.html" does not match here, unlike the Jump*
		// checks further down, which accept both spellings.
		if (url != null && url.contains("client.html?action=goback")) {
			return true;
		}
		return false;
	}

	/**
	 * 添加自选股的动作
	 * 
	 * @param url
	 * @return
	 */
	public boolean isAddSelfCodeAction(String url) {
		if (url != null && url.contains("client.html?action=addselfstock")) {
			return true;
		}
		return false;
	}

	/**
	 * 获取自选股的动作
	 * 
	 * @param url
	 * @return
	 */
	public boolean isGetSelfCodeAction(String url) {
		if (url != null && url.contains("client.html?action=getselfstock")) {
			return true;
		}
		return false;
	}

	/**
	 * Routes to handleCloudProtocal, which reads a param= indicator name from the same URL.
	 */
	public boolean isTellClientAction(String url) {
		if (url != null && url.contains("client.html?action=tellclient")) {
			return true;
		}
		return false;
	}

	/**
	 * 判断是不是查询支付宝支持情况的动作
	 * 
	 * @param url
	 * @return
	 */
	public boolean isAlipaySupportAction(String url) {
		if (url != null && url.contains("client.html?action=getIsSDK")) {
			return true;
		}
		return false;
	}

	public boolean isAlipayAction(String url) {
		// Parsed as (url != null && contains "op=SDKALIX") || paySupport.isPayTableUrl(url), so a
		// URL that the pay helper recognises counts as a pay action even without the op= marker.
		if (url != null && url.indexOf("op=SDKALIX") >= 0 || paySupport.isPayTableUrl(url)) {
			return true;
		}
		return false;
	}

	private boolean isWeixinPayAction(String url) {
		if (url != null && url.contains("op=SDKWXPAY")) {
			return true;
		}
		return false;
	}

	public boolean isUnionPayAction(String url) {
		if (url != null && url.indexOf("op=SDKUNION") >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * 判断当前的action是否是短信注册登录
	 * 
	 * @param url
	 * @return
	 */
	public boolean isSmsRegisterAction(String url) {
		if (url != null && url.indexOf("client.html?action=sms") >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * 判断当前的跳转动作是否是客户端的Action
	 * 
	 * @param url
	 * @return
	 */
	public boolean isAction(String url) {
		// Matches any client action URL, whatever the action name is.
		if (url != null && url.contains("client.html?action=")) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * 判断当前的跳转动作是否是客户端的Action
	 * 
	 * @param url
	 * @return
	 */
	public boolean isClientAction(String url) {
		// Matches any URL containing client.html, with or without an action; urlLoading tests it
		// late, so the more specific client.html checks win.
		if (url != null && url.contains("client.html")) {
			return true;
		}
		return false;
	}

	/**
	 * 判断是不是Hexin协议
	 * 
	 * @param url
	 * @return
	 */
	public boolean isHexinProtocolAction(String url) {
		// Matches "eqhexin" anywhere, including inside a query value, and both dispatchers test it
		// before any client.html check.
		if (url != null && url.indexOf("eqhexin") >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * 判断是否是Web系统的JS回调
	 * 
	 * @param url
	 * @return
	 */
	public boolean isHexinJSCallbackAction(String url) {
		if (url != null && url.indexOf("action=tellStatus") >= 0) {
			return true;
		}
		return false;
	}

	public boolean isHexinOpenOrCloseAction(String url) {
		if (url != null && url.indexOf("action=notifyOpenOrClose") >= 0) {
			return true;
		}
		return false;
	}

	public boolean isHexinChanelFunctionAction(String url) {
		// Requires this exact text, with ^ between action and function, so reordered parameters do
		// not match.
		if (url != null && url.indexOf("action=callbackFunction^function=getChanel") >= 0) {
			return true;
		}
		return false;
	}

	public boolean isTelAction(String url) {
		if (url != null && url.indexOf("tel://") >= 0) {
			return true;
		}
		return false;
	}

	public boolean isMailAction(String url) {
		// "mailto:" may appear anywhere in the URL, but startMailActivity drops the first seven
		// characters as if it were the prefix.
		if (url != null && url.indexOf("mailto:") >= 0) {
			return true;
		}
		return false;
	}

	public static boolean isJumpAppAction(String url) {
		// Accepts "Client.html" or "client.html" but no other capitalisation.
		if (url != null && (url.contains("Client.html?action=JumpApplication") || url.contains("client.html?action=JumpApplication"))) {
			return true;
		}
		return false;
	}

	public static boolean isJumpExplorerAction(String url) {
		if (url != null && (url.contains("Client.html?action=JumpExplorer") || url.contains("client.html?action=JumpExplorer"))) {
			return true;
		}
		return false;
	}
	
	public static boolean isJumpWebAction(String url) {
		if (url != null && (url.contains("Client.html?action=ymtz") || url.contains("client.html?action=ymtz"))) {
			return true;
		}
		return false;
	}
	
	public static boolean isJumpPluginAction(String url) {
		if (url != null && (url.contains("Client.html?action=JumpPlugin") || url.contains("client.html?action=JumpPlugin"))) {
			return true;
		}
		return false;
	}

	/**
	 * 判断是否是客户端统计动作，1表示需要记录回调，2表示无需处理，0表示不是
	 * 
	 * @param url
	 * @return
	 */
	public int isAnalysisClientCountAction(String url) {
		// Returns 0 for null. Otherwise it returns the stat manager's code: 1 means record the
		// callback, 2 means claim without work, and 0 means not a count action.
		return url != null ? HttpStatManager.parseClientCountAction(url) : 0;
	}

	/**
	 * 公共的加载资源线框回调方法
	 * 
	 * @param view
	 * @param context
	 * @param url
	 * @param eventHandler
	 * @return
	 */
	public boolean loadResource(WebView view, Context context, String url, ProtocolEventHandler eventHandler) {
		// Returns true when a handler claimed the URL. It returns false for unrecognised URLs, for
		// null url or context, and when any handler throws.
		boolean isWork = true;
		if (url != null && context != null) {
			// Normalised before matching, so every predicate sees the runtime-mode URL.
			url = HexinUtils.getRunTimeModeUrl(url);
			try {
				// Order matters here. tel and eqhexin come before the client.html forms, and the
				// component jump (client.html plus webid) precedes goback and the other actions,
				// so a goback URL that also contains webid is handled as a page jump.
				if (isTelAction(url)) {
					startPhoneCallActivity(context, url);
				} else if (isHexinProtocolAction(url)) {
					handleHexinProtocal(url, context, eventHandler);
				} else if (isComponentJumpAction(url)) {
					jumptoPage(context, url, null);
				} else if (isGoBackAction(url)) {
					view.goBack();
				} else if (isAddSelfCodeAction(url)) {
					addSelfStock(url);
				} else if (isGetSelfCodeAction(url)) {
					sendSelfstock(view, url);
				} else if (isAlipaySupportAction(url)) {
					aliPaySupport(context, url);
				} else if (isTellClientAction(url)) {
					handleCloudProtocal(url);
				} else {
					// The stat codes are consulted only after every explicit action fails; code 2
					// does nothing yet still returns true.
					int ret = isAnalysisClientCountAction(url);
					if (ret == 1) {
						handleWebClientCount(url);
					} else if (ret == 2) {
						// 无需处理
					} else if (isHexinJSCallbackAction(url)) {
						handleWebJSCallback(view, url);
					} else if (isHexinOpenOrCloseAction(url)) {
						handleWebOpenOrClose(url);
					} else if (isHexinChanelFunctionAction(url)) {
						handleWebChanelJSCallback(view, url);
					} else {
						isWork = false;
					}
				}
			} catch (Exception e) {
				// A handler failure is reported as unclaimed instead of propagating to the WebView
				// client.
				isWork = false;

				e.printStackTrace();
			}
		} else {
			Logger.error(TAG, "HxURLIntent_onLoadResourceInBrower: " + "view=" + view + ", url=" + url);
			isWork = false;
		}
		return isWork;
	}

	public boolean urlLoading(WebView view, String url, ActivityCallbacks.AuthListener authListener, ProtocolEventHandler eventHandler, Activity activity,
			Handler handler, boolean isNeedEncrypt) {
		// Tries the private dispatcher with a null from. Only when it returns false is the URL
		// loaded into view, rewritten first by generateGphoneUrl when isNeedEncrypt is set.
		boolean isWork = true;
		if (url != null && activity != null) {
			if (!urlLoading(view, url, authListener, eventHandler, activity, handler, (String) null)) {
				if (isNeedEncrypt) {
					url = generateGphoneUrl(url);
				}
				// loadCustomerUrl returns false only for a null view, so a declined URL with no
				// WebView yields false.
				isWork = loadCustomerUrl(view, url);
			}
		} else {
			Logger.error(TAG, "HxURLIntent_shouldOverrideUrlLoading: " + "view=" + view + ", url=" + url);
			isWork = false;
		}
		return isWork;
	}

	/**
	 * Same flow as the overload above, but passes from on to jumptoPage for client.html jumps.
	 */
	public boolean urlLoading(WebView view, String url, ActivityCallbacks.AuthListener authListener, ProtocolEventHandler eventHandler, Activity activity,
			Handler handler, boolean isNeedEncrypt, String from) {
		boolean isWork = true;
		if (url != null && activity != null) {
			if (!urlLoading(view, url, authListener, eventHandler, activity, handler, from)) {
				if (isNeedEncrypt) {
					url = generateGphoneUrl(url);
				}
				isWork = loadCustomerUrl(view, url);
			}
		} else {
			Logger.error(TAG, "HxURLIntent_shouldOverrideUrlLoading: " + "view=" + view + ", url=" + url);
			isWork = false;
		}
		return isWork;
	}

	private boolean urlLoading(WebView view, String url, ActivityCallbacks.AuthListener authListener, ProtocolEventHandler eventHandler, Activity activity,
			Handler handler, String from) {
		// Returns false only for a pay-table URL the pay helper supports, or for an http URL left
		// for the WebView. Every other branch returns true, even when its handler did nothing.
		boolean isWork = true;
		if (isTelAction(url)) {
			startPhoneCallActivity(activity, url);
		} else if (isMailAction(url)) {
			startMailActivity(activity, url);
		} else if (isHexinProtocolAction(url)) {
			handleHexinProtocal(url, activity, eventHandler);
		} else if (isSmsRegisterAction(url)) {
			handSmsRegisterAction(view, url);
		} else if (isGoBackAction(url)) {
			if (view != null) {
				view.goBack();
			}
		} else if (isAddSelfCodeAction(url)) {
			addSelfStock(url);
		} else if (isGetSelfCodeAction(url)) {
			sendSelfstock(view, url);
		} else if (isJumpAppAction(url)) {
			jumpApplication(activity, url);
		} else if (isTellClientAction(url)) {
			handleCloudProtocal(url);
		} else {
			// Stat codes are checked only after all the named actions have failed to match.
			int ret = isAnalysisClientCountAction(url);
			if (ret == 1) {
				handleWebClientCount(url);
			} else if (ret == 2) {
				// 无需处理
			} else if (isComponentJumpAction(url)) {
				// The component jump is tested before isClientAction, so the webid form is matched
				// here first; both branches end in jumptoPage.
				jumptoPage(activity, url, from);
			} else if (isAlipayAction(url)) {
				// The dialog manager receives the URL before each pay flow starts.
				PayDialogManager.getInstance().setParams(url);
				isWork = handleAlipayAction(activity, url, authListener, handler);
			} else if (isUnionPayAction(url)) {
				// A pay flow starts only for a live activity; a finishing activity still returns
				// true, so the URL is not loaded.
				if (activity != null && !activity.isFinishing()) {
					PayDialogManager.getInstance().setParams(url);
					paySupport.startUnionPay(url, activity, handler);
				}
			} else if (isWeixinPayAction(url)) {
				if (activity != null && !activity.isFinishing()) {
					PayDialogManager.getInstance().setParams(url);
					paySupport.startWxPay(url, activity);
				}
			} else if (isHexinOpenOrCloseAction(url)) {
				handleWebOpenOrClose(url);
			} else if (isClientAction(url)) {
				jumptoPage(activity, url, from);
			} else if (isHexinChanelFunctionAction(url)) {
				handleWebChanelJSCallback(view, url);
			} else if (view == null || url == null
					|| (view.isShown() || isHttpHeader(url)) && !handleUrlSchemeForResult(view.getContext(), url)) {
				// This branch is entered when view or url is null, or when the view is shown or
				// the URL is http and handleUrlSchemeForResult started no external activity.
				// Inside it, a bind-phone page opens the login screen and stays claimed, while
				// other http URLs return false so the caller loads them.
				if (isBindMobilePageUrl(url)) {
					handleBindMobilePage(url, activity);
				} else if (isHttpHeader(url)) {
					isWork = false;
				}
			}
		}
		return isWork;
	}

	private void handleBindMobilePage(String url, Activity activity) {
		// Opens the login/register screen with gotopagekey 3; the url is only checked for
		// emptiness and is not passed on.
		if (url != null && !"".equals(url) && activity != null) {
			Intent intent = new Intent(activity, LoginAndRegisterActivity.class);
			intent.putExtra("gotopagekey", 3);
			activity.startActivity(intent);
		}
	}

	private boolean isBindMobilePageUrl(String url) {
		if (!TextUtils.isEmpty(url) && url.contains("mobile/newbindPhone.php")) {
			return true;
		}
		return false;
	}

	public boolean isHttpHeader(String url) {
		// Any URL starting with "http" passes, which covers https; this separates web loads from
		// custom schemes.
		if (null != url && (url.startsWith("http") || url.startsWith("https"))) {
			return true;
		}
		return false;
	}

	/**
	 * 检查该URL是否能被响应
	 * 
	 * @param context
	 *            上下文环境
	 * @param url
	 *            URL
	 * @return
	 */
	private boolean handleUrlSchemeForResult(Context context, String url) {
		// Returns true only when a matching exported activity was started. http(s) URLs,
		// unparsable URIs, unresolvable intents and launch exceptions all return false.
		boolean ret = false;
		if (context != null && url != null
				&& (!url.startsWith("http")) && (!url.startsWith("https"))) {
			Intent intent = null;
			try {
				intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			} catch (URISyntaxException e1) {
				return ret;
			}
			// Component and selector are cleared, so resolution relies only on the URI's action,
			// data and the BROWSABLE category.
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			if (context.getPackageManager().resolveActivity(intent, 0) != null) {
				try {
					// Launches only when HexinUtils.isActivityExported accepts the intent;
					// exceptions from startActivity are swallowed and leave ret false.
					if (HexinUtils.isActivityExported(intent, context)) {
						context.startActivity(intent);
						ret = true;
					}
				} catch (ActivityNotFoundException anfe) {
					// 未找到
				} catch (Exception e) {
					// 其他错误
				}
			}
		}
		return ret;
	}

	/**
	 * 处理Web弹窗，广告圈的URL
	 * 
	 * @param url
	 * @param listener
	 * @param eventHandler
	 * @param activity
	 * @param handler
	 * @param isNeedEncry
	 */
	public void urlLoadingInAds(String url, ActivityCallbacks.AuthListener listener, ProtocolEventHandler eventHandler, Activity activity, Handler handler,
			boolean isNeedEncry) {
		// Runs with no WebView. The private dispatcher therefore declines http URLs, and
		// loadCustomerUrl returns false for the null view. A declined URL is then sent to
		// MiddlewareProxy as action 1/2710, with the url as parameter 0.
		if (!urlLoading(null, url, listener, eventHandler, activity, handler, isNeedEncry)) {
			ActionBase action = new ActionRequest(1, 2710);
			action.addParam(new ActionParam(0, url));
			MiddlewareProxy.executorAction(action);
		}
	}

	private String findKeyValue(String key, String url) {
		// Assumes the piece starts with key followed by one separator, e.g. "stockcode=123" gives
		// "123". A piece no longer than the key throws StringIndexOutOfBoundsException.
		return url.substring(key.length() + 1);
	}

	/**
	 * 调用拨打电话
	 * 
	 * @param url
	 */
	public void startPhoneCallActivity(Context context, String url) {
		if (context != null && url != null) {
			if (url.length() > 6) {
				String number = url.substring(6).trim();
				if (PhoneNumberUtils.isGlobalPhoneNumber(number)) {
					try {
						Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + number));
						if (phoneIntent.resolveActivity(context.getPackageManager()) != null) {
							context.startActivity(phoneIntent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 调用发送邮件
	 * 
	 * @param url
	 */
	public void startMailActivity(Context context, String url) {
		if (context != null && url != null) {
			// Everything after the first seven characters becomes the recipient; subject and body
			// are empty.
			if (url.length() > 7) {
				try {
					String addressTo = url.substring(7).trim();
					Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", addressTo, null));
					i.putExtra(Intent.EXTRA_SUBJECT, "");
					i.putExtra(Intent.EXTRA_TEXT, "");
					context.startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void handleWebClientCount(String url) {
		// Marks count support and stores the last piece from splitting on callback= as methodName;
		// unlike the channel handler, it does not cut at &.
		isSupportClientCount = true;
		String tmpMethodName[] = HexinUtils.split(url, "callback=");
		if (tmpMethodName != null) {
			methodName = tmpMethodName[tmpMethodName.length - 1];
		}
	}

	private void handleWebJSCallback(WebView webview, String url) {
		if (webview != null) {
			String tmpMethodName[] = HexinUtils.split(url, "callback=");
			if (tmpMethodName != null) {
				this.methodName = tmpMethodName[tmpMethodName.length - 1];
			}
			String funcType = null;
			if (MiddlewareProxy.getmRuntimeDataManager() != null) {
				// State 2 is the closed state written by handleWebOpenOrClose; any other state
				// reports open, and a missing runtime manager reports close.
				if (MiddlewareProxy.getmRuntimeDataManager().getState() == 2) {
					funcType = "close";
				} else {
					funcType = "open";
				}
			} else {
				funcType = "close";
			}
			// Calls methodName('cfxf', 'open' or 'close') inside the page.
			webview.loadUrl("javascript:" + this.methodName + "('" + "cfxf" + "','" + funcType + "')");

		}
	}

	private void handleWebChanelJSCallback(WebView webview, String url) {
		if (webview != null) {
			String tmpMethodName[] = HexinUtils.split(url, "callback=");
			if (tmpMethodName != null && tmpMethodName.length > 0) {
				this.methodName = tmpMethodName[tmpMethodName.length - 1];
				// Cuts at the first &, so "cb&x=1" becomes "cb".
				if (this.methodName != null && this.methodName.contains("&")) {
					this.methodName = this.methodName.split("&")[0];
				}
			}
			String channelId = "";
			// The channel id is read only when a UI manager exists; otherwise the page receives an
			// empty string.
			if (MiddlewareProxy.getUiManager() != null) {
				channelId = MiddlewareProxy.getHangqingConfigManager().getConfig("channelid");
			}
			webview.loadUrl("javascript:" + this.methodName + "('" + channelId + "')");
		}
	}

	private void handleWebOpenOrClose(String url) {
		// Uses the last select= piece. "...select=open" sets state 1, while a missing select= or
		// any value containing "close" sets state 2.
		String tmpSelect[] = HexinUtils.split(url, "select=");
		String select = "close";
		if (tmpSelect != null && tmpSelect.length > 1) {
			select = tmpSelect[tmpSelect.length - 1];
		}
		if (MiddlewareProxy.getmRuntimeDataManager() != null) {
			// 1 表示打开，2 表示关闭
			int state = 1;
			if (select.contains("close")) {
				state = 2;
			}
			MiddlewareProxy.getmRuntimeDataManager().setState(state);
		}
	}

	/**
	 * 支付宝插件是否支持及获取JS回调
	 * 
	 * @param context
	 * @param url
	 */
	private void aliPaySupport(Context context, String url) {
		// Only a supported version sets the flag and records the callback; otherwise both keep
		// their previous values.
		if (paySupport.isVersionSupported(context)) {
			isSupportAliPay = true;
			String tmpMethodName[] = HexinUtils.split(url, "callback=");
			if (tmpMethodName != null) {
				this.apilayMethodName = tmpMethodName[tmpMethodName.length - 1];
			}
		}
	}

	/**
	 * 跳转到客户端页面，跳转成功且当前不是主界面时关闭当前页面
	 * 
	 * @param url
	 */
	private boolean jumptoPage(Context context, String url, String from) {
		// Casts context to Activity, so callers must pass an Activity. When the jumper handles the
		// URL and the context is not the Hexin activity, the current activity finishes; the result
		// is true either way.
		if (HexinUrlJumper.handleClientHtml(url, from, (Activity) context)) {
			if (!(context instanceof Hexin)) {
				((Activity) context).finish();
			}
		}
		return true;
	}

	/**
	 * 客户端云查询主动切换指标
	 * 
	 * @param url
	 */
	private void handleCloudProtocal(String url) {
		// Maps the first matching param= value to an indicator type: wr 1, kdj 2, rsi 3, macd 4.
		// Unmatched values leave the type unchanged.
		UserInfo userInfo = MiddlewareProxy.getUserInfo();
		if (userInfo != null) {
			if (url.contains("param=wr")) {
				userInfo.setIndicatorType(1);
			} else if (url.contains("param=kdj")) {
				userInfo.setIndicatorType(2);
			} else if (url.contains("param=rsi")) {
				userInfo.setIndicatorType(3);
			} else if (url.contains("param=macd")) {
				userInfo.setIndicatorType(4);
			}
		}
	}

	/**
	 * 添加自选股
	 * 
	 * @param url
	 */
	private void addSelfStock(String url) {
		String code = null;
		// "action=" is present because the caller matched "client.html?action=addselfstock". The
		// last stockcode piece wins; with none, code stays null and is still passed on.
		int index = url.indexOf("action=");

		String tmpUrl = url.substring(index);
		String arr[] = HexinUtils.split(tmpUrl, "^");
		for (String str : arr) {
			if (str.startsWith("stockcode")) {
				code = findKeyValue("stockcode", str);
			}
		}
		String name = MiddlewareProxy.getStockName(code);
		MiddlewareProxy.addSelfcode(code, name);
	}

	/**
	 * 发送自选股列表
	 * 
	 * @param webview
	 * @param url
	 */
	private void sendSelfstock(WebView webview, String url) {
		if (webview != null) {
			String callback = "";
			// Same parsing as addSelfStock, with the callback name taken from the last callback
			// piece; with none, the page calls an empty function name.
			int index = url.indexOf("action=");

			String tmpUrl = url.substring(index);
			String arr[] = HexinUtils.split(tmpUrl, "^");
			for (String str : arr) {
				if (str.startsWith("callback")) {
					callback = findKeyValue("callback", str);
				}
			}
			String[] cbArray = MiddlewareProxy.getSelfCodeList();
			if (cbArray != null && cbArray.length > 0) {
				// Joins codes with commas and drops the trailing one, so ["A","B"] produces
				// callback('A,B'); an empty or null list sends callback('').
				StringBuffer sb = new StringBuffer();
				for (String str : cbArray) {
					sb.append(str).append(",");
				}
				webview.loadUrl("javascript:" + callback + "('" + sb.toString().substring(0, sb.length() - 1) + "')");
			} else {
				webview.loadUrl("javascript:" + callback + "('" + "" + "')");
			}
		}
	}

	private boolean handleAlipayAction(Context context, String url, ActivityCallbacks.AuthListener listener, Handler handler) {
		boolean isWork = true;
		// A pay-table URL returns false when the pay helper reports support, which lets urlLoading
		// load the table, and returns true otherwise. Other pay URLs start the pay flow only when
		// a handler exists, and return true in both cases.
		if (paySupport.isPayTableUrl(url)) {
			if (paySupport.isPaySupported(context)) {
				isWork = false;
			}
		} else {
			if (handler != null) {
				paySupport.startAlipay(url, context, listener, handler);
			}
		}
		return isWork;
	}

	/**
	 * 处理静态页面的分享(分享客户端)
	 * 
	 * @param subject
	 * @param content
	 * @param context
	 */
	private void shareSoft(String subject, String content, Context context) {
		// Needs both subject and content; when either is missing, no send intent is started.
		if (subject != null && content != null) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, content);
			context.startActivity(intent);
		}
	}

	/**
	 * 解析HexinProtocal&&调用解析跳转
	 * 
	 * @param url
	 */
	public void handleHexinProtocal(String url, Context context, ProtocolEventHandler eventHandler) {
		String onEvent = "";
		String param[] = null;
		try {
			// The whole URL is decoded before splitting, so encoded & or = characters inside
			// values become separators.
			url = URLDecoder.decode(url, "utf-8");
			URL url_t = new URL(url);
			String path = url_t.getPath();
			String query = url_t.getQuery();
			if (path != null && !"".equals(path)) {
				// The event name is the first path segment: "/softshare/x" splits into "",
				// "softshare", "x", which gives softshare.
				String temp[] = path.split("/");
				if (temp != null) {
					onEvent = temp[1];
				}
			}
			if (query != null && !"".equals(query)) {
				param = query.split("&");
			}
			// A custom handler gets the first chance; handleWebEvent runs only when that handler
			// is absent or returns false.
			if (eventHandler == null || !eventHandler.handleEvent(onEvent, param, context)) {
				// 未被处理时交给Web事件处理
				handleWebEvent(onEvent, param, context);
			}
		} catch (MalformedURLException e) {
			Logger.error(TAG, "Browser_handleHexinProtocal:" + "MalformedURLException:" + e);
			e.printStackTrace();
		} catch (Exception e) {
			Logger.error(TAG, "Browser_handleHexinProtocal:" + "Exception:" + e);
			e.printStackTrace();
		}
	}

	private void handleWebEvent(String onEvent, String param[], Context context) {
		// Both checks are independent substring matches, so one event name can trigger both a
		// passport refresh and a share.
		if (onEvent.indexOf(WEBVIEW_ACTION_REFRESH_PASSPORT) >= 0) {
			MiddlewareProxy.refreshPassport();
		}
		if (onEvent.indexOf(WEBVIEW_ACTION_SOFT_SHARE) >= 0) {
			HashMap<String, String> map = null;
			if (param != null) {
				map = new HashMap<String, String>();
				for (int i = 0; i < param.length; i++) {
					// A piece without exactly one = is skipped, so any value that itself contains
					// = is dropped.
					String temp[] = param[i].split("=");
					if (temp.length == 2) { // 有异常数据就不管
						map.put(temp[0], temp[1]);
					}
				}
				// Runs whenever a query existed, even when neither key was found; shareSoft then
				// does nothing.
				shareSoft(map.get("subject"), map.get("content"), context);
			}
		}

	}

	private void handSmsRegisterAction(View view, String url) {
		String statKey = null;
		try {
			// Reads receiver, content and type from the ^-separated pieces of the whole URL. An
			// unknown or missing type leaves statKey null, and trackCount is still called.
			String strings[] = HexinUtils.split(url, "^");
			int count = strings.length;
			String receiver = null;
			String content = null;
			String type = null;
			for (int i = 0; i < count; i++) {
				String str = strings[i];
				if (str.startsWith("receiver")) {
					receiver = findKeyValue("receiver", str);
				} else if (str.startsWith("content")) {
					content = findKeyValue("content", str);
				} else if (str.startsWith("type")) {
					type = findKeyValue("type", str);
				}
			}
			if (type != null && !"".equals(type)) {
				if ("ChinaMobile".equalsIgnoreCase(type)) {
					statKey = "smsregister.yidong";
				} else if ("ChinaTelecom".equalsIgnoreCase(type)) {
					statKey = "smsregister.dianxin";
				} else if ("ChinaUnicom".equalsIgnoreCase(type)) {
					statKey = "smsregister.liantong";
				}
			}
			// The message is sent only when both receiver and content are present and a view
			// supplies the context.
			if (receiver != null && content != null) {
				if (view != null) {
					HexinUtils.sendMessage(view.getContext(), receiver, content);
				}
			}
			StatHelper.trackCount(statKey, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * There are three paths. moni URLs get _ssid= when an SSID is available, news and blog URLs
	 * come back unchanged, and every other URL goes through generateGphoneUrl_old.
	 */
	public String generateGphoneUrl(String url) {
		if (url == null) {
			return null;
		}
		if (isMoniChaoguUrl(url)) {
			String ssid = HexinUtils.getSSIDInfo();
			if (!TextUtils.isEmpty(ssid)) {
				url = HexinUtils.formatGphoneURL(url, "_ssid=", ssid);
			}
		} else {
			if (isNewsUrl(url) || isBlogUrl(url)) {
			} else {
				url = generateGphoneUrl_old(url);
			}
		}
		return url;
	}

	private boolean isNewsUrl(String url) {
		FunctionManager functionModel = MiddlewareProxy.getFunctionManager();
		boolean isNews = false;
		// When the is_news_test_url switch is 1, the test and focus hosts also count as news;
		// otherwise only the news host does.
		if (functionModel != null && functionModel.getIntValue("is_news_test_url", 0) == 1) {
			if (url.contains("focus.10jqka.com.cn") || url.contains("testm.10jqka.com.cn/mobile/info") || url.contains("news.10jqka.com.cn")) {
				isNews = true;
			}
		} else {
			isNews = url.contains("news.10jqka.com.cn");
		}
		return isNews;
	}

	private boolean isBlogUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		return url.contains("blog.10jqka.com.cn");
	}

	private boolean isMoniChaoguUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		return url.contains("moni.10jqka.com.cn");
	}

	/**
	 * Appends parameters in three independent blocks. jumptopay.php gets period=3. .php pages on
	 * the host always get platform=, plus appver, for and qsid when absent. .html pages get the
	 * listed parameters when absent. Presence tests are plain substring checks, so a parameter
	 * such as transfor= already counts as for=.
	 */
	protected String generateGphoneUrl_old(String url) {
		if (url.indexOf("jumptopay.php") >= 0) {
			url = HexinUtils.formatGphoneURL(url, "period=", "3");
		}
		if (url.indexOf("10jqka.com.cn/") >= 0 && url.indexOf(".php") >= 0) {
			url = HexinUtils.formatGphoneURL(url, "platform=", "gphone");

			if (url.indexOf("appver=") < 0) {
				url = HexinUtils.formatGphoneURL(url, "appver=", APPVER);
			}

			if (url.indexOf("for=") < 0) {
				url = HexinUtils.formatGphoneURL(url, "for=", FOR);
			}

			if (url.indexOf("qsid=") < 0) {
				url = HexinUtils.formatGphoneURL(url, "qsid=", QSID);
			}
		}
		if (url.contains("10jqka.com.cn/") && url.contains(".html")) {
			if (!url.contains("platform=")) {

				url = HexinUtils.formatGphoneURL(url, "platform=", "gphone");

			}
			if (!url.contains("appver=")) {

				url = HexinUtils.formatGphoneURL(url, "appver=", APPVER);

			}
			if (!url.contains("for=")) {
				url = HexinUtils.formatGphoneURL(url, "for=", FOR);

			}
			// Checked without =, so any occurrence of serverAddr suppresses it. It is added only
			// when the communication service instance exists.
			if (!url.contains("serverAddr")) {
				CommunicationService commService = CommunicationService.getInstance();
				if (commService != null) {
					url = HexinUtils.formatGphoneURL(url, "serverAddr=", commService.getServerInfo());
				}
			}
			if (!url.contains("type=")) {
				url = HexinUtils.formatGphoneURL(url, "type=", Build.MODEL);
			}
			if (!url.contains("sdkn=")) {
				url = HexinUtils.formatGphoneURL(url, "sdkn=", Build.VERSION.RELEASE);
			}
		}
		return url;
	}

	/**
	 * 应用内跳转
	 * 
	 * @param url
	 */
	public void jumpApplication(Context context, String url) {
		// Decodes the URL and reads packageName, className, url and title. It then either uses the
		// share special case, launches the target activity (type 2), launches the package's
		// default activity (type 1), or downloads from url when external storage is usable.
		if (context != null) {
			int installType;
			ComponentName componentName = null;
			String appurl = "";
			String packageName = "";
			String className = "";
			String title = "";
			try {
				// URL 参数经过编码，需要先解码
				url = URLDecoder.decode(url, "utf-8");
			} catch (UnsupportedEncodingException e) {
				// When decoding fails, the raw URL is parsed as it is.
				e.printStackTrace();
			}
			String[] strings = HexinUtils.split(url, "^");
			for (String str : strings) {
				// Each value is the text after the key and one separator, e.g. "title=Foo" gives
				// "Foo". A piece equal to just the key fails the length check and is ignored.
				if (str.startsWith(WEBVIEW_ACTION_JUMP_PACKAGENAME) && str.length() > WEBVIEW_ACTION_JUMP_PACKAGENAME.length()) {
					packageName = str.substring(WEBVIEW_ACTION_JUMP_PACKAGENAME.length() + 1);
				} else if (str.startsWith(WEBVIEW_ACTION_JUMP_CLASSNAME) && str.length() > WEBVIEW_ACTION_JUMP_CLASSNAME.length()) {
					className = str.substring(WEBVIEW_ACTION_JUMP_CLASSNAME.length() + 1);
				} else if (str.startsWith(WEBVIEW_ACTION_JUMP_URL) && str.length() > WEBVIEW_ACTION_JUMP_URL.length()) {
					appurl = str.substring(WEBVIEW_ACTION_JUMP_URL.length() + 1);
				} else if (str.startsWith(WEBVIEW_ACTION_JUMP_TITLE) && str.length() > WEBVIEW_ACTION_JUMP_TITLE.length()) {
					title = str.substring(WEBVIEW_ACTION_JUMP_TITLE.length() + 1);
				}
			}
			// Any non-empty package name records an exit page event before the launch is
			// attempted.
			if (!TextUtils.isEmpty(packageName)) {
				// 埋点逻辑
				StatHelper.setRuntime(new CbasJumpPageModel(null, null, "exit"));
			}
			if ("com.tencent.open.yyb".equals(packageName) && "com.tencent.open.yyb.AppbarActivity".equals(className)
					&& context instanceof Activity && HexinApplication.getInstance() != null) {
				// This one package/class pair is never launched directly; it goes to the share API
				// with the current activity, and only when an application instance exists.
				TencentShareApi.getInstance("TENCENT_APP_ID", HexinApplication.getInstance()).share((Activity) context,
						"siteIndex");
			} else {
				installType = HexinUtils.hasIntentActivity(packageName, className, context);
				// 2 表示目标Activity已安装，1 表示应用已安装
				if (installType == 2) {
					// 已安装直接打开
					componentName = new ComponentName(packageName, className);

					Intent intent = new Intent();
					intent.setComponent(componentName);
					// setFlags replaces all flags with NO_USER_ACTION, which suppresses the
					// caller's onUserLeaveHint for this launch.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					context.startActivity(intent);
				} else if (installType == 1) {
					Intent intent = null;
					intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					context.startActivity(intent);
				} else if (HexinUtils.isCanUseSdcard()) {

					// Requires an appurl longer than one character. With a package name, the
					// five-argument update receives packageName + ".apk" as its second argument;
					// otherwise the four-argument update receives the title there.
					if (appurl != null && appurl.length() > 1) {
						if (!"".equals(packageName)) {
							update(appurl, packageName + ".apk", title, "", context);
						} else {
							update(appurl, title, "", context);
						}
					} else {
						ToastUtil.show(context, context.getResources().getString(R.string.install_application_error), 2000, 3);
					}
				} else {
					showNeedSdcardDialog(context);
				}
			}
		}
	}

	private void showNeedSdcardDialog(Context context) {
		if (context != null) {
			AlertDialog alert = null;
			alert = (new android.app.AlertDialog.Builder(context)).setMessage(context.getResources().getString(R.string.needSdcard))
					.setTitle(context.getResources().getString(R.string.notice)).setNeutralButton(R.string.label_ok_key, null).create();
			// A single OK button that only dismisses the dialog.
			alert.show();
		}
	}

	private EQSiteInfoBean buildEQSiteInfoBean(String strUrl, String iconUrl, String appname) {
		// Builds the bean from the URL, the value HexinUtils.analysisURL derives from it, the icon
		// URL and the app name.
		return HexinUtils.buildEQSiteInfoBean(strUrl, HexinUtils.analysisURL(strUrl), iconUrl, appname);
	}

	/**
	 * 根据传入的地址名称 下载并安装最新版本
	 * 
	 */
	public void startDownloadApk(EQSiteInfoBean info, Context context) {
		// Does nothing when there is no UI manager. A null context falls back to the UI manager's
		// activity, and an exception while showing the loading dialog is only printed.
		try {
			if (MiddlewareProxy.getUiManager() != null) {
				if (context == null) {
					context = MiddlewareProxy.getUiManager().getActivity();
				}
				HexinUtils.showLoadingDialog(context, info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取最新的软件到sdcard上
	 * 
	 */
	public void update(String strUrl, String iconUrl, String appname, Context context) {
		// Starts only when an external cache directory exists; otherwise it shows the needSdcard
		// toast.
		if (HexinUtils.getExternalCacheDir() != null) {
			EQSiteInfoBean info = buildEQSiteInfoBean(strUrl, iconUrl, appname);
			startDownloadApk(info, context);
		} else {
			Toast.makeText(context, R.string.needSdcard, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取最新的软件到sdcard上
	 * 
	 */
	public void update(String strUrl, String iconUrl, String appname, String packName, Context context) {
		// Unlike the four-argument overload, this one starts without checking for an external
		// cache directory.
		EQSiteInfoBean info = HexinUtils.buildEQSiteInfoBean(strUrl, iconUrl, appname, packName);
		startDownloadApk(info, context);
	}

	private boolean loadCustomerUrl(WebView webView, String url) {
		// Returns true whenever a WebView exists, even for a null url. URLs accepted by isHexinUrl
		// are passed through generateGphoneUrl before loading.
		boolean isWork = false;
		if (webView != null) {
			if (url != null && isHexinUrl(url)) {
				webView.loadUrl(generateGphoneUrl(url));
			} else {
				if (url != null) {
					webView.loadUrl(url);
				}
			}
			isWork = true;
		}
		return isWork;
	}

	public boolean isHexinUrl(String url) {
		// Blog URLs are excluded first. Otherwise the host must contain one of the three listed
		// domain fragments, and an unparsable URL returns false.
		boolean isHexinUrl = false;
		if (url != null) {
			URL urlItem;
			try {
				urlItem = new URL(url);
				String domain = urlItem.getHost();
				if (url.indexOf("blog.10jqka.com.cn") != -1) {
				} else if (domain.indexOf("10jqka.com.cn") == -1 && domain.indexOf("300033.org") == -1 && domain.indexOf("hexin.cn") == -1) {

				} else {
					isHexinUrl = true;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return isHexinUrl;
	}

	public boolean isSupportClientCount() {
		// Becomes true after handleWebClientCount and stays true until the setter clears it.
		return isSupportClientCount;
	}

	public void setSupportClientCount(boolean isSupportClientCount) {
		this.isSupportClientCount = isSupportClientCount;
	}

	public String getApilayMethodName() {
		// Holds the callback from the latest supported aliPaySupport call, or null before any.
		return apilayMethodName;
	}

	public void setApilayMethodName(String apilayMethodName) {
		this.apilayMethodName = apilayMethodName;
	}

	public PaySupport getPaySupport() {
		return paySupport;
	}

	public boolean isSupportAliPay() {
		return isSupportAliPay;
	}

	public void setSupportAliPay(boolean isSupportAliPay) {
		this.isSupportAliPay = isSupportAliPay;
	}
}
