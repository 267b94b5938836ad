/*
 * Web view for a tab's content. It swaps its touch handling for a TopViewHelper, rewrites the user
 * agent once inflated, and keeps its height in step with the layout. After a page finishes loading
 * it waits 500 ms and runs JavaScript that passes document.body.scrollHeight to a HTMLOUT object;
 * reSetWebViewHeight applies a height with a lower bound. On two page ids, onMeasure instead
 * forces the height left between the tab bar, title bar, bottom bar and status bar, using the
 * parent layout and bottom bar captured in onAttachedToWindow. destroy drops any pending delayed
 * query.
 */
package com.evtanix.android.component.fenshitab;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.evtanix.android.component.Browser;
import com.evtanix.android.component.GGButton;
import com.evtanix.android.component.TabCommonBrowserLayout;
import com.evtanix.android.component.v14.GGBasePage;
import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import unnamed.LoadFinishedListener;
import unnamed.TabScrollListener;
import unnamed.TopViewHelper;
import unnamed.UiManager;

/**
 * <dt><span class="strong">Description:</span></dt>
 * <dd>自定义Browser, 使用TopViewHelper处理滚动</dd></br>
 */
public class TabBrower extends Browser implements LoadFinishedListener, TabScrollListener {

    public static final String TAG = "TabBrower";

    /**
     * Bound to the main looper so the delayed JavaScript call runs on the UI thread, as WebView
     * requires.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private TabCommonBrowserLayout commonLayout;

    private GGButton bottomBar;

    /**
     * 构造函数.<br>
     * 
     * @param context
     *            上下文
     */
    public TabBrower(Context context) {
        super(context);
    }

