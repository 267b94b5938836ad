/*
 * Hosts a web page inside a LinearLayout and bridges that page to native features. onFinishInflate
 * wires a WebPageClient and a WebChromeHandler into the Browser and loads the configured URL with
 * the account and device model appended. Action URLs from the page go to handleAction, which sends
 * data requests, opens the dialer, SMS or mail, navigates, edits the self-stock list or flags a
 * reload; replies reach receive() and go back to page JavaScript as javascript: URLs on the
 * handler's thread. The shared flags pendingReload, clearHistoryOnLoad and pageIdle, plus the
 * progress dialog kept inside the handler, connect these paths; onRemove must run last, after
 * which browser is null.
 */
package com.evtanix.android.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.webviewjsinterface.WebviewJavaScriptBridge;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.HxURLIntent;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.util.HexinUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import unnamed.StringResourceManager;
import unnamed.PageComponent;
import unnamed.DataChannel;
import unnamed.UiManager;
import unnamed.UserInfo;
import unnamed.ActionBack;
import unnamed.ActionWithFlag;
import unnamed.ActionRequest;
import unnamed.ActionParam;
import unnamed.RuntimeParam;
import unnamed.InstanceIdManager;
import unnamed.ServerMessage;
import unnamed.BinaryResponse;
import unnamed.UserChangeListener;
import unnamed.ActivityCallbacks;
import unnamed.PaySupport;
import unnamed.DialogUtils;
import unnamed.ThreadPool;

/**
 * 自选股票池
 *
 */
