/*
 * Drives automatic re-login of the most recently used account and the progress dialog shown around
 * it. Work is posted as messages to a main-looper handler, whose switch shows or dismisses the
 * dialog, starts the re-login action or starts an account switch. Logins go through
 * WeituoLoginManager with a shared callback. On success it can refresh the current page when
 * progress was requested; on failure it posts a re-login message while an account is enabled.
 * progressDialog holds at most one dialog, and showing a new one dismisses the previous.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.weituo.component.HXProgressDialogWithCloseBtn;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;
import com.evtanix.plat.android.HexinApplication;

/**
 * 自动重新登录管理类
 *
 */
public class ReLoginManager {

    /**
     * 显示切换帐号提示
     */
    private static final int SHOW_SWITCH_TIP = 1;

    /**
     * 重新登录操作
     */
    private static final int RELOGIN = 9;

    /**
     * 关闭进度框
     */
    private static final int DIALOG_CANCEL = 2;

    /**
     * 自动登录失败
     */
    public static final int RELOGIN_WEITUO_FAIL = 3;

    /**
     * 自动登录成功
     */
    private static final int RELOGIN_WEITUO_SUCCESS = 4;

    /**
     * 服务器推送登录数据
     */
    private static final int RELOGIN_SERVER = 6;

    /**
     * 切换帐号
     */
    private static final int SWITCH_ACCOUNT = 10;

    /**
     * 添加帐号失败
     */
    public static final int ADD_ACCOUNT_FAIL = 7;

    private static ReLoginManager instance;

    /**
     * Every tryLoginLastAccount call writes this flag and the shared callback reads it on success.
     * The latest call's value therefore decides whether the page is refreshed.
     */
    private boolean dialogRequested = false;

    private WeituoLoginManager.LoginCallback loginCallback = new WeituoLoginManager.LoginCallback() {

        @Override
        public void onLoginSuccess(String account, String accountType, LoginRequest request) {
            if (dialogRequested) {
                refreshPage();
            }
        }

        // WeituoLoginManager calls this only once no other login task is left. With an account
        // enabled, it falls back to the RELOGIN action with no server message.
        @Override
        public void onLoginFailure(String account, String accountType, LoginRequest request) {
            if (isWeituoOnline()) {
                sendReLoginMessage(null);
            }
        }

        @Override
        public void onLoginComplete(ServerMessage message, LoginRequest request) {

        }
    };

    private Dialog progressDialog;

    private ReLoginManager() {
    }

    /**
     * Creates the single instance on first use. The handler and the dialog state live on it.
     */
    public static ReLoginManager getInstance() {
        if (instance == null) {
            instance = new ReLoginManager();
        }
        return instance;
    }

    /**
     * 自动登录服务器推送login
     *
     * @param notifyMsg 服务器推送数据
     */
    public void reLoginFromServer(ServerMessage notifyMsg) {
        Logger.debug("login", "reLoginFromServer");
        if (MiddlewareProxy.getmRuntimeDataManager() != null) {
            MiddlewareProxy.getmRuntimeDataManager().resetLoginState();
        }
        // Tries the last account with failure tips and progress turned on. With no account or no
        // token, or when no login could start, it posts RELOGIN carrying the server message.
        UserAccount latestAccount = AccountManager.getInstance().getLatestAccount();
        Logger.debug("login", "reLoginFromServer lastLoginAccount:" + (latestAccount == null));
        if (latestAccount == null || TextUtils.isEmpty(latestAccount.getToken())) {
            sendReLoginMessage(notifyMsg);
        } else if (!loginLastAccount(true, true)) {
            sendReLoginMessage(notifyMsg);
        }
    }

    /**
     * Can be called from any thread because handling happens on the main looper. msg may be null.
     */
    public void sendReLoginMessage(ServerMessage msg) {
        Message message = handler.obtainMessage();
        message.obj = msg;
        message.what = RELOGIN;
        handler.sendMessage(message);
    }

