/*
 * Runs the login page: it takes a user name and password, or the result of a third-party sign-in,
 * and submits an AuthNetworkTask through MiddlewareProxy. Every task shares one loginCallback,
 * which finishes the hosting LoginAndRegisterActivity on success. On inflate the view binds its
 * clickable views to one click handler, themes them, restores up to ten distinct remembered user
 * names, and starts a background fetch of the Kefu numbers unless the runtime data already holds
 * them. The fetch thread hands the JSON text to KefuHandler, which parses it into a KefuResponse
 * and writes it to the runtime Kefu map. The values are also saved to shared preferences, but only
 * when the response version is newer than the saved one. loginFinished is cleared on foreground
 * and set by the callback, so going to background without a finished login resets the login state.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Selection;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtanix.android.component.share.SinaWeiBoShare;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.weituo.component.HexinSpinnerExpandView;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.plat.android.LoginAndRegisterActivity;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringResourceManager;
import unnamed.PageComponent;
import unnamed.DataChannel;
import unnamed.ToastUtil;
import unnamed.RuntimeDataManager;
import unnamed.RuntimeParam;
import unnamed.ServerMessage;
import unnamed.Logger;
import unnamed.SharedPrefs;
import unnamed.AuthResultListener;
import unnamed.AuthNetworkTask;
import unnamed.TokenStore;
import unnamed.SinaWeiboOperationManager;
import unnamed.TencentOperationManager;
import unnamed.AuthInfo;
import unnamed.WeiXinLoginManager;

/**
 * Serves as the page component and data channel, as the click listener for every clickable view it
 * finds, and as the dismiss, item-click, item-delete and text-change listener of the
 * remembered-name dropdown.
 */
