/*
 * Coordinates account logins. Each start creates a WeituoLoginClient task, keeps it in loginTasks
 * and stores the caller's callback, replacing any earlier one. A login result notifies listeners,
 * cancels every task, reports to the callback, saves the account through AccountStorage and marks
 * the runtime state as logged in. A failure ends the attempt only when it comes from the last
 * pending task. Then the callback is told and, depending on source, ReLoginManager shows a tip or
 * retries.
 */
package unnamed;

import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 登录交易账户统一管理类
 *
 */
public class WeituoLoginManager {

    private static WeituoLoginManager instance;

    /**
     * Several tasks can run at once. The first result cancels the rest, and each failure removes
     * only its own task until one is left.
     */
    private ArrayList<WeituoLoginClient> loginTasks = new ArrayList<WeituoLoginClient>();//正在进行的登录任务

    /**
     * Only one callback is held, and the latest start call wins. It is cleared after a result, a
     * final failure or reset, so it fires at most once per attempt.
     */
    private LoginCallback callback = null;

    /**
     * Holds the last successfully logged-in account. It is null until the first success, so the
     * first account-change notice has a null old id.
     */
    private String accountId; // 帐号id

    private ArrayList<LoginStateListener> listeners = new ArrayList<LoginStateListener>();

    private WeituoLoginManager() {
    }

    public static synchronized WeituoLoginManager getInstance() {
        if (instance == null) {
            instance = new WeituoLoginManager();
        }
        return instance;
    }

    /**
     * 取消一个任务
     *
     * @param task
     */
    public void cancelTask(WeituoLoginClient task) {
        // The emptiness check runs before locking. Tasks are compared by identity, and each match
        // is released before removal.
        if (loginTasks == null || loginTasks.size() <= 0) {
            return;
        }
        synchronized (loginTasks) {
            Iterator<WeituoLoginClient> iterator = loginTasks.iterator();
            while (iterator.hasNext()) {
                WeituoLoginClient loginTask = iterator.next();
                if (loginTask == task) {
                    loginTask.release();//释放资源
                    iterator.remove();
                }
            }

        }

    }

    /**
     * 取消所有任务
     */
    public void cancelAllTasks() {
        if (loginTasks == null || loginTasks.size() <= 0) {
            return;
        }
        synchronized (loginTasks) {
            Iterator<WeituoLoginClient> iterator = loginTasks.iterator();
            while (iterator.hasNext()) {
                WeituoLoginClient loginTask = iterator.next();
                loginTask.release();//释放资源
                iterator.remove();
            }
        }

    }

    public void startLoginWithGroup(LoginCallback callback, LoginRequest loginRequest, int source, int accountNature, BrokerGroup brokerGroup) {
        Logger.info("wt_login_", "WeituoLoginManager loginWeiTuo");
        synchronized (loginTasks) {
            WeituoLoginClient newTask = new WeituoLoginClient();
            // The task is started before the callback is stored, both under the lock that guards
            // task changes.
            loginTasks.add(newTask);
            newTask.loginWithConfig(loginRequest, source, accountNature, brokerGroup);
            this.callback = callback;

        }

    }

    public void startLogin(LoginCallback callback, LoginRequest loginRequest, int source, int accountNature) {
        Logger.info("wt_login_", "WeituoLoginManager loginWeiTuo");
        synchronized (loginTasks) {
            WeituoLoginClient newTask = new WeituoLoginClient();
            loginTasks.add(newTask);
            newTask.login(loginRequest, source, accountNature);
            this.callback = callback;
        }

    }

    /**
     * 取消所有登录任务
     */
    public synchronized void reset() {
        // Called from the dialog's close button in ReLoginManager. Results arriving afterwards
        // find no callback.
        cancelAllTasks();
        callback = null;
    }

    public synchronized void handleLoginResult(ServerMessage message, String account, String accountType, LoginRequest loginRequest, int source, int loginStage, BrokerGroup brokerGroup) {
        if (loginRequest != null) {
            // Listeners see the change first; then the other tasks are released so they cannot
            // report. The callback then gets onLoginComplete before onLoginSuccess. A null request
            // skips all of this.
            notifyAccountChange(accountId, loginRequest.account);//1. 通知帐号变化
            cancelAllTasks();//2. 取消所有登录任务
            if (callback != null) {
                callback.onLoginComplete(message, loginRequest);
                callback.onLoginSuccess(account, accountType, loginRequest);
            }
            callback = null;
            accountId = loginRequest.account;
            saveAccountInfo(account, accountType, loginRequest, source, brokerGroup);
            RuntimeDataManager rdMgr = MiddlewareProxy.getmRuntimeDataManager();
            if (rdMgr != null) {
                rdMgr.setLoginState(true);
            }
        }
    }

