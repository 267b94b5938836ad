/*
 * Wraps a Browser in a titled page used for the registration, password-recovery, phone-binding and
 * feedback web pages. A runtime parameter picks the page by integer, setting the URL, the title,
 * pageType and whether the help button shows. The browser callbacks and the back key then adjust
 * the title or leave the activity, depending on pageType. Views and listeners are set up at
 * inflation, theme and help visibility at each foreground, and the browser is torn down on
 * removal.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.plat.android.LoginAndRegisterActivity;

import unnamed.LoadFinishedListener;
import unnamed.PageComponent;
import unnamed.RuntimeParam;
import unnamed.StringResourceManager;

public class RegisterAndForgetpwdBrowserLayout extends LinearLayout implements PageComponent {

    private Browser browser;
    private LoginAndRegisterActivity activity;
    private ImageView backButton;
    private TextView naviTitle;
    private TextView helpButton;
    /**
     * Title chosen by parseRuntimeParam; it is restored whenever the web view steps back after the
     * registration step renamed it.
     */
    private String defaultTitle;
    private int pageType = -1;// 1：忘记密码，2：快速注册，3：绑定手机，4：反馈与帮助
    /**
     * Read only in updateHelpVisibility, so a change made by parseRuntimeParam shows at the next
     * onForeground.
     */
    private boolean showHelp = true;

    public RegisterAndForgetpwdBrowserLayout(Context context) {
        super(context);
    }

    public RegisterAndForgetpwdBrowserLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        initViews();
    }

    @Override
    public void onPageFinishInflate() {

    }

    @Override
    public void onForeground() {
        applyTheme();
        updateHelpVisibility();
    }

    private void updateHelpVisibility(){
        if(showHelp){
            helpButton.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the title bar layout unchanged when help is hidden.
            helpButton.setVisibility(View.INVISIBLE);
        }
    }

    private void initViews() {
        // The cast requires the page to live inside a LoginAndRegisterActivity, which the
        // callbacks below use for navigation.
        activity = (LoginAndRegisterActivity) getContext();
        browser = (Browser) findViewById(R.id.browserlist);
        browser.setLoadFinishedListener(new LoadFinishedListener() {
            @Override
            public void onLoadFinished(String title, String url) {
                if (url != null && !"".equals(url)) {
                    // In the registration page, reaching the password-setting URL renames the
                    // title; the other pages keep theirs.
                    if (url.contains("register.php?platform=gphone") && pageType == 2) {
                        naviTitle.setText("设置密码");
                    }
                }
            }
        });
        browser.setOnBrowserGoBackListener(new OnBrowserGoBackListener() {
            @Override
            public void onBrowserGoBack(boolean isGoBack) {
                // Only the registration page renames the title, so only it needs restoring on a
                // web back step.
                if (isGoBack && pageType == 2) {
                    naviTitle.setText(defaultTitle);
                }
            }
        });
        browser.setBackStackClearListener(new Browser.onBackStackClearListener() {
            @Override
            public void onBackStackClear() {
                // In the phone-binding page, an emptied web history closes the whole activity.
                if (pageType == 3) {
                    activity.finish();
                }
            }
        });
        backButton = (ImageView) findViewById(R.id.back);
        naviTitle = (TextView) findViewById(R.id.navi_title);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == backButton) {
                    // The title is reset before navigating because the registration page may have
                    // renamed it. Web history is used first, and the activity goes back only when
                    // the browser has none left.
                    naviTitle.setText(defaultTitle);
                    if (browser.canGoBack()) {
                        browser.goBack();
                    } else {
                        activity.goBack();
                    }
                }
            }
        });
        helpButton = (TextView) findViewById(R.id.title_help);
        helpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v == helpButton){
                    activity.showPage(R.layout.page_register_help, 0);
                }
            }
        });

    }

    private void applyTheme() {
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.guijinshu_global_bg));
        View titleView = findViewById(R.id.title);
        // The title bar colour comes straight from resources rather than ThemeManager, so it stays
        // the same across themes.
        titleView.setBackgroundColor(getContext().getResources().getColor(R.color.titlebar_color_black));
        naviTitle.setTextColor(ThemeManager.getColor(getContext(), R.color.titlebar_textcolor));
        ImageView title_bar_dividerline = (ImageView) findViewById(R.id.title_bar_dividerline_iv);
        title_bar_dividerline.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.title_bar_fenline));
        helpButton.setTextColor(ThemeManager.getColor(getContext(), R.color.titlebar_textcolor));
        helpButton.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.titlebar_item_bg));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key restores the registration title and then falls through to normal
        // key handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && pageType == 2) {
            naviTitle.setText(defaultTitle);
        }
        return super.onKeyDown(keyCode, event);
    }

    public int OnNotifyProcess(String string) {
        return 0;
    }

    @Override
    public void onBackground() {

    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    @Override
    public void onRemove() {
        if (browser != null) {
            // Teardown is posted to the activity's handler instead of running inline. The
            // listeners are cleared first, so no callback reaches this layout while the browser is
            // destroyed.
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    browser.setLoadFinishedListener(null);
                    browser.setOnBrowserGoBackListener(null);
                    browser.destroy();
                    browser = null;
                }
            });
        }
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void parseRuntimeParam(RuntimeParam runTimeParam) {
        // Integers 1 to 4 choose the page; any other integer leaves both strings empty, so nothing
        // loads and the previous state stays.
        if (runTimeParam != null && runTimeParam != null && runTimeParam.getValueType() == 26) {
            Object obj = runTimeParam.getValue();
            if (obj instanceof Integer) {
                String url = "";
                String title = "";
                if (((Integer) obj).intValue() == 2) {
                    title = getResources().getString(R.string.btn_kszc_str);
                    url = getContext().getResources().getString(R.string.register_page_url);
                    pageType = 2;
                    showHelp = true;
                } else if (((Integer) obj).intValue() == 1) {
                    title = getResources().getString(R.string.btn_forget_password_str);
                    url = getContext().getResources().getString(R.string.find_pwd_page_url);
                    pageType = 1;
                    showHelp = true;
                }else if( ((Integer) obj).intValue() == 3){
                    title = getResources().getString(R.string.mobile_bind_title);
                    url = getContext().getResources().getString(R.string.zone_url_bindMobile);
                    pageType = 3;
                    showHelp = false;
                }else if (((Integer)obj).intValue() == 4){
                    url = StringResourceManager.getString(R.string.feedback_and_help_page_url);
                    title = getResources().getString(R.string.feedback_and_help);
                    pageType = 4;
                    showHelp = false;
                }
                // Loads only when both the URL and the title resolved to non-empty strings.
                if (!"".equals(url) && !"".equals(title)) {
                    browser.loadCustomerUrl(url);
                    naviTitle.setText(title);
                    defaultTitle = title;
                }
            }
        }
    }

    /**
     * Callback the browser uses to report a back step; this layout acts on it only when isGoBack
     * is true.
     */
    public interface OnBrowserGoBackListener {
        void onBrowserGoBack(boolean isGoBack);
    }
}
