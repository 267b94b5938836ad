/*
 * Reacts to account events: as a user-change listener it clears per-user caches when the user name
 * really changes, and as an auth listener it runs a fixed post-login sequence. onAuthSuccess first
 * posts a page refresh to the UI handler, then loads a URL built from the stored credentials, then
 * runs afterAuthSuccess (push start, update check, user-info cache or server query, tech cache
 * sync, uninstall URL, stock sync), and finally reports VIP state to the registered listener. One
 * eagerly created instance is shared. registerUserListener must be called before name changes
 * arrive, and release detaches the instance again.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.evtanix.android.moneyshot.R;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.Hexin;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.plat.android.JumpFromOtherAppReceiver;
import com.evtanix.util.HexinUtils;
import com.evtanix.util.config.UninstallConfig;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Timer;
import java.util.Vector;

/**
 * Listens for account change notifications to finish authentication flows.
 */
public class AccountAuthManager implements UserChangeListener, AuthListener {

    /**
     * Created when the class loads, so getInstance never returns null and every caller shares the
     * one listener object that registerUserListener adds and unregisterUserListener removes.
     */
    private static AccountAuthManager instance = new AccountAuthManager();
    /**
     * Set by onNameChanged to whether the last reported rename was between two non-null, different
     * names.
     */
    private boolean userNameChanged = false;
    private static final Timer timer = new Timer("timer_AppNetOperationManager");
    /**
     * Set by loadSyncState to the result of hasUserCache for the current user id, taken before
     * loadUserCache runs.
     */
    private boolean syncFlag = false;
    /**
     * Guarded by this object's monitor: written in the synchronized setVipStateListener and read
     * inside the synchronized block of notifyVipState2.
     */
    private VipStateListener vipListener;

    private AccountAuthManager() {
    }

    /**
     * Interface used to notify listeners about changes in user VIP state.
     */
    public interface VipStateListener {
        /**
         * Called when VIP state changes.
         * @param state new VIP state code
         */
        void notifyVipState(int state);
    }

    public static AccountAuthManager getInstance() {
        return instance;
    }

    /**
     * If no UserInfo exists yet, nothing is registered and name changes are missed until this is
     * called again.
     */
    public void registerUserListener() {
        UserInfo userInfo = MiddlewareProxy.getUserInfo();
        if (userInfo != null) {
            userInfo.addUserChangeListener(this);
        }
    }

    /**
     * Static so that release can call it without a reference; it removes the shared instance,
     * which is what registerUserListener added.
     */
    public static void unregisterUserListener() {
        UserInfo userInfo = MiddlewareProxy.getUserInfo();
        if (userInfo != null) {
            userInfo.removeUserChangeListener(instance);
        }
    }

    /**
     * Appends uname, passwd, signvalid and sid parameters to the base URL from the string
     * resources and asks the UI manager to load it, but only when both user name and password are
     * non-null. For example, user "ab" with password "x1" and no sign or sid gives base +
     * "uname=ab&passwd=x1&", keeping the trailing ampersand.
     */
    public void sendCookieRequest() {
        final String baseUrl = StringResourceManager.getString(R.string.request_cookie_base_url);
        final StringBuffer buffer = new StringBuffer(baseUrl);
        final UserInfo userInfo = MiddlewareProxy.getUserInfo();
        final String userName = (userInfo == null) ? null : userInfo.getUserName();
        final String password = (userInfo == null) ? null : userInfo.getPassword();
        if (userName != null && password != null) {
            final String signValid = (userInfo == null) ? null : userInfo.getSignValid();
            final String sid = (userInfo == null) ? null : userInfo.getSid();
            if (!(userName == null || "".equals(userName))) {
                String uName = "";
                try {
                    // Encoded as GBK; if that charset were unsupported, the name would be sent as
                    // an empty value rather than aborting the request.
                    uName = URLEncoder.encode(userName, "GBK");
                } catch (UnsupportedEncodingException e) {
                }
                buffer.append("uname").append("=").append(uName).append("&");
            }
            if (!(password == null || "".equals(password))) {
                String pwd = "";
                try {
                    pwd = URLEncoder.encode(password, "GBK");
                } catch (UnsupportedEncodingException e) {
                }
                buffer.append("passwd").append("=").append(pwd).append("&");
            }
            if (!(signValid == null || "".equals(signValid))) {
                buffer.append("signvalid").append("=").append(signValid).append("&");
            }
            if (!(sid == null || "".equals(sid))) {
                // sid is the last parameter and gets no trailing '&'; when sid is empty, the URL
                // ends with the separator left by the previous parameter.
                buffer.append("sid").append("=").append(sid);
            }
            final String url = buffer.toString();
            final UiManager uiManager = MiddlewareProxy.getUiManager();
            // Without a UI manager, the built URL is dropped silently.
            if (uiManager != null) {
                uiManager.loadUrl(url);
            }
        }
    }

