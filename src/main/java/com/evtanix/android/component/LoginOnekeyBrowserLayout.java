/*
 * Hosts an embedded browser page inside the one-key login activity, under a title bar with back
 * and help controls. parseRuntimeParam reads an Integer param, picks one of four page types, loads
 * the matching URL and stores the title as the default title. The listeners set up in initViews
 * then rewrite or restore that title as the browser navigates. Back presses walk the browser's own
 * history first and hand control to the activity only when none is left. onForeground applies
 * colors and the help visibility chosen by the last param, and onRemove tears the browser down on
 * the activity's handler.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.plat.android.LoginOneKeyActivity;

import unnamed.ComponentContainer;
import unnamed.LoadFinishedListener;
import unnamed.PageComponent;
import unnamed.RuntimeParam;
import unnamed.StringResourceManager;
import unnamed.TitleStruct;

/**
 * Serves as both a page component and a component container; most callbacks are empty, so the
 * behavior lives in initViews, parseRuntimeParam and the back handlers.
 */
public class LoginOnekeyBrowserLayout extends LinearLayout implements PageComponent, ComponentContainer{
    public LoginOnekeyBrowserLayout(Context context) {
        super(context);
    }

    public LoginOnekeyBrowserLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private TextView titleView;//title的文本框
    private ImageView backButton;//返回按钮，
    private TextView helpView;//帮助按钮
    private LoginOneKeyActivity activity;//父亲
    /**
     * Stays null until parseRuntimeParam resolves both a URL and a title, so a title reset before
     * that clears the text.
     */
    private String defaultTitle;//默认的标题文字
    /**
     * Read only by updateHelpVisibility during onForeground, so a change made in parseRuntimeParam
     * shows at the next foreground.
     */
    private boolean helpVisible = true;//是否显示帮助
    /**
     * -1 means no usable param has been parsed yet; none of the title listeners react while it
     * holds.
     */
    private int pageType = -1;//2:注册帐号  1:找回密码  3:手机绑定  4:反馈与帮助
    private Browser browser;//浏览器控件

    @Override
    protected void onFinishInflate() {
        // Runs here because findViewById only finds the children once inflation has finished.
        initViews();//初始化控件
    }

    @Override
    public void onPageFinishInflate() {
    }

    @Override
    public void onForeground() {
        applyTheme();//设置主题
        updateHelpVisibility();
    }

