/*
 * Runs the app's background connection. onCreate builds a CommunicationManager, wires an
 * AmConnectionManager with a ChannelPackageDeliverer as the connection's data callback, attaches a
 * HangqingAuthManager session, and initialises the connection with device info and the current
 * network type. onStartCommand starts either the connection or the push channel depending on
 * intent extras, and many public methods just delegate to the connection or the auth manager.
 * Other code, such as AndroidLogoActivity, reaches the running service through the static
 * instance, which is valid from onCreate to onDestroy. connectState is a plain integer changed
 * through setConnectState, adjustConnectState and onAppStateChanged.
 */
package com.evtanix.plat.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.PushConnectManager;
import unnamed.AppPushManager;
import unnamed.PushConfigManager;
import unnamed.UserInfo;
import unnamed.PageNode;
import unnamed.ServerManager;
import unnamed.InstanceIdManager;
import unnamed.AmConnectionManager;
import unnamed.ServerRequest;
import unnamed.AuthListener;
import unnamed.CommunicationManager;
import unnamed.NetworkEventListener;
import unnamed.HangqingAuthManager;
import unnamed.PackageDeliverer;
import unnamed.ChannelPackageDeliverer;
import unnamed.RuntimeParamReceiver;
import unnamed.CollectManager;
import unnamed.ThreadPool;
import unnamed.Logger;
import unnamed.NetChecker;
import unnamed.BehaviorLogger;

