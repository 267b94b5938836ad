/*
 * Hosts a Browser web view in a page container with a share/collect banner, and loads content
 * chosen from runtime parameters: a news item URL, a message-center message (its URL, a filled
 * HTML template, or a formatted push URL), or a config token URL. The inner RuntimeParamView is
 * added as a hidden zero-size child; its parseRuntimeParam sets the title, share title and share
 * id before anything loads. Container foreground, background and remove callbacks add and remove
 * the back-action, soft-input and auth listeners. The browser reports custom URLs, page starts and
 * title-bar refreshes back here, and CollectManager reports collect results through response.
 */
package com.evtanix.android.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import unnamed.AuthListener;
import unnamed.BannerCallback;
import unnamed.CollectManager;
import unnamed.CollectionToastHelper;
import unnamed.ComponentContainer;
import unnamed.ConfigParams;
import unnamed.LoadFinishedListener;
import unnamed.Logger;
import unnamed.MessageData;
import unnamed.NewsInfo;
import unnamed.ActionBack;
import unnamed.PageComponent;
import unnamed.StringResourceManager;
import unnamed.RuntimeParam;
import unnamed.StatHelper;
import unnamed.TitleBarViews;
import unnamed.TitleStruct;
import unnamed.UiManager;
import unnamed.UserInfo;

/**
 * The class implements the container, browser, auth and collect callbacks itself, so this one
 * instance is the listener handed to Browser, CollectManager and MiddlewareProxy.
 */