public class Login extends BaseLoginAndRegister implements PageComponent, DataChannel, View.OnClickListener,
        PopupWindow.OnDismissListener, HexinSpinnerExpandView.OnSpinnerItemClickListener,
        HexinSpinnerExpandView.OnSpinnerItemDeleteListener, HexinSpinnerExpandView.OnEditTextChangeListener {

    /**
     * These keys read the Kefu JSON response and fill the runtime Kefu map: LOGIN_TIPS and
     * KEFU_CODE_KEY are top-level fields, while MOBILE, UNICOM and TELE are read from inside the
     * SMS object.
     */
    public static final String LOGIN_TIPS = "LOGIN_TIPS";
    public static final String SMS_CODE_KEY = "SMS";
    public static final String MOBILE_CODE_KEY = "MOBILE";
    public static final String UNICOM_CODE_KEY = "UNICOM";
    public static final String TELE_CODE_KEY = "TELE";
    public static final String KEFU_CODE_KEY = "TEL";

    private EditText userNameInput;
    private EditText passwordInput;
    private TextView registerText;
    private Button loginButton;
    private TextView forgetPasswordText;
    private TextView titleRightText;
    private TextView feedbackHelpText;

    private LinearLayout rectLayout;
    private ImageView weixinImage;
    private ImageView tencentImage;
    private ImageView sinaImage;
    private ImageView backImage;
    private TextView loginTipsText;
    private View userNameExpandLayout;

    /**
     * Holds the most recently submitted auth task; each password or third-party login replaces it,
     * and onRemove unregisters its listener and clears its callback.
     */
    private AuthNetworkTask authTask;
    /**
     * Set only when the context is a LoginAndRegisterActivity; the click branches use it directly,
     * and any exception they raise is caught and printed by onClick.
     */
    private LoginAndRegisterActivity loginActivity;
    /**
     * Created once in initLoginState and passed to every AuthNetworkTask, so password and
     * third-party logins end the same way.
     */
    private AuthResultListener loginCallback;
    /**
     * Holds distinct, non-blank remembered names, capped at ten, with index 0 shown at start; it
     * stays null if nothing was stored, and deleteSpinnerItem shrinks it.
     */
    private String[] lastUserNames;

    /**
     * Created with the no-argument Handler constructor while the view is built, so it is bound to
     * that thread's Looper, and setCustomerServiceNum runs there rather than on the fetch thread.
     */
    private KefuHandler kefuHandler = new KefuHandler();
    // 记录此次是否已经登录完成
    private boolean loginFinished = false;

    /**
     * Plain holder for one parsed Kefu response; every field is kept as the JSON string, and
     * setCustomerServiceNum parses the version later.
     */
    class KefuResponse {
        public String responseVersion;
        public String kefuNum;
        public String mobileNum;
        public String unicomNum;
        public String teleNum;
        public String loginTips;

        public KefuResponse(String r, String k, String m, String u, String t, String l) {
            responseVersion = r;
            kefuNum = k;
            mobileNum = m;
            unicomNum = u;
            teleNum = t;
            loginTips = l;
        }
    }

    //用户选择列表
    private HexinSpinnerExpandView userNameSpinner;
    /**
     * Non-null only between showUserNameDropdown and closePopupWindow; each opening builds a new
     * popup and spinner.
     */
    private PopupWindow userNamePopup;

    public Login(Context context) {
        super(context);
    }

    public Login(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int OnNotifyProcess(String packet) {
        return 0;
    }

    @Override
    public void lock() {
    }

    @Override
    public void onBackground() {
        clearInputFocus();
        // Clears the login state only when no login finished since the last onForeground.
        refreshLoginState(loginFinished);
    }

    private void refreshLoginState(boolean isLoginFinish) {
        if (!isLoginFinish) {
            RuntimeDataManager.setLoginState(false, false);
        }
    }

    @Override
    public void onForeground() {
        // Each visit to the page starts as not finished, so a later onBackground resets the state
        // unless a login completes in between.
        loginFinished = false;
        clearInputFocus();
    }

    @Override
    public void onPageFinishInflate() {
    }

    @Override
    public void onRemove() {
        // Detaches the last task from this view; the field itself is kept.
        if (authTask != null) {
            authTask.unregisterUserListener();
            authTask.clearCallback();
        }
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void parseRuntimeParam(RuntimeParam arg) {
        // Only a String value equal to "directStartWeixin" starts WeiXin login immediately; a null
        // parameter or any other value is ignored.
        if (arg != null && arg.getValue() instanceof String) {
            if (((String) arg.getValue()).equals("directStartWeixin")) {
                WeiXinLoginManager.getInstance().login(this);
            }
        }
    }

    private void clearInputFocus() {
        // Posting defers the clear until the view's message queue runs the Runnable, after the
        // current callback returns.
        post(new Runnable() {
            @Override
            public void run() {
                userNameInput.clearFocus();
                passwordInput.clearFocus();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every id looked up here must exist in the inflated layout, because the listener setup
        // below and applyTheme dereference the results without checks.
        userNameInput = (EditText) findViewById(R.id.user_name_input);
        passwordInput = (EditText) findViewById(R.id.password_input);
        registerText = (TextView) findViewById(R.id.btn_register);
        loginButton = (Button) findViewById(R.id.btn_login);
        titleRightText = (TextView) findViewById(R.id.titlebar_rightview_text);
        rectLayout = (LinearLayout) findViewById(R.id.rect);
        tencentImage = (ImageView) findViewById(R.id.tencent_login_imgview);
        sinaImage = (ImageView) findViewById(R.id.sina_login_imgview);
        weixinImage = (ImageView) findViewById(R.id.weixin_login_imgview);
        forgetPasswordText = (TextView) findViewById(R.id.forget_password);
        backImage = (ImageView) findViewById(R.id.back);
        loginTipsText = (TextView) findViewById(R.id.login_tips);
        userNameExpandLayout = findViewById(R.id.user_name_expand_layout);
        feedbackHelpText = (TextView) findViewById(R.id.feedback_help);
        registerText.setOnClickListener(this);
        feedbackHelpText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        titleRightText.setOnClickListener(this);
        tencentImage.setOnClickListener(this);
        sinaImage.setOnClickListener(this);
        weixinImage.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        backImage.setOnClickListener(this);
        userNameExpandLayout.setOnClickListener(this);
        // initLoginState runs after the lookups because it writes loginTipsText and may start the
        // Kefu request; fillLastUserNames comes last and sets the restored name into the already
        // themed input.
        initLoginState();
        applyTheme();

        fillLastUserNames();
    }

    /**
     * Colours that depend on the theme come from ThemeManager, while fixed ones are read directly
     * from resources; the ids used here must exist in the layout.
     */
    private void applyTheme() {
        this.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.guijinshu_global_bg));
        findViewById(R.id.page_title).setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.titlebar_bg_normal_black));
        rectLayout.setBackgroundResource(R.drawable.jiaoyi_login_round_rectangle_normal);
        ImageView userNameImgView = (ImageView) findViewById(R.id.user_name_imgview);
        ImageView passwordImgView = (ImageView) findViewById(R.id.password_imgview);
        userNameImgView.setImageResource(R.drawable.ths_login_user_imgeview);
        passwordImgView.setImageResource(R.drawable.ths_login_passwd_imgeview);
        findViewById(R.id.splt1).setBackgroundColor(getContext().getResources().getColor(R.color.list_divide_color));
        findViewById(R.id.splt2).setBackgroundColor(getContext().getResources().getColor(R.color.list_divide_color));
        findViewById(R.id.splt3).setBackgroundColor(getContext().getResources().getColor(R.color.list_divide_color));
        tencentImage.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.third_login_tencent_imageview_bg));
        sinaImage.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.third_login_sina_imageview_bg));
        weixinImage.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.third_login_weixin_imageview_bg));
        loginButton.setBackgroundResource(R.drawable.ths_login_background);
        forgetPasswordText.setTextColor(getContext().getResources().getColor(R.color.blue_color));
        feedbackHelpText.setTextColor(getContext().getResources().getColor(R.color.blue_color));
        registerText.setTextColor(getContext().getResources().getColor(R.color.text_light_color));
        ImageView dividerIv = (ImageView) findViewById(R.id.title_bar_dividerline_iv);
        dividerIv.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.title_bar_fenline));
        userNameInput.setHintTextColor(getContext().getResources().getColor(R.color.text_light_color));
        userNameInput.setTextColor(getContext().getResources().getColor(R.color.text_dark_color));

        passwordInput.setHintTextColor(getContext().getResources().getColor(R.color.text_light_color));
        passwordInput.setTextColor(getContext().getResources().getColor(R.color.text_dark_color));
        titleRightText.setTextColor(ThemeManager.getColor(getContext(), R.color.titlebar_textcolor));
        titleRightText.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.titlebar_item_bg));

        TextView tv2 = (TextView) findViewById(R.id.sina_login_textview);
        TextView tv3 = (TextView) findViewById(R.id.tencent_login_textview);
        TextView tv4 = (TextView) findViewById(R.id.weixin_login_textview);
        tv2.setTextColor(ThemeManager.getColor(getContext(), R.color.login_forget_text_color));
        tv3.setTextColor(ThemeManager.getColor(getContext(), R.color.login_forget_text_color));
        tv4.setTextColor(ThemeManager.getColor(getContext(), R.color.login_forget_text_color));


        backImage.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.titlebar_item_bg));
        backImage.setImageResource(R.drawable.titlebar_back_normal_img);
        TextView tv5 = (TextView) findViewById(R.id.login_tittle);
        tv5.setTextColor(ThemeManager.getColor(getContext(), R.color.titlebar_textcolor));


        TextView tv6 = (TextView) findViewById(R.id.other_login_method);
        tv6.setTextColor(ThemeManager.getColor(getContext(), R.color.text_light_color));
    }

    private void fillLastUserNames() {
        // Example: stored names ["a", "", "b", "a", " "] give the list ["a", "b"], which is
        // written back, puts "a" in the input and shows the expand arrow. A null result leaves
        // lastUserNames null and the input empty.
        String[] usernames = HexinUtils.getTHSLastUserNames(getContext());
        if (usernames != null) {
            List<String> list = new ArrayList<String>();
            for (String s : usernames) {
                if (s != null && !"".equals(s.trim())) {
                    // The first occurrence wins. trim is used only for the blank check, so "a" and
                    // "a " are kept as different names.
                    if (!list.contains(s)) {
                        list.add(s);

                    }
                }
            }
            // At most ten names are kept, in stored order.
            int len = Math.min(list.size(), 10);
            lastUserNames = new String[len];
            for (int i = 0; i < len; i++) {
                lastUserNames[i] = list.get(i);
            }
            // The cleaned, capped list replaces the stored one, so duplicates and blanks are
            // dropped for later launches too.
            HexinUtils.resetTHSLastUserName(lastUserNames, getContext());
            if (lastUserNames.length > 0) {
                userNameInput.setText(lastUserNames[0]);
                // Places the cursor at the end of the restored name.
                Selection.setSelection(userNameInput.getText(), userNameInput.getText().length());
                // With a single name there is nothing to choose from, so the expand control is
                // hidden.
                if (lastUserNames.length <= 1) {
                    userNameExpandLayout.setVisibility(View.GONE);
                } else {
                    userNameExpandLayout.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    @Override
    public void unlock() {
    }


    /**
     * Handles only what == 1, whose obj is the raw response string posted by requestKefuNumber's
     * thread; empty strings are ignored here as well.
     */
    class KefuHandler extends Handler {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String responseText = (String) msg.obj;
                    if (responseText != null && !"".equals(responseText)) {
                        setCustomerServiceNum(responseText);
                    }
                    break;
            }
        }

    }

    /**
     * Decides whether to fetch the Kefu numbers. Example: if the runtime data says an earlier
     * request succeeded but its map has no TEL entry and preferences have no sp_key_kefu_num, the
     * request is sent again.
     */
    private void initLoginState() {
        if (getContext() instanceof LoginAndRegisterActivity) {
            loginActivity = (LoginAndRegisterActivity) getContext();
        }
        createLoginCallback();
        // Tips saved by an earlier successful fetch are shown before any network reply;
        // setCustomerServiceNum replaces them when a response arrives.
        String loginTips = SharedPrefs.getString(getContext(), "sp_register_forgetpassword", "sp_key_login_tips");
        if (loginTips != null) {
            loginTipsText.setText(loginTips);
            loginTipsText.setVisibility(View.VISIBLE);
        }
        boolean isRequestSuccess = false;
        // A missing runtime data manager counts as "not yet requested", so a fetch is started.
        if (MiddlewareProxy.getmRuntimeDataManager() != null) {
            isRequestSuccess = MiddlewareProxy.getmRuntimeDataManager().isKefuRequestSuccess();
        }
        Logger.debug("AM_LOGIN", "Login init loginTips=" + loginTips + ",isRequestSuccess=" + isRequestSuccess);
        if (!isRequestSuccess) {
            requestKefuNumber();
        } else {
            String kefuNum = null;
            if (MiddlewareProxy.getmRuntimeDataManager() != null) {
                kefuNum = MiddlewareProxy.getmRuntimeDataManager().getKefuMap().get(KEFU_CODE_KEY);
            }

            // Falls back to the number persisted by setCustomerServiceNum.
            if (kefuNum == null) {
                kefuNum = SharedPrefs.getString(getContext(), "sp_register_forgetpassword", "sp_key_kefu_num");
            }
            if (kefuNum == null) {
                requestKefuNumber();
            }
        }
    }

    private void createLoginCallback() {
        // onError and onFinish touch the activity only while it is set and not finishing. onFinish
        // sets loginFinished before finishLogin, so a later onBackground leaves the login state
        // alone.
        loginCallback = new AuthResultListener() {

            @Override
            public void onError(String error) {
                if (loginActivity != null && !loginActivity.isFinishing()) {
                    loginActivity.showNoticeDialog(error);
                }
            }


            @Override
            public void onFinish() {
                loginFinished = true;
                if (loginActivity != null && !loginActivity.isFinishing()) {
                    loginActivity.finishLogin(true);
                }
            }
        };
    }

    /**
     * The URL comes from a string resource, and the blocking request runs on a new thread for each
     * call. A null or empty reply is dropped silently; otherwise it is posted to kefuHandler as
     * what 1.
     */
    private void requestKefuNumber() {
        final String reqUrl = StringResourceManager.getString(R.string.loginAndRegister_req_number_url);
        Thread thread = new Thread() {

            @Override
            public void run() {
                Logger.info("AM_LOGIN", "requestKefuNumber reqUrl=" + reqUrl);
                String responseText = HexinUtils.requestJsonString(reqUrl);

                Logger.info("AM_LOGIN", "requestKefuNumber responseText=" + responseText);
                if (responseText == null || "".equals(responseText)) {
                    return;
                }
                android.os.Message msg = new android.os.Message();
                msg.obj = responseText;
                msg.what = 1;
                kefuHandler.sendMessage(msg);
            }
        };
        thread.start();
    }

    /**
     * Returns null for empty input or when the SMS object is absent. optString gives "" for
     * missing keys, and malformed JSON throws JSONException, which setCustomerServiceNum catches.
     * Example: {"RESPONSEVERSION":"3","TEL":"x","SMS":{...}} yields a response whose version is
     * "3".
     */
    private KefuResponse parseKefuResponse(String responseText) throws JSONException {
        KefuResponse kefuResponse = null;
        if (responseText != null && !"".equals(responseText)) {
            JSONObject obj = new JSONObject(responseText);
            String responseVersion = obj.optString("RESPONSEVERSION");
            String kefuNum = obj.optString(KEFU_CODE_KEY);
            String loginTips = obj.optString(LOGIN_TIPS);
            JSONObject smsObject = null;
            smsObject = obj.optJSONObject(SMS_CODE_KEY);
            if (smsObject != null) {
                String mobileNum = smsObject.optString(MOBILE_CODE_KEY);
                String unicomNum = smsObject.optString(UNICOM_CODE_KEY);
                String teleNum = smsObject.optString(TELE_CODE_KEY);
                kefuResponse = new KefuResponse(responseVersion, kefuNum, mobileNum, unicomNum, teleNum, loginTips);
            }
        }
        return kefuResponse;
    }

    /**
     * -1 marks "no usable version": a null response, or a missing or non-digit version, stores and
     * shows nothing. Example: server "5" and saved "3" update the map and preferences and show the
     * tips; server "5" and saved "5" update only the map and still show the tips.
     */
    private void setCustomerServiceNum(String responseText) {
        try {
            if (responseText != null && !"".equals(responseText)) {
                KefuResponse kefuResponse = parseKefuResponse(responseText);
                int responseVersion = -1;
                if (kefuResponse != null) {
                    String serverVersion = kefuResponse.responseVersion;
                    if (serverVersion != null && !"".equals(serverVersion) && HexinUtils.isDigital(serverVersion)) {
                        responseVersion = Integer.parseInt(serverVersion);
                    }
                }
                // A version other than -1 can only come from a non-null kefuResponse, so the
                // dereferences below rely on this check.
                if (responseVersion != -1) {
                    RuntimeDataManager mRuntimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
                    if (mRuntimeDataManager != null) {
                        Map<String, String> kefuMap = mRuntimeDataManager.getKefuMap();
                        kefuMap.put("RESPONSEVERSION", kefuResponse.responseVersion);
                        kefuMap.put(KEFU_CODE_KEY, kefuResponse.kefuNum);
                        kefuMap.put(MOBILE_CODE_KEY, kefuResponse.mobileNum);
                        kefuMap.put(UNICOM_CODE_KEY, kefuResponse.unicomNum);
                        kefuMap.put(TELE_CODE_KEY, kefuResponse.teleNum);
                        // Marks the request as done, so the next initLoginState skips fetching
                        // while the TEL entry is present.
                        mRuntimeDataManager.setKefuRequestSuccess(true);
                    }
                    String savedVersion = SharedPrefs.getString(getContext(), "sp_register_forgetpassword", "sp_key_response_version");
                    int localVersion = -1;
                    if (savedVersion != null && !"".equals(savedVersion) && HexinUtils.isDigital(savedVersion)) {
                        localVersion = Integer.parseInt(savedVersion);
                    }
                    // Only a strictly newer server version overwrites the saved values; an equal
                    // or older one leaves preferences untouched.
                    if (localVersion < responseVersion) {
                        SharedPrefs.putString(getContext(), "sp_register_forgetpassword", "sp_key_response_version",
                                kefuResponse.responseVersion);
                        SharedPrefs.putString(getContext(), "sp_register_forgetpassword", "sp_key_mobile_num", kefuResponse.mobileNum);
                        SharedPrefs.putString(getContext(), "sp_register_forgetpassword", "sp_key_unicom_num", kefuResponse.unicomNum);
                        SharedPrefs.putString(getContext(), "sp_register_forgetpassword", "sp_key_tele_num", kefuResponse.teleNum);
                        SharedPrefs.putString(getContext(), "sp_register_forgetpassword", "sp_key_kefu_num", kefuResponse.kefuNum);
                        SharedPrefs.putString(getContext(), "sp_register_forgetpassword", "sp_key_login_tips", kefuResponse.loginTips);
                    }
                    // Tips from the response are shown whatever the version comparison, and may be
                    // "" when the field was missing.
                    loginTipsText.setText(kefuResponse.loginTips);
                    loginTipsText.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // Catches JSON and number errors from parsing, so a bad reply only prints a stack
            // trace.
            e.printStackTrace();
        }
    }

    /**
     * Each branch sets a behaviour string, which is recorded after the chain. For loginButton and
     * backImage it stays null when passed on, and submitLogin records its own string.
     */
    @Override
    public void onClick(View v) {
        try {
            String behaviorStr = null;
            if (v == registerText) {
                behaviorStr = "login.register";
                // The same browser page layout is opened with argument 2 here, 1 for forgotten
                // password and 4 for help.
                loginActivity.sendShowPageMessage(R.layout.page_register_findpwd_browser, Integer.valueOf(2), 0);
            } else if (v == loginButton) {
                submitLogin();
            } else if (v == forgetPasswordText) {
                behaviorStr = "login.forget_password";
                loginActivity.sendShowPageMessage(R.layout.page_register_findpwd_browser, Integer.valueOf(1), 0);
            } else if (v == titleRightText) {
                behaviorStr = "login.titlebar.jump_button";
                loginActivity.finishLogin(false);
            } else if (v == userNameExpandLayout) {
                behaviorStr = "login.nameexpand";
                showUserNameDropdown();
            } else if (v == tencentImage) {
                behaviorStr = "login.qqlogin";
                // Starts TencentOperationManager auth only if its install check passes; otherwise
                // a toast is shown.
                if (TencentOperationManager.isQqInstalled((Context) loginActivity)) {
                    TencentOperationManager tencentFavoriteManager = new TencentOperationManager();
                    tencentFavoriteManager.startQqAuth(loginActivity, this, true);
                } else {
                    ToastUtil.showToast(getContext(), getResources().getString(R.string.third_qq_uninstall), 2000, 3);
                }
            } else if (v == weixinImage) {
                behaviorStr = "login.weixinlogin";
                if (WeiXinLoginManager.getInstance().isWeixinInstalled(HexinApplication.getInstance())) {
                    WeiXinLoginManager.getInstance().login(this);
                } else {
                    ToastUtil.showToast(getContext(), getResources().getString(R.string.third_weixin_uninstall), 2000, 3);
                }
            } else if (v == sinaImage) {
                behaviorStr = "login.weibologin";
                // Launches SinaWeiBoShare with INTENT_OPERATION 2 and request code 920;
                // onActivityResult acts on the returned result code.
                Intent intent = new Intent(loginActivity, SinaWeiBoShare.class);
                intent.putExtra("INTENT_OPERATION", 2);
                loginActivity.startActivityForResult(intent, 920);
            } else if (v == backImage) {
                loginActivity.finishLogin(false);
            } else if (v == feedbackHelpText) {
                behaviorStr = "login.bangzhu";
                loginActivity.sendShowPageMessage(R.layout.page_register_findpwd_browser, Integer.valueOf(4), 0);
            }
            MiddlewareProxy.saveBehaviorStr(behaviorStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void submitLogin() {
        // getText().toString() is never null, so only the empty-string checks matter; the fields
        // are not trimmed, so a space-only password passes.
        String userName = userNameInput.getText().toString();
        if (userName == null || "".equals(userName)) {
            loginActivity.showMessageDialog(R.string.revise_notice, R.string.alert_username_str);
            MiddlewareProxy.saveBehaviorStr("login.login");
            return;
        }

        String userPwd = passwordInput.getText().toString();
        if (userPwd == null || "".equals(userPwd)) {
            loginActivity.showMessageDialog(R.string.revise_notice, R.string.alert_password_str);
            MiddlewareProxy.saveBehaviorStr("login.login");
            return;
        }

        // Replaces any earlier authTask; only the newest one is detached in onRemove.
        authTask = new AuthNetworkTask(userName, userPwd, loginCallback);
        MiddlewareProxy.submitAuthNetWorkClientTask(authTask);
        // The "login.login" behaviour is recorded on every path, including both validation
        // failures.
        MiddlewareProxy.saveBehaviorStr("login.login");
    }

    private void showUserNameDropdown() {
        // Fewer than two names, or none loaded, means the dropdown does nothing.
        if (lastUserNames != null && lastUserNames.length >= 2) {
            userNameSpinner = (HexinSpinnerExpandView) LayoutInflater.from(getContext()).inflate(R.layout.component_weituo_login_yyb_list, null);
            userNameSpinner.setAdapter(getContext(), lastUserNames, 2, this, this, this);
            userNamePopup = new PopupWindow(userNameInput);
            // The popup is two pixels wider than the input and placed at offset (-1, -5) under it.
            userNamePopup.setWidth(userNameInput.getWidth() + 2);
            userNamePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // A non-null background drawable is set along with outside-touchable and focusable, so
            // touches outside the popup dismiss it.
            userNamePopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            userNamePopup.setOutsideTouchable(true);
            userNamePopup.setFocusable(true);
            userNamePopup.setContentView(userNameSpinner);
            userNamePopup.showAsDropDown(userNameInput, -1, -5);
            // On dismissal, onDismiss releases the spinner's data.
            userNamePopup.setOnDismissListener(this);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("AM_LOGIN", "Login onActivityResult resultCode=" + resultCode);
        // Result code 911 fetches the third-party user info with the token stored under
        // "sina_weibo_third_login_token", passing this view as the listener, and sends message 3
        // to the activity's handler; 901 shows the failure toast, and other codes are ignored.
        if (resultCode == 911) {
            SinaWeiboOperationManager signInManager = new SinaWeiboOperationManager();
            signInManager.getThirdUserInfo(TokenStore.loadWeiboToken(getContext(), "sina_weibo_third_login_token"), this);
            loginActivity.handler.sendEmptyMessage(3);
        } else if (resultCode == 901) {
            String tipsText = getResources().getString(R.string.third_login_fail_tips);
            ToastUtil.showToast(getContext(), tipsText, 2000, 4);
        }
    }

    @Override
    public void onThirdSDKRequestSuccess(int requestType, Object infoObj) {
        super.onThirdSDKRequestSuccess(requestType, infoObj);
        Logger.info("AM_LOGIN", "Login onThirdSDKRequestSuccess responseCode=" + requestType);
        // Message 4 is sent to the activity's handler for every success type, before branching.
        loginActivity.handler.sendEmptyMessage(4);
        // Type 900 logs out the Tencent auth and starts a user-info request with this view as the
        // listener. Types 903, 915 and 921 submit a login only when infoObj is an AuthInfo.
        if (requestType == 900) {
            TencentOperationManager tencentFavoriteManager = new TencentOperationManager();
            tencentFavoriteManager.logoutQqAuth(loginActivity);
            tencentFavoriteManager.getThirdUserInfo(loginActivity, this);
        } else if (requestType == 903
		        || 915 == requestType
		        || 921 == requestType) {
            if (infoObj instanceof AuthInfo) {
                requestThirdLogin((AuthInfo) infoObj);
            }
        }

    }


    @Override
    public void onThirdSDKRequestFail(int requestType, String errorMessage) {
        super.onThirdSDKRequestFail(requestType, errorMessage);
        Logger.info("AM_LOGIN", "Login onThirdSDKRequestFail responseCode=" + requestType);
        // Unlike the success path, the message is sent only when loginActivity is set.
        if (loginActivity != null) {
            loginActivity.handler.sendEmptyMessage(4);
        }
        // Only these request types show the failure toast; other failures just send the message.
        if (requestType == 901
                || requestType == 912
                || requestType == 904
		        || requestType == 916
                || requestType == 922
		        || requestType == 924) {
            String tipsText = getResources().getString(R.string.third_login_fail_tips);
            ToastUtil.showToast(getContext(), tipsText, 2000, 4);
        }
    }

    @Override
    public void onThirdSDKRequestCancel(int requestType) {
        super.onThirdSDKRequestCancel(requestType);
        Logger.info("AM_LOGIN", "Login onThirdSDKRequestCancel responseCode=" + requestType);
        // A cancel shows nothing to the user; only message 4 is sent.
        if (loginActivity != null) {
            loginActivity.handler.sendEmptyMessage(4);
        }
    }


    private void requestThirdLogin(AuthInfo info) {
        // A null info is ignored. Otherwise the task replaces authTask and shares loginCallback,
        // so a successful third-party login finishes the page like a password login.
        if (info != null) {
            Logger.info("AM_LOGIN", "Login requestThirdLogin userName = " + info.userName);
            authTask = new AuthNetworkTask(info, loginCallback);
            MiddlewareProxy.submitAuthNetWorkClientTask(authTask);
        }
    }


    @Override
    public void request() {

    }

    @Override
    public void receive(ServerMessage msg) {

    }


    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int item, long arg3, int viewType) {
        // Out-of-range positions or a null list leave the input unchanged, but the popup is still
        // closed.
        if (item >= 0 && lastUserNames != null && item < lastUserNames.length) {
            userNameInput.setText(lastUserNames[item]);
            Selection.setSelection(userNameInput.getText(), userNameInput.getText().length());
        }
        closePopupWindow();
    }

    @Override
    public void onDismiss() {
        // Releases the spinner's data; userNamePopup is cleared only by closePopupWindow.
        if (userNameSpinner != null) {
            userNameSpinner.clearData();
            userNameSpinner = null;
        }
    }

    @Override
    public void closePopupWindow() {
        // Dismissing triggers onDismiss, and nulling the field lets the next dropdown build a
        // fresh popup.
        if (userNamePopup != null) {
            userNamePopup.dismiss();
            userNamePopup = null;
        }
    }

    @Override
    public void deleteSpinnerItem(int position) {
        // Indices outside the current array are ignored.
        if (position < 0 || position >= lastUserNames.length) {
            return;
        }
        // Example: ["a", "b", "c"] with position 1 becomes ["a", "c"]; deleting again leaves one
        // name, which hides the expand control and closes the popup. Only lastUserNames is rebuilt
        // here.
        String[] newLastUserNames = new String[lastUserNames.length - 1];
        int newPosition = 0;
        for (int i = 0; i < lastUserNames.length; i++) {
            if (i == position) {
                continue;
            }
            newLastUserNames[newPosition] = lastUserNames[i];
            newPosition++;
        }
        lastUserNames = newLastUserNames;
        if (lastUserNames.length <= 1) {
            userNameExpandLayout.setVisibility(View.GONE);
            closePopupWindow();
        } else {
            userNameExpandLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void notifyEditTextChanged(String str) {
        // Null or empty text leaves the input as it is; otherwise the text replaces it and the
        // cursor moves to the end.
        if (userNameInput != null && !TextUtils.isEmpty(str)) {
            userNameInput.setText(str);
            Selection.setSelection(userNameInput.getText(), userNameInput.getText().length());
        }
    }
}
