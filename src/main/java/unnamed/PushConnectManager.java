/*
 * Keeps one process-wide push state: the push server address, port and session tag, plus the last
 * MiPush and Huawei registration ids and the user id that were bound on the server. setup must run
 * first with a non-null service; it loads those values from PushFileStore, hands the server to the
 * service's connection manager and subscribes to user changes. connect and openPush then open the
 * server session and register with whichever third-party push client the middleware selects. The
 * registration callbacks compare new ids with the cached ones and, when they differ, persist them
 * and send a bind request on the thread pool. stopPush and the unbind methods send the same
 * request with state "0".
 */
package unnamed;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.plat.android.PushReceiver;
import com.evtanix.util.HexinUtils;
import com.huawei.android.pushagent.api.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PushConnectManager implements UserChangeListener {
    /**
     * Created lazily by the synchronized getInstance; the constructor is private, so getInstance
     * hands out this one object.
     */
    private static PushConnectManager instance = null;

    public static synchronized PushConnectManager getInstance() {
        if (instance == null) {
            instance = new PushConnectManager();
        }
        return instance;
    }

    /**
     * sessionId, addr and port describe the push server; connect only acts once addr is non-null
     * and port is positive.
     */
    private String sessionId = null;
    private String addr = null;
    private int port = 0;
    private CommunicationService service = null; // 后获取
    private PushFileStore connectHelper = null;
    private PushReceiver.ScreenOnReceiver screenOnReceiver = null;
    /**
     * miRegId, huaweiRegId and userId hold the last values sent in a bind request and are also
     * persisted. userId is shared by the MiPush and Huawei paths. setup turns missing values into
     * empty strings, so comparing them with new ids works without null checks.
     */
    private String miRegId = null;
    private String huaweiRegId = null;
    private String userId = null;

    /**
     * Positional placeholders are filled by sendDebugPushBinding in this order: user id, device
     * token, app id, version, flag (token state), uuid (equipment id), system version and device
     * (push type).
     */
    private static String REGISTER_URL_FORMAT = "http://push-test.example/register?userid=%1$s&devicetoken=%2$s&appid=%3$s&dev=0&version=%4$s&flag=%5$s&uuid=%6$s&idfa=&sysversion=%7$s&device=%8$s";

    private PushConnectManager() {
    }

    /**
     * A null argument leaves the manager unset. The session tag defaults to an empty string so the
     * null check in connect passes. addr stays null and port stays 0 when no server info was
     * stored, which makes connect return early.
     */
    public void setup(CommunicationService serviceArg) {
        Logger.d("AM_PUSH", "PushConnect_setupPushConnect");
        if (serviceArg != null) {
            connectHelper = new PushFileStore();
            service = serviceArg;
            String serverInfo = connectHelper.readServerInfo(service);// 调用读取的的方法

            parseServerInfo(serverInfo);
            if (sessionId == null) {
                sessionId = "";
            }


            miRegId = connectHelper.readXiaomiRegId(service);
            huaweiRegId = connectHelper.readHuaweiToken(service);
            userId = connectHelper.readXiaomiUserId(service);

            if (miRegId == null) {
                miRegId = "";
            }

            if (huaweiRegId == null) {
                huaweiRegId = "";
            }

            if (userId == null) {
                userId = "";
            }
            // The connection manager must hold the session tag and server before connect asks it
            // to reconnect.
            service.getConnectionManager().setSessionTag(sessionId);
            service.getConnectionManager().recordServer(addr, port);
            registerUserChangeListener();
        }
    }

    private void registerUserChangeListener() {
        Logger.d("AM_PUSH", "PushConnect_registerUserchange:info=" + 1);
        // Relies on setup having set service. Without runtime user data the listener is not added,
        // and no name-change callbacks reach this manager.
        UserInfo info = service.getRuntimeData();
        if (info != null) {
            Logger.d("AM_PUSH", "PushConnect_registerUserchange:info=" + 2);
            info.addUserChangeListener(this);
        }

    }

    private void parseServerInfo(String server) {
        if (server != null) {

            String[] strs = server.split(";");
            for (String s : strs) {

                if (s == null || s.length() == 0)
                    continue;
                if (s.indexOf("SessId=") >= 0) {
                    sessionId = s.substring("SessId=".length());
                } else if (s.indexOf("Addr=") >= 0) {
                    addr = s.substring("Addr=".length());
                } else if (s.indexOf("Port=") >= 0) {
                    port = Integer.valueOf(s.substring("Port=".length()));
                }
            }

        }
    }

    /**
     * The field is cleared after unregistering so registerScreenOnReceiver can add a new receiver
     * later. If unregisterReceiver throws, the trace is printed and the field is kept.
     */
    private void unregisterScreenOnReceiver() {
        if (service != null) {
            try {
                if (screenOnReceiver != null) {
                    service.unregisterReceiver(screenOnReceiver);
                    screenOnReceiver = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 注册screenONReceiver，这个receiver负责屏幕变化事件
     */
    private boolean registerScreenOnReceiver() {
        Logger.d("AM_PUSH", "PushConnect_registerScreenOnReceiver");
        // True only when a new receiver was registered; an existing receiver is left in place, so
        // repeated connect calls do not register it twice.
        boolean ret = false;
        if (service != null) {
            if (screenOnReceiver == null) {
                Logger.d("AM_PUSH", "PushConnect_registerScreenOnReceiver:info=" + true);

                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                filter.addAction(Intent.ACTION_USER_PRESENT);

                screenOnReceiver = new PushReceiver.ScreenOnReceiver();
                service.registerReceiver(screenOnReceiver, filter);
                ret = true;
            } else {
                Logger.d("AM_PUSH", "PushConnect_registerScreenOnReceiver:info=" + false);
            }
        }


        return ret;
    }

    public void connect() {

        Logger.d("AM_PUSH", "PushConnect_connect");
        registerScreenOnReceiver();
        if (service != null) {
            CommunicationManager manager = service.getConnectionManager();

            Logger.d("AM_PUSH", "PushConnect_connect:connect" + " mAddr=" + addr + ", mPort=" + port);
            // Reconnects only when a server is known and session 1 is absent or reports status 7.
            // Third-party push registration happens only on this path.
            if (addr != null && port > 0 && sessionId != null && manager != null
                    && (manager.getSession(1) == null || manager.getSession(1).getSessionStatus() == 7)) {
                manager.reconnectNextServer();
                registerThirdPushService();
            } else {
                Logger.d("AM_PUSH", "PushConnect_connect:info=return");
            }
        }

    }


    /**
     * Does nothing while AppPushManager reports push closed. Xiaomi is checked before Huawei, so
     * only one of them registers.
     */
    private void registerThirdPushService(){
        if (!AppPushManager.getInstance().isPushOpen()){
            Logger.d("XIAOMI_TAG", "registerTheThirdPushService: isPushCanStart() false");
            return;
        }
        if (MiddlewareProxy.isUseXiaoPush(CommunicationService.getInstance())) {
            MiPushClient.registerPush(service, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
        } else if (MiddlewareProxy.isUseHuaweiPush(CommunicationService.getInstance())) {
            PushManager.requestToken(service);
        }
    }




    @Override
    public void onNameChanged(String oldName, String newName) {
        Logger.d("AM_PUSH", "PushConnect_onNameChanged:oldUser=" + oldName + ",newUser=" + newName);
        // Only a switch between two known, different user names closes the session; a change from
        // or to null leaves it open.
        if (oldName != null && newName != null && !oldName.equals(newName)) {
            if (service != null && service.getConnectionManager() != null) {
                service.getConnectionManager().closeCbasSession();
            }
        }
    }

    @Override
    public void onSidChanged(String oldSid, String newSid) {


    }

    @Override
    public String getUserLicense() {
        return "PushConnect";
    }

    @Override
    public boolean isMultiable() {
        return false;
    }

    /**
     * Acts only while push is open: for MiPush it removes the alias of the given user id, and for
     * Huawei it requests a new token.
     */
    public void onUserIdUpdated(String userid) {
        if (userid != null && service != null) {
            Logger.e("XIAOMI_TAG", "PushConnect_onUpdateUserid:");
            if (AppPushManager.getInstance().isPushOpen()) {
                if (MiddlewareProxy.isUseXiaoPush(service)) {
                    Logger.e("XIAOMI_TAG", "PushConnect_onUpdateUserid:1");
                    MiPushClient.unsetAlias(service, userid, null);
                } else if (MiddlewareProxy.isUseHuaweiPush(service)) {
                    PushManager.requestToken(service);
                }
            }
        }
    }

    /**
     * Handles a new MiPush registration id. It subscribes to the "alluser" topic and sets the
     * alias on every call, but persists and binds only when the id or the user differs from the
     * cached values.
     */
    public void onRegIdUpdated(String regId) {
        if (service != null && regId != null && connectHelper != null) {
            Logger.e("XIAOMI_TAG", "PushConnect_onUpdateRegId:");
            MiPushClient.subscribe(service, "alluser", null);
            // userid is null when there is no user info, "" when the user id is null, and
            // otherwise the trimmed id. An empty id still sets an alias and can be bound, while
            // the Huawei path requires a non-empty id.
            String userid = (MiddlewareProxy.getUserInfo() == null ? null
                    : (MiddlewareProxy.getUserInfo().getUserId() == null ? ""
                    : MiddlewareProxy.getUserInfo().getUserId().trim()));
            if (userid != null) {
                MiPushClient.setAlias(service, userid, null);
            }

            Logger.e("XIAOMI_TAG", "onUpdateRegId: regId:" + regId + " mUserid:"
                    + userId + " userid:" + userid);
            // For example, with cached miRegId "r1" and userId "u1", a call with "r1" for user
            // "u1" sends nothing. "r2", or a different user, saves both values and binds with
            // state "7".
            if (!TextUtils.equals(regId, miRegId) || !TextUtils.equals(userid, userId)) {
                if (userid != null) {
                    miRegId = regId;
                    userId = userid;
                    connectHelper.saveXiaomiRegId(service, miRegId);
                    connectHelper.saveXiaomiUserId(service, userId);
                    sendBindRequest(userid, miRegId, "7", "mi");
                }
            }
        }
    }

    /**
     * Builds the URL from a string resource with these positional arguments: encoded user id,
     * encoded registration id, app id chosen by ProductConfig.isHxBuild, version string, equipment
     * id, push type and state. The request runs on the thread pool and its result is only logged.
     * Every caller checks userid and regId for null first.
     */
    private void sendBindRequest(final String userid, final String regId, String rtstate, final String regType) {
        try {
            final String equipId = HexinUtils.getEquipId(HexinApplication.getInstance());
            final String url = String.format(
                    StringResourceManager.getString(R.string.xiaomi_huawei_push_bind_unbind),
                    URLEncoder.encode(userid, "utf-8"),
                    URLEncoder.encode(regId, "utf-8"), (ProductConfig.isHxBuild ? "137" : "138"),
                    "GJ037.08.212.10.32", equipId, regType, rtstate);
            Logger.e("XIAOMI_TAG", "sendXiaoMiOrHuaWeiPushRegister:1,url=" + url + " ServerManager.ISTEST:"
                    + ProductConfig.isHxBuild);
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String result = HexinUtils.requestJsonString(url);
                    int ret = 0;
                    String errmsg = "";
                    if (result != null && result.length() > 0) {
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.has("code")) {
                                // ret stays 0 for a missing code, a non-zero code or unparsable
                                // JSON. A failure line is logged only if msg was also non-empty.
                                ret = (object.getInt("code") == 0) ? 1 : 0;
                            }
                            if (object.has("msg")) {
                                errmsg = object.getString("msg");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (ret == 0 && errmsg.length() > 0) {
                        Logger.d("XIAOMI_TAG", "bindpush fail:url:" + url + "   result:" + result);
                    }
                    Logger.d("XIAOMI_TAG", "sendXiaoMiOrHuaWeiPushRegister:url:" + url + "   result:" + result);
                }
            });
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            Logger.d("XIAOMI_TAG", "sendXiaoMiOrHuaWeiPushRegister:e.printStackTrace():" + e.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Logger.d("XIAOMI_TAG", "sendXiaoMiOrHuaWeiPushRegister:e.printStackTrace():" + e.toString());
        }
    }


    /**
     * 华为 regId 更新后绑定推送
     */
    public void onHuaweiRegIdUpdated(String regId) {
        if (service != null && regId != null && connectHelper != null) {
            // The user id comes from MiddlewareProxy here and must be non-empty. The token and
            // user id are saved before the bind request with state "7".
            String userid = MiddlewareProxy.getUserId() == null ? "" : MiddlewareProxy.getUserId().trim();
            Logger.e("XIAOMI_TAG", "huaweiPushBinding: regId:" + regId + " mUserid:"
                    + userId + " userid:" + userid);
            if (!TextUtils.equals(regId, huaweiRegId) || !TextUtils.equals(userid, userId)) {
                if (!TextUtils.isEmpty(userid)) {
                    huaweiRegId = regId;
                    userId = userid;
                    connectHelper.saveHuaweiToken(service, huaweiRegId);
                    connectHelper.saveXiaomiUserIdToCache(service, userId);
                    sendBindRequest(userid, regId, "7", "hw");
                }
            }
        }
    }


    public void unbindHuaweiPush() {
        if (connectHelper != null && service != null) {
            // Reads the user id and token from PushFileStore rather than from the fields. It
            // clears the stored token, then sends an unbind with state "0"; nothing is sent if
            // either stored value is null.
            String userid = connectHelper.readXiaomiUserId(service);
            String storedHuaweiRegId = connectHelper.readHuaweiToken(service);
            if (userid != null && storedHuaweiRegId != null) {
                connectHelper.saveHuaweiToken(service, "");
                sendBindRequest(userid, storedHuaweiRegId, "0", "hw");
            }
        }
    }


    /**
     * AppPushManager is started only if it is not already started. Third-party registration runs on
     * every call.
     */
    public void openPush() {
        if (!AppPushManager.getInstance().isPushStarted()) {
            Logger.d("AM_PUSH", "PushConnect_openPush");
            AppPushManager.getInstance().enablePush();
            AppPushManager.getInstance().startPush();
        }
        //第三方推送
        registerThirdPushService();
    }

    private void unbindMiPush() {
        // Uses the in-memory user id and MiPush id and needs a non-empty id. The stored id is
        // cleared before the unbind request with state "0".
        if (userId != null && service != null && !TextUtils.isEmpty(miRegId)) {
            if (connectHelper != null) {
                connectHelper.saveXiaomiRegId(service, "");
            }
            sendBindRequest(userId, miRegId, "0", "mi");
        }
    }

    public void destroy() {
        // Only removes the screen receiver; the connection session and third-party registrations
        // are left as they are.
        Logger.d("AM_PUSH", "PushConnect_destory");
        if (service != null) {
            unregisterScreenOnReceiver();
        }
    }

    /**
     * 跟新到配置文件中
     */
    private void updatePushServer(String addr, int port, String sessionId) {

        // Rejects a null address or session, or a non-positive port, without changing anything.
        // Callers must have checked service, and connectHelper is set together with service in
        // setup.
        if (addr == null || port <= 0 || sessionId == null) {
            return;
        }
        Logger.d("AM_PUSH", "PushConnect_updatePushServer:ip=" + addr + ",port=" + port + ",sessionId=" + sessionId);
        this.addr = addr;
        this.port = port;
        this.sessionId = sessionId;
        service.getConnectionManager().setSessionTag(this.sessionId);
        service.getConnectionManager().recordServer(this.addr, this.port);
        connectHelper.saveServerInfo(service, addr, port, sessionId);
    }

    public void updatePushServerAndStartPush(String addr, int port,
                                             String sessionId) {
        if (service != null && service.getConnectionManager() != null) {
            Logger.d("AM_PUSH", "PushConnect_updatePushServerAndStartPush:ip=" + addr + ",port=" + port + ",sessionId=" + sessionId);
            boolean changed = this.addr == null || !this.addr.equals(addr) || this.port != port;
            updatePushServer(addr, port, sessionId);
            // Without session 1, connect runs whether or not the server changed.
            if (service.getConnectionManager().getSession(1) == null) {
                connect();
            } else {
                if (changed) { // 如果不一样才需要重连
                    Logger.d("AM_PUSH", "PushConnect_updatePushServerAndStartPush:info=different source");
                    service.getConnectionManager().closeCbasSession();
                    connect();
                }
            }
        }
    }


    /**
     * Disables AppPushManager if started, then unregisters whichever third-party service is active
     * and sends its unbind request.
     */
    public void stopPush() {
        Logger.d("AM_PUSH", "PushConnect_stopPush");
        if (service != null) {
            if (AppPushManager.getInstance().isPushStarted()){
                AppPushManager.getInstance().disablePush();
            }

            // The third-party choice is checked again here, so only the currently selected client
            // is unregistered and unbound.
            if (MiddlewareProxy.isUseXiaoPush(CommunicationService.getInstance())) {
                MiPushClient.unregisterPush(service);
                unbindMiPush();
            } else if (MiddlewareProxy.isUseHuaweiPush(CommunicationService.getInstance())) {
                PushManager.deregisterToken(service, huaweiRegId);
                unbindHuaweiPush();
            }
        }
    }

    public void sendDebugPushBinding(final String uid, final String regId, final int type, final boolean isOpen) {
        String regType = null;
        // Type 0 maps to "mi" and 1 to "hw", and isOpen selects state "7" or "0". The app id is
        // fixed here rather than chosen by ProductConfig.
        String tokenState = isOpen ? "7" : "0";
        String mobileType = Build.VERSION.RELEASE;
        String equipId = HexinUtils.getEquipId(HexinApplication.getInstance());
        switch (type) {
            case 0:
                regType = "mi";
                break;
            case 1:
                regType = "hw";
                break;
            default:
                break;
        }
        // An empty uid or regId shows an error toast and sends nothing. Otherwise the request runs
        // on the thread pool.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(regId) || TextUtils.isEmpty(tokenState)
                || TextUtils.isEmpty("137")) {
            ToastUtil.makeText(HexinApplication.getInstance(), HexinApplication.getInstance().getResources().getString(R.string.debug_push_empty), 2000, 1).show();
        } else {
            try {
                final String url = String.format(REGISTER_URL_FORMAT, URLEncoder.encode(uid, "utf-8"), URLEncoder.encode(regId, "utf-8"), URLEncoder.encode("137", "utf-8"),
                        URLEncoder.encode("GJ037.08.212.10.32", "utf-8"), URLEncoder.encode(tokenState, "utf-8"), URLEncoder.encode(equipId, "utf-8"), URLEncoder.encode(mobileType, "utf-8"), URLEncoder.encode(regType, "utf-8"));
                Logger.e("AM_PUSH", "DebugBinding url = " + url);
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        String result = HexinUtils.requestJsonString(url);
                        if (result != null) {
                            try {
                                JSONObject json = new JSONObject(result);
                                // optString turns a numeric code 0 into "0", so both numeric and
                                // string codes match. Only a matching code shows the success
                                // toast.
                                if ("0".equals(json.optString("code"))) {
                                    ToastUtil.makeText(HexinApplication.getInstance(), HexinApplication.getInstance().getResources().getString(R.string.debug_push_success), 2000, 1).show();
                                }
                            } catch (JSONException e) {
                                Logger.logException(e);
                            }
                        }
                    }

                });
            } catch (Resources.NotFoundException e) {
                Logger.logException(e);
            } catch (UnsupportedEncodingException e) {
                Logger.logException(e);
            }

        }
    }

    public void setDebugServerAndStartPush(String addr, int port,
                                           String sessionId) {

        // Uses TextUtils.isEmpty, so an empty address or session is rejected here, while
        // updatePushServer only rejects null.
        if (TextUtils.isEmpty(addr) || port <= 0 || TextUtils.isEmpty(sessionId)) {
            return;
        }

        if (service != null && service.getConnectionManager() != null) {
            Logger.d("AM_PUSH", "PushConnect_setDebugServerAndStartPush:ip=" + addr + ",port=" + port + ",sessionId=" + sessionId);
            // The new server goes to the fields and the connection manager but is not saved to
            // PushFileStore.
            this.addr = addr;
            this.port = port;
            this.sessionId = sessionId;
            service.getConnectionManager().setSessionTag(this.sessionId);
            service.getConnectionManager().recordServer(this.addr, this.port);
            // Both branches stop push and reconnect; an existing session 1 is closed first.
            if (service.getConnectionManager().getSession(1) == null) {
                stopPush();
                InstanceIdManager.findClientByInstanceId(8888);
                connect();
                ToastUtil.makeText(HexinApplication.getInstance(), HexinApplication.getInstance().getResources().getString(R.string.debug_push_change_success), 2000, 1).show();
            } else {
                Logger.d("AM_PUSH", "PushConnect_setDebugServerAndStartPush:info=different source");
                stopPush();
                InstanceIdManager.findClientByInstanceId(8888);
                service.getConnectionManager().closeCbasSession();
                connect();
                ToastUtil.makeText(HexinApplication.getInstance(), HexinApplication.getInstance().getResources().getString(R.string.debug_push_change_success), 2000, 1).show();
            }

        }
    }
}