public class NewsZXContentPage extends RelativeLayout implements ComponentContainer,
        LoadFinishedListener, AuthListener, CollectManager.CollectListener, View.OnTouchListener,
        Browser.OnSynchCustomUrlViewListener, Browser.OnpageStartListener, Browser.RefreshTitleBarListener,
        BannerCallback {
    public static final int NEWS_TYPE_F10 = 2;

    public static final int NEWS_TYPE_MSGCENTER = 3;

    public static final int NEWS_TYPE_BANKUAI = 4;

    public static final int NEWS_TYPE_SHOWTITLE = 5;

    public static final int NEWS_TYPE_ZX = 1;

    /**
     * Bound in initViews; the null checks elsewhere guard callbacks that run without it.
     */
    private Browser browser;


    // 分享、收藏按钮
    private TextView shareView, collectView;
    private RelativeLayout bannerLayout;
    private LinearLayout dividerLine;
    // 分享内容标题
    private String shareTitle;

    // 标题
    private String titleText = null;

    // 收藏标识
    private String collectId = null;

    private String currentUrl;

    /**
     * Set by the browser through updateCustomUrlView and used as the link for both share and
     * collect, so both act on the URL the browser reported last.
     */
    private String customUrl = null;


    /**
     * Used in place of shareId whenever shareId is null, when building statistics keys and
     * share/collect calls.
     */
    private String defaultId = null;

    // 记录消息中心的消息数据
    private MessageData msgData = null;

    /**
     * Copied from the news item in parseRuntimeParam; when false, createTitleStruct adds no middle
     * title, and only the back and close views supplied by the browser appear.
     */
    private boolean hasTitleView = false;

    public NewsZXContentPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NewsZXContentPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsZXContentPage(Context context) {
        super(context);
    }

    /**
     * Id from the news item or message; when it is null, defaultId is used instead.
     */
    private String shareId;

    /**
     * Logs a share event keyed by the id, then passes the share title and the URL the browser
     * reported to the middleware share handler; the first text argument is always empty.
     */
    public void showShareDialog() {
        String ids = shareId == null ? defaultId : shareId;
        StatHelper.sendStockEventFlagged(1, "webpage.share." + ids, null, false);
        MiddlewareProxy.handleWebShare(getContext(), "", shareTitle, customUrl, "zx", ids);
    }

    /**
     * Swipe-back state: the press coordinates and the direction of the latest ACTION_MOVE sample
     * (1 right, 2 left, 0 before any move).
     */
    private float touchDownX;
    private float touchDownY;
    private int swipeDirection;
    /**
     * Height of the first child of the activity content view, read in onFinishInflate and passed
     * to the browser's soft-input listener; it stays 0 when that child is absent.
     */
    private int screenHeight;

    /**
     * Always returns false, so the browser still gets every event for scrolling and clicks; this
     * listener only watches them.
     */
    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        Logger.d("AM_NEWS", "NewsZXContentPage onTouch()");
        final float xFloat = arg1.getX();
        final float yFloat = arg1.getY();
        switch (arg1.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Only the latest move sample sets the direction, so a drag that went right
                // overall but ends moving left is not treated as a back swipe.
                if (xFloat > touchDownX) {//向右滑动
                    swipeDirection = 1;
                } else {//向左滑动
                    swipeDirection = 2;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                touchDownX = xFloat;
                touchDownY = yFloat;
                break;
            case MotionEvent.ACTION_UP:
                // Goes back when the last move was rightward, the total drag is mostly horizontal
                // and longer than a quarter of the window width, and the press began in the left
                // sixth. Example: window 1080 wide, press at x=100, release at x=400 with dy=50:
                // dx 300 > 270 and 100 < 180, so the back action runs.
                if (swipeDirection == 1 && isRightSwipe(xFloat - touchDownX, yFloat - touchDownY)
                        && isShortMove(touchDownX)) {
                    MiddlewareProxy.executorAction(new ActionBack(1));
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * The horizontal part must dominate and exceed width/4 to the right; a negative dx always
     * fails, and a window width that is not positive gives false.
     */
    private boolean isRightSwipe(float dx, float dy) {
        boolean ret = false;
        if (Math.abs(dx) > Math.abs(dy)) {
            int width = HexinUtils.getWindowWidth();
            if (width > 0 && dx > width / 4.0) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Takes the press x position, not a distance, and checks that it lies in the left sixth of the
     * window, e.g. under 180 for width 1080; false when the width is not positive.
     */
    private boolean isShortMove(float x) {
        boolean ret = false;
        int width = HexinUtils.getWindowWidth();
        if (width > 0 && Math.abs(x) < width / 6.0) {
            ret = true;
        }
        return ret;
    }

    /**
     * initViews must bind the children before applyTheme colors them. The cast to Activity means
     * this view must be inflated with an activity context. The auth listener added here is removed
     * in onComponentContainerRemove.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        applyTheme();
        View contentView = ((Activity) getContext()).findViewById(android.R.id.content);
        View child = ((ViewGroup) contentView).getChildAt(0);
        if (child != null) {
            screenHeight = child.getHeight();
        }
        Logger.log("CommonBrowserLayout", "onFinishInflate:mSceenHeight=" + screenHeight);
        MiddlewareProxy.addAuthProcessListener(NewsZXContentPage.this);
    }

    private void applyTheme() {
        bannerLayout.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.guijinshu_collection_banner));
        shareView.setTextColor(ThemeManager.getColor(getContext(), R.color.guijinshu_collection_text));
        collectView.setTextColor(ThemeManager.getColor(getContext(), R.color.guijinshu_collection_text));
        dividerLine.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.guijinshu_banner_line));
    }

    /**
     * The casts and listener setters fail unless every view id here exists in the inflated layout.
     */
    private void initViews() {
        browser = (Browser) findViewById(R.id.browser);
        shareView = (TextView) findViewById(R.id.share);
        Drawable drawable = getResources().getDrawable(R.drawable.share_icon);
        shareView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        collectView = (TextView) findViewById(R.id.collect);
        bannerLayout = (RelativeLayout) findViewById(R.id.share_collect_banner);
        dividerLine = (LinearLayout) findViewById(R.id.line);
        shareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });

        // Registered once here; the click handler registers again if the manager's listener was
        // cleared, which RuntimeParamView.onRemove does.
        CollectManager.getInstance().addListener(this);
        collectView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CollectManager.getInstance().getListener() == null) {
                    CollectManager.getInstance().addListener(NewsZXContentPage.this);
                }
                // The statistics key uses shareId and falls back to defaultId, the same rule that
                // sharing follows.
                String sid = shareId == null ? defaultId : shareId;
                StatHelper.sendStockEventFlagged(1, "webpage_shoucang." + sid, null, false);
                // The button stays disabled while the collect request is pending; response enables
                // it again whatever the result.
                if (CollectionToastHelper.collect(collectId, customUrl, defaultId)) {
                    collectView.setEnabled(false);
                }
            }
        });

        // This page observes load finish, touch, custom URL, title refresh and page start on the
        // browser; onComponentContainerRemove detaches the custom URL listener and calls
        // removeAllListener.
        browser.setLoadFinishedListener(this);
        browser.setOnTouchListener(this);
        browser.setCustomUrlViewListener(this);
        browser.setRefreshTitleBarListener(this);
        browser.setOnpageStartListener(this);

        // Its PageComponent callbacks, parseRuntimeParam above all, drive loading and theme
        // registration; its size is 0 so it takes no visible space.
        RuntimeParamView view = new RuntimeParamView(getContext());
        view.setHeight(0);
        view.setWidth(0);
        addView(view);
    }

    /**
     * Reports every menu item as handled without acting on it.
     */
    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Makes the browser the current page's back handler, switches the window to resize for the
     * keyboard, and starts the browser's soft-input tracking with the height captured at
     * inflation; onComponentContainerBackground undoes each of these steps.
     */
    @Override
    public void onComponentContainerForeground() {
        Logger.d("AM_NEWS", "NewsZXContentPage onComponentContainerForeground()");
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.guijinshu_global_bg));
        if (MiddlewareProxy.getUiManager() != null &&
                MiddlewareProxy.getUiManager().getCurrentPage() != null) {
            MiddlewareProxy.getUiManager().getCurrentPage().setOnBackActionOnTopListener(
                    browser);
        }
        setFocusable(true);
        setFocusableInTouchMode(true);
        setInputMethod(true);
        requestFocus();
        if (browser != null) {
            browser.registerListenerForSoftInput(screenHeight);
        }
    }

    /**
     * Set by the attach and detach callbacks so that setInputMethod changes the window mode only
     * while this view is attached.
     */
    private boolean attachedToWindow;

    /**
     * avoid=true picks resize mode with the keyboard hidden at first; false picks pan. Nothing
     * changes unless the view is attached and the activity window has focus, and any exception is
     * printed and swallowed.
     */
    private void setInputMethod(boolean avoid) {
        if (attachedToWindow) {
            try {
                UiManager uiManager = MiddlewareProxy.getUiManager();
                if (uiManager != null) {
                    Activity activity = uiManager.getActivity();
                    if (activity != null) {
                        Window window = activity.getWindow();
                        if (window != null) {
                            // 只有界面有焦点的时候，才更改键盘策略
                            if (activity.hasWindowFocus()) {
                                if (avoid) {
                                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                                            | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                } else {
                                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedToWindow = false;
    }

    @Override
    public void onLoadFinished(String url, String realurl) {

    }

    @Override
    public void onComponentContainerBackground() {
        if (MiddlewareProxy.getUiManager() != null &&
                MiddlewareProxy.getUiManager().getCurrentPage() != null) {
            MiddlewareProxy.getUiManager().getCurrentPage().removeOnBackActionOnTopListener();
        }
        setInputMethod(false);
        if (browser != null) {
            browser.removeSoftInputListener();
        }
    }

    /**
     * 根据消息类型加载消息页面
     */
    private void initMsgData() {
        Logger.d("AM_NEWS", "NewsZXContentPage initMsgData()");
        // Requires msgData to be set; parseRuntimeParam assigns it just before calling.
        // OPERATYPE_ZNX messages load their own URL; push messages of push type 1 or 2 render the
        // HTML template; every other push type, and any other operation type, load the formatted
        // push URL with a fixed function code.
        if (msgData.getOperaType() == MessageData.OPERATYPE_ZNX) {
            loadMessageUrl(msgData.getUrl(), msgData.getSeq());
        } else if (msgData.getOperaType() == MessageData.OPERATYPE_PUSH) {
            if (msgData.getPushType() == 1
                    || msgData.getPushType() == 2) {
                loadMessageTemplate(msgData);
            } else {
                loadPushMessagePage(msgData.getPushUrl(), "GJ037.08.212.10.32", msgData.getSeq());
            }
        } else {
            loadPushMessagePage(msgData.getPushUrl(), "GJ037.08.212.10.32", msgData.getSeq());
        }
    }

    /**
     * 根据跳出的链接地址加载
     *
     * @param pushUrl
     */
    private void loadMessageUrl(String pushUrl, String seq) {
        Logger.d("AM_NEWS", "NewsZXContentPage gotoMessagePageByURL()");
        // A null or empty URL is dropped silently, with no toast, unlike loadPushMessagePage.
        if (pushUrl == null || pushUrl.equals("")) {
            //URL为空
        } else {
            loadZXByUrl(pushUrl);
        }

    }

    /**
     * 加载跳出的子菜单地址
     *
     * @param pushurl
     */
    public void loadZXByUrl(String pushurl) {
        Logger.d("AM_NEWS", "NewsZXContentPage loadZNX()");
        try {
            UserInfo userInfo = MiddlewareProxy.getUserInfo();
            // A URL ending in "account=" gets the trimmed user account appended, URL-encoded as
            // UTF-8; e.g. account " ab c" turns "...?account=" into "...?account=ab+c". Any other
            // URL loads unchanged.
            if (pushurl.endsWith("account=") && userInfo != null && userInfo.getAccount() != null) {
                pushurl += URLEncoder.encode(userInfo.getAccount().trim(), "UTF-8");
            }
            currentUrl = pushurl;
            browser.loadCustomerUrl(pushurl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    //消息中心模板信息
    public static final String TEMPLATE_CONTENT_GJYJ = "<!DOCTYPE html PUBLIC '-//W3C//DTD XHTML 1.0 Transitional//EN' 'http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd'>\n"
            +
            "<html xmlns='http://www.w3.org/1999/xhtml'>\n"
            +
            "<head>\n"
            +
            " <meta http-equiv='Content-Type' content='text/html; charset=UTF-8' />\n"
            +
            "<meta http-equiv='pragma' content='no-cache' />"
            +
            "<style type='text/css'>\n"
            +
            "*{margin: 0; padding: 0;}\n"
            +
            "body{ background:#fff; }\n"
            +
            "a{ color:#003399;}\n"
            +
            "a:hover{ color:#CC0000;}\n"
            +
            " .mb5{ margin-bottom:5px;}\n"
            +
            "img{ border:0}\n"
            +
            ".content{ padding:5px 7px;}\n"
            +
            ".content blockquote{margin-top:5px;margin-bottom:5px;text-align:center; color:#797979;  }\n"
            +
            ".content .hot_entry { background:#e4faff;height:34px;  overflow:hidden; padding:0 5px 0 15px;}\n"
            +
            ".content .content_in p{ margin-bottom:5px;}\n"
            +
            ".pages{ margin-bottom:3px;border-top:1px dotted #999999}\n"
            +
            ".pages a{margin-right:15px;padding-left:15px}\n"
            +
            ".up{ text-align:left}\n"
            +
            ".content{word-break:break-all;}\n"
            +
            ".hot_entry2{background: none repeat scroll 0 0 #E4FAFF;overflow: hidden;}\n"
            +
            "body{ font-size:16px; line-height:1.3em }\n" +
            " </style>\n" +
            "\n"
            +
            "</head>"
            +
            "<body>\n"
            +
            "<div class='all' id='other'>\n"
            +
            "<div class='content'>\n"
            +
            "<blockquote> 来源:示例财经   发布时间：{time}</blockquote>\n"
            +
            "<div class='content_in' id='content_in'>\n"
            +
            "<div class='pages up'></div>\n"
            +
            "{content}\n"
            +
            "</div>\n"
            +
            "</div>\n"
            +
            "</div>\n"
            +
            "</body>\n"
            +
            "</html>";

    /**
     * 加载模版文本数据
     *
     * @param messageData
     */
    private void loadMessageTemplate(MessageData messageData) {
        Logger.d("AM_NEWS", "NewsZXContentPage gotoMessagePageByGJYJ()");
        String html = TEMPLATE_CONTENT_GJYJ;
        html = html.replace("{time}", messageData.getTime());

        String strContent = messageData.getContent();
        if (strContent == null) {
            strContent = "";
        }
        // Escapes the characters that loadData would otherwise read as URL syntax. '%' goes first
        // so the later escapes are not escaped again; e.g. "50%#1" becomes "50%25#1" and then
        // "50%25%231".
        strContent = strContent.replace("%", "%25").replace("#", "%23").replace("\\", "%5C")
                .replace("?", "%3f");// 转换特殊字符
        html = html.replace("{content}", strContent);

        loadStrContent(html);
    }


    /**
     * 加载String的内容
     *
     * @param strContent
     */
    public void loadStrContent(String strContent) {
        Logger.d("AM_NEWS", "NewsZXContentPage loadStrContent()");
        // The HTML is passed to loadData as given, so callers must already have percent-escaped
        // it, as loadMessageTemplate does.
        browser.loadData(strContent, "text/html; charset=UTF-8", "UTF-8");
    }

    /**
     * @param url      地址
     * @param funcno   菜单序号
     * @param uniquecl seq号
     */
    private void loadPushMessagePage(String url, String funcno, String uniquecl) {
        Logger.d("AM_NEWS", "NewsZXContentPage gotoMessagePage()");
        // The url and function code fill the push_msgcenter_url format string; the seq argument
        // plays no part in the URL.
        if (url != null && !url.equals("")) {
            // Without a UI manager nothing loads, even when the url is valid.
            if (MiddlewareProxy.getUiManager() != null) {
                currentUrl = String.format(StringResourceManager.getString(R.string.push_msgcenter_url), url, funcno);
                browser.loadUrl(currentUrl);
            }
        } else {
            // A null or empty url shows a short toast with the url value appended instead of
            // loading anything.
            Toast.makeText(getContext(), "错误seq数据！！" + url, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置底部可见性，此页面无底部
     */
    @Override
    public boolean getBottomVisiable() {

        return false;
    }

    /**
     * Detaches the page from the browser and from the auth callbacks added in onFinishInflate;
     * RuntimeParamView.onRemove clears the collect listener separately.
     */
    @Override
    public void onComponentContainerRemove() {
        if (browser != null) {
            browser.setCustomUrlViewListener(null);
            browser.removeAllListener();
        }
        MiddlewareProxy.removeAuthProcessListener(NewsZXContentPage.this);
    }

    /**
     * Invisible child that carries the PageComponent callbacks; as an inner class it writes the
     * outer page's fields directly, so parsing configures the page itself.
     */
    class RuntimeParamView extends TextView implements PageComponent {

        public RuntimeParamView(Context context) {
            super(context);
        }

        @Override
        public void onForeground() {

        }

        @Override
        public void onBackground() {

        }

        /**
         * Undoes the theme registration made in onPageFinishInflate and clears the collect
         * manager's listener, which the collect button adds back on its next click.
         */
        @Override
        public void onRemove() {
            ThemeManager.removeThemeChangeListener(browser);
            CollectManager.getInstance().clearListener();
        }

        @Override
        public void onActivity() {

        }

        @Override
        public void onPageFinishInflate() {
            ThemeManager.addThemeChangeListener(browser);
        }

        @Override
        public void lock() {

        }

        @Override
        public void unlock() {

        }

        /**
         * Reset at each parse, so a value from an earlier parameter set never carries over.
         */
        private String actionKey = null;

        @Override
        public void parseRuntimeParam(RuntimeParam data) {
            actionKey = null;
            Logger.d("AM_NEWS", "NewsZXContentPage parseRuntimeParam()");
            // Type 24 carries a NewsInfo. Title, share data, title visibility and id are copied
            // before the news URL loads, so a title bar built later reflects them.
            if (data != null && data.getType() == 24) {
                NewsInfo news = (NewsInfo) data.getValue();
                if (news != null) {
                    titleText = news.getTitle();
                    shareTitle = news.getShareTitle();
                    hasTitleView = news.isTitleVisible();
                    currentUrl = news.getUrl();
                    // 分享对应ID
                    shareId = news.getId();
                    Logger.d("AM_NEWS", "NewsZXContentPage initData() mUrl=" + currentUrl);
                    browser.loadCustomerUrl(currentUrl);
                }
            } else if (data != null && data.getType() == 37) {
                Object obj = data.getValue();
                if (obj instanceof MessageData) {
                    msgData = (MessageData) data.getValue();
                    titleText = getResources().getString(R.string.hexin_share_title);
                    shareTitle = msgData.shareTitle;
                    shareId = msgData.shareId;
                    initMsgData();
                } else if (obj instanceof ConfigParams) {
                    ConfigParams params = (ConfigParams) obj;
                    if (params.getParams() != null) {
                        actionKey = params.getParams().get("actionKey");
                    }
                    titleText = getResources().getString(R.string.hexin_share_title);
                    shareTitle = params.extra;
                    // A null or empty token skips loading, but the titles set above are still
                    // replaced.
                    if (params.token != null && !"".equals(params.token)) {
                        loadZXByUrl(params.token);
                    }
                }
            }
        }

    }

    /**
     * Reloads only when isSelfStock is true; post queues the reload on this view's UI thread after
     * the current callback returns.
     */
    @Override
    public void onAuthSuccess(boolean isSelfStock) {
        if (isSelfStock) {
            post(new Runnable() {
                public void run() {
                    if (browser != null) {
                        browser.reload();
                    }
                }
            });
        }
    }

    @Override
    public TitleStruct getTitleStruct() {
        return createTitleStruct();
    }

    /**
     * Built fresh on every call, so refreshTitleBar picks up the browser's current back/close
     * views and the current title state.
     */
    public TitleStruct createTitleStruct() {
        TitleStruct titleStruct = new TitleStruct();
        if (hasTitleView) {
            TextView title = (TextView) TitleBarViews.createMiddleTitleView(getContext(),
                    titleText);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) title.getLayoutParams();
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            // The title width is the screen width minus four left-button widths; e.g. 1080 px with
            // 120 px buttons gives 600 px.
            params.width = screenWidth - getResources().getDimensionPixelSize(R.dimen.titlebar_left_width) * 4;
            title.setLayoutParams(params);
            title.setGravity(Gravity.CENTER);
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setSingleLine(true);
            // When the browser shows a close button, the title is capped at 9 ems.
            if (browser != null && browser.isShowCloseOnTitleBar()) {
                title.setMaxEms(9);
            }
            titleStruct.setTitleView(title);
        }
        if (browser != null) {
            View back = browser.getTitleBarLeft();
            if (back != null) {
                titleStruct.addLeftView(back);
            }

            View close = browser.getTitleBarRight();
            if (close != null) {
                titleStruct.addRightView(close);
            }
        }

        return titleStruct;
    }

    @Override
    public void displayBanner(int bannerType, String upTitle, String downTitle, String btnTitle) {
        //暂时没使用
    }

    @Override
    public void updateCustomUrlView(String url) {
        customUrl = url;
    }

    /**
     * Called by the browser. It pushes a rebuilt title struct and the title text to the current
     * page, and does nothing without a UI manager or a current page.
     */
    @Override
    public void refreshTitleBar() {
        UiManager uimanager = MiddlewareProxy.getUiManager();
        if (uimanager != null && uimanager.getCurrentPage() != null) {
            uimanager.getCurrentPage().setTitleBarStruct(createTitleStruct(), titleText);
        }
    }

    public static final int MESSAGE_SHOW_BANNER = 1001;

    /**
     * funcType 2 shows collect messages: 0 marks the view collected, -2 and -1 each show their own
     * error, anything else shows the generic error. funcType 3 shows cancel messages: 0 unmarks
     * the view, anything else shows the generic error. Any other funcType shows nothing. The
     * button is enabled again in every case, ending the lock set by the click handler.
     */
    @Override
    public void response(int result, int funcType) {
        if (funcType == 2) {
            if (result == 0) {//0 成功
                CollectionToastHelper.updateCollectView(collectView, true);
                CollectionToastHelper.showToast(getContext(), getContext().getString(
                        R.string.collection_successful));
            } else if (result == -2) {//-2 空白页
                CollectionToastHelper.showToast(getContext(),
                        getContext().getString(R.string.collection_error));
            } else if (result == -1) {//-1 管家没解压
                CollectionToastHelper.showToast(getContext(),
                        getContext().getString(R.string.collection_manaey_msg));
            } else {
                CollectionToastHelper
                        .showToast(getContext(), getContext().getString(R.string.collection_back_error));
            }
        } else if (funcType == 3) {
            if (result == 0) {
                CollectionToastHelper.updateCollectView(collectView, false);
                CollectionToastHelper.showToast(getContext(), getContext().getString(
                        R.string.collection_cancel));
            } else {
                CollectionToastHelper.showToast(getContext(),
                        getContext().getString(R.string.collection_back_error));
            }
        }
        collectView.setEnabled(true);
    }

    /**
     * Hides the share/collect banner each time the browser starts a page; no code in this class
     * makes it visible again.
     */
    @Override
    public void onPageStart() {
        if (bannerLayout != null && bannerLayout.getVisibility() != View.GONE) {
            bannerLayout.setVisibility(View.GONE);
        }
    }
}