public class StockPoolWebClient extends LinearLayout implements
		PageComponent, UserChangeListener,ActivityCallbacks.AuthListener {

	/**
	 * 网页浏览器
	 */
	private Browser browser;

	/**
	 * 负责抽象自选股自动更新行情请求
	 */
	private HqRequest hqRequest;

	/**
	 * 延时刷新标识
	 */
	private boolean pendingReload = false;

	/**
	 * 登录加载后是否清除历史记录
	 */
	private boolean clearHistoryOnLoad = false;

	/**
	 * 延时刷新任务
	 */
	private ScheduledFuture<?> reloadTask = null;

	/**
	 * 默认延时刷新时间
	 */
	private long reloadDelay = 200;

	/**
	 * 延时刷新时间单位
	 */
	private TimeUnit reloadTimeUnit = TimeUnit.MILLISECONDS;

	/**
	 * 最近一次使用的用户帐号，用于判断帐号是否变化
	 */
	private String lastAccount = null;

	/**
	 * 上下文
	 */
	private Context context = null;

	/**
	 * 空闲
	 */
	private boolean pageIdle = true;

	/**
	 * @param context 上下文
	 */
	public StockPoolWebClient(Context context) {
		// The context is kept so the handler and the chrome client can build dialogs later.
		super(context);
		this.context = context;
	}

	/**
	 * @param context 上下文
	 * @param attrs 属性
	 */
	public StockPoolWebClient(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The inflated layout must contain a Browser with this id; both clients are attached
		// before the first load so that page's callbacks already reach them.
		browser = (Browser) findViewById(R.id.browser);
		browser.setFocusNeeded(false);
		WebPageClient webPageclient = new WebPageClient();
		browser.setWebViewClient(webPageclient);
		WebChromeHandler webChromeHandler= new WebChromeHandler();
		browser.setWebChromeClient(webChromeHandler);
		// 从配置信息中获取股票URL
		String url = StringResourceManager
				.getString(R.string.stock_pool_url);

		// 添加用户变化监听
		String account = "";
		// With no user info the account stays empty, so a model M gives "<url>?account=&mobile=M";
		// the values are appended without encoding.
		String mobile = Build.MODEL;
		UserInfo userInfo = MiddlewareProxy.getUserInfo();
		if (userInfo != null) {
			account = userInfo.getAccount();
			// Registered here and removed in onRemove, so account changes reach onNameChanged only
			// while this view is attached.
			userInfo.addUserChangeListener(this);
		}
		// url后面加上参数
		url += "?account=" + account + "&mobile=" + mobile;
		browser.loadCustomerUrl(url);

	}

	@Override
	public void onPageFinishInflate() {
	}

	public int OnNotifyProcess(String notify) {
		return 0;
	}

	/**
	 * 取消注册回退键
	 */
	@Override
	public void onBackground() {
		// Both the UI manager and its current page are null-checked; removing the listener set in
		// onForeground stops the hidden page from taking back presses.
		if (MiddlewareProxy.getUiManager()!=null&&MiddlewareProxy.getUiManager().getCurrentPage()!=null) {
			MiddlewareProxy.getUiManager().getCurrentPage().removeOnBackActionOnTopListener();
		}
	}

	/**
	 * 注册回退键，并进行延时刷新控制
	 */
	@Override
	public void onForeground() {
		// 延时刷新
		if (pendingReload) {
			// The scheduler runs this off the UI thread, so it only posts message 1 and leaves the
			// actual reload to the handler.
			Runnable reload = new Runnable() {
				@Override
				public void run() {
					handler.obtainMessage(1)
							.sendToTarget();
				}
			};
			// The future is kept so onNameChanged can cancel a reload that has not yet run;
			// clearing pendingReload means later foreground calls schedule nothing until another
			// userlogin action sets it again.
			reloadTask = ThreadPool.getScheduler().schedule(reload,
					reloadDelay, reloadTimeUnit);
			pendingReload = false;
		}
		if (MiddlewareProxy.getUiManager()!=null&&MiddlewareProxy.getUiManager().getCurrentPage()!=null) {
			// The Browser itself is passed as the back listener, so back presses on this page
			// reach the web view.
			MiddlewareProxy.getUiManager().getCurrentPage().setOnBackActionOnTopListener(browser);
		}
	}

	/**
	 * 销毁组件资源
	 */
	@Override
	public void onRemove() {
		
		// Releasing the quote request's instance id first keeps late quote replies from being
		// routed to this component; browser is nulled last so posted runnables that check it skip
		// their work.
		if(hqRequest != null){
			hqRequest.cancel();
		}
		
		// 取消注册监听
		UserInfo userInfo = MiddlewareProxy.getUserInfo();
		if (userInfo != null) {
			userInfo.removeUserChangeListener(this);
		}

		// 销毁组件资源
		if (browser != null) {			
			browser.destroy();
			browser = null;
		}

	}

	@Override
	public void onActivity() {
	}

	@Override
	public void parseRuntimeParam(RuntimeParam param) {
	}

	/**
	 * A Handler built without a Looper binds to the thread that creates this view. Message 1
	 * reloads the page, 3 shows a failure alert, 8 is passed to PaySupport with the top activity,
	 * 13 shows the progress dialog, 14 dismisses it and 15 cancels it; only this handler touches
	 * progressbar.
	 */
	public Handler handler = new Handler() {
		private ProgressDialog progressbar=null;
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				UserInfo userInfo = MiddlewareProxy.getUserInfo();
				String account = "";
				String mobile = Build.MODEL;
				if (userInfo != null){
					// A temporary user whose non-empty account differs from lastAccount (saved by
					// the userlogin action) gets no reload: lastAccount "a" and account "b" stop
					// here. A null account is appended as the text "null".
					if(userInfo.isTemporary()){
						account = userInfo.getAccount();
						if (account != null && !"".equals(account)) {
							if (!account.equals(lastAccount)) {
								break;
							}
						}
					}
					else{
						account = userInfo.getAccount();
					}
				}
				String url = getResources().getString(R.string.stock_pool_url);
				url += "?account=" + account + "&mobile=" + mobile;
				if (browser == null) {
					break;
				}
				// Loading is asynchronous, so the flag makes onPageFinished clear history once
				// more after the new page is in place; otherwise back could return to the page
				// loaded before this one.
				clearHistoryOnLoad = true;
				browser.clearHistory();//清除前一个页面
				browser.loadCustomerUrl(url);
				browser.clearHistory();//清除当前页面
				break;
			case 3:
				String title = getContext().getResources().getString(
						R.string.revise_notice);
				String msgStr = getContext().getResources().getString(
						R.string.order_request_fail);
				DialogUtils.showAlertDialog(getContext(), title, msgStr);
				break;
			// Skipped silently when there is no UI manager.
			case 8:{
					UiManager uiManager=MiddlewareProxy.getUiManager();
					if(uiManager!=null){
					Activity parentAcitivy=uiManager.getActivity();
					PaySupport.getInstance().handleMessage(msg, parentAcitivy);
					}
			
			}break;
			case 13:{
				DialogInterface.OnCancelListener cancel = null;
				// A new dialog appears only when none is showing, and the cancel listener from
				// msg.obj is read only in that branch, so a repeat request leaves the existing
				// dialog and its listener unchanged; the dialog is indeterminate and cancelable.
				if ((progressbar==null||!progressbar.isShowing())) {
				cancel = (DialogInterface.OnCancelListener) msg.obj;
				Bundle progressBundle = msg.getData();
				String progressDialigBody = progressBundle.getString("progressDialigBody");
				String progressDialigTitle = progressBundle.getString("progressDialigTitle");
				if (context != null) {
					progressbar=ProgressDialog.show(context,progressDialigTitle, progressDialigBody, true, true);
					}
				}
				if (cancel!=null&&progressbar!=null) {
					progressbar.setOnCancelListener(cancel);
					}
			}break;
			case 14:
				// Dismissing does not fire the cancel listener, whereas case 15 cancels only a
				// showing dialog and so does notify the listener set in case 13.
				if (context != null&&progressbar!=null) {
					progressbar.dismiss();
				}
				break;
			case 15:
				if (context!=null&&progressbar!=null&&progressbar.isShowing()) {
					progressbar.cancel();
				}
				break;
			}
		}

	};
	
	/**
	 * Sends the cancel only while pageIdle is false, that is after onPageStarted has shown the
	 * dialog for a visible view.
	 */
	private void cancelProgressIfIdle(){
		if (!pageIdle) {
			cancelProgressbar();
		}
	}
	/**
	 * 取消进度条
	 */
	public void cancelProgressbar() {
		// Going through the handler lets any thread call this while the dialog is touched on the
		// handler's thread only.
		Message msg = new Message();
		msg.what = 15;	
	 handler.sendMessage(msg);
	}

	//----------------------------------------------------------------------------------
	// 接口方法
	//----------------------------------------------------------------------------------

	@Override
	public void onNameChanged(String oldName, final String newName) {
		// A pending reload is dropped so the account switch reaches the page through its changuser
		// function instead: new name "bob" loads "javascript:changuser('bob')". post() runs this
		// on the view's UI thread.
		ThreadPool.cancel(reloadTask, true);
		reloadTask = null;
		pendingReload = false;
		// 取消延时刷新，通知网页切换用户
		post(new Runnable() {
			@Override
			public void run() {
				if (browser != null) {
					browser.loadUrl("javascript:changuser('" + newName + "')");
				}
			}
		});
	}

	@Override
	public void onSidChanged(String oldSid, String newSid) {
	}

	@Override
	public String getUserLicense() {
		// The license string is simply the class name.
		return "StockPoolWebClient";
	}

	@Override
	public boolean isMultiable() {
		return false;
	}

	@Override
	public void lock() {

	}

	@Override
	public void unlock() {

	}

	// 处理web请求
	class HqRequest implements DataChannel {

		/**
		 * Stays -1 until an instance id has been acquired.
		 */
		private int requestId = -1;

		private int frameId;

		private int pageId;

		private String buffer;

		private String callback;

		/**
		 * These three column ids are read in receive in this order, and their values are
		 * interleaved per row.
		 */
		private final int[] functionIds = { 4, 10, 34818 };

		public HqRequest(int frameId, int pageId, String buffer, String callback) {
			this.frameId = frameId;
			this.pageId = pageId;
			this.buffer = buffer;
			this.callback = callback;
		}

		/**
		 * The same object is reused so one DataChannel serves all quote requests; request()
		 * acquires the id again each time.
		 */
		public void update(int frameId, int pageId, String buffer, String callback) {
			this.frameId = frameId;
			this.pageId = pageId;
			this.buffer = buffer;
			this.callback = callback;
		}


		@Override
		public void receive(ServerMessage msgObj) {
			// For rows (A, 1.0, 0.1) and (B, 2.0, -0.2) the page gets
			// "A|||1.0|||0.1|||B|||2.0|||-0.2". Each column array must hold at least getRow()
			// entries, and with zero rows nothing is sent.
			if (msgObj instanceof StuffTableStruct) {
				StuffTableStruct stuff = (StuffTableStruct) msgObj;
				String[] hqCodes = stuff.getData(functionIds[0]);
				String[] hqNewprices = stuff.getData(functionIds[1]);
				String[] hqChanges = stuff.getData(functionIds[2]);
				int count = stuff.getRow();
				if (count > 0) {
					StringBuffer buffer = new StringBuffer();
					for (int i = 0; i < count; i++) {
						buffer.append(hqCodes[i]).append("|||");
						buffer.append(hqNewprices[i]).append("|||");
						buffer.append(hqChanges[i]).append("|||");
					}
					// Drops the three characters of the final "|||" separator.
					final String value = buffer.toString().substring(0, buffer.length() - 3);
					// The callback is copied now, so an update() before the runnable runs does not
					// change which function receives this data.
					final String jsCallback = callback;
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (browser != null) {
								browser.loadUrl("javascript:" + jsCallback + "('" + value + "')");
							}
						}
					});
				}
			}
		}
		
		@Override
		public void request() {
			// If the id queue is full, requestId keeps its previous value (-1 at first) and the
			// request is still sent.
			try {
				requestId = InstanceIdManager.acquireInstanceId(this);
			} catch (QueueFullException e) {
				e.printStackTrace();
			}
			MiddlewareProxy.request(frameId, pageId, requestId, buffer, true, false);

		}


		/**
		 * Releases the instance id so replies are no longer routed to this object.
		 */
		public void cancel() {
			InstanceIdManager.releaseInstanceId(this);
		}

	}

	// 支持订制网页处理
	class WebPageClient extends WebViewClient implements DataChannel {

		/**
		 * Only the latest id is held; each sendRequest overwrites it.
		 */
		private int requestId;

		/**
		 * Parses custom URLs and holds the count and pay flags that onPageFinished reports to the
		 * page once and then clears.
		 */
		private HxURLIntent urlIntent = new HxURLIntent();

		public WebPageClient() {
			super();
		}

		/*
		 * onPageFinished用于处理页面加载完成结束后需要客户程序做的事情
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			// The progress dialog is cancelled through message 15, which also fires its cancel
			// listener. The count and pay callbacks each receive 1 once and their flags are reset
			// so later pages are not told again.
			super.onPageFinished(view, url);
			WebviewJavaScriptBridge.getInstance().onWebviewPageLoadFinish();

			cancelProgressbar();
			// count
			if (urlIntent.isSupportClientCount()) {
				browser.loadUrl("javascript:" + urlIntent.getMethodName() + "(1)");
				urlIntent.setSupportClientCount(false);
			}
			// alipay支付
			if (urlIntent.isSupportAliPay()) {
				browser.loadUrl("javascript:" + urlIntent.getApilayMethodName() + "(1)");
				urlIntent.setSupportAliPay(false);
			}

			if (clearHistoryOnLoad) {// 清除历史记录
				clearHistoryOnLoad = false;
				browser.clearHistory();
			}
			
			// Pairs with countUrl(0, url) in onPageStarted, giving a start and a finish event for
			// each page.
			browser.countUrl(1, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			browser.countUrl(0, url);
			// The dialog is shown only for a view that is on screen; passing the Browser as the
			// cancel listener lets a user cancel reach it, and pageIdle false arms the early
			// cancel in onProgressChanged.
			if (view.isShown()) {
				final String title = getContext().getResources().getString(
						R.string.waiting_dialog_title);
				final String msg = getContext().getResources().getString(
						R.string.waiting_dialog_notice);
				showProgressDialog(browser, title,msg);
				pageIdle = false;
			}
		}

		/**
		 * The listener goes in obj and the texts in the bundle under keys that case 13 reads back;
		 * the key strings must match exactly.
		 */
		public void showProgressDialog(DialogInterface.OnCancelListener cancel, String title, String msg){
			
			Message msgObj = new Message();
			msgObj.obj = cancel;

			Bundle bundle = new Bundle();
			bundle.putString("progressDialigBody", msg);
			bundle.putString("progressDialigTitle", title);
			msgObj.setData(bundle);

			msgObj.what = 13;
			handler.sendMessage(msgObj);
		
		}

		/**
		 * 发起请求
		 */
		public void sendRequest(int frameid, int pageid, String buffer) {
			
			// The id is acquired before sending so the reply is routed to receive(). A buffer
			// ending in "background=true" after UTF-8 decoding, for example
			// "a%3D1%26background%3Dtrue", uses the six-argument request form.
			requestId = registerRequest();

			String buf = null;
			
			try {
				buf = URLDecoder.decode(buffer, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				buf = buffer;
			}
			
			if(buf.endsWith("background=true")) {
				MiddlewareProxy.request(frameid, pageid, requestId, buf, true, false);
			} else {
				MiddlewareProxy.request(frameid, pageid, requestId, buf);
			}
		}

		private int registerRequest() {
			int requestId = -1;

			try {
				requestId = InstanceIdManager.acquireInstanceId(this);
			} catch (QueueFullException e) {
				e.printStackTrace();
			}

			return requestId;
		}
		
		/**
		 * Drops the name and the one separator after it: "callback=onData" with name "callback"
		 * gives "onData". The text must start with the name.
		 */
		private String extractParam(String preName, String text) {
			return text.substring(preName.length() + 1);
		}
	
		
		/*
		 * 支持订制protocol协议
		 */
		@Override
		public void onLoadResource(WebView view, String url) {
		    // An action URL is handled here only when urlIntent.loadResource has not already
		    // handled it.
		    if (!urlIntent.loadResource(view, getContext(), url, null)&&urlIntent.isAction(url)) {
		    	handleAction(view, url);
		    }
		}
		
		private void handleAction(WebView view, String url) {
			// 解析action参数
			String actionStr = url.substring(url.indexOf("action="));
			// The page's receive function is used unless a callback parameter overrides it.
			String callback = "receive";
			if(actionStr.startsWith("action=request")){
				String[] vars = HexinUtils.split(actionStr, "^");
				String buffer = null, frameid = null, pageid = null, requestType = null;
				for (String var : vars) {
					if (var.startsWith("buffer")) {
						buffer = extractParam("buffer", var);
					} else if (var.startsWith("frameid")) {
						frameid = extractParam("frameid", var);
					} else if (var.startsWith("pageid")) {
						pageid = extractParam("pageid", var);
					} else if (var.startsWith("requestType")) {
						requestType = extractParam("requestType", var);
					} else if (var.startsWith("callback")) {
						callback = extractParam("callback", var);
					}
				}
				int fid = 0, pid = 0;
				// A missing or non-numeric id leaves 0; if frameid fails, pageid is never parsed
				// and pid also stays 0.
				try {
					fid = Integer.parseInt(frameid);
					pid = Integer.parseInt(pageid);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// 行情请求\r\n替换
				if (buffer != null && buffer.indexOf("\\r\\n") >= 0) {
					buffer = HexinUtils.replaceAll(buffer, "\\r\\n", "\r\n");
				}
				// Quote requests share a single HqRequest, created once and then updated, while
				// all other requests go through sendRequest; a request without a buffer sends
				// nothing.
				if (requestType != null && "hq".equalsIgnoreCase(requestType) && buffer != null) {
					try {
						buffer = URLDecoder.decode(buffer, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if (hqRequest == null) {// 初始化
						hqRequest = new HqRequest(fid, pid, buffer, callback);
					} else {
						hqRequest.update(fid, pid, buffer, callback);// 更新
					}
					hqRequest.request();
				} else {
					if (buffer != null) {
						sendRequest(fid, pid, buffer);
					}
				}
				
			} else if (actionStr.startsWith("action=sms")) {
				// Both receiver and content are required; any failure is only printed.
				try {
					String tile = null, content = null;
					String[] vars = HexinUtils.split(actionStr, "^");
					for (String var : vars) {
						if (var.startsWith("receiver")) {
							tile = extractParam("receiver", var);
						} else if (var.startsWith("content")) {
							content = extractParam("content", var);
						}
					}
					if (tile != null && content != null) {
						HexinUtils.sendMessage(getContext(), tile, content);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (actionStr.startsWith("action=tel")) {
				try {
					// Everything after "receiver=" becomes the number. ACTION_DIAL only opens the
					// dialer, and it is started only when some activity resolves it, which avoids
					// ActivityNotFoundException.
					String tilephone = actionStr.substring(actionStr.indexOf("receiver=") + 9);
					if (tilephone != null) {
						Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tilephone));
						if (it.resolveActivity(getContext().getPackageManager()) != null) {
							view.getContext().startActivity(it);
						}
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
			} else if (actionStr.startsWith("action=openmail")) {
				// The text after "mail=" is parsed as a URI and opened through the top activity,
				// only when a UI manager exists and the intent resolves.
				String tilMailStr = actionStr.substring(actionStr.indexOf("mail=") + 5);
				Intent intent = new Intent(
						Intent.ACTION_VIEW, Uri.parse(tilMailStr));
				UiManager uiManager=MiddlewareProxy.getUiManager();
					if (uiManager!=null) {
						if (intent.resolveActivity(uiManager.getActivity()
								.getPackageManager()) != null) {
							uiManager.getActivity()
									.startActivityForResult(intent, 0);
						}
					}	
			} else if (actionStr.startsWith("action=pageclose")) {//action=pageclose
				// Closes the page by running a back action through the middleware.
				MiddlewareProxy.executorAction(new ActionBack(1));
			} else if (actionStr.startsWith("action=gotopage")){
				// Collects the target page and stock code; one specific page id is swapped for
				// another before parsing.
				String targetId = null, stockCode = null;
				String[] vars = null;
				
				vars = HexinUtils.split(actionStr, "^");
				for (String var : vars) {
					if (var.startsWith("pageid")) {
						targetId = extractParam("pageid", var);
						if (targetId != null && targetId.equals(Integer.toString(2214))) {
							targetId = Integer.toString(2205);
						}
					} else if (var.startsWith("stockcode")) {
						stockCode = extractParam("stockcode", var);
					} 
				}	
				
				int targetPageId;
				try {
					// Integer.parseInt(null) also throws NumberFormatException, so a missing
					// pageid ends here without navigating.
					targetPageId = Integer.parseInt(targetId);
					ActionRequest action
						= new ActionRequest(1, targetPageId);
					// The stock name is looked up from the code and both are handed to the target
					// page as its parameter.
					String stockName = MiddlewareProxy.getStockName(stockCode);
					EQBasicStockInfo info = new EQBasicStockInfo(stockName, stockCode);
		    		ActionParam param = new ActionParam(1, info);
		    		param.prepare();
		    		action.setParam(param);
		    		MiddlewareProxy.executorAction(action);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else if (actionStr.startsWith("action=addselfstock")) {
				String stockCode = null;
				String[] vars = HexinUtils.split(actionStr, "^");
				for (String var : vars) {
					if (var.startsWith("stockcode")) {
						stockCode = extractParam("stockcode", var);
					} else if (var.startsWith("callback")) {
						callback = extractParam("callback", var);
					}
				}
				// Adds the code to the self-stock list under its looked-up name.
				String stockName = MiddlewareProxy.getStockName(stockCode);
				MiddlewareProxy.addSelfcode(stockCode, stockName);
				
			} else if (actionStr.startsWith("action=getselfstock")) {// 获取自选股
				String[] vars = HexinUtils.split(actionStr, "^");
				for (String var : vars) {
					if (var.startsWith("callback")) {
						callback = extractParam("callback", var);
					}
				}
				// Codes are joined with commas: ["A","B"] calls cb('A,B'); a null or empty list
				// calls cb('').
				String[] selfCodes = MiddlewareProxy.getSelfCodeList();
				if (selfCodes != null && selfCodes.length > 0) {
					StringBuffer buffer = new StringBuffer();
					for (String code : selfCodes) {
						buffer.append(code).append(",");
					}
					String jsMethod = buffer.toString().substring(0, buffer.length() - 1);
					browser.loadUrl("javascript:" + callback + "('" + jsMethod + "')");
				} else {
					browser.loadUrl("javascript:" + callback + "('')");
				}
			} else if (actionStr.startsWith("action=userlogin")) {// 用户登录
				// The reload is deferred to the next onForeground, and lastAccount records the
				// account that case 1 later compares against for temporary users.
				pendingReload = true;
				String account = "";
				UserInfo userInfo =MiddlewareProxy.getUserInfo();
				if (userInfo!=null) {
					account = userInfo.getAccount();
					lastAccount=account;
				}
				MiddlewareProxy.executorAction(new ActionWithFlag(1, 0, false));
			}
			
		}
		
		

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// Returning true keeps the WebView from loading the URL itself. A protocol URL
			// containing changeUser runs the same action as userlogin but sets no pending reload.
			boolean isSupportProtocol = true;
			if (browser != null) {
				browser.requestFocusFromTouch();
			}
			// 0-1 增加changUser action 
			if (urlIntent.isHexinProtocolAction(url)) {
				if (url.indexOf("changeUser") >= 0) {
					MiddlewareProxy.executorAction(new ActionWithFlag(1, 0, false));
					return isSupportProtocol;
				}
			}

			//1 支持url协议
			if (urlIntent.isAction(url)) {
				// Action URLs are always consumed here; other URLs go to urlIntent.urlLoading,
				// whose result decides, and with no UI manager or activity the URL is consumed and
				// not loaded.
				handleAction(view, url);
			} else {
				//2 支持客户端protocol协议
				UiManager uiManager=MiddlewareProxy.getUiManager();
				if (uiManager!=null) {
					Activity topActivity=uiManager.getActivity();
					if (topActivity!=null) {
						isSupportProtocol = urlIntent.urlLoading(view, 
								url, 
								StockPoolWebClient.this, 
								null, 
								topActivity,
								handler,
								false);
					}	
				}				
			}
			return isSupportProtocol;
		}

		@Override
		public void receive(ServerMessage msgObj) {
			InstanceIdManager.findClientByInstanceId(requestId);
			// Bytes are decoded with the platform charset and decoded again as GBK if the text
			// contains "GB". URL-encoding as UTF-8 keeps quotes and line breaks out of the JS
			// string literal, e.g. "a b'" becomes "a+b%27". The reply always goes to the page's
			// receive function.
			if (msgObj instanceof BinaryResponse) {
				final byte[] dataByte = ((BinaryResponse)msgObj).getBuffer();
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							String value = new String(dataByte);
							if (value.contains("GB")) {
								value = new String(dataByte, "GBK");
							}
							value = URLEncoder.encode(value, "utf-8");
							if(value != null) {
								browser.loadUrl("javascript:receive('" + value
										+ "')");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}

		/**
		 * Nothing is sent from here; this client sends its requests through sendRequest.
		 */
		@Override
		public void request() {
		}

	}

	// intercept alert function
	class WebChromeHandler extends WebChromeClient {

	    @Override
	    public boolean onJsAlert(WebView view, String url, String message,
	            final JsResult result) {
	        // Returning true tells the WebView the alert is handled; the JsResult must be
	        // confirmed or cancelled, otherwise the page's script stays blocked.
	        Dialog dialog = new AlertDialog.Builder(context).setTitle(
	                R.string.revise_notice).setMessage(message)
	                .setPositiveButton(android.R.string.ok,
	                        new DialogInterface.OnClickListener() {
	                            public void onClick(
	                                    DialogInterface dialogInterface, int i) {
	                                result.confirm();
	                                dialogInterface.dismiss();
	                            }
	                        }).create();
	        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialogInterface) {
	                result.cancel();
	                dialogInterface.dismiss();
	            }
	        });
	        dialog.setCancelable(false);
	        dialog.setCanceledOnTouchOutside(false);
	        dialog.show();
	        return true;
	    }

	    /**
	     * 重写js Confirm弹出框
	     */
	    @Override
	    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
	        // A message of the form "text^left^right" supplies the text and both button labels;
	        // any other number of parts keeps the whole message and the default labels.
	        String button1Str = "取消";
	        String button2Str = "确定";
	        String dialogMessage = message;

	        if (message != null) {
	            String[] messages = HexinUtils.split(message, "^");
	            if (messages.length == 3) {
	                dialogMessage = messages[0];
	                button1Str = messages[1];
	                button2Str = messages[2];
	            }
	        }

	        // setCancelable(false) leaves only the two buttons to resolve the JsResult.
	        Dialog dialog = new AlertDialog.Builder(context).setTitle(R.string.revise_notice).setMessage(dialogMessage)
	                .setCancelable(false).create();

	        //设置Button1的文本和监听器，监听器里面的dialog参数表示此按钮属于的dialog，which参数表示按钮的顺序
	        ((AlertDialog) dialog).setButton(button1Str, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                result.cancel();
	            }

	        });


	        //设置Button2的文本和监听器，监听器里面的dialog参数表示此按钮属于的dialog，which参数表示按钮的顺序
	        ((AlertDialog) dialog).setButton2(button2Str, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                result.confirm();
	            }
	        });

	        dialog.show();
	        return true;
	    }

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Once progress passes 10 while a page is loading, the dialog is cancelled long before
			// the page finishes. pageIdle stays false, so later progress events send message 15
			// again, which case 15 ignores when no dialog is showing.
			if(!pageIdle&&newProgress>10){
				WebviewJavaScriptBridge.getInstance().onWebviewPageLoadFinish();
				cancelProgressIfIdle();
			}
		}

		
	}

	/**
	 * 支付成功后加载用户中心页
	 */
	@Override
	public void cookieUpdated(boolean isUpdate, String msg) {
		// Replaces the current page with the user center URL supplied by the middleware, but only
		// while the browser has not been destroyed.
		if (browser!=null) {
			browser.loadUrl(MiddlewareProxy.getUserCenterUrl(getContext()));
		}
	}

}