    /**
     * 构造函数.<br>
     * 
     * @param context
     *            上下文
     * @param attrs
     *            属性
     */
    public TabBrower(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 
     * 构造函数.<br>
     * 
     * @param context
     *            上下文
     * @param attrs
     *            属性
     * @param defStyle
     *            样式
     */
    public TabBrower(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        setBackgroundColor(getContext().getResources().getColor(R.color.global_bg_color_111314));
        // mTouchProcess is cast back to TopViewHelper in notifyTopViewMode and
        // notifyParentOverScroll, so it must stay a TopViewHelper.
        mTouchProcess = new TopViewHelper(this);

        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_NONE, null);
        }
        addJsInterface(this);
        WebSettings webSettings = getSettings();
        if (null != webSettings) {
            String ua = webSettings.getUserAgentString();
            webSettings.setUserAgentString(replaceHxThemeUserAgent(ua));
        }
    }

    /**
     * 把user_agent中的hxtheme改为1。<br>
     * 
     * @param ua
     * @return
     */
    private String replaceHxThemeUserAgent(String ua) {
        if (null != ua) {
            // Replaces every occurrence of the token. A user agent without it is returned
            // unchanged, and null passes through.
            return ua.replace("hxtheme/0", "hxtheme/1");
        }
        return ua;
    }

    /**
     * 增加javascript接口。<br>
     * 
     * @param webView
     */
    private void addJsInterface(WebView webView) {
        if (null != webView) {
            webView.addJavascriptInterface(new Object() {}, "HTMLOUT");
        }
    }

    /**
     * js通知自己的内容高度。<br>
     * 
     * @param height
     */
    public void reSetWebViewHeight(int height) {
        // Existing params must be RelativeLayout.LayoutParams, or the cast throws. Missing params
        // are created with full width.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        // 高度不小于默认的tab内容高度
        int tmpHeight = Math.max(height, getResources().getDimensionPixelSize(R.dimen.fenshi_tabcontent_height));
        if (params == null) {
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    tmpHeight);
        }
        // E.g. a height smaller than the default tab content height is raised to that default
        // before being applied.
        params.height = tmpHeight;
        setLayoutParams(params);
    }

    /**
     * 返回webview内容高度<br>
     */
    public void getWebViewContentHeight() {
        if (handler != null) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    getWebViewContentByJs();
                }
            }, 500);

        }
    }

    /**
     * 通过js获取页面内容高度
     */
    private void getWebViewContentByJs() {
        // Goes through the overridden loadUrl, so the history is cleared before this script runs
        // as well.
        loadUrl("javascript:window.HTMLOUT.getContentHeight(document.body.scrollHeight)");
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Only a direct parent of that type is kept. Otherwise commonLayout stays null and
        // onMeasure keeps the default measurement.
        if (getParent() instanceof TabCommonBrowserLayout) {
            commonLayout = (TabCommonBrowserLayout) getParent();
        }

        View parentView = findScrollParent(this);
        if (parentView instanceof GGBasePage) {
            // The cast assumes the page's bottom_bar view is a GGButton. bottomBar stays null when
            // no page ancestor is found.
            bottomBar = (GGButton) ((GGBasePage) parentView).findViewById(R.id.bottom_bar);
        }
    }

    @Override
    public void notifyTopViewMode(boolean isWebviewOnTop) {
        this.isWebviewOnTop = isWebviewOnTop;
        ((TopViewHelper) mTouchProcess).setTopViewMode(isWebviewOnTop);
    }

    @Override
    public void notifyParentOverScroll(boolean isOverScroll) {
        ((TopViewHelper) mTouchProcess).setParentOverScroll(isOverScroll);
    }

    @Deprecated
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Applies only on page ids 2351 and 2352 and only when the parent layout is known. The
        // measured width is kept and the height replaced.
        if ((MiddlewareProxy.getCurrentPageId() == 2351
                || MiddlewareProxy.getCurrentPageId() == 2352)
                && commonLayout != null) {
            int minHeight = commonLayout.getMinHeight();
            int webViewHeight = getWebViewHeight();
            // Lowers the layout's minimum height so it never exceeds the height forced below.
            if (minHeight > webViewHeight) {
                commonLayout.setMinHeight(webViewHeight);
            }
            int w = getMeasuredWidth();
            setMeasuredDimension(w, webViewHeight);
        }
    }

    private int getWebViewHeight() {
        int tabTopHeight = getResources().getDimensionPixelSize(R.dimen.fenshi_tabbar_height);
        int bottomHeight = getResources().getDimensionPixelOffset(R.dimen.stock_bottom_height);
        int height = HexinUtils.getWindowHeight();
        int statusBarHeight = HexinUtils.getStatusBarHeight(getContext());
        UiManager uiManager = MiddlewareProxy.getUiManager();
        int titleBarHeight = uiManager != null ? uiManager.getTitleBar().getMeasuredHeight()
                : getResources().getDimensionPixelSize(R.dimen.titlebar_height);
        // The bottom bar's lower edge on screen is its top y plus the bar height. With a 1920 px
        // screen, a bar at y 1700 and a 120 px bar height, this is 1820 and becomes the content
        // bottom. No bar, or a value at or past 1920, falls back to the screen height.
        int buttonLocalInY = -1;
        if (bottomBar != null) {
            int[] location = new int[2];
            bottomBar.getLocationOnScreen(location);
            buttonLocalInY = location[1] + bottomHeight;
        }
        int contentBottom;
        if (buttonLocalInY == -1 || height <= buttonLocalInY) {
            contentBottom = height;
        } else {
            contentBottom = buttonLocalInY;
        }
        // 内容高度 = 屏幕高度 - Tab高度 - TopBar高度 - Bottom高度 - 状态栏高度
        return contentBottom - tabTopHeight - titleBarHeight - bottomHeight - statusBarHeight;
    }

    public void loadUrl(String url) {
        // 清空历史记录后再加载
        clearHistory();
        super.loadUrl(url);
    }

    /**
     * 向上寻找GGBasePage.<br>
     * 
     * @param view
     * @return
     */
    private ViewGroup findScrollParent(View view) {
        // Walks up the parents recursively. It returns the first GGBasePage, or null once a parent
        // is not a ViewGroup.
        ViewGroup vg = null;
        if (view.getParent() instanceof ViewGroup) {
            vg = (ViewGroup) view.getParent();
        }
        if (null == vg) {
            return null;
        } else if (vg instanceof GGBasePage) {
            return vg;
        }
        return findScrollParent(vg);
    }

    @Override
    public void onLoadFinished(String title, String url) {
        getWebViewContentHeight();
    }

    @Override
    public void destroy() {
        if (handler != null) {
            // Pending height queries are removed before the WebView is destroyed, so none runs
            // afterwards.
            handler.removeCallbacksAndMessages(null);
        }
        super.destroy();
    }

}
