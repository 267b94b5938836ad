/*
 * Hosts an embedded Browser as a page component. It loads the URL or LinkItem it receives as a
 * runtime parameter, and that input decides whether the shared title bar shows a normal title or
 * is hidden. onFinishInflate wires the Browser child, the share and collect banner and the
 * singleton listeners. It must run before parseRuntimeParam, applyEntity or getTitleStruct,
 * because they use browser without a null check. titleMode, titleResId and shareTitle are written
 * while parameters are applied, then read by getTitleStruct, refreshTitleBar and the share and
 * collect clicks. onForeground and onBackground toggle back-key and soft-input handling, and
 * onRemove destroys the Browser and unregisters its listeners.
 */
package com.evtanix.android.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.AccountAuthManager;
import unnamed.AppResources;
import unnamed.AuthListener;
import unnamed.BannerCallback;
import unnamed.CollectManager;
import unnamed.CollectionToastHelper;
import unnamed.ComponentContainer;
import unnamed.DetailInfo;
import unnamed.LinkItem;
import unnamed.Logger;
import unnamed.PageComponent;
import unnamed.RuntimeParam;
import unnamed.TitleBarViews;
import unnamed.TitleStruct;
import unnamed.UiManager;

public class CommonBrowserLayout extends RelativeLayout implements PageComponent,
        ComponentContainer, AuthListener, View.OnClickListener, Browser.OnSynchCustomUrlViewListener,
        Browser.OnpageStartListener, Browser.RefreshTitleBarListener, BannerCallback {
    public static final int VISIBLE = 0;
    public static final int INVISIBLE = 1;
    private DetailInfo callback;
    private String title;
    protected Browser browser;
    /**
     * Starts from the layout attribute and is set to false when an applied entity's summary trims
     * to "no".
     */
    private boolean fontZoomEnabled = false;
    /**
     * Selects the title bar that getTitleStruct builds: 0 gives the normal title and 2 is set when
     * an entity has no title but has a sortIndex. Any other value hides the bar, such as the 1 set
     * for a plain URL parameter.
     */
    private int titleMode = 0;

    public final static int CUNRU_SELECTED = 1;
    public final static int QUCHU_SELECTED = 2;
    public final static int DIY = 2;
    /**
     * Holds the entity's sortIndex when titleMode becomes 2; -1 means none was given.
     */
    private int titleResId = -1;
    /**
     * The entity's position value, applied as the Browser font size; -1 means the current size is
     * kept.
     */
    private int fontSize = -1;

    public final static String FONTZOOM_NO = "no";

    // 定制内容
    private TextView shareView;
    private TextView collectView;
    /**
     * Last URL reported by the Browser through updateCustomUrlView; used as the link when sharing
     * and collecting.
     */
    private String customUrl;
    /**
     * Mirrors the title given to setTitle and is used as the share and collect title and as the
     * text passed by refreshTitleBar.
     */
    private String shareTitle;
    private View shareCollectBanner;
    private View divider;
    private String collectKey;

    public CommonBrowserLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * Only the first styled attribute is read, defaulting to false, and the TypedArray is recycled
     * right after; a null context or attribute set leaves the default.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (context != null && attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs,
                    AppResources.Styleable.CommonBrowserLayout);
            fontZoomEnabled = array.getBoolean(0, false);
            array.recycle();
        }
    }

    public CommonBrowserLayout(Context context) {
        super(context);
    }

    public int OnNotifyProcess(String data) {
        return 0;
    }

    @Override
    public void lock() {

    }

    @Override
    public void onBackground() {
        // Both the UI manager and its controller must be non-null before the browser's back-on-top
        // listener is removed.
        if (MiddlewareProxy.getUiManager() != null
                && MiddlewareProxy.getUiManager().getController() != null) {
            MiddlewareProxy.getUiManager().getController()
                    .removeOnBackActionOnTopListener();
        }
        // Switching to the closed soft-input mode and dropping the Browser's soft-input listener
        // pairs with the opening steps in onForeground.
        setInputMethod(false);
        if (browser != null) {
            browser.removeSoftInputListener();
        }
        // The DetailInfo callback comes from an applied LinkItem and is told about backgrounding
        // last.
        if (callback != null) {
            callback.onBackground();
        }
    }

    /**
     * Tracks window attachment so setInputMethod touches the activity window only while this view
     * is in a window.
     */
    private boolean attached;

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    /**
     * Changes the soft-input mode only when attached and the activity window has focus. It uses 18
     * when opening and 32 when closing, and any exception is printed and swallowed, so a failure
     * leaves the previous mode.
     */
    private void setInputMethod(boolean open) {
        if (attached) {
            try {
                UiManager mUiManager = MiddlewareProxy.getUiManager();
                if (mUiManager != null) {
                    Activity activity = mUiManager.getActivity();
                    if (activity != null) {
                        Window window = activity.getWindow();
                        if (window != null && activity.hasWindowFocus()) {
                            if (open) {
                                window.setSoftInputMode(18);
                            } else {
                                window.setSoftInputMode(32);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Height of the activity content's first child as read in onFinishInflate. onForeground passes
     * it to the Browser's soft-input listener, and it stays 0 if that child is missing.
     */
    private int screenHeight;

    @Override
    public void onForeground() {
        // Makes the Browser receive back presses while this page is on top; onBackground removes
        // it again.
        if (MiddlewareProxy.getUiManager() != null
                && MiddlewareProxy.getUiManager().getController() != null) {
            MiddlewareProxy.getUiManager().getController()
                    .setOnBackActionOnTopListener(browser);
        }
        // The view is made focusable before requestFocus, since a non-focusable view cannot take
        // focus.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setInputMethod(true);
        requestFocus();
        if (browser != null) {
            browser.registerListenerForSoftInput(screenHeight);
        }

    }

    @Override
    public void onPageFinishInflate() {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain a Browser with id browser, otherwise the listener calls below
        // throw.
        browser = (Browser) findViewById(R.id.browser);
        browser.setCustomUrlViewListener(this);
        browser.setOnpageStartListener(this);
        divider = findViewById(R.id.line);
        shareCollectBanner = findViewById(R.id.share_collect_banner);
        collectView = (TextView) findViewById(R.id.collect);
        // For type 2, retCode 0 marks the button as collected and -2 shows its own error message.
        // For type 3, retCode 0 resets the button. Every other code shows the generic failure
        // message.
        CollectManager.getInstance().addListener(new CollectManager.CollectListener() {
            @Override
            public void response(int retCode, int type) {
                // type 2: collect, type 3: cancel collect
                if (type == 2) {
                    if (retCode == 0) {
                        CollectionToastHelper.updateCollectView(collectView, true);
                        CollectionToastHelper.showToast(getContext(), getContext().getString(R.string.collection_successful));
                    } else if (retCode == -2) {
                        CollectionToastHelper.showToast(getContext(), getContext().getString(R.string.collection_error));
                    } else {
                        CollectionToastHelper.showToast(getContext(), getContext().getString(R.string.collection_back_error));
                    }
                } else if (type == 3) {
                    if (retCode == 0) {
                        CollectionToastHelper.updateCollectView(collectView, false);
                        CollectionToastHelper.showToast(getContext(), getContext().getString(R.string.collection_cancel));
                    } else {
                        CollectionToastHelper.showToast(getContext(), getContext().getString(R.string.collection_back_error));
                    }
                }
                // Re-enables the button that onClick disabled when a collect request went out,
                // whatever the result or type.
                if (collectView != null) {
                    collectView.setEnabled(true);
                }
            }
        });
        if (collectView != null) {
            collectView.setOnClickListener(this);
        }
        shareView = (TextView) findViewById(R.id.share);
        if (shareView != null) {
            // The share icon is resolved through ThemeManager so it follows the current theme, and
            // it is placed as the left compound drawable.
            Drawable topDrawable = getResources().getDrawable(ThemeManager.getDrawableRes(getContext(), R.drawable.share_icon));
            shareView.setCompoundDrawablesWithIntrinsicBounds(topDrawable, null, null, null);
            shareView.setOnClickListener(this);
        }
        applyThemeColors();

        // 获取界面高度
        ViewGroup activityRootView = (ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content);
        View contentView = activityRootView.getChildAt(0);
        if (contentView != null) {
            screenHeight = contentView.getHeight();
        }
        Logger.log("CommonBrowserLayout", "onFinishInflate:mSceenHeight=" + screenHeight);
        browser.setRefreshTitleBarListener(this);
        // Registered for auth results so onAuthSuccess can reload the page; onRemove unregisters
        // it.
        MiddlewareProxy.addAuthProcessListener(this);
    }

    /**
     * Each banner view is optional and is colored only when found in the layout; every color comes
     * from ThemeManager.
     */
    private void applyThemeColors() {
        if (shareCollectBanner != null) {
            shareCollectBanner.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.guijinshu_collection_banner));
        }

        if (divider != null) {
            divider.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.guijinshu_banner_line));
        }
        if (shareView != null) {
            shareView.setTextColor(ThemeManager.getColor(getContext(), R.color.guijinshu_collection_text));
        }
        if (collectView != null) {
            collectView.setTextColor(ThemeManager.getColor(getContext(), R.color.guijinshu_collection_text));
        }
    }

    @Override
    public void onRemove() {
        // The custom-URL listener is cleared before destroy. browser is set to null so the posted
        // reload and the other null checks skip the destroyed view.
        if (browser != null) {
            browser.setCustomUrlViewListener(null);
            browser.destroy();
        }
        browser = null;
        if (callback != null) {
            callback.onRemove();
            callback = null;
        }
        // Clears the CollectManager listeners so collect responses no longer reach this removed
        // view.
        CollectManager.getInstance().clearListener();
        MiddlewareProxy.removeAuthProcessListener(this);
    }

    @Override
    public void onActivity() {

    }

    @Override
    public void parseRuntimeParam(RuntimeParam param) {
        // Only parameters of type 19 are handled, and others are ignored; a cookie request is sent
        // before any page loads.
        if (param != null && param.getType() == 19) {
            AccountAuthManager.getInstance().sendCookieRequest();

            Object value = param.getValue();
            // A non-empty string loads as a URL and sets titleMode to 1, which hides the title
            // bar; an empty string changes nothing.
            if (value instanceof String) {
                String url = value.toString();
                if (!TextUtils.isEmpty(url)) {
                    browser.loadCustomerUrl(url);
                    titleMode = 1;
                }
            } else if (value instanceof LinkItem) {
                applyEntity((LinkItem) value, false);
            }
        }
    }

    /**
     * Applies an entity that has a non-empty URL, or any non-null entity when fromMessage is true.
     * Example: summary " no " with position 3 sets font size 1 and then 3. A null title with
     * sortIndex 5 gives titleMode 2 and titleResId 5.
     */
    protected void applyEntity(LinkItem browserEntity, boolean fromMessage) {
        if (browserEntity != null
                && (!TextUtils
                .isEmpty(browserEntity.url) || fromMessage)) {
            if (browserEntity.summary != null) {
                // The summary is trimmed before comparing with FONTZOOM_NO, so surrounding spaces
                // still match; the font size is then forced to 1.
                if (browserEntity.summary.trim().equals(FONTZOOM_NO)) {
                    fontZoomEnabled = false;
                    browser.setFontSize(1);
                }
            }
            if (browserEntity.position != -1) {
                fontSize = browserEntity.position;
                browser.setFontSize(fontSize);
            }
            if (!TextUtils.isEmpty(browserEntity.url)) {
                browser.loadCustomerUrl(browserEntity.url);
            }
            // A non-null title, even an empty one, wins over sortIndex; with neither, titleMode
            // keeps its previous value.
            if (browserEntity.title != null) {
                setTitle(browserEntity.title);
                titleMode = 0;
            } else if (browserEntity.sortIndex != -1) {
                titleMode = 2;
                titleResId = browserEntity.sortIndex;
            }
            // A null detail keeps any earlier callback instead of clearing it.
            if (browserEntity.detail != null) {
                callback = browserEntity.detail;
            }
        }
    }

    @Override
    public void unlock() {

    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        // shareTitle is updated together with title, so share, collect and refreshTitleBar use the
        // latest title.
        this.title = title;
        shareTitle = title;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return this.title;
    }

    public static LinkItem createCommonBrowserEnity(
            String title, String url) {
        LinkItem entity = new LinkItem();
        entity.title = title;
        entity.url = url;
        return entity;
    }

    public static LinkItem createCommonBrowserEnity(
            String title, String url, String comment) {
        LinkItem entity = createCommonBrowserEnity(title, url);
        entity.summary = comment;
        return entity;
    }

    /**
     * titleIndex is stored in sortIndex, which applyEntity turns into title mode 2. The third
     * argument goes into position, which applyEntity applies as the font size.
     */
    public static LinkItem createCommonBrowserEnity(
            String url, int titleIndex, int sortIndex) {
        LinkItem entity = new LinkItem();
        entity.url = url;
        entity.sortIndex = titleIndex;
        entity.position = sortIndex;
        return entity;
    }

    public static LinkItem createCommonBrowserEnity(
            String title, String url, DetailInfo detail) {
        LinkItem entity = new LinkItem();
        entity.title = title;
        entity.url = url;
        entity.detail = detail;
        return entity;
    }

    @Override
    public TitleStruct getTitleStruct() {
        TitleStruct struct = null;
        // 正常显示标题
        if (titleMode == 0) {
            struct = createNormalTitleStruct();
            return struct;
        } else if (titleMode == 2) {
            struct = new TitleStruct();
            // With the listener cleared, the Browser no longer calls refreshTitleBar, so the
            // hidden bar is not rebuilt as a normal title.
            browser.setRefreshTitleBarListener(null);
            if (titleResId != -1) {
                int resId = titleResId;
                struct.setTitleBarVisible(false);
                return struct;
            } else {
                struct.setTitleBarVisible(false);
                return struct;
            }
        } else {
            struct = new TitleStruct();
            struct.setTitleBarVisible(false);
            return struct;
        }

    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onComponentContainerForeground() {
    }

    @Override
    public void onComponentContainerBackground() {
    }

    @Override
    public void onComponentContainerRemove() {
        // Only the refresh-title listener is removed here; the Browser itself stays alive until
        // onRemove.
        if (browser != null) {
            browser.removeRefreshTitleBarListener();
        }
    }

    @Override
    public void updateCustomUrlView(String url) {
        this.customUrl = url;
    }

    @Override
    public void displayBanner(final int type, final String name, final String collect, final String share) {
    }

    /**
     * The middle title is forced to wrap its content on a single centered line that scrolls as a
     * marquee with no repeat limit. The cast needs createMiddleTitleView to have set LinearLayout
     * params.
     */
    public TitleStruct createNormalTitleStruct() {
        TitleStruct struct = new TitleStruct();
        TextView title = (TextView) TitleBarViews.createMiddleTitleView(
                getContext(), getTitle());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) title.getLayoutParams();
        params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        title.setLayoutParams(params);
        // 在title较长跑马灯滚动时居中显示
        title.setGravity(Gravity.CENTER);
        title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        title.setMarqueeRepeatLimit(-1);
        title.setSingleLine(true);
        struct.setMiddleView(title);
        // The left and right title views come from the Browser when available, so its own back
        // button and right-hand controls appear in the title bar.
        if (browser != null) {
            View backBtn = browser.getTitleBarLeft();
            if (backBtn != null) {
                struct.setLeftView(backBtn);
            }
            View rightView = browser.getTitleBarRight();
            if (rightView != null) {
                struct.setRightView(rightView);
            }
        }
        requestFocus();
        return struct;
    }

    @Override
    public void refreshTitleBar() {
        // The Browser calls this through RefreshTitleBarListener. It rebuilds the normal title
        // struct and passes shareTitle along, and it does nothing while the controller is missing.
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager != null && uiManager.getController() != null) {
            uiManager.getController().setTitleBarStruct(createNormalTitleStruct(), shareTitle);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collect:
                // The button is disabled only when CollectionToastHelper.collect reports that a
                // request went out; the CollectManager listener re-enables it on the response.
                if (CollectionToastHelper.collect(shareTitle, customUrl, collectKey)) {
                    collectView.setEnabled(false);
                }
                break;
            case R.id.share:
                // The share action is recorded as a behaviour string before sharing starts with
                // shareTitle and customUrl.
                MiddlewareProxy.saveBehaviorStr("share_common_yy");
                MiddlewareProxy.handleWebShare(getContext(), "", shareTitle, customUrl, "zx");
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageStart() {
        // Every page start hides the share and collect banner.
        if (shareCollectBanner != null && shareCollectBanner.getVisibility() != View.GONE) {
            shareCollectBanner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAuthSuccess(boolean result) {
        // A false result leaves the page as it is.
        if (result) {
            reloadPage();
        }
    }

    private void reloadPage() {
        // The reload is posted to this view's queue; the null check covers a browser removed
        // before the runnable runs.
        post(new Runnable() {

            @Override
            public void run() {
                if (browser != null) {
                    browser.reload();
                }
            }
        });
    }
}