    /**
     * 显示登录提示
     *
     * @param tip             提示内容
     * @param autoClose       是否自动关闭
     * @param showCloseButton 是否显示关闭按钮
     */
    private void showLoginDialog(String tip, final boolean autoClose, boolean showCloseButton) {
        // Shown only when a UI manager exists, its activity is a Hexin, and the activity state
        // code is STATE_RESUMED (6). Otherwise the call does nothing.
        if (MiddlewareProxy.getUiManager() == null) {
            return;
        }
        Activity activity = MiddlewareProxy.getUiManager().getActivity();
        if (!(activity instanceof Hexin)) {
            return;
        }
        final Hexin context = (Hexin) activity;

        // 关闭其他对话框
        final int state = context.getActivityStateCode();
        if (state == Hexin.STATE_RESUMED) {
            // The earlier dialog is dismissed before the field is replaced, so only one stays
            // open.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            final HXProgressDialogWithCloseBtn dialogView = (HXProgressDialogWithCloseBtn) LayoutInflater.from(context).inflate(R.layout.dialog_view_with_close,
                    null);
            dialogView.setDialogContent(tip, showCloseButton);
            progressDialog = HXProgressDialogWithCloseBtn.createDialog(dialogView);
            // Hides the waiting view on every dismissal, whether by button, timer or message.
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogView.hideDialogView();
                }
            });
            progressDialog.show();
            dialogView.showWaitingView(new HXProgressDialogWithCloseBtn.CloseListener() {

                @Override
                public void onClose() {
                    StatHelper.trackArgs(new Object[]{"jiaoyi.qiehuanzhanghao.quxiao"});
                    // The close button also cancels the pending auto-close and resets the login
                    // manager. That releases all login tasks and drops the callback, so no later
                    // result reaches it.
                    progressDialog.dismiss();
                    handler.removeMessages(RELOGIN_WEITUO_SUCCESS);
                    WeituoLoginManager.getInstance().reset();
                }
            });

            if (autoClose) {
                // Auto-close reuses RELOGIN_WEITUO_SUCCESS, whose case only dismisses the dialog.
                // The dialog therefore closes 2000 ms later unless the close button removed the
                // message first.
                handler.sendEmptyMessageDelayed(RELOGIN_WEITUO_SUCCESS, 2000);
            }
        }
    }

    /**
     * Every case runs on the main looper, so dialog work happens on the UI thread whichever thread
     * sent the message.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_SWITCH_TIP:
                    StatHelper.trackArgs(new Object[]{"jiaoyi.qiehuanzhanghao"});
                    // Expects a String in obj. This tip has a close button and no auto-close.
                    String switchTip = (String) msg.obj;
                    showLoginDialog(switchTip, false, true);
                    break;
                case RELOGIN:
                    ServerMessage notifyMsg = null;
                    if (msg.obj != null) {
                        notifyMsg = (ServerMessage) msg.obj;
                    }
                    // Starts the re-login action and keeps it off the back stack. When a server
                    // message is present it is wrapped as the action's parameter.
                    ActionRequest request = new ActionRequest(0, 11601);
                    request.setNeedAddToStack(false);
                    if (notifyMsg != null) {
                        ActionParam param = new ActionParam(0, notifyMsg);
                        request.setParam(param);
                    }
                    MiddlewareProxy.executorAction(request);

                    break;
                case RELOGIN_WEITUO_SUCCESS:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                // WeituoLoginManager posts this for source 2. It shows the failure text and closes
                // after 2000 ms.
                case RELOGIN_WEITUO_FAIL:
                    String tip = HexinApplication.getInstance().getString(R.string.weituo_login_failed);
                    showLoginDialog(tip, true, false);
                    break;
                case DIALOG_CANCEL:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                // RELOGIN_SERVER and ADD_ACCOUNT_FAIL show their text only while an account is
                // enabled.
                case RELOGIN_SERVER:
                    if (isWeituoOnline()) {
                        showLoginDialog(HexinApplication.getInstance().getString(R.string.weituo_relogin), false, false);
                    }
                    break;
                case ADD_ACCOUNT_FAIL:
                    if (isWeituoOnline()) {
                        showLoginDialog(HexinApplication.getInstance().getString(R.string.weituo_relogin_failed), true, false);
                    }
                    break;
                case SWITCH_ACCOUNT:
                    // Starts the switch action only when a latest account exists.
                    UserAccount lastAccount = AccountManager.getInstance().getLatestAccount();
                    if (lastAccount != null) {
                        MiddlewareProxy.executorAction(new ActionRequest(1, 11602));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 登录最后的帐号
     *
     * @param needToastFailure 登录失败是否提示
     * @param showProgress     是否要显示进度框
     * @return true 有帐号可以登录
     */
    public boolean loginLastAccount(boolean needToastFailure, boolean showProgress) {
        // Uses the shared loginCallback and -1 as the account type. The result only says whether a
        // login was started, not whether it succeeded.
        return tryLoginLastAccount(needToastFailure, showProgress, loginCallback, -1);
    }

    /**
     * 登录最后的帐号
     *
     * @param needToastFailure 失败是否提示
     * @param showProgress     是否显示提示
     * @param cb               回调
     * @param accoutType
     * @return true 有帐号可以登录
     */
    public boolean tryLoginLastAccount(boolean needToastFailure, boolean showProgress, WeituoLoginManager.LoginCallback cb, int accoutType) {
        // Stored before the checks, so even a call that returns false changes what later successes
        // do.
        dialogRequested = showProgress;

        UserAccount lastLoginAccount = AccountManager.getInstance().getLatestAccount();
        if (lastLoginAccount == null || TextUtils.isEmpty(lastLoginAccount.getToken())) {
            return false;
        }
        // The auth token is built from the account's group. When it is null or empty no login
        // starts, and RELOGIN_SERVER is posted only if failure tips were requested.
        String authToken = LoginRequest.buildToken(lastLoginAccount.getConfig());
        if (authToken == null || "".equals(authToken)) {
            if (needToastFailure) {
                handler.sendEmptyMessage(RELOGIN_SERVER);
            }
            return false;
        }
        String accountType = lastLoginAccount.getAccountType();
        LoginRequest loginRequest = new LoginRequest(lastLoginAccount.getAccount(), lastLoginAccount.getToken(), null, "0", accountType, null, authToken, "1");
        // The stored token goes in as the request's password. Source 1 means a final failure posts
        // ADD_ACCOUNT_FAIL instead of retrying.
        WeituoLoginManager.getInstance().startLogin(cb, loginRequest, 1, lastLoginAccount.getAccountNature());
        return true;
    }

    /**
     * 刷新交易页面
     */
    private void refreshPage() {
        // Does nothing unless an account is enabled and the current page, UI manager and UI
        // handler all exist. The onBackground/onForeground pair runs on the UI handler.
        if (isWeituoOnline()) {
            final PageInfo mainPage = MiddlewareProxy.getCurrentPage();
            final UiManager uiManager = MiddlewareProxy.getUiManager();
            if (mainPage != null && uiManager != null && uiManager.getUiHandler() != null) {
                // The background/foreground pair runs later on the UI handler, not inside the
                // login callback.
                uiManager.getUiHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        mainPage.onBackground();
                        mainPage.onForeground();
                    }
                });
            }
        }
    }

    /**
     * "Online" here means only that AccountManager reports an account as enabled.
     */
    private boolean isWeituoOnline() {
        return AccountManager.getInstance().isAccountEnabled();
    }

}
