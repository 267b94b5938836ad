/*
 * Builds the application's managers, hands them to MiddlewareProxy and forwards lifecycle events
 * to the UI manager. onInit creates the managers. onResume reruns onInit, starts the communication
 * service when no instance exists and binds to it, and the binding callback wires that service
 * into MiddlewareProxy and AccountAuthManager. onResume takes its context from uiManager, so
 * setUIManager has to run first. onDestroy notifies exit listeners, releases helpers, unbinds,
 * destroys the UI manager and clears fields so the next onInit rebuilds. Per-user push records are
 * also kept here in SharedPreferences.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.HexinApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用定义
 */
public class AppFrame extends BaseController {

    /**
     * Created on the first addListener call. If none is ever added it stays null, and
     * notifyListenersExit then does nothing.
     */
    private List<AppExitListener> listeners;

    /**
     * Duplicates are detected with contains, so a listener equal to one already registered is
     * ignored and is notified only once on exit.
     */
    public void addListener(AppExitListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<AppExitListener>();
        }
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * Set by onInit and never reset, even by onDestroy, so isInitialized stays true after
     * teardown.
     */
    private boolean initialized;
    private CommunicationService communicationService;

    public AppFrame() {
    }

    @Override
    public void onInit() {
        // Rebuilds everything on the first call and again after onDestroy clears stringResources and
        // nodeManager. initialized is set before MiddlewareProxy.init receives the managers.
        if (!initialized
                || stringResources == null
                || nodeManager == null) {
            // resource configuration
            stringResources = new ResourceConfig();
            stringResources.loadProperties();
            // function
            FunctionManager functionManager = new FunctionManager();
            functionManager.init();
            // node
            nodeManager = new NodeManager();
            nodeManager.init();
            // packet
            PacketManager.getInstance().init();
            // page
            pageManager = new PageManager(this);
            // quote
            quoteModel = new QuoteModel();
            quoteModel.init();
            // frame id
            frameGroups = new FrameIdGroupTable();
            // field
            sortManager = new SortManager();
            frameIdHelper = new FrameIdHelper();
            // runtime data
            runtimeDataManager = new RuntimeDataManager();
            // tab
            stockDatabase = new StockDatabaseService(new AssetDatabaseHelper(
                    HexinApplication.getInstance(), "hexin.db"));
            // The database opened here is closed in onDestroy, and a later rebuild in onInit
            // constructs and opens a new one.
            stockDatabase.open();
            // tab view
            tabFactory = new TabViewFactory();
            // stock market
            selfStockManager = new SelfStockManager();
            selfStockManager.loadSelfStocks();
            // Registered with MiddlewareProxy, not with this class's own listener list, so
            // notifyListenersExit does not call it.
            MiddlewareProxy.addAppExitListener(selfStockManager);
            // menu
            stockListCache = StockListCache.getInstance();
            techManager = TechManager.getInstance();
            techManager.init();
            //加载服务页数据
            FirstpageNodeManager.getInstance().loadConfig();
            ServePageNodeManager.getInstance().refreshNodes();
            initialized = true;
            // uiManager, pushManager and fileListManager are not created here. Whatever the fields
            // hold, possibly null, is passed on.
            MiddlewareProxy.init(stringResources, nodeManager, uiManager, quoteModel, frameGroups,
                    pushManager, frameIdHelper, runtimeDataManager, fileListManager, sortManager, stockDatabase,
                    tabFactory, selfStockManager, functionManager, stockListCache);
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void onResume() {
        onInit();
        // 建连行情和握手;
        Intent intent = new Intent(uiManager.getContext(), CommunicationService.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("hexin_connect_hangqing_flag_key",
                "hexin_connect_hangqing_flag");
        // Starts the service only when no instance exists. A started service keeps running after
        // the unbindService in onDestroy, whereas one created only by the bind would stop when its
        // last binding goes away.
        if (CommunicationService.getInstance() == null) {
            uiManager.getContext().startService(intent);
        }
        // 启动时启动卸载监听
        uiManager.getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        MiddlewareProxy.startUninstallListenService(uiManager.getContext());
    }

    /**
     * The binder is cast to CommunicationService.LocalBinder, so the bound service must return
     * that type. Listeners are registered with MiddlewareProxy before the service is handed over,
     * and then AccountAuthManager is added as a session callback and registers its user listener.
     * A null binder skips all of this, and a disconnect leaves communicationService unchanged.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service != null) {
                communicationService = ((CommunicationService.LocalBinder) service).getService();
                MiddlewareProxy.registerCommunicationListeners();
                MiddlewareProxy.setCommunicationService(communicationService);
                communicationService.addSessionCallback(AccountAuthManager.getInstance());
                AccountAuthManager.getInstance().registerUserListener();
            }
        }
    };

    /**
     * Publishes the manager both here and to MiddlewareProxy. It also cancels the running
     * service's alarm using the new manager's context, and with no running instance there is
     * nothing to cancel.
     */
    public void setUIManager(UiManager uiManager) {
        this.uiManager = uiManager;
        MiddlewareProxy.setUIManager(uiManager);
        if (CommunicationService.getInstance() != null) {
            CommunicationService.getInstance().cancelAlarm(uiManager.getContext());
        }
    }

    /**
     * Packets arriving before setUIManager, or after onDestroy nulls uiManager, are dropped.
     */
    @Override
    public void onPacket(ActionRequest packet) {
        if (uiManager != null) {
            uiManager.dispatchPacket(packet);
        }
    }

    @Override
    public void onPause() {
        if (uiManager != null) {
            uiManager.pause();
        }

    }

    /**
     * Posts a new Message with what = 7 to the UI manager's frame handler, so the handler's thread
     * acts on it later. Nothing is sent when either the UI manager or its handler is null.
     */
    @Override
    public void onStop() {
        if (uiManager != null) {
            Handler frameHandler = uiManager.getFrameHandler();
            if (frameHandler != null) {
                Message msg = new Message();
                msg.what = 7;
                frameHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Walks from the last index down and removes each entry before calling it, so listeners run in
     * reverse order of registration and the list ends empty. Example: adding A, B, C gives calls
     * to C, B, A, and a second call finds an empty list.
     */
    private void notifyListenersExit() {
        if (listeners == null) {
            return;
        }
        int size = listeners.size();
        for (int i = size - 1; i >= 0; i--) {
            AppExitListener listener = listeners.remove(i);
            listener.onAppExit();
        }
    }

    /**
     * Order matters here. Exit listeners and helper releases run first, then communication
     * listeners are unregistered. The service is unbound while uiManager can still supply a
     * context, and only after that is uiManager destroyed and set to null. From then on the
     * null-checked forwarders do nothing.
     */
    @Override
    public void onDestroy() {
        // 清理局部退出监听
        Logger.log("AndroidAppFrame", "onExitApp");
        notifyListenersExit();

        AccountAuthManager.release();
        ApkDownloadManager.release();
        AutoUpdateManager.getInstance().release();
        ExitCleanup.run();

        MiddlewareProxy.unregisterCommunicationListeners();
        MiddlewareProxy.removeAllAuthProcessListener();
        uiManager.getContext().unbindService(serviceConnection);
        uiManager.destroy();
        uiManager = null;
        stockDatabase.close();

        // Only these fields are cleared. quoteModel, sortManager, runtimeDataManager, tabFactory,
        // selfStockManager and stockDatabase keep their objects until onInit replaces them.
        stringResources = null;
        nodeManager = null;
        pageManager = null;
        frameGroups = null;
        pushManager = null;
        frameIdHelper = null;
        fileListManager = null;
    }

    /**
     * 保存微信推送的记录
     */
    public void saveWxtsRecord(String wxtsid, String user, String isread,
                               String wxts_content) {
        // Writes four keys with a synchronous commit to a per-user preferences file named user +
        // "_wxts_text", in the layout loadWxtsRecord reads back. Without a UI manager or context
        // the record is not saved.
        if (uiManager != null) {
            Context c = uiManager.getContext();
            if (c != null) {
                SharedPreferences mPreferences = c.getSharedPreferences(
                        user + "_wxts_text", Context.MODE_PRIVATE);
                mPreferences.edit().putString("wxtsid", wxtsid)
                        .putString("username", user).putString("is_read", isread)
                        .putString("wxts_content", wxts_content).commit();
            }
        }
    }

    /**
     * 判断是否显示推送的微信提示
     *
     * @param wxtsid   微信推送id
     * @param userInfo 登录用户信息
     * @return
     */
    public boolean shouldShowWxts(String wxtsid, UserInfo userInfo) {
        // The notice is shown when the new id is greater than the stored one, when the stored id
        // or user is missing, when the user differs, or when no record can be loaded. For an equal
        // or older id from the same user, the stored is_read must be exactly "false". Example:
        // stored "10" and new "12" means shown. Stored "12" with is_read "true" means not shown,
        // and is_read null also means not shown.
        boolean flag = false;
        // A null or empty id, or a null userInfo, returns false without reading storage.
        if (wxtsid != null && !"".equals(wxtsid) && userInfo != null) {
            try {
                int wxtsidTem = Integer.parseInt(wxtsid);
                ArrayList<String> recordList = loadWxtsRecord(userInfo.getUserName());
                // A non-null list always has four entries, so this test fails only for null. That
                // happens when there is no UI manager or context, and then the notice is shown.
                if (recordList != null && recordList.size() >= 4) {
                    String wxtsidTemRecord = recordList.get(0);
                    // A missing stored id becomes "-1", which the first condition below treats as
                    // a reason to show.
                    if (wxtsidTemRecord == null || "".equals(wxtsidTemRecord)) {
                        wxtsidTemRecord = "-1";
                    }
                    int wxtsidRecord = Integer.parseInt(wxtsidTemRecord);
                    String userTemRecord = recordList.get(1);
                    String isReadRecord = recordList.get(2);
                    if (userTemRecord == null
                            || "-1".equals(wxtsidTemRecord)
                            || wxtsidTem > wxtsidRecord
                            || !userInfo.getUserName().equals(userTemRecord)) {
                        flag = true;
                    } else if ("false".equals(isReadRecord)) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                } else {
                    flag = true;
                }
            } catch (Exception e) {
                flag = false;
                e.printStackTrace();
                return flag;
            }
        }
        return flag;
    }

    /**
     * Returns [wxtsid, username, is_read, wxts_content] in that index order, with null for each
     * missing key. Returns null, not an empty list, when there is no UI manager or context.
     */
    public ArrayList<String> loadWxtsRecord(String user) {
        ArrayList<String> list = null;
        if (uiManager != null) {
            Context c = uiManager.getContext();
            if (c != null) {
                list = new ArrayList<String>();
                SharedPreferences mPreferences = c
                        .getSharedPreferences(user + "_wxts_text",
                                Context.MODE_PRIVATE);
                list.add(mPreferences.getString("wxtsid", null));
                list.add(mPreferences.getString("username", null));
                list.add(mPreferences.getString("is_read", null));
                list.add(mPreferences.getString("wxts_content", null));
            }
        }
        return list;
    }

    @Override
    public void onRefresh() {
        if (uiManager != null) {
            uiManager.refresh();
        }
    }

    @Override
    public void onUpdate() {
        if (uiManager != null) {
            uiManager.update();
        }

    }

    /**
     * Expects a UI manager to be set, that is, after setUIManager and before onDestroy.
     */
    @Override
    public void onMessage(LandscapeFrameInfo frameInfo) {
        uiManager.showFrame(frameInfo);
    }
}
