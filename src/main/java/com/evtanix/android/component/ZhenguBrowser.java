package com.evtanix.android.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.webviewjsinterface.WebviewJavaScriptBridge;
import com.evtanix.middleware.HxURLIntent;

import unnamed.ActivityCallbacks;
import unnamed.Logger;
import unnamed.SharedPrefs;
import unnamed.StringResourceManager;

/**
 * WebView page that, after each page finishes loading, calls the page's setStockPrice(price,
 * change) with the two values set below, but only if both are non-null.
 */
public class ZhenguBrowser extends Browser implements ActivityCallbacks.AuthListener {
	private String stockPrice;
	private String zhangdiefu;

	public ZhenguBrowser(Context context) {
		super(context);
	}

	public ZhenguBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZhenguBrowser(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setstockPrice(String price) {
		this.stockPrice = price;
	}

	public void setZhangdiefu(String zhangdiefu) {
		this.zhangdiefu = zhangdiefu;
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		setTextSize(getSettings(), SharedPrefs.getInt(getContext(), "_sp_font_size", "news_font_size", 1));
		// API 8 and later get SslWebViewClient, older versions get the base client. Both cancel
		// the load on any SSL error.
		if (Build.VERSION.SDK_INT >= 8) {
			WebViewClient client = new SslWebViewClient();
			setWebViewClient(client);
		} else {
			setWebViewClient(new BrowserWebViewClient());
		}
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	class SslWebViewClient extends BrowserWebViewClient {

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			handler.cancel();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If the superclass throws, the trace is printed and the key is still reported as handled.
		boolean returnValue = true;
		try {
			returnValue = super.onKeyDown(keyCode, event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	// Escapes a value so it can be placed inside a single-quoted JavaScript string
	private static String escapeJsString(String value) {
		// Backslashes are escaped first, so the backslashes added for quotes and line breaks are
		// not doubled again. Example: a'b becomes a\'b.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	class BrowserWebViewClient extends WebViewClient implements HxURLIntent.ProtocolEventHandler {
		
		private HxURLIntent urlIntent = new HxURLIntent();

		public BrowserWebViewClient() {}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Logger.d("ZhenguBrowser", "Browser_onReceivedError:" + errorCode + ",failingUrl="
					+ failingUrl + ",description=" + description);
			// -15 to -1 spans the WebViewClient ERROR_* codes. Any of them replaces the page with
			// the request-error URL from resources.
			if (errorCode >= -15 && errorCode <= -1) {
				url = StringResourceManager.getString(R.string.webview_requesterror_url);
				loadUrl(url);
				if (getFailedToLoadUrlListener() != null) {
					failedToLoadUrlListener.setFinishLoadADURL(false);
				}
			}
		}
		
		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			handler.cancel();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			WebviewJavaScriptBridge.getInstance().onWebviewPageLoadFinish();
			Logger.d("ZhenguBrowser", "Browser_onPageFinished:" + url);
			if (listener != null) {
				listener.onLoadFinished(getPageTitle(), url);
			}
			dismissProgressBar();
			showDownloadInPage();
			// Each flag is cleared after its single call, so the callback does not fire again on
			// later page loads until it is set again.
			if (urlIntent.isSupportClientCount()) {
				loadUrl("javascript:"+urlIntent.getMethodName()+"(1)");
				urlIntent.setSupportClientCount(false);
			}
			if (urlIntent.isSupportAliPay()) {
				//支付宝支付方式
				loadUrl("javascript:"+urlIntent.getApilayMethodName()+"(1)");
				urlIntent.setSupportAliPay(false);
			}
			// Both values are embedded in single-quoted JS literals, so each one is escaped.
			// Nothing is sent until both setters have been called.
			if(stockPrice != null && zhangdiefu != null){
				loadUrl("javascript:setStockPrice('"+escapeJsString(stockPrice)+"','"+escapeJsString(zhangdiefu)+"')");
			}
			countUrl(1, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Logger.d("ZhenguBrowser", "Browser_onPageStarted:" + url);
			if (isNeedShowProgressbar) {
				countUrl(0, url);
				Logger.log("onPageStarted ", "url = "+url);
				// The progress bar is marked as not dismissed only while this view is on screen.
				if (view.isShown()) {
				   isProgressBarDismiss = false;
				}
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.d("ZhenguBrowser", "shouldOverrideUrlLoading==>url"+url);
			
			// Every navigation goes through urlIntent. Returning true stops WebView from loading
			// the URL itself, so any load has to come from urlLoading.
			urlIntent.urlLoading(view, url, ZhenguBrowser.this, this, (Activity)getContext(), handler, true);
		    return true;
		}

		@Override
		public boolean handleEvent(String action, String[] paras, Context context) {
			return handleWebEvent(action, paras, context);
		}

		/* WebViewClient overrides */
		@Override
		public void onLoadResource(WebView view, String url) {
			Logger.d("ZhenguBrowser", "onLoadResource==>url"+url);
			// The default resource handling runs only when urlIntent does not claim the URL.
			if(!urlIntent.loadResource(view, view.getContext(), url, this)){
			   super.onLoadResource(view, url);
			}
		}
	}
}
