/*
 * Singleton that ties the socket connection to the client list. It registers itself with
 * ConnectionManager as both the data handler and the session listener, so replies arrive in
 * handleReceveData and state changes in sessionStatusChanged. Public methods take incoming Intents
 * (bind, unbind, tags, feedback), parse them with BusinessParser, update ClientManager and send
 * requests. When a session reaches the connected state it authenticates the device; a successful
 * auth reply starts the heartbeat, schedules a wake-up alarm, and either announces a restart or
 * rebinds every stored client. A static flag remembers the auth outcome and decides which
 * certificate the next connection uses.
 */
package com.evtanix.android.common.net;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import unnamed.PushLogger;
import com.evtanix.android.pushservice.Client;
import com.evtanix.android.pushservice.PushService;
import com.evtanix.android.pushservice.PushSetting;

public class CommunicationManager implements ReceivedDataHandler,
        SessionStatusListener {
    private static final String TAG = "CommunicationManager";

    private static CommunicationManager instance = null;

    private ConnectionManager mConnectionManager = null;

    private ClientManager mClientManager = null;

    private BusinessParser mBusinessParser = null;

    /**
     * Built once in the constructor. It is null when PushSetting had no context at that time, and
     * then heartbeat scheduling and cancelling silently do nothing.
     */
    private PendingIntent alarmAction = null;

    private AlarmManager alarmManager = null;

    /**
     * Set by session callbacks only. isConnectToServer also requires a live session, so a stale
     * true after a dropped session does not count as connected.
     */
    private boolean isConnectedToServer;

    /**
     * Static and initially true, so the first connection authenticates with the stored
     * certificate. It is set false only by a failed auth reply and set back to true by a
     * successful reply or by finding a substitute certificate.
     */
    private static boolean isAuthSuccess = true;

    /**
     * ClientManager and the alarm objects read the PushSetting context, so the context must be set
     * before the first getInstance call.
     */
    private CommunicationManager() {
        mConnectionManager = new ConnectionManager();
        mConnectionManager.setmReceivedDataHandler(this);
        mClientManager = new ClientManager();
        mBusinessParser = new BusinessParser();
        mConnectionManager.setSessionStatusListener(this);
        alarmAction = getAlarmAction();
        if (PushSetting.getInstance().getContext() != null)
            alarmManager = (AlarmManager) PushSetting.getInstance()
                    .getContext().getSystemService(Context.ALARM_SERVICE);
    }

    public ConnectionManager getmConnectionManager() {
        return mConnectionManager;
    }

    public ClientManager getmClientManager() {
        return mClientManager;
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances with separate
     * connections and client lists.
     */
    public final synchronized static CommunicationManager getInstance() {
        if (instance == null) {
            instance = new CommunicationManager();
        }
        return instance;
    }

    public void connectServer() {
        mConnectionManager.connectServer();
    }

    public boolean isConnectToServer() {
        return mConnectionManager.isSessionExit() && isConnectedToServer;
    }

    /**
     * Reuses the stored client for the same appId, overwriting its fields and merging its tags, so
     * repeated binds update one entry instead of adding duplicates. When not connected, the client
     * is only stored, and a new connection is started only if no session exists yet.
     */
    public void bindApp(Intent intent) {
        PushLogger.logDebug(TAG, "绑定操作 ");
        String cerf = mBusinessParser.getCert(intent);
        PushLogger.logDebug(TAG, "请求绑定的客户端证书为 ：" + cerf);

        String appId = mBusinessParser.getAppId(intent);
        String uid = mBusinessParser.getUID(intent);
        String tags = mBusinessParser.getTags(intent);
        String extra = mBusinessParser.getExtra(intent);
        String packageName = mBusinessParser.getPackageName(intent);
        String messageReceiverAction = mBusinessParser
                .getMessageReceiverAction(intent);
        String messageReceiverName = mBusinessParser
                .getMessageReceiverName(intent);

        Client client = mClientManager.getClient(appId);
        if (client == null) {
            client = new Client();
        }
        client.setCert(cerf);
        client.setAppId(appId);
        client.setPackageName(packageName);
        client.setExtra(extra);
        client.setMessageReceiverAction(messageReceiverAction);
        client.setMessageReceiverName(messageReceiverName);
        client.mergeTags(tags);
        client.setUid(uid);
        mClientManager.addOrReplaceClient(client);

        if (isConnectToServer()) {
            PushLogger.logDebug(TAG, "服务器已连接，发送绑定数据");
            mConnectionManager.sendBindAppRequest(client);
        } else {
            PushLogger.logDebug(TAG, "服务器没有链接");
            if (mConnectionManager.getmSession() == null) {
                PushLogger.logDebug(TAG, "服务器重新连接");
                connectServer();
            } else
                PushLogger.logDebug(TAG, "服务器处于正在连接中...");
        }
    }

    public void unBindApp(Intent intent) {
        String appId = mBusinessParser.getAppId(intent);
        mConnectionManager.sendUnBindAppRequest(appId);
    }

    public void addTag(Intent intent) {
        String appId = mBusinessParser.getAppId(intent);
        String tags = mBusinessParser.getTags(intent);
        Client client = mClientManager.getClient(appId);
        if (client != null) {
            client.mergeTags(tags);
            // Sends the full merged tag set, not just the new tags. For example, stored "a,b" plus
            // incoming "c" sends all three.
            mConnectionManager.sendAddTagRequest(appId, client.getTags());
        }
    }

    public void delTag(Intent intent) {
        String appId = mBusinessParser.getAppId(intent);
        String tags = mBusinessParser.getTags(intent);
        Client client = mClientManager.getClient(appId);
        if (client != null) {
            client.delTags(tags);
            // Unlike addTag, only the tags being removed are sent. Unknown appIds are ignored
            // without contacting the server.
            mConnectionManager.sendDelTagRequest(appId, tags);
        }
    }

    public void feedBack(Intent it) {
        String appid = mBusinessParser.getAppId(it);
        String pushid = mBusinessParser.getPushId(it);
        String type = mBusinessParser.getFeedBackType(it);
        String uid = mBusinessParser.getUID(it);
        mConnectionManager.sendFeedBackRequest(appid, pushid, uid, type);
    }

    private void heartBeat() {
        mConnectionManager.sendHeartBeatRequest();
    }

    /**
     * After a failed auth, the first stored client certificate that differs from the device
     * certificate is tried instead. If none is found, or the device certificate is null, the
     * session is dropped without authenticating.
     */
    private void onServerConnected() {
        PushLogger.logDebug(TAG, "服务器链接建立");
        isConnectedToServer = true;
        if (mConnectionManager != null) {
            // 连接服务器后认证设备
            String cerf = PushSetting.getCert(PushSetting.getInstance()
                    .getContext());
            if (!isAuthSuccess) {
                if (mClientManager != null
                        && mClientManager.getClients() != null) {
                    PushLogger.logDebug(TAG, "之前认证失败查找替代证书");
                    for (Client cl : mClientManager.getClients()) {
                        PushLogger.logDebug(TAG, " 证书" + cl.getCert());
                        if (cerf != null && !cerf.equals(cl.getCert())) {
                            PushLogger.logDebug(TAG, "找到替代的证书" + cl.getCert() + "  替代  "
                                    + cerf);
                            cerf = cl.getCert();
                            isAuthSuccess = true;
                            break;
                        }
                    }
                }
            }
            if (isAuthSuccess) {
                PushLogger.logDebug(TAG, "认证");
                mConnectionManager.sendAuthAppRequest(PushSetting
                        .getInstance().getDevid(), cerf, PushSetting
                        .getInstance().getSdkv(), PushSetting.getInstance()
                        .getExtr());
            } else {
                mConnectionManager.disconnectServer();
                PushLogger.logDebug(TAG, "断开session，不认证");
            }
        }
    }

    private void onServerDisconnected() {
        isConnectedToServer = false;
    }

    private void handleAuthResult(StuffBaseStruct result) {
        PushLogger.logDebug(TAG, "返回认证结果");
        if (mClientManager.handleAuthResult(result)) {
            PushLogger.logDebug(TAG, "认证成功");
            isAuthSuccess = true;
            PushLogger.logDebug(TAG, "设置定时器");
            startHeartbeatAndSetAlarm();
            // With zero or one client, a restart callback is sent. It is aimed at the single
            // client's receiver when there is one, and otherwise has only the CALLBACKALL action.
            // With more than one client, every client is rebound instead.
            if (mClientManager.getClients() == null
                    || (mClientManager.getClients() != null && mClientManager
                    .getClients().size() <= 1)) {
                Intent callbackIntent = new Intent();
                PushLogger.logDebug(TAG, "intent2.setPackage:"
                        + PushSetting.getInstance().getContext()
                        .getPackageName());
                if (mClientManager.getClients() != null
                        && mClientManager.getClients().size() > 0) {
                    Client client = mClientManager.getClients().get(0);
                    if (client != null) {
                        callbackIntent.setClassName(client.getPackageName(),
                                client.getMessageReceiverName());
                        callbackIntent.setPackage(PushSetting.getInstance()
                                .getContext().getPackageName());
                    }
                }
                callbackIntent.setAction("com.evtanix.android.push.action.CALLBACKALL");
                callbackIntent.putExtra("callbackaction",
                        "callbackaction_restart");
                PushSetting.getInstance().getContext().startService(callbackIntent);
                PushLogger.logDebug(TAG, "发送启动或重启广播");
            }

            if (mClientManager.getClients() != null
                    && mClientManager.getClients().size() > 1) {
                PushLogger.logDebug(TAG, "使用已有的客户端列表重新绑定");
                mConnectionManager.sendBindAllAppRequest(mClientManager);
            }
        } else {
            PushLogger.logDebug(TAG, "认证失败");
            isAuthSuccess = false;
        }

    }

    /**
     * Request code 10002 together with FLAG_UPDATE_CURRENT means each call yields the same
     * PendingIntent, so stopHeartbeat can cancel what addHeartbeatToSystem scheduled.
     * FLAG_IMMUTABLE is required for PendingIntents on newer Android versions.
     */
    private PendingIntent getAlarmAction() {
        if (PushSetting.getInstance().getContext() != null) {
            Intent intent = new Intent(PushSetting.getInstance().getContext(),
                    PushService.class);
            intent.putExtra("pushservice_heartbeat",
                    "heartbeat");
            intent.setComponent(new ComponentName(PushSetting.getInstance()
                    .getContext().getPackageName(),
                    "com.evtanix.android.pushservice.PushService"));
            intent.setAction("com.evtanix.android.push.action.HEARTBEAT");
            return PendingIntent.getService(PushSetting.getInstance()
                    .getContext(), 10002,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return null;
        }
    }

    public void startHeartbeatAndSetAlarm() {
        PushLogger.logDebug(TAG, "开始心跳包和定时器");
        heartBeat();
        addHeartbeatToSystem();
    }

    public void stopHeartbeat() {
        if (alarmManager != null && alarmAction != null) {
            alarmManager.cancel(alarmAction);
        }
    }

    /**
     * AlarmManager.set replaces any pending alarm for the same PendingIntent, so repeated calls
     * keep a single future heartbeat rather than stacking them. Returns false when no context was
     * available at construction.
     */
    public boolean addHeartbeatToSystem() {
        PushLogger.logDebug(TAG, "注册心跳");
        if (alarmManager != null && alarmAction != null) {
            // next heartbeat in 10 minutes
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock
                    .elapsedRealtime()
                    + 600000L, alarmAction);
            return true;
        }
        return false;
    }

    private void handleBindResult(StuffBaseStruct result) {
        PushLogger.logDebug(TAG, "返回绑定结果 " + result.getContent());
        mClientManager.handleBindResult(result);
    }

    private void handleUnBindResult(StuffBaseStruct result, String appId) {
        mClientManager.handleUnBindResult(result, appId);
    }

    private void handleAddTagResult(StuffBaseStruct result, String appId) {
        mClientManager.handleAddTagResult(result, appId);
    }

    private void handleDelTagResult(StuffBaseStruct result, String appId) {
        mClientManager.handleDelTagResult(result, appId);
    }

    private void handlePushMessage(StuffBaseStruct result) {
        PushLogger.logDebug(TAG, "handlePushMessage");
        mClientManager.handlepushmessage(result);
    }

    @Override
    public void handleReceveData(StuffBaseStruct buffInfo) {
        if (buffInfo == null)
            return;
        PushLogger.logDebug(TAG, "handleReceveData" + buffInfo.getType());
        // Pushed messages (type 1) need no pending request. Any other reply without a matching
        // request is dropped before it is removed from the package list.
        int packageId = buffInfo.getPackageId();
        RequestInfo requestInfo = mConnectionManager
                .getRequestInfoFromPackageList(packageId);
        if (requestInfo == null && buffInfo.getType() != 1)
            return;
        if (buffInfo.getType() == 1) {
            handlePushMessage(buffInfo);
        } else if (requestInfo.getType() == 524288) {
            // strip the charset flag before dispatching on the subtype
            switch (requestInfo.getSubtype()
                    & ((~mConnectionManager.getCharsetFlag()) & 0x7fffffff)) {
                case 0:
                    handleAuthResult(buffInfo);
                    break;
                case 1:
                    handleBindResult(buffInfo);
                    break;
                case 2:

                    handleUnBindResult(buffInfo, requestInfo.getAppId());
                    break;
                case 3:

                    handleAddTagResult(buffInfo, requestInfo.getAppId());
                    break;
                case 4:
                    handleDelTagResult(buffInfo, requestInfo.getAppId());
                    break;
                default:
                    break;
            }
        }
        // Runs for every dispatched reply, including push messages and unknown subtypes, so each
        // package id is cleared once it has been answered.
        mConnectionManager.delRequestInfoInPackageCheckList(packageId);
    }

    @Override
    public void sessionStatusChanged(Session session, int status) {
        switch (status) {
            case 1:
                PushLogger.logDebug(TAG, "Session 状态： 正在建立连接");
                break;
            case 4:
                PushLogger.logDebug(TAG, "Session 状态： 连接成功");
                onServerConnected();
                break;
            case 7:
                PushLogger.logDebug(TAG, "Session 状态： 连接断开");
                onServerDisconnected();
                break;
            // Cases 8, 12 and 10 have no break and fall through into 13, so each of them logs
            // every later message and then shares the disconnect handling. That handling marks the
            // session down, closes it and schedules a heartbeat alarm.
            case 8:
                PushLogger.logDebug(TAG, "Session 状态： 连接失败");
            case 12:
                PushLogger.logDebug(TAG, "Session 状态：域名解析失败");
            case 10:
                PushLogger.logDebug(TAG, "Session 状态：连接超时");
            case 13:
                PushLogger.logDebug(TAG, "Session 状态：域名解析超时");
                onServerDisconnected();
                PushLogger.logDebug(TAG, "异常,程序断开链接  ");
                mConnectionManager.disconnectServer();
                PushLogger.logDebug(TAG, "网络异常状态码  " + status);
                if (CommunicationManager.getInstance() != null) {
                    PushLogger.logDebug(TAG, "网络链接异常，设置心跳");
                    CommunicationManager.getInstance()
                            .addHeartbeatToSystem();
                }
                break;
            default:
                break;
        }
    }
}