    @Override
    public String getUserLicense() {
        return "AppNetOperationManager";
    }

    @Override
    public boolean isMultiable() {
        return false;
    }

    @Override
    public void onNameChanged(String oldName, String newName) {
        // Only a rename between two non-null, different names counts; null on either side or equal
        // names clears userNameChanged and skips the cache work.
        boolean changed = true;
        if (oldName == null || newName == null || oldName.equals(newName)) {
            changed = false;
        }
        userNameChanged = changed;
        // The short-circuit above guarantees oldName is non-null here. An old name starting with
        // "mt_" still sets the flag but skips the cache clear and the sync notice, e.g. "mt_123"
        // to "alice".
        if (changed && !oldName.startsWith("mt_")) {
            TechManager.getInstance().clearUserCache();
            SelfCodeSyncManager.getInstance().onUserChanged(oldName, newName);
        }
    }

    @Override
    public void onSidChanged(String oldSid, String newSid) {
    }

    public static void release() {
        unregisterUserListener();
    }

    @Override
    public void onAuthSuccess(boolean success) {
        // The UI refresh is only posted to the handler and runs later, whereas the other three
        // steps start at once on the calling thread.
        refreshUiOnAuth();
        sendCookieRequest();
        afterAuthSuccess(success);
        notifyVipState2();
    }

    /**
     * Sends code 1 when the current sid is VIP and 2 otherwise; with no UserInfo the user counts
     * as non-VIP and 2 is sent. Nothing is sent when no listener is set.
     */
    private void notifyVipState2() {
        synchronized (this) {
            if (vipListener != null) {
                UserInfo userInfo = MiddlewareProxy.getUserInfo();
                boolean isVip = (userInfo != null ? HexinUtils.isUserVIP(userInfo.getSid()) : false);
                vipListener.notifyVipState(isVip ? 1 : 2);
            }
        }
    }

