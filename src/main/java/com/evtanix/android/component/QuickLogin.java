/*
 * Shows a quick-login screen offering a built-in account, a previously authorised third-party
 * account, another login route and a back button. After inflation it caches its child views, wires
 * them to its own click handler and applies theme colours and drawables. A runtime parameter
 * carrying an AuthInfo fills in the third-party name, type badge and avatar. The avatar is looked
 * up in memory, then on disk, and is otherwise downloaded in the background and swapped in when
 * ready. Clicks either switch to the full login page, submit the stored AuthInfo for
 * authentication, or end the login flow.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.cache.BitmapCacheManager;
import com.evtanix.plat.android.LoginAndRegisterActivity;
import com.evtanix.util.HexinUtils;

import java.io.File;

import unnamed.AuthInfo;
import unnamed.AuthNetworkTask;
import unnamed.AuthResultListener;
import unnamed.DataChannel;
import unnamed.Logger;
import unnamed.ServerMessage;
import unnamed.PageComponent;
import unnamed.RuntimeParam;
import unnamed.ThreadPool;

public class QuickLogin extends RelativeLayout implements PageComponent,
        DataChannel, View.OnClickListener {

    private View thsLoginLayout;
    private View thirdLoginLayout;
    private ImageView thirdLoginImage;
    private ImageView thsLoginImage;
    private TextView thsLoginName;
    private TextView thirdLoginName;
    private Button otherLoginButton;
    /**
     * Set only when the hosting context is a LoginAndRegisterActivity; page switches, dialogs and
     * ending the login all go through it.
     */
    private LoginAndRegisterActivity loginActivity;
    /**
     * Stored by parseRuntimeParam and submitted when the third-party entry is tapped; it stays
     * null until such a parameter arrives.
     */
    private AuthInfo thirdUserInfo;
    private ImageView thirdLoginSmallImage;
    private ImageView thirdLoginImageBg;
    private ImageView backButton;

    public QuickLogin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public QuickLogin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickLogin(Context context) {
        super(context);
    }

    @Override
    public void onPageFinishInflate() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The instanceof check keeps the cast from throwing when the host is some other Context;
        // loginActivity then stays null.
        if (getContext() instanceof LoginAndRegisterActivity) {
            loginActivity = (LoginAndRegisterActivity) getContext();
        }
        thsLoginLayout = findViewById(R.id.ths_quick_login_layout);
        thirdLoginLayout = findViewById(R.id.third_quick_login_layout);
        thsLoginImage = (ImageView) findViewById(R.id.ths_quick_login_imgview);
        thirdLoginImage = (ImageView) findViewById(R.id.third_quick_login_imgview);
        thsLoginName = (TextView) findViewById(R.id.ths_quick_login_name);
        thirdLoginName = (TextView) findViewById(R.id.third_quick_login_name);
        otherLoginButton = (Button) findViewById(R.id.other_login);
        thirdLoginImageBg = (ImageView) findViewById(R.id.third_quick_login_imgview_bg);
        thirdLoginSmallImage = (ImageView) findViewById(R.id.third_quick_login_small_imgview);
        backButton = (ImageView) findViewById(R.id.back);

        // All four clickable views share this class as listener, and onClick tells them apart by
        // object identity.
        thsLoginLayout.setOnClickListener(this);
        thirdLoginLayout.setOnClickListener(this);
        otherLoginButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Theme is applied here, after every view field above is assigned, because applyTheme
        // dereferences them.
        applyTheme();
    }

    private void applyTheme() {

        setBackgroundColor(ThemeManager.getColor(getContext(),
                R.color.global_bg));
        // The built-in account image and the third-party frame view both get a press overlay on
        // top of the same themed frame drawable.
        thsLoginImage.setImageResource(R.drawable.third_login_press_background);
        thsLoginImage.setBackgroundResource(ThemeManager.getDrawableRes(
                getContext(), R.drawable.ths_quick_login_imgeview));
        thirdLoginImageBg
                .setImageResource(R.drawable.third_login_press_background);
        thirdLoginImageBg.setBackgroundResource(ThemeManager.getDrawableRes(
                getContext(), R.drawable.ths_quick_login_imgeview));
        thirdLoginSmallImage.setImageResource(ThemeManager.getDrawableRes(
                getContext(), R.drawable.third_login_qq_small_img));
        thsLoginName.setTextColor(ThemeManager.getColor(getContext(),
                R.color.text_dark_color));
        thirdLoginName.setTextColor(ThemeManager.getColor(getContext(),
                R.color.text_dark_color));
        View titleview = findViewById(R.id.titleview);
        titleview
                .setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                        R.drawable.titlebar_normal_bg_img));
        otherLoginButton.setBackgroundResource(ThemeManager.getDrawableRes(
                getContext(),
                R.drawable.login_qt_btn_bg));

        otherLoginButton.setTextColor(ThemeManager.getColor(getContext(),
                R.color.text_dark_color));
        backButton.setImageResource(ThemeManager.getDrawableRes(getContext(),
                R.drawable.titlebar_back_normal_img));
        backButton.setBackgroundResource(ThemeManager.getDrawableRes(
                getContext(), R.drawable.titlebar_item_bg));
        ((ImageView) findViewById(R.id.ths_quick_login_small_imgview))
                .setImageResource(ThemeManager.getDrawableRes(getContext(),
                        R.drawable.ths_quick_login_small_img));
        ((TextView) findViewById(R.id.login_tittle)).setTextColor(ThemeManager
                .getColor(getContext(), R.color.titlebar_title_color));
    }

    /**
     * Returns a circle-cropped avatar sized to third_quick_login_imgwidth when one is cached;
     * otherwise it starts a download and returns the uncropped default drawable. The lookup order
     * is the in-memory weak-reference cache first, then the thirdLogin folder of the disk cache,
     * both keyed by a name derived from the URL.
     */
    private Bitmap getThirdUserBitmap(String url) {
        Logger.log("AM_LOGIN", "QuickLogin getThirdUserBitmap url=" + url);
        final String imgName = HexinUtils.createBitmapName(url);
        Bitmap bitmap = BitmapCacheManager.getInstance().getBitmapByName(
                imgName);
        if (bitmap == null) {// 弱引用中获取图片失败
            bitmap = HexinUtils.loadImageFromCache("thirdLogin" + File.separator + imgName,
                    getContext());
        }

        if (bitmap != null) {// 网络下载的图片或SD卡中读到的图
            bitmap = HexinUtils.createCircleBitmap(bitmap, (int) getResources().getDimension(R.dimen.third_quick_login_imgwidth),
                    (int) getResources().getDimension(R.dimen.third_quick_login_imgwidth));
        } else {
            // The download runs asynchronously and updates thirdLoginImage itself, so the caller
            // gets a placeholder for now.
            loadBitmap(url, imgName);
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.thirdlogin_imgview);
        }
        return bitmap;
    }

    // 从网络中下载图片
    private void loadBitmap(final String url, final String cacheName) {
        // Runs on the thread pool. The downloaded bitmap goes into the weak-reference cache under
        // cacheName, so a later getThirdUserBitmap call for the same URL finds it without
        // downloading again.
        Logger.log("AM_LOGIN", "QuickLogin loadBitmap url=" + url);
        final String mimage = "thirdLogin";
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = HexinUtils.downLoadImage(url, mimage);
                if (bitmap != null) {
                    // Cache writes are serialised on the cache's own image map; when the download
                    // returns null, nothing is cached or shown.
                    synchronized (BitmapCacheManager.getInstance().getmImageCache()) {
                        BitmapCacheManager.getInstance().putBitmapToWeakRef(cacheName, bitmap);
                        // View changes must run on the UI thread, hence post; the bitmap is
                        // circle-cropped there at the same size getThirdUserBitmap uses.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                thirdLoginImage
                                        .setImageResource(R.drawable.third_login_press_background);
                                thirdLoginImage.setBackgroundDrawable(new BitmapDrawable(getResources(), HexinUtils.createCircleBitmap(bitmap, (int)getResources().getDimension(R.dimen.third_quick_login_imgwidth), (int)getResources().getDimension(R.dimen.third_quick_login_imgwidth))));
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Login types 1, 2 and 3 differ only in the small badge drawable. Each one sets the nickname,
     * fetches the avatar and shows it as the background of thirdLoginImage after ThemeManager
     * transforms it. Any other type goes straight to the full login page, and a null thirdUserInfo
     * does nothing.
     */
    private void refreshThirdUserView() {
        if (thirdUserInfo != null) {
            int type = thirdUserInfo.loginType;
            if (type == 1) {
                thirdLoginName.setText(thirdUserInfo.nickname);
                thirdLoginSmallImage.setImageResource(ThemeManager
                        .getDrawableRes(getContext(),
                                R.drawable.third_login_sina_small_img));
                Bitmap bitmap = getThirdUserBitmap(thirdUserInfo.avatarUrl);
                thirdLoginImage
                        .setImageResource(R.drawable.third_login_press_background);
                thirdLoginImage.setBackgroundDrawable(new BitmapDrawable(
                        getResources(), ThemeManager.getTransformedBitmap(bitmap)));
            } else if (type == 2) {
                thirdLoginName.setText(thirdUserInfo.nickname);
                thirdLoginSmallImage.setImageResource(ThemeManager
                        .getDrawableRes(getContext(),
                                R.drawable.third_login_qq_small_img));
                Bitmap bitmap = getThirdUserBitmap(thirdUserInfo.avatarUrl);
                thirdLoginImage
                        .setImageResource(R.drawable.third_login_press_background);
                thirdLoginImage.setBackgroundDrawable(new BitmapDrawable(
                        getResources(), ThemeManager.getTransformedBitmap(bitmap)));
            } else if (type == 3) {
                thirdLoginName.setText(thirdUserInfo.nickname);
                thirdLoginSmallImage.setImageResource(ThemeManager
                        .getDrawableRes(getContext(),
                                R.drawable.third_login_weixin_small_img));
                Bitmap bitmap = getThirdUserBitmap(thirdUserInfo.avatarUrl);
                thirdLoginImage
                        .setImageResource(R.drawable.third_login_press_background);
                thirdLoginImage.setBackgroundDrawable(new BitmapDrawable(
                        getResources(), ThemeManager.getTransformedBitmap(bitmap)));
            } else {
                showLoginPage();
            }

        }
    }

    private void showLoginPage() {
        // Replaces the current page with page_login through the activity's page stack, so
        // loginActivity must be set.
        loginActivity.popAndShowPage(R.layout.page_login, 0);
    }

    @Override
    public void receive(ServerMessage message) {

    }

    @Override
    public void request() {
    }

    public int OnNotifyProcess(String string) {
        return 0;
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void onForeground() {
    }

    @Override
    public void onRemove() {
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    @Override
    public void parseRuntimeParam(RuntimeParam t) {
        // Only value type 26 with an AuthInfo value is used; any other parameter leaves the stored
        // account unchanged.
        if (t != null && 26 == t.getValueType()) {
            Object obj = t.getValue();
            if (obj instanceof AuthInfo) {
                thirdUserInfo = (AuthInfo) obj;
                refreshThirdUserView();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each recognised click picks a behaviour tag, which is saved after the branch's action
        // has run, even when that action has already switched pages.
        String behavior = null;
        if (v == thsLoginLayout) {
            behavior = "qlogin.ths";
            showLoginPage();
        } else if (v == thirdLoginLayout) {
            behavior = "qlogin.third";
            // Uses the AuthInfo from the last runtime parameter; if none has arrived, submitAuth
            // does nothing.
            submitAuth(thirdUserInfo);
        } else if (v == otherLoginButton) {
            behavior = "qlogin.other";
            showLoginPage();
        } else if (v == backButton) {
            behavior = "qlogin.back";
            // Passing false ends the login flow without success, in contrast to the true sent
            // after a finished authentication.
            loginActivity.finishLogin(false);
        }

        MiddlewareProxy.saveBehaviorStr(behavior);

    }

    /**
     * Wraps the account in an AuthNetworkTask and hands it to the middleware. The listener
     * finishes the login on success or shows the error text in a dialog. It does either only while
     * the activity is set and not finishing, so a callback that arrives after the screen closes is
     * dropped.
     */
    private void submitAuth(AuthInfo authInfo) {
        if (authInfo != null) {
            AuthResultListener authlistener = new AuthResultListener() {
                @Override
                public void onFinish() {
                    if (loginActivity != null && !loginActivity.isFinishing()) {
                        loginActivity.finishLogin(true);
                    }
                }

                @Override
                public void onError(String message) {
                    if (loginActivity != null && !loginActivity.isFinishing()) {
                        loginActivity.showNoticeDialog(message);
                    }
                }

            };
            AuthNetworkTask authtask = new AuthNetworkTask(authInfo,
                    authlistener);
            MiddlewareProxy.submitAuthNetWorkClientTask(authtask);
        }
    }

}
