/*
 * Starts payments through three channels, numbered mode 0, 1 and 2 in buildPayUrl, from a
 * parameter string supplied by the caller. Each start method turns those parameters plus the
 * logged-in user's encoded account and user id into an authorisation URL and runs the network
 * request on ThreadPool, off the calling thread. When buildAuthUrl returns null, startAlipay and
 * startUnionPay post a message with what set to 23 to the caller's Handler. One lazily created
 * instance keeps a single UnionPayManager, so handleMessage and handleUrl reach the manager whose
 * order type was set earlier.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class PaySupport {
	private static PaySupport instance = null;
	private ActivityCallbacks alipayHelper;
	private UnionPayManager unionPay = new UnionPayManager();

	private PaySupport() {
	}

	public static PaySupport getInstance() {
		if (instance == null)
			instance = new PaySupport();
		return instance;
	}

	/**
	 * 是否需要支付列表
	 */
	public boolean isPayTableUrl(String url) {
		// Both substrings may appear anywhere and in any order, e.g. ...?mode=3&op=pay_tbl
		// matches.
		return url.indexOf("op=pay_tbl") >= 0 && url.indexOf("mode=3") >= 0;
	}

	/**
	 * 检查是否支持支付宝
	 */
	public boolean isPaySupported(Context context) {
		AlipayChecker alixPay = new AlipayChecker(context);
		return alixPay.isAvailable();
	}

	/**
	 * 版本是否支持支付
	 */
	public boolean isVersionSupported(Context context) {
		boolean supportPay = false;
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			int verCodeB = packageInfo.versionCode;
			// True only for a versionCode of at least 1000; missing package info yields false.
			if (verCodeB >= 0 && verCodeB >= 1000) {
				supportPay = true;
			}
		}
		catch (PackageManager.NameNotFoundException e) {
			supportPay = false;
		}
		return supportPay;
	}

	/*-------------------------------支付宝------------------------------------*/

	/**
	 * 支付宝支付
	 */
	public void startAlipay(String params, Context activity, ActivityCallbacks.AuthListener listener, Handler mHandler) {
		if (params == null || params.length() == 0 || activity == null || mHandler == null) {
			Logger.log("AM_CHARGE", "alipayOperation: some param is null or empty,so return here!");
			return;
		}
		// Each call replaces alipayHelper; the runnable captures the local copy, so it keeps using
		// the helper set up for this request even if another call replaces the field.
		alipayHelper = new ActivityCallbacks(activity);
		final ActivityCallbacks helper = alipayHelper; // 生成局部变量供内部类使用
		helper.setAuthListener(listener);
		final String url = buildAuthUrl(params, activity, 0);
		if (url != null) {
			ThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					helper.requestAuth(url, 10000);
				}
			});
		}
		else { // 出错
			Message message = Message.obtain();
			message.what = 23;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * 银联支付(独立开来)
	 */
	public void startUnionPay(final String params, Activity activity, Handler mHandler) {
		if (params == null || params.length() == 0 || activity == null || mHandler == null) {
			Logger.log("AM_CHARGE", "PaySupport_unpayOperation: some param is null or empty,so return here!");
			return;
		}
		/* 设置订单类型 */
		this.unionPay.updatePayType(params);
		// Credentials are fetched here for the account passed to requestOrderInfo2 and again
		// inside buildAuthUrl; if they are missing, the method returns without notifying mHandler.
		String[] strs = fetchUserCredentials();
		if (strs != null) {
			final String account = strs[0];
			final String url = buildAuthUrl(params, activity, 1);
			final UnionPayManager manager = this.unionPay; // 生成局部变量供内部类使用
			if (url != null) {
				final Handler handler = mHandler; // 生成局部变量供内部类使用
				final Activity theActivity = activity;
				ThreadPool.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						manager.requestOrderInfo2(url, account, theActivity, handler, params);
					}
				});
			}
			else { // 出错
				Message message = Message.obtain();
				message.what = 23;
				mHandler.sendMessage(message);
			}
		}
	}

	/**
	 * 调用银联回调处理
	 */
	public void handleMessage(Message message, Activity activity) {
		this.unionPay.startUnionPay(message, activity);
	}

	/**
	 * 处理重定向url
	 */
	public void handleUrl(String url, Activity activity) {
		this.unionPay.onUnionPayResult(url, activity);
	}

	public void startWxPay(String params, Activity activity) {
		WeChatPayManager.getInstance().setActivity(activity);
		final String url = buildAuthUrl(params, activity, 2);
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				WeChatPayManager.getInstance().requestPay(url);
			}
		});
	}

	/**
	 * 获取订单鉴权地址
	 */
	private String buildAuthUrl(String params, Context activity, int mode) {
		String url = null;
		// Null whenever fetchUserCredentials returns null or buildPayUrl fails.
		String[] strs = fetchUserCredentials();
		if (strs != null) {
			url = buildPayUrl(params, strs[0], strs[1], activity, mode);
		}
		else {
			Logger.log("AM_CHARGE", "PaySupport_alipayOperation: get username and userid failed");
		}
		return url;
	}

	/**
	 * 获取用户登录相关数据
	 */
	private String[] fetchUserCredentials() {
		// Returns {URL-encoded account, trimmed user id}, or null if there is no user info, the
		// account or id is blank, or encoding fails; e.g. account "a b" becomes "a+b".
		String[] credentials = new String[2];
		UserInfo userInfo = MiddlewareProxy.getUserInfo();
		if (userInfo == null) {
			credentials = null;
		}
		else {
			String account = userInfo.getAccount();
			if (account == null || account.trim().length() == 0) {
				credentials = null;
			}
			else {
				try {
					account = URLEncoder.encode(account, "UTF-8").trim();
				}
				catch (UnsupportedEncodingException e) {
					credentials = null;
					return credentials;
				}
				credentials[0] = account;
				String userId = userInfo.getUserId();
				if (userId == null || userId.trim().length() == 0) {
					credentials = null;
				}
				else {
					userId = userId.trim();
					credentials[1] = userId;
				}
			}
		}

		return credentials;
	}

	/**
	 * 构建支付请求
	 * 
	 * @param authURL
	 *            请求地址
	 * @param account
	 *            用户名
	 * @param userid
	 *            用户ID
	 * @param context
	 *            上下文句柄
	 * @param mode
	 *            支付模式，取值0,1,2
	 */
	private String buildPayUrl(String authURL, String account, String userid, Context context, int mode) {
		// Despite its name, authURL holds the caller's parameter string; mode picks the op token
		// to find in it, and an unknown mode or an absent token leaves the result null.
		String url = null;
		try {
			String op = null;
			if (mode == 0) {
				op = "op=SDKALIX";
			}
			else if (mode == 1) {
				op = "op=SDKUNION";
			}
			else if (mode == 2) {
				op = "op=SDKWXPAY";
			}
			if (op != null) {
				int pos = authURL.indexOf(op);
				if (pos > -1) {
					// Parsing starts one character past the token, skipping its separator: in
					// op=SDKUNION&sid=7&ptype=1..., it starts at sid=7. sid, ptype, activityid,
					// month and price must all be present, else getString throws and the catch
					// returns null.
					JSONObject json = UrlParamParser.parse(authURL.substring(pos + op.length() + 1), "&");
					// The base address comes from a string resource; account is already
					// URL-encoded, while the json values are appended without further encoding
					// here.
					StringBuilder builder = new StringBuilder(
					        StringResourceManager.getString(R.string.base_pay_url));
					builder.append("op=SDKAuth").append("&");
					builder.append("appversion=GJ037.08.212").append("&");
					builder.append("account").append("=").append(account).append("&");
					builder.append("userid").append("=").append(userid).append("&");
					builder.append("sid").append("=").append(json.getString("sid")).append(
					        "&");
					builder.append("ptype").append("=").append(json.getString("ptype")).append(
					        "&");
					builder.append("activityid").append("=").append(
					        json.getString("activityid")).append("&");
					builder.append("month").append("=").append(json.getString("month")).append(
					        "&");
					// platform is always sent empty.
					builder.append("platform").append("=").append("&");
					builder.append("price").append("=").append(json.getString("price"));
					// Mode 0 adds no paymode; modes 1 and 2 each append their own.
					if (mode == 1) {
						builder.append("&").append("paymode=UNIONPAY_MOB");
					}
					else if (mode == 2) {
						builder.append("&").append("paymode=WxPAY_APP");
					}
					url = builder.toString();
				}
			}
		}
		catch (Exception e) {
			Logger.log("AM_CHARGE", "AliPaySupport_ getOrderAuthUrl:" + e.getMessage());
		}
		return url;
	}
}
