/*
 * Wraps a WebView so that it sets up its settings, user agent and text zoom when inflated, sends
 * every navigation through its own clients, and keeps a stack of URLJumpModel records that lets
 * back navigation skip redirect hops. BrowserClient (or SSLWebViewClient) and BrowserChromeClient
 * report page start, progress and finish to the optional listeners, and they drive the handler
 * field. onPageStarted queues a delayed TIME_OUT_WHAT message, and onPageFinished or destroy
 * removes it. If the message fires while progress is still at or below LOAD_PAGE_PROGRESS_LIMIT,
 * an error page is loaded. countUrl feeds the jump stack, and goBack and adjustStack consume it to
 * work out negative history steps. The clients, webViewClient and the settings are assigned only
 * in onFinishInflate.
 */
package com.evtanix.android.component;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtanix.android.component.fenshitab.CompactWebView;
import com.evtanix.android.component.fenshitab.TabBrower;
import com.evtanix.android.component.webjs.WebViewStackInterface;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.TitleBar;
import com.evtanix.android.webviewjsinterface.WebviewJavaScriptBridge;
import com.evtanix.dumptool.MainActivity;
import com.evtanix.middleware.HxURLIntent;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import unnamed.StringResourceManager;
import unnamed.ThemeChangeListener;
import unnamed.UiManager;
import unnamed.LoadFinishedListener;
import unnamed.AccountAuthManager;
import unnamed.RuntimeDataManager;
import unnamed.ActionBack;
import unnamed.ActionWithFlag;
import unnamed.WebPayListener;
import unnamed.ActivityCallbacks;
import unnamed.PaySupport;
import unnamed.DialogUtils;
import unnamed.Logger;
import unnamed.SpUtils;
import unnamed.StatHelper;
import unnamed.CookieUpdateListener;
import unnamed.TitleBarViews;
import unnamed.WebViewSoftInputCompat;
import unnamed.WebViewLoadProgressListener;
import unnamed.AppResources;

/**
 * Implements many callback interfaces so one instance receives theme changes, payment results,
 * cookie updates, progress-dialog cancels, font preference changes, downloads, JS stack
 * adjustments and title-bar back presses directly.
 */