    /**
     * With no UI manager or handler, this returns before anything is posted, so the config request
     * in handleUiReady is skipped too.
     */
    private void refreshUiOnAuth() {
        final UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager == null || uiManager.getHandler() == null) {
            return;
        }
        uiManager.getHandler().post(new Runnable() {
            @Override public void run() {
                handleUiReady(uiManager);
            }
        });
    }

    /**
     * Cycles the current page only when all four conditions hold: the activity is not in
     * background, the connect state equals 2, the page id is a known node, and no share callback
     * or pending jump parameter is outstanding. The config request at the end runs whatever the
     * outcome.
     */
    private void handleUiReady(UiManager uiManager) {
        NodeManager mNodeManager = MiddlewareProxy.getNodeManager();
        if (uiManager != null && mNodeManager != null) {
            StockPageController currentPage = uiManager.getCurrentPage();
            boolean isCurrentTabReady = currentPage != null && mNodeManager.containsNode(currentPage.getId());
            boolean isConnectionOk = false;
            CommunicationService communicationService = CommunicationService.getInstance();
            if (communicationService != null && communicationService.getConnectState() == 2) {
                isConnectionOk = true;
            }
            // Any activity that is not a Hexin instance is treated as being in the foreground.
            boolean isActivityForeground = true;
            Activity activity = uiManager.getActivity();
            if (activity instanceof Hexin) {
                isActivityForeground = !((Hexin) activity).isInBackgroundState();
            }
            boolean isShareLoginCallbackDone = WeiXinShareHelper.shareCallback == null && JumpFromOtherAppReceiver.pendingJumpParam == null;
            if (isActivityForeground && isConnectionOk && isCurrentTabReady && isShareLoginCallbackDone) {
                // onBackground must come before onForeground, so that the page's resume handling
                // runs again with the new session.
                currentPage.onBackground();
                currentPage.onForeground();
            }
        }
        ConfigGroupManager.getInstance().requestConfig();
    }

    /**
     * Proceeds only for a temporary UserInfo whose user name has no true flag stored under
     * "simple_database". A missing UserInfo, a non-temporary user or a flagged name returns early.
     */
    private void requestAccountQuery() {
        // getUiManager is dereferenced without a check, so this may only run while a UI manager
        // exists.
        Activity activity = MiddlewareProxy.getUiManager().getActivity();
        final UserInfo userInfo = MiddlewareProxy.getUserInfo();
        final boolean isLoggedIn = userInfo != null && !userInfo.isTemporary();
        if (userInfo == null || isLoggedIn) {
            return;
        }
        UserInfoReceiver receiver = new UserInfoReceiver();
        boolean isOld = SharedPrefs.getBoolean(activity, "simple_database", userInfo.getUserName(), false);
        if (isOld) {
            return;
        }
        try {
            // The receiver is bound to a fresh instance id before sending, so the reply's id ties
            // back to it. A full queue throws QueueFullException, which is only printed, and no
            // query is sent.
            int requestId = InstanceIdManager.acquireInstanceId(receiver);
            receiver.setRequestId(requestId);
            String requestText = buildAccountQueryText(userInfo.getUserId());
            Logger.info("AppNetOperationManager", "requestText=" + requestText);
            MiddlewareProxy.request(4210, 1101, requestId, requestText, true, true);
        } catch (QueueFullException e) {
            e.printStackTrace();
        }
    }

    /**
     * Produces two CRLF-separated lines; e.g. uid "42" gives "host=auth\r\n" followed by the
     * verify URL ending in "userid=42&mode=2". A null uid is appended as the text "null".
     */
    private String buildAccountQueryText(String uid) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("host=auth\r\n");
        buffer.append("url=verify?reqtype=query_account&fieldid=109&notcheck=1&userid=")
                .append(uid)
                .append("&mode=2");
        return buffer.toString();
    }

    /**
     * Steps that need a user id (shortcut data, the user-info cache, the account refresh) run only
     * when the id is non-empty, while the later steps each check UserInfo themselves. Clearing the
     * looked-at stocks and the request manager comes last.
     */
    private void afterAuthSuccess(boolean logined) {
        HexinApplication deliverContext = HexinApplication.getInstance();
        deliverContext.getStartTime();
        AppPushManager.getInstance().startPush();
        checkAutoUpdate();
        String uid = MiddlewareProxy.getUserId();
        if (!TextUtils.isEmpty(uid)) {
            ChargeFuncShortCutManager.getInstance().loadLocalData(uid);
            loadUserInfoCache(uid);
            AccountManager.getInstance().refreshAccounts();
        }
        long curTime = System.currentTimeMillis();
        if (curTime - SharedPrefs.getLong(deliverContext, "_" + "sp_syn_time_after_auth_success", "syn_selfstock_time") >= 600000L) {
        }
        // syncTechCache is called before loadSyncState, so the flag loadSyncState records reflects
        // the cache state after the sync call.
        syncTechCache();
        loadSyncState();
        handleRequestAfterUpdate(deliverContext);
        updateUninstallConfig(HexinApplication.getInstance());
        requestStockSync();
        RuntimeDataManager dataManager = MiddlewareProxy.getmRuntimeDataManager();
        if (dataManager != null) {
            // Setting null makes ChargeStockResolver skip the looked-at list and fall straight
            // back to the stock table until the list is filled again.
            dataManager.setLookedStocks(null);
        }
        RequestManager.getInstance().clear();
    }

    private void requestStockSync() {
        new AccountInfoQuery().request();
    }

    private void syncTechCache() {
        UserInfo userInfo = MiddlewareProxy.getUserInfo();
        // A null, empty or whitespace-only user id skips the sync.
        if (!(userInfo == null || userInfo.getUserId() == null || "".equals(userInfo.getUserId().trim()))) {
            TechManager.getInstance().syncUserCache(userInfo.getUserId(), "techsync_cache_new.dat");
        }
    }

    private void loadSyncState() {
        UserInfo userInfo = MiddlewareProxy.getUserInfo();
        if (!(userInfo == null || userInfo.getUserId() == null || "".equals(userInfo.getUserId().trim()))) {
            TechManager btm = TechManager.getInstance();
            String userId = userInfo.getUserId();
            // Read before loadUserCache, so the value reflects the state before loading; the same
            // value is stored on the tech manager for this user and in syncFlag.
            boolean userCacheVersionChanged = btm.hasUserCache(userId);
            btm.loadUserCache(userId);
            btm.setUserCacheFlag(userId, userCacheVersionChanged);
            this.syncFlag = userCacheVersionChanged;
        }
    }

    private void handleRequestAfterUpdate(Context context) {
        Logger.trace("AppNetOperationManager", "AppNetOperationManager_handleRequestAfterUpdatePassport:info=1");
        if (MiddlewareProxy.getmRuntimeDataManager() != null) {
            UserInfo userInfo = MiddlewareProxy.getUserInfo();
            // Retries only for a non-blank user id whose UserInfo is not temporary, and only once
            // the runtime data manager exists.
            if (!(userInfo == null || userInfo.getUserId() == null || "".equals(userInfo.getUserId().trim()) || MiddlewareProxy.isUserInfoTemp())) {
                SelfCodeSyncManager.getInstance().retryQuery();
            }
        }
    }

    /**
     * Cached bytes are parsed on a worker thread. With no cache manager or no entry for the uid,
     * the account query goes to the server instead. initThirdUserInfo runs in both cases.
     */
    private void loadUserInfoCache(String uid) {
        byte[] userInfoCacheBytes = null;
        if (MiddlewareProxy.getMobileDataCache() != null) {
            userInfoCacheBytes = MiddlewareProxy.getMobileDataCache().loadUserInfo(uid);
        }
        Logger.debug("AM_LOGIN", "getUserInfo");
        MiddlewareProxy.initThirdUserInfo();
        if (userInfoCacheBytes == null) {
            requestAccountQuery();
        } else {
            parseAccountQuery(userInfoCacheBytes);
        }
    }

    private void updateUninstallConfig(Context context) {
        if (context != null) {
            String url = buildUserInfoParams();
            // A null result, from missing info or any failure, leaves the stored uninstall URL
            // unchanged.
            if (url != null) {
                UninstallConfig.setUninstallUrl(context, url);
            }
        }
    }

    /**
     * Builds a "?"-prefixed query with uid, user name, app version, a fixed inner version,
     * platform, channel, device model and API level, all UTF-8 URL-encoded except platform and
     * apiVersion. Any exception, including a null user name or channel passed to
     * URLEncoder.encode, yields null.
     */
    private String buildUserInfoParams() {
        UserInfo info = MiddlewareProxy.getUserInfo();
        Context context = HexinApplication.getInstance();
        if (info == null || context == null) {
            return null;
        }
        String uid;
        if (info.getUserId() == null) {
            uid = "";
        } else {
            // A null user id becomes an empty value; otherwise leading and trailing spaces are
            // trimmed.
            uid = info.getUserId().trim();
        }
        String uname = info.getUserName();
        PackageManager packageManager = context.getPackageManager();
        try {
            String appVersion = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
            String platform = HexinApplication.getInstance().getResources().getString(R.string.platform);
            String channel = MiddlewareProxy.getHangqingConfigManager().getConfig("sourceid");
            String mobleModel = Build.MODEL;
            int apiVersion = Build.VERSION.SDK_INT;
            StringBuffer sb = new StringBuffer();
            sb.append("?uid=").append(URLEncoder.encode(uid, "utf-8"));
            sb.append("&uname=").append(URLEncoder.encode(uname, "utf-8"));
            sb.append("&appVersion=").append(URLEncoder.encode(appVersion, "utf-8"));
            sb.append("&innerVersion=").append(URLEncoder.encode("GJ037.08.212.10.32", "utf-8"));
            sb.append("&platform=").append(platform);
            sb.append("&channel=").append(URLEncoder.encode(channel, "utf-8"));
            sb.append("&mobleModel=").append(URLEncoder.encode(mobleModel, "utf-8"));
            sb.append("&apiVersion=").append(apiVersion);
            return sb.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e2) {
            return null;
        }
    }

    /**
     * Only a query_account result whose first row has ckemail or ckmobile updates UserInfo,
     * copying each non-null field and then notifying listeners. Any other outcome, such as another
     * tag, no rows or no UserInfo, falls back to requestAccountQuery from the worker thread.
     */
    private void parseAccountQuery(final byte[] data) {
        ThreadPool.getInstance().execute(new Runnable() {
            private boolean saved = false;
            @Override
            public void run() {
                QueryResult result = new QueryResult();
                HexinUtils.stuffXml(new ByteArrayInputStream(data), result);
                if (result.tagName != null && result.tagName.equals("query_account")) {
                    Vector<HashMap<String, String>> v = result.items;
                    if (v != null && v.size() > 0 && v.get(0) != null) {
                        HashMap<String, String> row = v.get(0);
                        UserInfo userInfo = MiddlewareProxy.getUserInfo();
                        if (userInfo != null && (!(row.get("ckemail") == null && row.get("ckmobile") == null))) {
                            if (row.get("ckmobile") != null) {
                                userInfo.setMobile(row.get("ckmobile"));
                            }
                            if (row.get("ckemail") != null) {
                                userInfo.setEmail(row.get("ckemail"));
                            }
                            if (row.get("ckmobile_sp") != null) {
                                userInfo.setMobileOperator(row.get("ckmobile_sp"));
                            }
                            if (row.get("ckmobile_area") != null) {
                                userInfo.setMobileArea(row.get("ckmobile_area"));
                            }
                            if (row.get("online") != null) {
                                userInfo.setOnline(row.get("online"));
                            }
                            if (row.get("flag_gcx") != null) {
                                userInfo.setGcxFlag(row.get("flag_gcx"));
                            }
                            saved = true;
                            userInfo.notifyUserInfoChanged();
                        }
                    }
                }
                if (!saved) {
                    requestAccountQuery();
                }
            }
        });
    }

    /**
     * Any exception from the update check is logged and swallowed, so the remaining post-login
     * steps still run.
     */
    private void checkAutoUpdate() {
        try {
            AutoUpdateManager.getInstance().checkAutoUpdate(true);
        } catch (Exception e) {
            Logger.info("AppNetOperationManager", e.toString());
        }
    }

    /**
     * Reports the current state at once if quotes are already authenticated, rather than waiting
     * for the next onAuthSuccess. Passing null stops notifications. The nested lock in
     * notifyVipState2 is reentrant.
     */
    public synchronized void setVipStateListener(VipStateListener listener) {
        this.vipListener = listener;
        CommunicationService cs = CommunicationService.getInstance();
        if (cs != null) {
            CommunicationManager connectionManager = cs.getConnectionManager();
            if (connectionManager != null && connectionManager.isHangqingAuthed()) {
                notifyVipState2();
            }
        }
    }
}