    /**
     * 控制“常见问题”按钮的显示
     */
    private void updateHelpVisibility() {
        // INVISIBLE keeps the button's space in the title bar, so the title does not shift between
        // page types.
        if (helpVisible) {
            helpView.setVisibility(View.VISIBLE);
        } else {
            helpView.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onActivity() {
    }

    private void initViews() {
        // The hosting context must be LoginOneKeyActivity, or this cast throws ClassCastException.
        activity = (LoginOneKeyActivity) getContext();
        browser = (Browser) findViewById(R.id.browserlist);
        browser.setLoadFinishedListener(new LoadFinishedListener() {
            @Override
            public void onLoadFinished(String caption, String URL) {
                // Only on the registration page (type 2) does a loaded URL containing the register
                // path for the gphone platform switch the title to the set-password text; other
                // page types ignore loads.
                if (URL != null && !"".equals(URL)) {
                    // 注册页面进入设置密码页面时，修改标题
                    if (pageType == 2) {
                        if (URL.contains("register.php?platform=gphone")) {
                            titleView.setText("设置密码");
                        }
                    }
                }

            }
        });
        browser.setOnBrowserGoBackListener(new RegisterAndForgetpwdBrowserLayout.OnBrowserGoBackListener() {
            @Override
            public void onBrowserGoBack(boolean isSigned) {
                // When the browser reports a signed back step on the registration page, the stored
                // default title replaces the set-password title.
                if (isSigned) {
                    if (pageType == 2) {
                        titleView.setText(defaultTitle);
                    }
                }
            }
        });
        browser.setBackStackClearListener(new Browser.onBackStackClearListener() {
            @Override
            public void onBackStackClear() {
                // On the phone-binding page (type 3), an emptied browser back stack closes the
                // whole activity.
                if (pageType == 3) {
                    activity.finish();
                }
            }
        });
        backButton = (ImageView) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.navi_title);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == backButton) {
                    // Resets the title for every page type before navigating, so a set-password
                    // title does not outlive its page.
                    titleView.setText(defaultTitle);
                    // Browser history is consumed first; activity.goBack runs only when the
                    // browser has nothing to go back to.
                    if (browser.canGoBack()) {
                        browser.goBack();
                    } else {
                        activity.goBack();

                    }
                }

            }
        });
        helpView = (TextView) findViewById(R.id.title_help);
        helpView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (view == helpView) {
                    activity.showPage(R.layout.page_loginonekey_register_help, 0);
                }
            }
        });


    }

    private void applyTheme() {
        // set background
        setBackgroundColor(getResources().getColor(R.color.global_bg));

        // title set
        findViewById(R.id.title).setBackgroundResource(R.drawable.titlebar_normal_bg_img);
        // Uses the title-bar color for the title and help text so both match the title background
        // set just above.
        titleView.setTextColor(getResources().getColor(R.color.titlebar_title_color));
        ImageView img = (ImageView) findViewById(R.id.title_bar_dividerline_iv);
        img.setBackgroundResource(R.drawable.title_bar_fenline);
        helpView.setTextColor(getResources().getColor(R.color.titlebar_title_color));
        helpView.setBackgroundResource(R.drawable.titlebar_item_bg);

        // 浏览器背景
        browser.setBackgroundColor(getResources().getColor(R.color.global_bg));
    }

    public int OnNotifyProcess(String arg0) {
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
        // The posted runnable nulls browser, so this check keeps a second removal from posting
        // another teardown.
        if (browser != null) {
            // Teardown runs later on the activity's handler, after the current callback returns.
            // Both listeners are cleared before destroy so that no callback reaches this layout
            // while the browser is torn down.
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 如果是注册页面的时候，点击返回键，显示返回的界面。
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the registration page resets its title on the hardware back key; super still
            // decides whether the key is consumed.
            if (pageType == 2) {
                titleView.setText(defaultTitle);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onComponentContainerForeground() {
    }

    @Override
    public void onComponentContainerBackground() {
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public void onComponentContainerRemove() {
    }

    @Override
    public TitleStruct getTitleStruct() {
        return null;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem arg0) {
        return false;
    }

    @Override
    public void parseRuntimeParam(RuntimeParam param) {
        if (param == null) {
            return;
        }
        if (param == null) {
            return;
        }
        // Only params of type 26 are handled; every other type is ignored.
        if (param.getType() != 26) {
            return;
        }
        Object obj = param.getValue();

        // Non-Integer values are ignored. Example: value 3 selects the binding title and URL, sets
        // pageType to 3 and hides the help button.
        if (obj instanceof Integer) {
            String url = "";
            String title = "";
            if (((Integer) obj).intValue() == 2) {
                title = getResources().getString(R.string.btn_kszc_str);
                url = StringResourceManager.getString(R.string.register_page_url);
                pageType = 2;
                helpVisible = true;

            } else if (((Integer) obj).intValue() == 1) {
                title = getResources().getString(R.string.btn_forget_password_str);
                url = StringResourceManager.getString(R.string.find_pwd_page_url);
                pageType = 1;
                helpVisible = true;
            } else if (((Integer) obj).intValue() == 3) {
                title = getResources().getString(R.string.mobile_bind_title);
                url = StringResourceManager.getString(R.string.zone_url_bindMobile);
                pageType = 3;
                helpVisible = false;
            } else if (((Integer) obj).intValue() == 4) {
                url = StringResourceManager.getString(R.string.phone_register_bound);
                title = getResources().getString(R.string.feedback_and_help);
                pageType = 4;
                helpVisible = false;
            }

            // Any other Integer, such as 5, leaves url and title empty, so nothing loads and
            // defaultTitle keeps its previous value. If a resolved string is empty, pageType and
            // helpVisible have still already changed.
            if (!"".equals(url) && !"".equals(title)) {
                browser.loadCustomerUrl(url);
                titleView.setText(title);
                defaultTitle = title;
            }
        }

    }

}