public class CommunicationService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy; getInstance returns null outside that span.
     */
    private static CommunicationService instance;

    private BehaviorLogger dlc;

    /**
     * Non-null from onCreate until onDestroy clears it. Only some methods check it for null before
     * use.
     */
    private CommunicationManager connection;


    private AmConnectionManager channelManager;

    private HangqingAuthManager pushManager;


    /**
     * Values 3, 4 and 5 count as connected. Every other value does not, including 1, set by
     * AndroidLogoActivity before a network check, and 2, set by adjustConnectState.
     */
    public static class ConnectStateHelper {
        public static boolean isConnectedState(int conn) {
            switch (conn) {
                case 3:
                case 4:
                case 5:
                    return true;
                default:
                    break;
            }
            return false;
        }
    }


    /**
     * Starts at 5, which both isActiveState and isStableState accept.
     */
    private int connectState = 5;
    /**
     * When false, adjustConnectState leaves the state unchanged on deactivation; onAppStateChanged
     * sets it.
     */
    private boolean autoReconnect = true;
    private long startTime = 0;

    public void addNetworkListener(RuntimeParamReceiver listener) {
    	// Creates a CopyOnWriteArrayList on first use; a listener already present is not added
    	// twice.
    	if(listeners ==null){
    		listeners = new CopyOnWriteArrayList<RuntimeParamReceiver>();
    	}
        if (listeners != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private List<RuntimeParamReceiver> listeners = null;
    public void removeNetworkListener(RuntimeParamReceiver listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts a sticky service, and in that case only
        // the push channel is reconnected.
        if (intent == null) {
            Logger.d("CommunicationService","hexin_connect_push_flag");
            PushConnectManager.getInstance().connect();
            return START_STICKY;
        }
        String intentStr = intent.getStringExtra("hexin_connect_hangqing_flag_key");

        // The hangqing extra is checked first; an intent carrying neither extra changes nothing
        // but still returns START_STICKY.
        if ("hexin_connect_hangqing_flag".equals(intentStr)) {
            Logger.d("CommunicationService","hexin_connect_hangqing_flag");
            connection.startConnect();
            return START_STICKY;
        }

        intentStr = intent.getStringExtra("hexin_connect_push_flag_key");
        if ("hexin_connect_push_flag".equals(intentStr)) {
        	Logger.d("CommunicationService","hexin_connect_push_flag");
            PushConnectManager.getInstance().connect();
            return START_STICKY;
        }

        return START_STICKY;
    }

    public int getConnectState() {
        return this.connectState;
    }

    public void setConnectState(int conn) {
        this.connectState = conn;
    }

    public void setAutoReconnect(boolean r) {
        autoReconnect = r;
    }

    public void initPushConfig() {
        PushConfigManager.getInstance().init(getApplicationContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startTime = System.currentTimeMillis();
        instance = this;


        // The order in onCreate matters: connection must exist before AmConnectionManager and
        // setDataCallback use it, and pushManager must exist before startSession hands it the
        // connection.
        cancelAlarm(this);

        InstanceIdManager.reset();


        if (connection == null) {
            connection = new CommunicationManager();
        }

        channelManager = new AmConnectionManager(this, connection);
        // The deliverer is started before it becomes the connection's data callback.
        PackageDeliverer d = new ChannelPackageDeliverer(channelManager);
        d.start();
        connection.setDataCallback(d);


        pushManager = new HangqingAuthManager(this);


        NetChecker checker = new NetChecker(this);

        instance.startSession();
        int networkType = getNetworkType(checker);

        connection.init(buildDeviceInfo(),networkType,checker);


        initModules();
        CollectManager.init();
    }

    @SuppressWarnings("deprecation")
    public void cancelAlarm(final Context context) {

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(Hexin.getPushPendingIntent(context));

    }

    /**
     * Returns 0 when there is no manager, no active network, no type name, or an unrecognised
     * type. Returns 1 for a type named "wifi" in any case. For a name containing "mobile", such as
     * "MOBILE", it returns whatever the checker maps the subtype to.
     */
    public int getNetworkType(NetChecker checker) {
        ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        int networkType = 0;
        if (null != conManager) {
            NetworkInfo info = conManager.getActiveNetworkInfo();
            if (null != info) {
                String typeName = info.getTypeName();
                if (typeName == null)
                    networkType = 0;
                else if (typeName.equalsIgnoreCase("wifi"))
                    networkType = 1;
                else if (typeName.toLowerCase().indexOf("mobile") >= 0) {
                    networkType = checker.getMobileNetworkType(checker.getNetworkSubtype(info));
                }
            }
        }
        return networkType;
    }


    private void initModules() {
        initDataCache();
        initSubscription();
    }

    private void initSubscription() {
        PushConnectManager.getInstance().setup(instance);
    }


    private void initDataCache() {
        dlc = new BehaviorLogger();
        dlc.setContext(getApplicationContext());
    }

    public BehaviorLogger getDataCache() {
        // Creates the logger on demand when initModules has not run yet.
        if (dlc == null)
            initDataCache();
        return dlc;
    }

    public void startSession() {
        pushManager.setSession(connection);
    }

    public void stopSession() {
        if (pushManager != null)
            pushManager.clearAuthListeners();
    }

    public void addSessionCallback(AuthListener l) {
        if (pushManager != null)
            pushManager.addAuthListener(l);
    }

    /**
     * Each bind returns a new binder, and getService gives callers in the same process this
     * service object directly.
     */
    public class LocalBinder extends Binder {
        public CommunicationService getService() {
            return CommunicationService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public void enableBackgroundMode() {
        connection.disconnect(false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("CommunicationService", "onDestroy()");

        // Teardown releases the push components first, then the channel manager, drops the
        // connection reference, resets the behavior logger, clears instance and shuts down the
        // shared thread pool.
        PushConnectManager.getInstance().destroy();
        AppPushManager.getInstance();
        AppPushManager.release();

        if (channelManager != null) {
            channelManager.destroy();
            channelManager = null;
        }

        if (connection != null) {
            connection = null;
        }


        if (dlc != null)
            dlc.reset(true);

        instance = null;

        ThreadPool.shutdown();

    }

    public void bindActivity(Activity a) {
        if (channelManager != null)
            channelManager.setActivity(a);
    }

    public void addMessageListener(NetworkEventListener listener) {
        if (connection != null)
            connection.addStatusListener(listener);
    }

    public void removeMessageListener(NetworkEventListener listener) {
        if (connection != null)
            connection.removeStatusListener(listener);
    }

    public void notifyNetworkConnected(int from) {
        // The connection is told first, then each registered receiver. The list is a
        // CopyOnWriteArrayList, so the loop walks a snapshot even if listeners are added or
        // removed meanwhile.
        connection.onNetworkConnected(from);
        if (listeners != null) {
            synchronized (listeners) {
                for (RuntimeParamReceiver m : listeners) {
                    m.onNetworkConnected(from);
                }
            }
        }
    }


    public void notifyNetworkDisconnected(int from) {
        connection.onNetworkDisconnected(from);
        if (listeners != null) {
            synchronized (listeners) {
                for (RuntimeParamReceiver m : listeners) {
                    m.onNetWorkDisConnedted(from);
                }
            }
        }
    }

    public int resolveNetworkState(int networkType, NetworkInfo info) {
        return connection.getNetState().resolveState(networkType, info);
    }

    public void logRunningActivities() {
        // Logs the base activity class names of up to 10 running tasks, one per line.
        @SuppressWarnings("deprecation")
        List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningTasks(10);

        StringBuilder ns = new StringBuilder();

        for (ActivityManager.RunningTaskInfo task : tasks) {
            ns.append(task.baseActivity.getClassName()).append("\n");
        }
        Logger.log("widget", ns.toString());
    }

    public void sendStringRequest(int taskId, int queryId, int pageIndex, String value) {
        connection.addRequestToBuffer(taskId, queryId, pageIndex, value);
    }
    public void sendSimpleRequest(int taskId, int queryId, int pageIndex) {
        connection.removeRequest(taskId, queryId, pageIndex);
    }
    public void suspendRequests() {
        connection.clearRefreshBuffer();
    }
    public void resumeRequests() {
        connection.clearRefreshIds();
    }

    public void sendTaggedRequest(int taskId, int queryId, int pageIndex, String value) {
        connection.addPendingRequest(taskId, queryId, pageIndex, value);
    }

    public void sendRetryRequest(int taskId, int queryId, int pageIndex, String value) {
        connection.addRefreshRequest(taskId, queryId, pageIndex, value);
    }
    public void setHeartbeatEnabled(boolean bl) {
        connection.sendBufferedRequests(bl);
    }

    public void configureConnection(boolean variable, int taskId, boolean ignore) {
        connection.sendRefreshRequestsByFlag(variable, taskId, ignore);
    }

    public void sendPacket(int taskId, int queryId, int pageIndex, int stockId, String value, boolean userMode,
                                 boolean realTime, boolean task) {
        connection.sendRequest(taskId, queryId, pageIndex, stockId, value, userMode, realTime, task);
    }

    public void sendIntArrayPacket(int taskId, int queryId, int pageIndex, int[] ids, int type, String value) {
        connection.sendRequestWithIds(taskId, queryId, pageIndex, ids, type, value, true);
    }

    public void sendBytePacket(int taskId, int queryId, int pageIndex, byte[] content, int offset, int length,
                               boolean userMode, boolean realTime, boolean task) {
        connection.sendBinaryRequest(taskId, queryId, pageIndex, content, offset, length, userMode, realTime, task);
    }

    public void sendBytePacketWithId(int taskId, int queryId, int pageIndex, byte[] content, int offset, int length,
                                     boolean userMode, boolean realTime, boolean task, int id) {
        connection.sendBinaryRequestWithType(taskId, queryId, pageIndex, content, offset, length, userMode, realTime,
                task, id);
    }

    public void closeConnection() {
        connection.onHomePageRequest();
    }

    public void setDataHandler(PageNode handler) {
        connection.onPageChanged(handler);
    }

    public void setServerIndex(int serverIndex) {
        connection.sendPageList(serverIndex);
    }

    public void sendQuoteRequest(int taskId, int queryId, int pageIndex, int stockId, String value,
                           boolean realTime) {
        connection.sendPageRequest(taskId, queryId, pageIndex, stockId, value, realTime);

    }

    public void reconnect() {
        // This method and connectWithType do nothing once connection is null.
        if (connection != null)
            connection.clearBuffers();
    }

    public void connectWithType(int type) {
        if (connection != null)
            connection.removeBufferedRequest(type,-1);
    }
    public void clearTempRequestList(int taskId, int queryId) {
        connection.removeRefreshRequest(taskId, queryId);
    }

    public boolean isConnected() {
        // Returns false once onDestroy has cleared the connection; otherwise returns the
        // connection's authentication state.
        return connection != null ? connection.isHangqingAuthed() : false;
    }

    public CommunicationManager getConnectionManager() {
        return connection;
    }

    public static CommunicationService getInstance() {
        return instance;
    }

    public String getServerInfo() {
        return connection.getHangqingServerIp();
    }

    public String dumpStatus() {
        StringBuffer b = new StringBuffer();
        connection.appendDebugInfo(b);
        return b.toString();
    }

    public String getSessionId() {
        return connection.getNetworkTypeName();
    }

    public UserInfo getRuntimeData() {
    	// Returns null when no auth manager exists.
    	if (pushManager == null) {
			return null;
		}
        return pushManager.getDataManager();
    }

    public HangqingAuthManager getPushManager() {
        return pushManager;
    }

    public String getPushToken() {
        return pushManager.getConfigValue();
    }

    public void onAppStateChanged(boolean actived ,boolean actioned) {
        // actioned becomes autoReconnect. The state changes only when this package owns the top
        // activity of the most recent task, so calls made while the app is in the background leave
        // connectState alone.
        setAutoReconnect(actioned);

        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        boolean isRunningInTop = false;
        if (am != null) {
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(2);
            ActivityManager.RunningTaskInfo currentTask = runningTaskInfos.isEmpty() ? null : runningTaskInfos.get(0);
            String topPackageName = currentTask != null && currentTask.topActivity != null ? currentTask.topActivity.getPackageName() : null;
            if (getPackageName().equals(topPackageName)) {
                isRunningInTop = true;
            }
        }
        if (isRunningInTop ) {
            adjustConnectState(actived);
        }
    }


    /**
     * Deactivation sets the state to 2 when auto-reconnect is on and the state is not 2 already.
     * Activation sets it to 3 unless it is already 3, 4 or 5; for example, state 1 becomes 3 on
     * activation, while state 4 stays 4.
     */
    public void adjustConnectState(boolean isActived) {
        if (!isActived) {
            if (this.connectState != 2
                    && this.autoReconnect) {
                this.setConnectState(2);
            }
        } else {


            if (!ConnectStateHelper
                    .isConnectedState(connectState)) {
                this.setConnectState(3);
            }
        }
    }

    public boolean isActiveState() {
        // Only 4 and 5 count here, whereas 3 also counts for isStableState.
        return (connectState == 5) || (connectState == 4);
    }

    public boolean isStableState() {
        return ConnectStateHelper.isConnectedState(connectState);
    }
    public void refreshPush() {
        pushManager.resetSession();
    }
    public void addPushListener(ServerRequest l) {
        pushManager.sendRequest(l);
    }

    public void removeSessionCallback(AuthListener l) {
        pushManager.removeAuthListener(l);
    }

    public int getStatusCode() {
        return connection.getCurrentServerType();
    }

    public ServerManager buildDeviceInfo() {
        // Any Throwable from loadConfig is printed, and the ServerManager is still returned,
        // possibly without its config loaded.
        ServerManager result = new ServerManager();
        try {
            result.loadConfig(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }
}