    public synchronized void handleLoginFailure(WeituoLoginClient task, ServerMessage message, String account, String accountType, LoginRequest loginRequest,
                                                int source) {
        notifyCancel();//1. 通知取消登录

        // With tasks [a, b, c], a failure from a cancels only a. When one task or none is left,
        // the whole attempt fails.
        if (loginTasks == null || loginTasks.size() <= 1) {
            cancelAllTasks();
            if (callback != null) {
                // 登录失败 通知
                callback.onLoginFailure(account, accountType, loginRequest);
                callback.onLoginComplete(message, loginRequest);

            }
            callback = null;

            // Source 2 shows the re-login failure tip and quietly retries the last account, with
            // no tips or progress. Source 1 posts ADD_ACCOUNT_FAIL; other sources do nothing more.
            if (source == 2) {
                // 提示重登录失败 通知
                ReLoginManager.getInstance().handler.sendEmptyMessage(ReLoginManager.RELOGIN_WEITUO_FAIL);
                ReLoginManager.getInstance().loginLastAccount(false, false);
            } else if (source == 1) {
                ReLoginManager.getInstance().handler.sendEmptyMessage(ReLoginManager.ADD_ACCOUNT_FAIL);
            }
        } else {
            cancelTask(task);
        }

    }

    /**
     * 保存帐号配置
     *
     * @param accountConfig
     */
    protected void saveAccountInfo(String account, String accountType, LoginRequest loginRequest, int source, BrokerGroup accountConfig) {
        AccountManager am = AccountManager.getInstance();
        AccountStorage store = am.getAccountStore();
        // findGroup matches its first argument against wtId and its second against qsId. When no
        // stored group matches, the passed group is used; with neither, nothing is saved.
        BrokerGroup brokerConfig = store.findGroup(account, accountType);
        if (brokerConfig == null) {
            brokerConfig = accountConfig;
        }
        if (brokerConfig != null) {
            // An existing account with the same account and type is updated in place; otherwise a
            // new one is made. The request's password becomes the stored token and source becomes
            // the account nature.
            UserAccount userAccount = am.findAccount(loginRequest.account, loginRequest.accountType);
            if (userAccount == null) {
                userAccount = new UserAccount();
            }
            if (userAccount != null) {
                userAccount.setAccount(loginRequest.account);
                userAccount.setAccountType(loginRequest.accountType);
                userAccount.setToken(loginRequest.password);
                userAccount.setAccountNature(source);
                userAccount.setLoginType(brokerConfig.qsId);
                userAccount.setBranchCode(brokerConfig.wtId);
                userAccount.updateTime();
                userAccount.setConfig(brokerConfig);
                am.saveAccount(userAccount);
            }
        }

    }

    /**
     * 通知帐号变化
     *
     * @param oldAccountId
     * @param newAccountId
     */
    public void notifyAccountChange(String oldAccountId, String newAccountId) {
        if (listeners != null) {
            // Listeners are called in list order on the caller's thread.
            for (LoginStateListener listener : listeners) {
                listener.onAccountChange(oldAccountId, newAccountId);
            }
        }
    }

    public void notifyCancel() {
        if (listeners != null) {
            for (LoginStateListener listener : listeners) {
                listener.onCancel();
            }
        }
    }

    public interface LoginStateListener {

        public void onAccountChange(String oldAccountId, String newAccountId);

        public void onCancel();
    }

    public interface LoginCallback {
        /**
         * 登录成功
         *
         * @param account     原始帐号
         * @param accountType 帐号类型
         * @param request
         */
        public void onLoginSuccess(String account, String accountType, LoginRequest request);

        /**
         * 登录失败
         *
         * @param account     原始帐号
         * @param accountType 帐号类型
         * @param request
         */
        public void onLoginFailure(String account, String accountType, LoginRequest request);

        /**
         * On success this runs before onLoginSuccess; on a final failure it runs after
         * onLoginFailure.
         */
        public void onLoginComplete(ServerMessage message, LoginRequest request);
    }
}