public class Browser extends CompactWebView implements ThemeChangeListener, WebPayListener, ActivityCallbacks.AuthListener,
        DialogInterface.OnCancelListener, SharedPreferences.OnSharedPreferenceChangeListener, DownloadListener,
        WebViewStackInterface.WebViewStackAdjustListener, TitleBar.BackActionListener {

    private static final String TAG = "Browser";

    /**
     * Message code for the load timeout. onPageStarted queues it, and onPageFinished and destroy
     * remove it.
     */
    private static final int TIME_OUT_WHAT = 1000;

    /**
     * Posted by onProgressChanged once a shown page passes LOAD_PAGE_PROGRESS_LIMIT percent.
     */
    private static final int HANDLER_DISMISS_PROGRESS_BAR = 1010;

    /**
     * 20s * 1000
     */
    private static final int T_TIME_OUT = 20000;

    /**
     * Milliseconds. In findPreURLModelByRedirect, two records further apart than this count as
     * separate navigations; closer ones are treated as a redirect chain.
     */
    private static final int REDIRECT_INTERVAL_TIME = 500;

    /**
     * Percent values for WebSettings.setTextZoom. setTextZoomUpApi14 maps font levels 0 to 3 onto
     * them.
     */
    private static final int SMALLER = 90;
    private static final int NORMAL = 100;
    private static final int LARGER = 110;
    private static final int LARGEST = 120;

    private static final int MAX_PAGE_LEVEL = 2;

    /**
     * handleWebEvent matches these by substring. Because "close_window" is contained in this
     * longer action, the longer one must be tested first.
     */
    private static final String CLOSE_WINDOW_REFRESH_PASSPORT = "close_window_refresh_passport";
    
    private static final String WEBVIEW_ACTION_CLOSE_WINDOW = "close_window";
    
    private static final String WEBVIEW_ACTION_DOCOOKIE = "docookie";
    
    public static final String WEBVIEW_ACTION_CHANGE_USER = "changeUser";

    /**
     * Starts as XML attribute 0. onReceivedError overwrites it with the error-page URL before
     * loading that page.
     */
    protected String url;
    /**
     * Created in init. It converts app-specific URLs, handles every overridden navigation and
     * download, and carries one-shot JS callback flags that are read after a page finishes.
     */
    protected HxURLIntent urlIntent;

    protected LoadFinishedListener listener;

    /**
     * Set to false by onPageStarted only when the view is shown. While it is true,
     * onProgressChanged does not post the dismiss message.
     */
    protected boolean isProgressBarDismiss = true;

    /**
     * XML attribute 1. When true, text zoom follows the news_font_size preference and updates live
     * through onSharedPreferenceChanged.
     */
    private boolean fontZoom = false;

    /**
     * XML attribute 3. When true, onFinishInflate registers this view with the UiManager as a
     * cookie listener.
     */
    private boolean isNeedSetCookieListener = false;

    /**
     * When false, onKeyDown passes BACK to the WebView instead of running this class's goBack.
     */
    private boolean goBackEnable = true;

    private onPageTitleLoadListener mPageTitleLoadListener = null;
    
    public ProgressDialog mProgressDialog = null;

    /**
     * Set at the start of destroy(). After that, touches no longer request focus, scroll callbacks
     * are not forwarded and cookie updates do not reload.
     */
    private boolean destroy = false;

    /**
     * When false, touches never pull focus to the WebView.
     */
    private boolean isFocusNeeded = true;

    protected SynchCustomTitleViewListener customtitleviewListener;

    protected OnSynchCustomUrlViewListener mOnCustomUrlViewListener;
    
    protected FailedToLoadUrlListener failedToLoadUrlListener;
    
    /**
     * Zero-length array used only as the monitor in onTouchEvent.
     */
    private final byte[] lock = new byte[0];

    /**
     * When false, onPageStarted returns early: no start record, no timeout, no listener calls.
     * onKeyDown also stops handling BACK itself.
     */
    public boolean isNeedShowProgressbar = true;

    private WebViewLoadProgressListener mOnWebViewLoadProgressListener;

    /**
     * 页面跳转记录
     */
    protected Stack<URLJumpModel> urlJumpModelStack = new Stack<URLJumpModel>();

    protected boolean isGoBack = false;
    
    private onBackStackClearListener mBackStackClearListener = null;

    public static int REVIEW;
    public static int AD;
    public static String QSID;
    public static String APPVER;

    /**
     * Per-instance despite its prefix. tweakWebCoreHandle sets it once, falling back to a plain
     * Handler, so the null check stops repeated reflection attempts.
     */
    private Handler sProxyHandler = null;
    
    /**
     * Tracks soft keyboard visibility. Back actions hide a showing keyboard instead of navigating.
     */
    private WebViewSoftInputCompat mWebViewSoftInputCompact;
	
    /**
     * Ensures WebviewJavaScriptBridge.onWebviewPageLoadFinish runs at most once per page.
     * onPageStarted resets it, and whichever comes first sets it: progress above the limit or
     * onPageFinished.
     */
    private boolean mHasRegisterJSBridge = false;
    
    /**
     * Recomputed in onPageFinished: true while the history index is 2 or more, which decides
     * whether getTitleBarLeft builds the back-close bar.
     */
    private boolean mShouldShowCloseView = false;
    
    private boolean mShouldShowShareView = false;
    
    private RefreshTitleBarListener mRefreshTitleStructListener = null;
    
    protected OnReceiveWebPageTitleListener mOnReceiveWebPageTitleListener;

    private OnpageStartListener mOnPageStartListener;
    
    /**
     * When true, goBack uses the WebView history step by step and ignores the jump stack.
     */
    private boolean mIsUseDefaultGoBack = false;
    
    private RegisterAndForgetpwdBrowserLayout.OnBrowserGoBackListener mOnBrowserGoBackListener;

    /**
     * Each constructor runs init after the WebView constructor, so the attributes and urlIntent
     * exist before onFinishInflate.
     */
    public Browser(Context context) {
        super(context);
        init(context, null);
    }

    public Browser(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public Browser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void setBackStackClearListener(onBackStackClearListener listener) {
    	mBackStackClearListener = listener;
    }

    public void setPageTitleLoadListener(onPageTitleLoadListener listener) {
    	mPageTitleLoadListener = listener;
    }

    public WebViewLoadProgressListener getOnWebViewLoadProgressListener()
    {
        return mOnWebViewLoadProgressListener;
    }

    public void setOnWebViewLoadProgressListener(WebViewLoadProgressListener mOnWebViewLoadProgressListener)
    {
        this.mOnWebViewLoadProgressListener = mOnWebViewLoadProgressListener;
    }

    public void setFocusNeeded(boolean isFocusNeeded) {
        this.isFocusNeeded = isFocusNeeded;
    }

    public LoadFinishedListener getLoadFinishedListener() {
        return listener;
    }

    public void setLoadFinishedListener(LoadFinishedListener listener) {
        this.listener = listener;
    }

    public void setOnBrowserGoBackListener(RegisterAndForgetpwdBrowserLayout.OnBrowserGoBackListener onBrowserGoBackListener) {
        mOnBrowserGoBackListener = onBrowserGoBackListener;
    }

    public String getCustomerUrl() {
        return url;
    }

    public void setCustomerUrl(String url) {
        this.url = url;
    }

    /**
     * Reads attributes by index 0, 1 and 3 from AppResources.Styleable.Browser. With null attrs
     * the string is null and both booleans fall back to false. recycle must follow the last read.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.Browser);
        setCustomerUrl(a.getString(0));
        fontZoom = a.getBoolean(1, false);
        isNeedSetCookieListener = a.getBoolean(3, false);

        a.recycle();

        urlIntent = new HxURLIntent();

        mWebViewSoftInputCompact = new WebViewSoftInputCompat();
    }

    /**
     * Takes the app UA fragment from HexinUtils and replaces the substring "hxtheme/1" with
     * "hxtheme/0". A null fragment is returned unchanged.
     */
    public String getUAString() {
        String hexInUA = HexinUtils.getHexinUA(getContext());
        if (null != hexInUA) {
            hexInUA = hexInUA.replace("hxtheme/1", "hxtheme/0");
        }
        return hexInUA;
    }

    /**
     * Trims the suffix added earlier by cutting the agent at the first occurrence of the
     * R.string.platform text, then appends a fresh getUAString. If that text is missing or sits at
     * index 0, the whole agent is kept.
     */
    private void reloadUAString() {
        WebSettings settings = getSettings();
        if(null == settings){
            return;
        }
        final String defaltUserAgent = settings.getUserAgentString();
        String defaltAgent = defaltUserAgent;
        final String spreator = HexinApplication.getInstance().getResources().getString(R.string.platform);
        if (!TextUtils.isEmpty(defaltAgent)) {
            int index = defaltAgent.indexOf(spreator);
            if (index > 0) {
                defaltAgent = defaltAgent.substring(0, index);
            }
        }
        settings.setUserAgentString(defaltAgent + " " + getUAString());
    }

    @Override
    public void reload() {
        // The user agent is rebuilt before reloading so the page sees the current UA suffix, for
        // example after notifyThemeChanged.
        reloadUAString();
        super.reload();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Software rendering layer from API 11, where setLayerType exists.
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.guijinshu_global_bg));
        if (isNeedSetCookieListener) {
            UiManager uiManager = MiddlewareProxy.getUiManager();
            if (null != uiManager) {
                uiManager.registerCookieListener(this);
            }
        }

        setHorizontalScrollBarEnabled(false);

        WebSettings settings = getSettings();
        if (null != settings) {
            settings.setJavaScriptEnabled(true);

            settings.setSupportZoom(false);
            settings.setCacheMode(WebSettings.LOAD_NORMAL);

            settings.setDomStorageEnabled(true);
            
            settings.setDefaultTextEncodingName("utf-8");
        
            // Appends the app UA once here. Later reloads trim and re-append it through
            // reloadUAString.
            final String defaltAgent = settings.getUserAgentString();
            settings.setUserAgentString(defaltAgent + " " + getUAString());

            // Listens on the _sp_font_size preference file and applies the stored level,
            // defaulting to 1, which is 100 percent.
            if (fontZoom) {
                SharedPreferences sPreferences = getContext().getSharedPreferences("_sp_font_size", Context.MODE_PRIVATE);
                sPreferences.registerOnSharedPreferenceChangeListener(this);
                int fontSize = SpUtils.getInt(getContext(), "_sp_font_size",
                            "news_font_size", 1);
                setTextSize(settings, fontSize);
            } else {
                if (Build.VERSION.SDK_INT >= 14) {
                    settings.setTextZoom(100);
                } else {
                    settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                }
            }
        }

        WebviewJavaScriptBridge.getInstance().addJavascriptInterface(this);

        // Both client types cancel on SSL errors. The choice only depends on API level 8.
        if (Build.VERSION.SDK_INT >= 8) {
            webViewClient = new SSLWebViewClient();
        } else {
            webViewClient = new BrowserClient();
        }
        setWebViewClient(webViewClient);
        setWebChromeClient(new BrowserChromeClient());
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        setDownloadListener(this);

        // The reflection swap runs only on API 15.
        tryTweakWebCoreHandler();
        // In dump mode, Java DNS cache TTLs are forced to 0 and the WebView's cache, form data,
        // history and find matches are cleared on every inflate.
        if (MainActivity.isDumpEnabled()) {
            if (System.getProperty("networkaddress.cache.ttl") == null
                    || !System.getProperty("networkaddress.cache.ttl").equals("0")) {
                System.setProperty("networkaddress.cache.ttl", "0");
            }
            if (System.getProperty("networkaddress.cache.negative.ttl") == null
                    || !System.getProperty("networkaddress.cache.negative.ttl").equals("0")) {
                System.setProperty("networkaddress.cache.negative.ttl", "0");
            }
            clearCache(true);
            clearFormData();
            clearHistory();
            clearMatches();
        }
    }
    
    /**
     * Accepts the same 0 to 3 levels as the preference. Nothing happens when getSettings fails.
     */
    public void setFontSize(int fontSize) {
        WebSettings settings = getSettings();
        if (null != settings) {
            setTextSize(settings, fontSize);
        }
    }
    
    /**
     * 根据后台url拼接得到可加载的url
     */
    public void loadCustomerUrl(String url) {
        Logger.info(TAG, "loadCustomerUrl url##" + url);
        // App-specific URLs are expanded by generateGphoneUrl. Others load as given, and null is
        // ignored.
        if (null != url && urlIntent.isHexinUrl(url)) {
            loadUrl(urlIntent.generateGphoneUrl(url));

        } else if (null != url) {
            loadUrl(url);
        }
    }

    /**
     * Every loadUrl(String) in this class, including the javascript: calls, first goes through
     * HexinUtils.getRunTimeModeUrl.
     */
    @Override
    public void loadUrl(String url) {
        url = HexinUtils.getRunTimeModeUrl(url);
        super.loadUrl(url);
    }

    /**
     * Same conversion as loadCustomerUrl, but it returns the URL instead of loading it.
     */
    public String getLoadUrl(String url) {
        if (null != url && urlIntent.isHexinUrl(url)) {
            return urlIntent.generateGphoneUrl(url);
        }
        return url;
    }

    /**
     * Passes the page URL, not a title, to the custom title listener.
     */
    private void changeCustomViewTitle(String url) {
        if (getSynchCustomTitleViewListener() != null) {
            customtitleviewListener.updateCustomTitleView(url);
        }

    }

    private void changeCustomViewUrl(String url) {
        if (getCustomUrlViewListener() != null) {
            mOnCustomUrlViewListener.updateCustomUrlView(url);
        }

    }

    /**
     * Exceptions from the WebView during a configuration change are printed and swallowed.
     * onSizeChanged below does the same.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {

        try {
            super.onSizeChanged(w, h, ow, oh);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses percent-based zoom on API 14 and above, and density-based zoom below that. A null
     * settings object is ignored.
     */
    @TargetApi(14)
    protected void setTextSize(WebSettings settings, int size) {
        if (null != settings) {
            if (Build.VERSION.SDK_INT >= 14) {
                setTextZoomUpApi14(settings, size);
            } else {
                setTextZoomByApi10(settings, size);
            }
        }
    }

    /**
     * Levels 2 and 3 both map to CLOSE. Values outside 0 to 3 leave the zoom unchanged.
     */
    @TargetApi(14)
    private void setTextZoomByApi10(WebSettings settings, int size) {
        switch (size) {
        case 0:
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
            break;
        case 1:
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            break;
        case 2:
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
            break;
        case 3:
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
            break;
        }
    }
    
    /**
     * Example: level 2 gives 110 percent. Any level outside 0 to 3 falls back to 100.
     */
    @TargetApi(14)
    private void setTextZoomUpApi14(WebSettings settings, int size) {
        switch (size) {
        case 0:
            settings.setTextZoom(SMALLER);
            break;
        case 1:
            settings.setTextZoom(NORMAL);
            break;
        case 2:
            settings.setTextZoom(LARGER);
            break;
        case 3:
            settings.setTextZoom(LARGEST);
            break;
        default:
            settings.setTextZoom(NORMAL);
            break;
        }
    }

    /**
     * On every event except ACTION_CANCEL, focus is requested, unless the view is destroyed or
     * focus is disabled. The event then always reaches the WebView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        synchronized (lock) {
            if (null != this && !destroy) {
                int action = ev.getAction();

                boolean isCancle = (action == MotionEvent.ACTION_CANCEL) ? true : false;

                if (isFocusNeeded && !isCancle) {
                    requestFocus();
                }
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Assigned in onFinishInflate. The timeout handler calls its onReceivedError directly to load
     * the error page.
     */
    BrowserClient webViewClient;

    /**
     * Static, so the listeners are shared by all Browser instances and outlive any single view.
     */
    private static List<CookieUpdateListener> cookListners;

    /**
     * Dismisses the progress UI first. If data lacks the substring "uname=mt_", the page reloads
     * and each shared listener is notified; otherwise ActionWithFlag(1, 0, false) is run instead.
     */
    @Override
    public void cookieUpdated(boolean result, String data) {
        dismissProgressBar();
        if (data.indexOf("uname=mt_") < 0) {

            if (null != this && !destroy) {
                reload();
                if (cookListners != null) {
                    Iterator<CookieUpdateListener> iter = cookListners.iterator();
                    while (iter.hasNext()) {
                        CookieUpdateListener cookieUpdated = iter.next();
                        cookieUpdated.notityUserInfoCookieUpdate(data);
                    }
                }
            }
        } else {
            MiddlewareProxy.executorAction(new ActionWithFlag(1, 0, false));
        }
    }

    /**
     * Shared client. Its page callbacks update the jump stack, timeout, progress UI, title-bar
     * state and listeners.
     */
    class BrowserClient extends WebViewClient implements HxURLIntent.ProtocolEventHandler {
        public BrowserClient() {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            Logger.d("Browser", "Browser_onReceivedError:" + errorCode + ",failingUrl=" + failingUrl + ",description=" + description);
            // This is the WebViewClient ERROR_* range, from ERROR_UNKNOWN (-1) to
            // ERROR_TOO_MANY_REQUESTS (-15). It includes ERROR_TIMEOUT, which the timeout handler
            // passes in.
            if (errorCode >= -15 && errorCode <= -1) {
                // TabBrower instances pick a day or night error page by theme; theme 0 takes the
                // day string.
                if (Browser.this instanceof TabBrower) {
                    int currenTheme = ThemeManager.getCurrentTheme();
                    int requestErrorUrlTip =
                            currenTheme == 0 ? R.string.webview_tab_requesterror_url
                                    : R.string.webview_tab_requesterror_url_night;
                    url = StringResourceManager.getString(requestErrorUrlTip);
                } else {
                    url = StringResourceManager.getString(R.string.webview_requesterror_url);
                }
                if (null != Browser.this) {
                    Browser.this.loadUrl(url);
                }
                // Tells the listener that the load did not finish.
                if (getFailedToLoadUrlListener() != null) {
                    failedToLoadUrlListener.setFinishLoadADURL(false);
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancels the load on any certificate error, so the page is never shown.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Calls the bridge only if onProgressChanged has not already done so for this page.
            if (!mHasRegisterJSBridge) {
                mHasRegisterJSBridge = true;
                WebviewJavaScriptBridge.getInstance().onWebviewPageLoadFinish();
            }
            // The page finished, so the pending timeout is dropped.
            handler.removeMessages(TIME_OUT_WHAT);
            if (mPageTitleLoadListener != null) {
            	mPageTitleLoadListener.onTitleLoad(getTitle());
            }
            Logger.d("Browser", "Browser_onPageFinished:" + url);
            if (listener != null) {
                listener.onLoadFinished(getPageTitle(), url);
            }
            dismissProgressBar();

            showDownloadInPage();

            // Each one-shot flag calls the named page function with argument 1 and is then
            // cleared, so only the first finished page after it is set receives the call.
            if (urlIntent.isSupportClientCount()) {
                String methodName = urlIntent.getMethodName();
                String javascript = "javascript:" + methodName + "(1)";
                loadUrl(javascript);
                urlIntent.setSupportClientCount(false);
            }
            if (urlIntent.isSupportAliPay()) {
                String apilayMethodName = urlIntent.getApilayMethodName();
                String javascript = "javascript:" + apilayMethodName + "(1)";
                loadUrl(javascript);
                urlIntent.setSupportAliPay(false);
            }
            // Pushed only if the top of the jump stack is the start record for this same URL.
            countUrl(URLJumpModel.STATE_FINISH, url);
            
            // Example: index 2 means three history entries, so the close button appears. It
            // disappears again below 2. The title bar refreshes only when the state flips and a
            // refresh listener is set.
            int currentIndex = copyBackForwardList().getCurrentIndex();
            if (currentIndex != -1 && null != mRefreshTitleStructListener) {
                if (currentIndex >= 2 && !mShouldShowCloseView) {
                    mShouldShowCloseView = true;
                    toRefreshTitleBar();
                } else if (currentIndex < 2 && mShouldShowCloseView) {
                    mShouldShowCloseView = false;
                    toRefreshTitleBar();
                }
            }
            if (null != onPageStateListener) {
                onPageStateListener.onPageFinished();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Reset even when the progress bar is not wanted, so the bridge callback can fire
            // again for the new page.
            mHasRegisterJSBridge = false;
            Logger.d("Browser", "Browser_onPageStarted:" + url);
            if (!isNeedShowProgressbar) {
                return;
            } else {
                countUrl(URLJumpModel.STATE_START, url);
                // The progress bar is marked as showing only for a visible view, which keeps
                // hidden views out of the dismiss path.
                if (view.isShown()) {
                    isProgressBarDismiss = false;
                }
                changeCustomViewTitle(url);
                changeCustomViewUrl(url);
                // Any earlier timeout is replaced, so only the newest URL is timed. The message
                // carries that URL for the error report.
                handler.removeMessages(TIME_OUT_WHAT);
                Message msg = new Message();
                msg.what = TIME_OUT_WHAT;
                msg.obj = url;
                handler.sendMessageDelayed(msg, T_TIME_OUT);
                if (null != mOnPageStartListener) {
                    mOnPageStartListener.onPageStart();
                }
                if (null != onPageStateListener) {
                    onPageStateListener.onPageStarted();
                }
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.d("Browser", "shouldOverrideUrlLoading==>url" + url);
            urlIntent.urlLoading(view, url, Browser.this, this, (Activity) getContext(), handler, true);
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Logger.d("Browser", "onLoadResource==>url" + url);
            if (!urlIntent.loadResource(view, view.getContext(), url, this)) {
                super.onLoadResource(view, url);
            }
        }

        @Override
        public boolean handleEvent(String handleTypeString, String[] params, Context context) {
            return handleWebEvent(handleTypeString, params, context);
        }

    }

    /**
     * ssl 证书出错时取消加载.
     * */
    class SSLWebViewClient extends BrowserClient {
        SSLWebViewClient() {
            super();
        }

        /**
         * Same cancel-on-error behavior as the base client.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();

        }

    }

    /**
     * Adds native alerts, progress-driven dismissal, title forwarding and file-chooser support.
     */
    class BrowserChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog dialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.revise_notice)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                            dialog.dismiss();
                        }
                    }).create();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {//注意此处要用onCancel事件，监听点击返回键.
                
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if ((isProgressBarDismiss) || (newProgress <= LOAD_PAGE_PROGRESS_LIMIT)) {

            } else {
                handler.sendEmptyMessage(HANDLER_DISMISS_PROGRESS_BAR);
                if (!mHasRegisterJSBridge) {
                    mHasRegisterJSBridge = true;
                    WebviewJavaScriptBridge.getInstance().onWebviewPageLoadFinish();
                }
            }
            if (null != onPageStateListener) {
                onPageStateListener.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if(null != mOnReceiveWebPageTitleListener){
                mOnReceiveWebPageTitleListener.onReceiveWebPageTitle(view.getUrl(), title);
            }
        }

        /**
         * 用来处理webview上传文件
         */
        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        /**
         * 用来处理webview上传文件
         */
        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            // The new helper is stored in RuntimeDataManager, when one exists, and
            // onDetachedFromWindow later clears it there.
            WebViewUploadFileCompact webViewUploadFileCompact = new WebViewUploadFileCompact();
            RuntimeDataManager mRuntimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
            if (mRuntimeDataManager != null)
            {
                mRuntimeDataManager.setWebViewUploadFileCompact(webViewUploadFileCompact);
            }
            webViewUploadFileCompact.openFileChooser(uploadMsg);
        }
        
        /**
         * The capture argument is dropped. This overload behaves like the two-argument one.
         */
        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }
    }

    public static final int FILECHOOSER_RESULTCODE = 1001;
    public static final int REQ_CAMERA = 1002;
    public static final int REQ_CHOOSE = 1003;

    /**
     * Matching uses substrings, and the first branch that matches wins. It returns false when
     * nothing matches so the caller can handle the event another way.
     */
    protected boolean handleWebEvent(String typeString, String[] params, Object jsInteface) {
        boolean handled = true;
        if (typeString.indexOf(CLOSE_WINDOW_REFRESH_PASSPORT) >= 0) {
            closeWindow();
            MiddlewareProxy.refreshPassport();
        } else if (typeString.indexOf(WEBVIEW_ACTION_CLOSE_WINDOW) >= 0) {
            closeWindow();
        } else if (typeString.indexOf(WEBVIEW_ACTION_DOCOOKIE) >= 0) {
            // Only sends the request. cookieUpdated handles results that arrive through the
            // registered cookie listener.
            loadCookie();
        } else if (typeString.indexOf(WEBVIEW_ACTION_CHANGE_USER) >= 0) {
            HexinUtils.gotoTHSLoginPage();
        } else {
            handled = false;
        }
        return handled;
    }

    private void loadCookie() {
        AccountAuthManager.getInstance().sendCookieRequest();
    }

    /**
     * Runs after every finished page and calls the page's showDownload(true).
     */
    protected void showDownloadInPage() {
        loadUrl("javascript:showDownload(true)");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dismissProgressBar();
    }

    public void setGoBackEnable(boolean can) {
        goBackEnable = can;
    }

    /**
     * 完成后删除
     */
    public void dismissProgressBar() {
        if (mOnWebViewLoadProgressListener != null) {
            mOnWebViewLoadProgressListener.notifyDismissProgressBar();
        } else if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

    /**
     * 开始加载进度
     */
    public void showProgressDialog() {
        if (mOnWebViewLoadProgressListener != null) {
            mOnWebViewLoadProgressListener.notifyShowProgressBar();
        } else if (null == mProgressDialog || !mProgressDialog.isShowing()) {
            String msg = getContext().getResources().getString(R.string.waiting_dialog_notice);
            mProgressDialog = ProgressDialog.show(getContext(), null, msg, true, true);
            mProgressDialog.setOnCancelListener(this);
        }
    }

    /**
     * This base version only dismisses progress.
     */
    protected void closeWindow() {
        dismissProgressBar();
    }

    @Override
    public WebSettings getSettings() {
        WebSettings settings = null;
        try {
            settings = super.getSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return settings;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        try {
            super.onWindowFocusChanged(hasWindowFocus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences arg0, String arg1) {
        if (arg1.equals("news_font_size")) {
            WebSettings settings = null;
            try {
                settings = getSettings();
                setTextSize(settings, arg0.getInt("news_font_size", 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getPageTitle(){
        return getTitle();
    }
    
    /**
     * 返回到某页面 向后返回的步骤
     * @return 如果找不到原网页返回0
     * */
    @SuppressLint("NewApi")
	protected int getGoBackStep() {
        int steps = 0;
        URLJumpModel model = null;
        if (urlJumpModelStack != null && urlJumpModelStack.size() > 1) {
        	synchronized (urlJumpModelStack) {
				model = getPreURLModel();
			}
            // The target is matched against the WebView history by exact URL, walking from the
            // current entry toward the oldest.
            if (model != null && model.url != null && !("").equals(model.url)) {
                WebBackForwardList history = copyBackForwardList();
                int currIndex = history.getCurrentIndex();
                while (currIndex >= 0) {
                    String url = history.getItemAtIndex(currIndex).getUrl();
                    if (TextUtils.equals(url, model.url)) {
                        return steps;
                    }
                    currIndex--;
                    steps--;
                }
                return 0;
            }
        }
        return steps;
    }
    
    /**
     * 获得上一次urlJumpModelStack历史栈中的模型
     * */
    private URLJumpModel getPreURLModel() {
    	URLJumpModel preModel = null;
    	if (urlJumpModelStack != null && urlJumpModelStack.size() > 1) {
    		URLJumpModel peekModel = urlJumpModelStack.pop();
        	URLJumpModel currentModel = urlJumpModelStack.lastElement();
            if (TextUtils.equals(peekModel.url, currentModel.url)) {
            	return getPreURLModel();
			}else {
				int size = urlJumpModelStack.size();
				// Only one record is left, so it is taken as the previous page.
				if (size == 1) {
					preModel = urlJumpModelStack.pop();
				}else {
					size -= 2;
					if (size < 0) {
						preModel = null;
					}else {
						// The record two below the top tells whether the page below has both a
						// start and a finish record for the same URL.
						URLJumpModel compareModel = urlJumpModelStack.elementAt(size);
						if (TextUtils.equals(compareModel.url, currentModel.url)) {
							preModel = findPreURLModelByRedirect(peekModel, compareModel, true);
						}else {
							preModel = findPreURLModelByRedirect(peekModel, currentModel, false);
						}
					}
				}
			}
		}
		return preModel;
    }
    
    /**
     * 该方法用来检测网页是否经过了重定向，如果经过了重定向，则继续进行检测，直到此修正为正确的位置
     * 
     * @param peekModel
     *            当前模型
     * @param preModel
     *            模型栈中的上一个
     * @param needPop
     *            true 说明上一个模型已经被移除，false 说明上一个模型还在栈中
     * @return 最后修订,返回已经修正到正确的位置的模型
     * */
    private URLJumpModel findPreURLModelByRedirect(URLJumpModel peekModel,
			URLJumpModel preModel,boolean needPop) {
		if (peekModel == null || preModel == null ||urlJumpModelStack == null 
				|| urlJumpModelStack.size() <= 1) {
			return null;
		}
		// When needPop is true, the finish record of the pair is removed first, so the next pop
		// reaches its start record.
		if (needPop) {
			urlJumpModelStack.pop();
		}
		// Example: peek at 1800 ms and previous at 1000 ms is an 800 ms gap, more than 500, so the
		// previous page is taken. A 300 ms gap counts as a redirect and the search recurses.
		if (peekModel.timestamp - preModel.timestamp > REDIRECT_INTERVAL_TIME) {
			return urlJumpModelStack.pop();
		}
		return getPreURLModel();
	}

    @Override
    public void onBackAction() {
        if (mWebViewSoftInputCompact != null && mWebViewSoftInputCompact.isListening() && mWebViewSoftInputCompact.isKeyboardShown()) {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
                    0, InputMethodManager.HIDE_NOT_ALWAYS);
            return;
        }
        goBack();
    }

    @Override
    public void goBack() {
        if (canGoBack()) {
            if (mIsUseDefaultGoBack) {
                super.goBack();
            } else {
                int step = getGoBackStep();
                if (step == 0) {
                    onStackClear();
                }else if (Math.abs(step) <= copyBackForwardList().getCurrentIndex()) {
                    goBackOrForward(step);
                    if (null != mOnBrowserGoBackListener) {
                        mOnBrowserGoBackListener.onBrowserGoBack(true);
                    }
                }
            }
        }else {
        	onStackClear();
        }
    }
    
    /**
     * Without a listener, the app-level ActionBack(1) runs instead.
     */
    private void onStackClear() {
		if (mBackStackClearListener == null) {
			MiddlewareProxy
					.executorAction(new ActionBack(1));
		} else {
			mBackStackClearListener.onBackStackClear();
		}
	}

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.d(TAG, "onAttachedToWindow");
        WebviewJavaScriptBridge.getInstance().onWebviewShow(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.d(TAG, "onDetachedFromWindow");
        WebviewJavaScriptBridge.getInstance().onWebviewPageRemove(this);
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        if(runtimeDataManager != null){
            runtimeDataManager.setWebViewUploadFileCompact((WebViewUploadFileCompact)null);
        }
    }

    @Override
    public void destroy() {
        destroy = true;
        handler.removeMessages(TIME_OUT_WHAT);
        WebviewJavaScriptBridge.getInstance().onWebviewPageRemove(this);
        super.destroy();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if(!destroy){
            super.onScrollChanged(l, t, oldl, oldt);
        }
    }
    
    @Override
    public void adjustStack(String topPageUrl, String popStyle) {
        if (TextUtils.isEmpty(topPageUrl) || TextUtils.isEmpty(popStyle)) {
            return;
        }
        if (popStyle.equals("singleStack")) {
            int step = getSteps(topPageUrl);
            if (Math.abs(step) <= copyBackForwardList().getCurrentIndex() && step != 0) {
                doAdjustStack(topPageUrl);
                goBackOrForward(step);
            }
        }
        
    }

    /**
     * 获取回到某页面返回的步骤
     * 
     * @return 如果找不到原网页返回0
     */
    protected int getSteps(String url) {
        int steps = 0;
        if (!TextUtils.isEmpty(url)) {
            WebBackForwardList history = copyBackForwardList();
            int currIndex = history.getCurrentIndex();
            while (currIndex >= 0) {
                String curUrl = history.getItemAtIndex(currIndex).getUrl();
                if(curUrl.startsWith(url)){
                    return steps;   
                }
                currIndex--;
                steps--;
            }
            return 0;
        }
        return steps;
    }
    
    /**
     * Finds the oldest record whose URL starts with the prefix and pops it along with everything
     * above it. Example: size 5 and a match at index 2 pops 3 records, leaving indices 0 and 1.
     */
    private void doAdjustStack(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        int findIndex = -1;
        for (int i = 0 ; i < urlJumpModelStack.size() ; i++) {
            if (!TextUtils.isEmpty(urlJumpModelStack.get(i).url)) {
                if (urlJumpModelStack.get(i).url.startsWith(url)) {
                    findIndex = i;
                    break;
                }
            }
        }
        if (findIndex != -1) {
            int popCount = urlJumpModelStack.size() - findIndex;
            while(popCount > 0){
                urlJumpModelStack.pop();
                popCount--;
            }
        }
    }

    /**
     * The context must be an Activity, because the listener is registered on it.
     */
    public void registerListenerForSoftInput(int softInputMode) {
        if (mWebViewSoftInputCompact != null) {
            mWebViewSoftInputCompact.registerListener((Activity) getContext(), softInputMode);
        }
    }

    public void removeSoftInputListener() {
        if (mWebViewSoftInputCompact != null) {
            mWebViewSoftInputCompact.unregisterListener();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && goBackEnable && isNeedShowProgressbar && canGoBack()) {
            StatHelper.handleBack(2);
            goBack();
        } else {
            try {
                result = super.onKeyDown(keyCode, event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean superResult = true;
        try {
        	superResult = super.onKeyUp(keyCode, event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return superResult;
    }

    /**
     * The list is created lazily and allows duplicates. remove drops only one matching entry per
     * call.
     */
    public void addCookieUpdatedListener(CookieUpdateListener cookieUpdated) {
        if (cookieUpdated != null) {
            if (cookListners == null) {
                cookListners = new ArrayList<CookieUpdateListener>();
            }
            cookListners.add(cookieUpdated);
        }
    }

    public void removeCookieUpdatedListener(CookieUpdateListener cookieUpdated) {
        if (null != cookieUpdated && null != cookListners) {
            cookListners.remove(cookieUpdated);
        }
    }

    /**
     * Progress percent. Above it, the progress bar is dismissed; at or below it, the timeout still
     * counts the page as not loaded.
     */
    private static final byte LOAD_PAGE_PROGRESS_LIMIT = 10;

    /**
     * Bound to the Looper of the thread that builds the view. Besides the load messages, it is
     * also passed to urlIntent.urlLoading.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                case TIME_OUT_WHAT:
                    String url = msg.obj.toString();
                    // Example: 60 percent loaded after 20 s means the timeout is ignored. At 5
                    // percent the bar closes and the error path loads the error page.
                    if(getProgress() <= LOAD_PAGE_PROGRESS_LIMIT){
                        dismissProgressBar();
                        webViewClient.onReceivedError(Browser.this, WebViewClient.ERROR_TIMEOUT, "connect timeout", url);
                    }
                    break;

                case HANDLER_DISMISS_PROGRESS_BAR:
                    dismissProgressBar();
                    break;
                case 23:// 返回提示错误
                    DialogUtils.showAlertDialog(getContext(), getContext().getResources().getString(R.string.error), getContext()
                            .getResources().getString(R.string.order_auth_error));
                    break;
                case 3:// 返回信息错误
                    DialogUtils.showAlertDialog(getContext(), getContext().getResources().getString(R.string.revise_notice), getContext()
                            .getResources().getString(R.string.order_request_fail));
                    break;
                // Payment messages reach PaySupport with the UiManager's activity. They are
                // dropped when there is no UiManager.
                case 8:
                    UiManager uiManager = MiddlewareProxy.getUiManager();
                    if (null != uiManager) {
                        PaySupport.getInstance().handleMessage(msg, uiManager.getActivity());
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
                }
            }
        }
    };

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        urlIntent.update(url, "", "", getContext());
        popDownloadUrl(url);
    }

    /**
     * Recursively pops while the top record has this exact URL. It stops at the first different
     * record or when the stack is empty.
     */
    private void popDownloadUrl(String url) {
        if (urlJumpModelStack != null && urlJumpModelStack.size() >= 1 && TextUtils.equals(urlJumpModelStack.lastElement().url, url)) {
            urlJumpModelStack.pop();
            popDownloadUrl(url);
        }
    }

    public void setFailedToLoadUrlListener(
            FailedToLoadUrlListener failedToLoadUrlListener) {
        this.failedToLoadUrlListener = failedToLoadUrlListener;
    }

    public void setSynchCustomTitleViewListener(
            SynchCustomTitleViewListener synchCustomTitleViewListener) {
        this.customtitleviewListener = synchCustomTitleViewListener;
    }

    public void setCustomUrlViewListener(
            OnSynchCustomUrlViewListener synchCustomUrlViewListener) {
        this.mOnCustomUrlViewListener = synchCustomUrlViewListener;
    }

    public OnSynchCustomUrlViewListener getCustomUrlViewListener() {
        return mOnCustomUrlViewListener;
    }

    public FailedToLoadUrlListener getFailedToLoadUrlListener() {
        return failedToLoadUrlListener;
    }

    public SynchCustomTitleViewListener getSynchCustomTitleViewListener() {
        return customtitleviewListener;
    }

    public void setOnReceiveWebPageTitleListener(OnReceiveWebPageTitleListener onReceiveWebPageTitleListener) {
        this.mOnReceiveWebPageTitleListener = onReceiveWebPageTitleListener;
    }

    public static interface onBackStackClearListener {
    	void onBackStackClear();
    }

    public static interface OnpageStartListener {
        void onPageStart();
    }

    public static interface OnReceiveWebPageTitleListener {  
        void onReceiveWebPageTitle(String url, String title);
    }

    public static interface onPageTitleLoadListener {  
    	void onTitleLoad(String title);
    }

    interface OnSynchCustomUrlViewListener {
        void updateCustomUrlView(String url);
    }

    interface SynchCustomTitleViewListener {
        void updateCustomTitleView(String title);
    }

    interface FailedToLoadUrlListener {
        void setFinishLoadADURL(boolean finished);
    }
    
    /**
     * Runs on the wrapped handler's Looper and forwards each message to that handler's
     * handleMessage. Any Throwable is caught and logged instead of reaching the Looper.
     */
    class WebCoreProxyHandler extends Handler {
        final Handler handler;

        public WebCoreProxyHandler(Handler handler) {
            super(handler.getLooper());
            this.handler = handler;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                this.handler.handleMessage(msg);
            } catch (Throwable ex) {
                Logger.info("WebCoreProxyHandler", "exception: " + ex);
            }
        }
    }

    @Override
    public void notifyPaySuccess() {
        loadUrl(MiddlewareProxy.getUserCenterUrl(getContext()));
    }
    
    /**
     * One navigation event: a start or finish state, the URL, and the wall-clock time in
     * milliseconds used for redirect detection.
     */
    public class URLJumpModel {

        public static final int STATE_START = 0;
        public static final int STATE_FINISH = 1;

        public URLJumpModel(int state, String url, long timestamp) {
            this.state = state;
            this.url = url;
            this.timestamp = timestamp;
        }

        public int state; // 状态

        public String url; // 网址

        public long timestamp; // 时间戳
    }

    /**
     * Null or empty URLs are ignored. A start record is always pushed. A finish record is pushed
     * only when the top record has the same URL, so a finish with no matching start is dropped. It
     * locks the stack, as getGoBackStep does.
     */
    public void countUrl(int satet, String url) {
        if(url == null || "".equals(url)){
            return;
        }
        synchronized (urlJumpModelStack) {
            long time = System.currentTimeMillis();
            URLJumpModel jumpModel = new URLJumpModel(satet, url, time);
            int size = urlJumpModelStack.size();
            if (satet == URLJumpModel.STATE_FINISH && size > 0) {
                URLJumpModel lastModel = urlJumpModelStack.elementAt(size - 1);
                if (TextUtils.equals(jumpModel.url, lastModel.url)) {
                    urlJumpModelStack.push(jumpModel);
                }
            } else {
                urlJumpModelStack.push(jumpModel);
            }
        }
    }

    /**
     * API 15 上用代理 handler 替换 WebViewCore 的 handler，捕获其中的异常
     */
    private void tryTweakWebCoreHandler() {
        if (Build.VERSION.SDK_INT == 15) {
            tweakWebCoreHandle();
        }

    }

    /**
     * Reads the platform's static sWebCoreHandler through reflection, copies its mMessenger into
     * the proxy, then puts the proxy in the static field. Any failure is logged, and a plain
     * Handler is stored so the attempt is not repeated.
     */
    private void tweakWebCoreHandle() {
        if (sProxyHandler == null) {
            try {
                Class<?> webViewCore = Class.forName("android.webkit.WebViewCore");
                Field sWebCoreHandlerField = webViewCore.getDeclaredField("sWebCoreHandler");
                sWebCoreHandlerField.setAccessible(true);
                Object oHandler = sWebCoreHandlerField.get(null);
                Method getIMessengerMethod = Handler.class.getDeclaredMethod("getIMessenger", (Class[]) null);
                getIMessengerMethod.setAccessible(true);
                Object oMessenger = getIMessengerMethod.invoke(oHandler, (Object[]) null);
                sProxyHandler = new WebCoreProxyHandler((Handler) oHandler);
                if (oMessenger != null) {
                    Field sMessengerField = Handler.class.getDeclaredField("mMessenger");
                    sMessengerField.setAccessible(true);
                    sMessengerField.set(sProxyHandler, oMessenger);
                }

                sWebCoreHandlerField.set(null, sProxyHandler);
            } catch (Throwable ex) {
                Logger.info(TAG, "exception: " + ex);
            }
            if (sProxyHandler == null) {
                sProxyHandler = new Handler();
            }
        }
    }
    
    @Override
    public void notifyThemeChanged() {
        reload();
    }

    public boolean isShowCloseOnTitleBar() {
        return mShouldShowCloseView;
    }

    public boolean isShowShareOnTitleBar() {
        return mShouldShowShareView;
    }

    public void setShowShareOnTitleBar(boolean mShouldShowShareOnTitleBar) {
        this.mShouldShowShareView = mShouldShowShareOnTitleBar;
    }

    /**
     * Requires a refresh listener. onPageFinished checks for one before calling this.
     */
    public void toRefreshTitleBar() {
        mRefreshTitleStructListener.refreshTitleBar();
    }

    /**
     * Returns null unless the close view is enabled. The back image runs onBackAction, and the
     * close button hides a showing keyboard and then runs onStackClear 500 ms later on the
     * handler.
     */
    public View getTitleBarLeft() {
        View returnView = null;
        if (isShowCloseOnTitleBar()) {
            OnClickListener listener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.title_bar_img) {
                        StatHelper.handleBack(1);
                        onBackAction();
                    } else if (v.getId() == R.id.title_bar_right2) {
                        if (mWebViewSoftInputCompact != null && mWebViewSoftInputCompact.isListening() && mWebViewSoftInputCompact.isKeyboardShown()) {
                            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
                                    0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                            	onStackClear();
                            }
                        }, 500);

                    }

                }
            };
            returnView = TitleBarViews.createBackCloseTitleBar(getContext(), listener);
        }
        return returnView;
    }

    /**
     * Returns null unless sharing was enabled through setShowShareOnTitleBar.
     */
    public View getTitleBarRight() {
        View returnView = null;
        if (isShowShareOnTitleBar()) {
            returnView = TitleBarViews.createShareTitleView(getContext());
        }
        return returnView;
    }

    public void setRefreshTitleBarListener(RefreshTitleBarListener listener) {
        mRefreshTitleStructListener = listener;
    }

    public static interface RefreshTitleBarListener {
        void refreshTitleBar();
    }
    
    public void removeRefreshTitleBarListener() {
        mRefreshTitleStructListener = null;
    }

    public void setIsUseDefaultGoBack(boolean mIsUseDefaultGoBack) {
        this.mIsUseDefaultGoBack = mIsUseDefaultGoBack;
    }

	public void setOnpageStartListener(OnpageStartListener onPageStartListener) {
		mOnPageStartListener = onPageStartListener;
	}

	/**
	 * Clears only these three listeners. The others stay set.
	 */
	public void removeAllListener() {
		mOnPageStartListener = null;
		mRefreshTitleStructListener = null;
		mOnWebViewLoadProgressListener = null;
	}

	/**
	 * Optional observer that receives the start, progress and finish callbacks from both clients.
	 */
	public interface OnPageStateListener {

		/**
		 * 页面开始加载
		 */
		void onPageStarted() ;

		/**
		 * 页面加载完毕
		 */
		 void onPageFinished();

		/**
		 * 页面加载进度变化
		 * 
		 * @param newProgress
		 */
		public void onProgressChanged(WebView view, int newProgress) ;

	}

	private OnPageStateListener onPageStateListener;

    public OnPageStateListener getOnPageStateListener() {
		return onPageStateListener;
	}

	public void setOnPageStateListener(
			OnPageStateListener onPageStateListener) {
		this.onPageStateListener = onPageStateListener;
	}
}
