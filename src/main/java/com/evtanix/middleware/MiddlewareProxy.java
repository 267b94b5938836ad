/*
 * Gives the rest of the app one static access point to shared managers and the running
 * communication service. init stores the managers in static fields and destroy drops most of them,
 * so most lookups check for null and fall back to null, false, 0, -1 or an empty string. Network
 * helpers fetch CommunicationService.getInstance() on every call and mostly do nothing when it is
 * null. Stock, search-log and news helpers delegate to the self-stock manager, stock-list cache
 * and database service, while navigation helpers build actions for EventReporter.dispatch.
 */
package com.evtanix.middleware;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.component.FontSettingLayout;
import com.evtanix.android.component.share.ShareHXDataModel;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.exception.QueueFullException;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.Hexin;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.plat.android.JumpFromOtherAppReceiver;
import com.evtanix.plat.android.LandscapeActivity;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountManager;
import unnamed.ActionBack;
import unnamed.ActionBase;
import unnamed.ActionParam;
import unnamed.ActionRequest;
import unnamed.StockActionRequest;
import unnamed.ActionWithFlag;
import unnamed.AmConnectionManager;
import unnamed.ResourceConfig;
import unnamed.AppExitListener;
import unnamed.AppFrame;
import unnamed.QuoteModel;
import unnamed.AuthListener;
import unnamed.AvatarManager;
import unnamed.BaseController;
import unnamed.ShareConstants;
import unnamed.BehaviorLogger;
import unnamed.ConfigHelper;
import unnamed.CommunicationManager;
import unnamed.DialogFactory;
import unnamed.EventReporter;
import unnamed.FileListManager;
import unnamed.FrameIdGroupTable;
import unnamed.FrameIdHelper;
import unnamed.FunctionManager;
import unnamed.HardwareInfo;
import unnamed.HexinKeyboard;
import unnamed.InstanceIdManager;
import unnamed.Logger;
import unnamed.ManagerRegistry;
import unnamed.MiddlewareNode;
import unnamed.MobileDataCache;
import unnamed.NetworkClient;
import unnamed.NetworkEventListener;
import unnamed.NodeManager;
import unnamed.TimeInterval;
import unnamed.PageInfo;
import unnamed.SortManager;
import unnamed.PageNode;
import unnamed.StringResourceManager;
import unnamed.RuntimeDataManager;
import unnamed.SelfStockListener;
import unnamed.SelfStockManager;
import unnamed.ServerInfo;
import unnamed.ServerRequest;
import unnamed.PushDataManager;
import unnamed.JumpTarget;
import unnamed.ShareDataBuilder;
import unnamed.SharePopWindow;
import unnamed.SharePopWindowFactory;
import unnamed.SpUtils;
import unnamed.StockCodeUtils;
import unnamed.StockDatabaseService;
import unnamed.StockListCache;
import unnamed.SelfStockInfo;
import unnamed.SubscribeManager;
import unnamed.TabFactoryBase;
import unnamed.AbstractTab;
import unnamed.TabStateHolder;
import unnamed.TabUIManager;
import unnamed.ThirdLoginManager;
import unnamed.TitleLabelList;
import unnamed.ToastUtils;
import unnamed.UiManager;
import unnamed.UserAccount;
import unnamed.UserInfo;
import unnamed.WeiXinShareHelper;
import unnamed.WeiXinUserInfo;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated, and
 * all state lives in the static fields that init fills.
 */
public class MiddlewareProxy {
    private static final String APPNAME = "appname";
    private static final String APP_VERSION = "appver";
    /**
     * These are indices into PALETTE, not colour values: getPaletteColorRed, getPaletteColorGreen
     * and getPaletteColorWhite read indices 7, 2 and 15, which match CLR_A80000, CLR_00FF00 and
     * CLR_FFFFFF.
     */
    public static final int CLR_00FF00 = 2;
    public static final int CLR_00FFFFF = 3;
    public static final int CLR_A80000 = 7;
    public static final int CLR_FFFFFF = 15;
    private static final String DEVICE = "device";
    private static final String DEVICE_ID = "deviceid";
    private static final String ENCODE_TYPE_GBK = "GBK";
    /**
     * Window flag added by statusTranslucent on API 19 and above before the status bar view is
     * inserted.
     */
    public static final int FLAG_STATUS_TRANSLUCENT = 67108864;
    private static final String FOR = "for";
    public static final String HK_MARKET_ID_C = "178";
    public static final String HK_MARKET_ID_M = "177";
    private static final String INNER_VERSION = "innerver";
    private static final String INTERNALVERSION = "internalVersion";
    private static final String INVALID_DATA = "--";
    private static final String MODEL = "model";
    private static final String NET = "net";
    /**
     * getNewsState returns NEWS_INVALID's value 0 when no database service is set, and
     * insertNewsReaded stores NEWS_READED's value 2.
     */
    public static final int NEWS_INVALID = 0;
    public static final int NEWS_READED = 2;
    public static final int NEWS_UNREAD = 1;
    private static final String OSVERSION = "osversion";
    private static final String PLATFORM = "platform";
    private static final String POSTSCANID = "postscanid";
    private static final String SDKN = "sdkn";
    private static final String SDK_NUM = "sdknum";
    private static final String SERVER_ADDRESS = "serverAddr";
    private static final String SIGN_AND = "&";
    private static final String SIGN_EQAL = "=";
    private static final String SOURCEID = "sourceid";
    private static final String TAG = "MiddlewareProxy";
    private static final String TYPE = "type";
    private static final String USERID = "userid";
    private static final String USERNAME = "username";
    /**
     * Manager references that init fills; destroy nulls most of them, which is why the accessors
     * below null-check before each use.
     */
    private static ResourceConfig mConfigManager = null;
    private static StockDatabaseService mDatabaseService = null;
    private static FunctionManager mFunctionManager = null;
    /**
     * Not passed to init; created lazily by getHangqingConfigManager from the application instance
     * and recreated after destroy clears it.
     */
    private static HardwareInfo mHangqingConfigManager = null;
    private static MobileDataCache mMobileDataCache = null;
    private static NodeManager mNodeManager = null;
    private static SortManager mPageJumpManager = null;
    private static RuntimeDataManager mRuntimeDataManager = null;
    private static FrameIdHelper mScreenManager = null;
    private static SelfStockManager mSelfStockManager = null;
    private static StockListCache mStockListCacheManager = null;
    private static TabFactoryBase mUiControllerFactory = null;
    private static UiManager mUiManager = null;
    /**
     * Created lazily by getUserInfoManager; destroy drops it, so the next call builds a new one.
     */
    private static AvatarManager mUserInfoManager = null;
    /**
     * Sixteen entries read through getPaletteColor with indices 0 to 15; any index outside that
     * range yields 0 instead of throwing.
     */
    private static final int[] PALETTE = {-16777216, -16734040, -16711936, -16711681, -11250433, -11206828, -11206657, -5767168, -5723992, -3618616, -65536, -43948, -43777, -256, -172, -1};
    /**
     * Maps a unit type code to its display suffix and is filled once in the static block; an
     * unmapped code makes getUnitString return null.
     */
    private static final HashMap<Integer, String> UNIT_MAP = new HashMap<>();
    /**
     * Chooses which tab's title label list the get, save and backup methods use; stays 0 until
     * setSelectTabIndex is called.
     */
    private static int selectTabIndex = 0;
    /**
     * Server index last recorded by connectIndicatedServer or recordUserSelectedServerType; -1
     * means none has been recorded yet.
     */
    private static int serverType = -1;
    /**
     * Hardware info text cached by getHdInfo; stays null until getHdInfo runs while a UI manager
     * is set.
     */
    private static String hdInfo = null;

    static {
        // Keys 16, 32, 48 and 64 map to unit suffixes, with 32 mapping to a percent sign; key 0
        // maps to an empty string so that type prints no suffix.
        UNIT_MAP.put(16, "万手");
        UNIT_MAP.put(32, "%");
        UNIT_MAP.put(48, "亿");
        UNIT_MAP.put(64, "万");
        UNIT_MAP.put(0, "");
    }

    private MiddlewareProxy() {
    }

    /**
     * Stores the managers that are kept in static fields, builds a new MobileDataCache from
     * configMgr on every call, and creates the hardware info eagerly so later getters find it
     * ready.
     */
    public static void init(ResourceConfig configMgr, NodeManager nodeManager, UiManager uiManager, QuoteModel appEventManager, FrameIdGroupTable frameIdManager, PushDataManager serviceManager, FrameIdHelper screenManager, RuntimeDataManager rdm, FileListManager hm, SortManager pageJumpManager, StockDatabaseService dbService, TabFactoryBase uiControllerFactory, SelfStockManager selfstockmanager, FunctionManager funmanager, StockListCache listCackManager) {
        mConfigManager = configMgr;
        mNodeManager = nodeManager;
        mUiManager = uiManager;
        mScreenManager = screenManager;
        mRuntimeDataManager = rdm;
        mPageJumpManager = pageJumpManager;
        mDatabaseService = dbService;
        mUiControllerFactory = uiControllerFactory;
        mMobileDataCache = new MobileDataCache(configMgr);
        mSelfStockManager = selfstockmanager;
        mFunctionManager = funmanager;
        mStockListCacheManager = listCackManager;
        // The return value is ignored; the call only makes sure mHangqingConfigManager exists.
        getHangqingConfigManager();
    }

    /**
     * Replaces only the UI manager and leaves every other manager set by init untouched.
     */
    public static void setUIManager(UiManager uiManager) {
        mUiManager = uiManager;
    }

    /**
     * Releases the screen helper and clears the stock-list cache before dropping those references,
     * since the objects can no longer be reached once the fields are null. The function manager,
     * tab factory and mobile data cache stay set; every other manager field becomes null, and
     * later calls fall back to their defaults.
     */
    public static void destroy() {
        mConfigManager = null;
        mNodeManager = null;
        mUiManager = null;
        if (mScreenManager != null) {
            mScreenManager.release();
            mScreenManager = null;
        }
        mRuntimeDataManager = null;
        mPageJumpManager = null;
        mDatabaseService = null;
        mSelfStockManager = null;
        if (mStockListCacheManager != null) {
            mStockListCacheManager.clearCache();
        }
        mStockListCacheManager = null;
        mHangqingConfigManager = null;
        mUserInfoManager = null;
    }

    /**
     * Does nothing when no communication service is running; otherwise it sets the behavior
     * logger's interval to 0 before updating its timer, so the timer update sees the zero
     * interval.
     */
    public static void exitCbas() {
        BehaviorLogger behavior = getUserBehaviorInstance();
        if (behavior != null) {
            behavior.setIntervalSeconds(0);
            behavior.updateTimer();
        }
    }

    /**
     * The first call creates HardwareInfo from the HexinApplication instance and later calls reuse
     * it. After destroy nulls the field, the next call builds a fresh one.
     */
    public static HardwareInfo getHangqingConfigManager() {
        if (mHangqingConfigManager == null) {
            mHangqingConfigManager = new HardwareInfo(HexinApplication.getInstance());
        }
        return mHangqingConfigManager;
    }

    /**
     * Same lazy pattern: a new AvatarManager is created on first use and again after destroy.
     */
    public static AvatarManager getUserInfoManager() {
        if (mUserInfoManager == null) {
            mUserInfoManager = new AvatarManager();
        }
        return mUserInfoManager;
    }

    public static void connect(int waitTime) {
    }

    public static void stopConnect(int waitTime) {
    }

    public static void stopConnectAll() {
    }

    /**
     * A missing service or a missing connection manager makes the switch a silent no-op.
     */
    public static void connectSwitchServer(ServerInfo serverInfo) {
        CommunicationService mCommunicationService = CommunicationService.getInstance();
        if (mCommunicationService != null) {
            CommunicationManager manager = mCommunicationService.getConnectionManager();
            if (manager != null) {
                manager.reconnectServer(serverInfo);
            }
        }
    }

    /**
     * The index is recorded only when a connection manager exists, and before reconnecting, so
     * getUserSelectedServerType already reports it while the reconnect runs.
     */
    public static void connectIndicatedServer(int indicatedServerIndex) {
        CommunicationService mCommunicationService = CommunicationService.getInstance();
        if (mCommunicationService != null) {
            CommunicationManager manager = mCommunicationService.getConnectionManager();
            if (manager != null) {
                recordUserSelectedServerType(indicatedServerIndex);
                manager.reConnectIndicatedServer(indicatedServerIndex, true, true);
            }
        }
    }

    public static void recordUserSelectedServerType(int indicatedServerIndex) {
        serverType = indicatedServerIndex;
    }

    /**
     * Returns -1 until an index has been recorded.
     */
    public static int getUserSelectedServerType() {
        return serverType;
    }

    /**
     * Like every CommunicationService wrapper in this class, this silently drops the call when
     * getInstance returns null, so callers get no error when the service is not running.
     */
    public static void addRequestToBuffer(int type, int functionId, int windowsId, String params) {
        CommunicationService service = CommunicationService.getInstance();
        if (service != null) {
            service.sendStringRequest(type, functionId, windowsId, params);
        }
    }

    public static void removeRequestStruct(int type, int functionId, int windowsId) {
        CommunicationService service = CommunicationService.getInstance();
        if (service != null) {
            service.sendSimpleRequest(type, functionId, windowsId);
        }
    }

    /**
     * This calls suspendRequests, and justClearTempRequestListForRealdata below calls
     * resumeRequests; go by these calls rather than the method names.
     */
    public static void justClearTempRequestForRealdata() {
        CommunicationService service = CommunicationService.getInstance();
        if (service != null) {
            service.suspendRequests();
        }
    }

    public static void justClearTempRequestListForRealdata() {
        CommunicationService service = CommunicationService.getInstance();
        if (service != null) {
            service.resumeRequests();
        }
    }

    /**
     * This one uses sendTaggedRequest; the temp-buffer variant below uses sendRetryRequest with
     * the same arguments.
     */
    public static void justAddRequestToBufferForRealdata(int type, int functionId, int windowsId, String params) {
        CommunicationService service = CommunicationService.getInstance();
        if (service != null) {
            service.sendTaggedRequest(type, functionId, windowsId, params);
        }
    }

    public static void justAddRequestToTempBufferForRealdata(int type, int functionId, int windowsId, String params) {
        CommunicationService service = CommunicationService.getInstance();
        if (service != null) {
            service.sendRetryRequest(type, functionId, windowsId, params);
        }
    }

    /**
     * isOpen is passed straight to setHeartbeatEnabled on the service.
     */
    public static void requestFlush(boolean isOpen) {
        CommunicationService service = CommunicationService.getInstance();
        if (service != null) {
            service.setHeartbeatEnabled(isOpen);
        }
    }

    /**
     * All three arguments go to configureConnection in the same order.
     */
    public static void requestFlushTempReqbuf(boolean isOpen, int obj, boolean directSend) {
        CommunicationService service = CommunicationService.getInstance();
        if (service != null) {
            service.configureConnection(isOpen, obj, directSend);
        }
    }

    /**
     * Shortest form: not buffered, not direct-sent, sent immediately, and routed through the
     * six-argument overload into the seven-argument one with the shared thread id 65536.
     */
    public static void request(int type, int functionId, int windowsId, String params) {
        request(type, functionId, windowsId, params, false, false);
    }

    /**
     * The only string overload that lets the caller choose threadId; it fixes addtobuffer to true
     * and directSend and immediately to false.
     */
    public static void request(int type, int functionId, int windowsId, int threadId, String params) {
        CommunicationService service = CommunicationService.getInstance();
        if (service != null) {
            service.sendPacket(type, functionId, windowsId, threadId, params, true, false, false);
        }
    }

    /**
     * Leaves directSend false and immediately true.
     */
    public static void request(int type, int functionId, int windowsId, String params, boolean addtobuffer) {
        request(type, functionId, windowsId, params, addtobuffer, false, true);
    }

    public static void request(int type, int functionId, int windowsId, String params, boolean addtobuffer, boolean directSend) {
        request(type, functionId, windowsId, params, addtobuffer, directSend, true);
    }

    /**
     * Common sink for the string overloads that take no thread id; all of them send with the
     * thread id 65536.
     */
    public static void request(int type, int functionId, int windowsId, String params, boolean addtobuffer, boolean directSend, boolean immediately) {
        CommunicationService service = CommunicationService.getInstance();
        if (service != null) {
            service.sendPacket(type, functionId, windowsId, 65536, params, addtobuffer, directSend, immediately);
        }
    }

    /**
     * Same as the seven-argument form but with a thread id supplied by the caller.
     */
    public static void request(int type, int functionId, int windowsId, String params, boolean addtobuffer, boolean directSend, boolean immediately, int threadId) {
        CommunicationService service = CommunicationService.getInstance();
        if (service != null) {
            service.sendPacket(type, functionId, windowsId, threadId, params, addtobuffer, directSend, immediately);
        }
    }

    /**
     * Sends the int code list together with the string params, using the same shared thread id
     * 65536.
     */
    public static void requestWidget(int type, int functionId, int windowsId, int[] codelist, String params) {
        CommunicationService service = CommunicationService.getInstance();
        if (service != null) {
            service.sendIntArrayPacket(type, functionId, windowsId, codelist, 65536, params);
        }
    }

    /**
     * offset and count are passed to sendBytePacket unchecked, so the caller must keep them within
     * the bounds of data.
     */
    public static void request(int type, int functionId, int indexId, byte[] data, int offset, int count, boolean addtobuffer, boolean directSend, boolean immediately) {
        CommunicationService service = CommunicationService.getInstance();
        if (service != null) {
            service.sendBytePacket(type, functionId, indexId, data, offset, count, addtobuffer, directSend, immediately);
        }
    }

    /**
     * Same as the previous overload, with packageId added for sendBytePacketWithId.
     */
    public static void request(int type, int functionId, int indexId, byte[] data, int offset, int count, boolean addtobuffer, boolean directSend, boolean immediately, int packageId) {
        CommunicationService service = CommunicationService.getInstance();
        if (service != null) {
            service.sendBytePacketWithId(type, functionId, indexId, data, offset, count, addtobuffer, directSend, immediately, packageId);
        }
    }

    /**
     * The three requestStopRealTimeData overloads do different things depending on the argument:
     * with no argument they close the connection, with a PageNode they set it as the data handler,
     * and with an int they set it as the server index.
     */
    public static void requestStopRealTimeData() {
        CommunicationService service = CommunicationService.getInstance();
        if (service != null) {
            service.closeConnection();
        }
    }

    public static void requestStopRealTimeData(PageNode node) {
        CommunicationService service = CommunicationService.getInstance();
        if (service != null) {
            service.setDataHandler(node);
        }
    }

    public static void requestStopRealTimeData(int id) {
        CommunicationService service = CommunicationService.getInstance();
        if (service != null) {
            service.setServerIndex(id);
        }
    }

    /**
     * Background requests go through sendQuoteRequest with the caller's thread id and directSend
     * flag.
     */
    public static void requestInBackGround(int type, int functionId, int windowsId, int threadId, String params, boolean directSend) {
        CommunicationService service = CommunicationService.getInstance();
        if (service != null) {
            service.sendQuoteRequest(type, functionId, windowsId, threadId, params, directSend);
        }
    }

    /**
     * The no-argument form reconnects; the int form below connects with the given connectMode
     * instead.
     */
    public static void clearRequestPageList() {
        CommunicationService service = CommunicationService.getInstance();
        if (service != null) {
            service.reconnect();
        }
    }

    public static void clearRequestPageList(int connectMode) {
        CommunicationService service = CommunicationService.getInstance();
        if (service != null) {
            service.connectWithType(connectMode);
        }
    }

    public static void justClearTempRequestList(int id, int packageId) {
        CommunicationService service = CommunicationService.getInstance();
        if (service != null) {
            service.clearTempRequestList(id, packageId);
        }
    }

    /**
     * Only a non-empty sid is formatted, and if formatting yields null nothing is saved. The
     * formatted value goes both to the runtime cache and to shared preferences, so getSidFromLocal
     * can still recover it once the runtime copy is gone.
     */
    public static void saveUserSidToLocal(String sid) {
        if (sid != null && !"".equals(sid)) {
            String oldsid = UserInfo.formatSid(sid);
            if (oldsid != null) {
                Logger.info(TAG, "MiddlewareProxy_saveUserSidToLocal:sid=" + oldsid);
                if (mRuntimeDataManager != null) {
                    mRuntimeDataManager.setUserSid(oldsid);
                }
                CommunicationService mService = CommunicationService.getInstance();
                if (mService != null) {
                    // Shared preferences need a Context and the service instance serves as one, so
                    // without a running service the sid is kept only in memory.
                    SpUtils.putString(mService, "sp_user_sid", "sp_key_user_sid", oldsid);
                }
            }
        }
    }

    /**
     * Reads the in-memory sid first and falls back to shared preferences. A sid found on disk is
     * copied back into the runtime cache so later calls skip the disk read. Returns null when
     * neither source holds one.
     */
    public static String getSidFromLocal() {
        String sid = null;
        if (mRuntimeDataManager != null) {
            sid = mRuntimeDataManager.getUserSid();
        }
        if (sid == null) {
            CommunicationService mService = CommunicationService.getInstance();
            if (mService != null) {
                sid = SpUtils.getString(mService, "sp_user_sid", "sp_key_user_sid");
                if (sid != null && mRuntimeDataManager != null) {
                    mRuntimeDataManager.setUserSid(sid);
                }
            }
        }
        return sid;
    }

    /**
     * A null code, or a code not in the self-stock list, clears the pending name and code and
     * shows the tip_del_selfstock_repeat toast. Otherwise the code is stored as the pending
     * self-stock code with an empty name, the stock is deleted, and the success toast is shown.
     */
    public static void deleteSelfcode(String code) {
        HexinApplication context = HexinApplication.getInstance();
        if (code == null || !isSelfStock(code)) {
            if (mRuntimeDataManager != null) {
                mRuntimeDataManager.setSelfStockName("");
                mRuntimeDataManager.setSelfStockCode("");
            }
            ToastUtils.show(HexinApplication.getInstance(), HexinApplication.getInstance().getResources().getString(R.string.tip_del_selfstock_repeat), 2000, 0);
            return;
        }
        if (mRuntimeDataManager != null) {
            mRuntimeDataManager.setSelfStockName("");
            mRuntimeDataManager.setSelfStockCode(code);
        }
        deleteSelfStock(code);
        ToastUtils.show(context, context.getResources().getString(R.string.tip_delete_selfstock_success), 2000, 0);
    }

    /**
     * Checks in order: a null code or a list already holding 600 stocks, then whether the code is
     * already present. With 600 stocks and any non-null code, only the max toast shows. With 10
     * stocks and a code already in the list, the pending fields are cleared and the repeat toast
     * shows. Otherwise the name and code become pending and the stock is added.
     */
    public static void addSelfcode(String code, String name) {
        HexinApplication context = HexinApplication.getInstance();
        if (code == null || getSelfStockInfoSize() >= 600) {
            // Only the limit case returns here; a null code falls through, clears the pending
            // fields and shows the repeat toast.
            if (code != null && getSelfStockInfoSize() >= 600) {
                ToastUtils.show(context, context.getResources().getString(R.string.selfcode_reach_max), 2000, 0);
                return;
            }
            if (mRuntimeDataManager != null) {
                mRuntimeDataManager.setSelfStockName("");
                mRuntimeDataManager.setSelfStockCode("");
            }
            ToastUtils.show(context, context.getResources().getString(R.string.tip_add_selfstock_repeat), 2000, 0);
            return;
        }
        if (!isSelfStock(code)) {
            if (mRuntimeDataManager != null) {
                mRuntimeDataManager.setSelfStockName(name);
                mRuntimeDataManager.setSelfStockCode(code);
            }
            addSelfStockToDB(code, name);
            ToastUtils.show(context, context.getResources().getString(R.string.tip_add_selfstock_success), 2000, 0);
            return;
        }
        if (mRuntimeDataManager != null) {
            mRuntimeDataManager.setSelfStockName("");
            mRuntimeDataManager.setSelfStockCode("");
        }
        ToastUtils.show(context, context.getResources().getString(R.string.tip_add_selfstock_repeat), 2000, 0);
    }

    public static void resetWeituoState() {
        AccountManager.getInstance().clearAccountTokens();
    }

    /**
     * Both version getters return -1 when no database service is set.
     */
    public static int getVersion(String market) {
        if (mDatabaseService == null) {
            return -1;
        }
        return mDatabaseService.getVersion(market);
    }

    public static int getMaxVersion() {
        if (mDatabaseService == null) {
            return -1;
        }
        return mDatabaseService.getMaxVersion();
    }

    /**
     * Returns null when no tab factory is set, so callers must handle a null tab.
     */
    public static AbstractTab createController(int framId, int panelId) {
        if (mUiControllerFactory != null) {
            return mUiControllerFactory.createTab(framId, panelId);
        }
        return null;
    }

    /**
     * Returns false both when no cache is set and when the cache's addStock returns false.
     */
    public static boolean checkAndAddSelfStockToCache(EQBasicStockInfo stock) {
        if (mStockListCacheManager != null) {
            return mStockListCacheManager.addStock(stock);
        }
        return false;
    }

    /**
     * Name and market come from the in-memory stock-list cache; the pinyin getter below reads from
     * the database service instead.
     */
    public static String getStockName(String stockcode) {
        if (mStockListCacheManager != null) {
            return mStockListCacheManager.getStockName(stockcode);
        }
        return null;
    }

    /**
     * Returns the code's pinyin from the database service, or null when no database service is
     * set.
     */
    public static String getStockPinYin(String stockcode) {
        if (mDatabaseService != null) {
            return mDatabaseService.getStockPinYin(stockcode);
        }
        return null;
    }

    public static String getStockMarket(String stockcode) {
        if (mStockListCacheManager != null) {
            return mStockListCacheManager.getStockMarket(stockcode);
        }
        return null;
    }

    /**
     * Null or empty codes are rejected first. Otherwise the market taken from the cache decides,
     * and a code the cache does not know gives a null market and therefore false.
     */
    public static boolean isHKStock(String stockcode) {
        if (stockcode == null || "".equals(stockcode)) {
            return false;
        }
        return isHKMarket(getStockMarket(stockcode));
    }

    /**
     * The market must be numeric after trimming; 73 and 176 through 182 count, which includes
     * HK_MARKET_ID_M and HK_MARKET_ID_C. For example, " 178 " returns true, while "175" and "abc"
     * return false. The catch turns any parse failure, such as a number too large for an int, into
     * false.
     */
    public static boolean isHKMarket(String market) {
        if (market != null && !"".equals(market) && HexinUtils.isDigital(market.trim())) {
            try {
                int mid = Integer.parseInt(market.trim());
                if (mid == 176 || mid == 73 || mid == 177 || mid == 179 || mid == 180 || mid == 181 || mid == 182 || mid == 178) {
                    return true;
                }
                return false;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Same guard and cache lookup as isHKStock, with the market test delegated to StockCodeUtils;
     * isUSStock below follows the same pattern.
     */
    public static boolean isHGTStock(String stockcode) {
        if (stockcode == null || "".equals(stockcode)) {
            return false;
        }
        String market = getStockMarket(stockcode);
        return StockCodeUtils.isCode73(market);
    }

    public static boolean isUSStock(String stockcode) {
        if (stockcode == null || "".equals(stockcode)) {
            return false;
        }
        String market = getStockMarket(stockcode);
        return StockCodeUtils.isInTypeE(market);
    }

    public static void deleteStockByCodeFromStockListCache(String code) {
        if (mStockListCacheManager != null) {
            mStockListCacheManager.removeStock(code);
        }
    }

    /**
     * Each Cursor query here returns null when no database service is set; a Cursor that is
     * returned belongs to the caller, who must close it.
     */
    public static Cursor querySearchLog(int stockCount) {
        if (mDatabaseService != null) {
            return mDatabaseService.querySearchHistory(stockCount);
        }
        return null;
    }

    public static Cursor querySearchLogSameAsStockSearch(int num) {
        if (mDatabaseService != null) {
            return mDatabaseService.querySearchHistoryDetailed(num);
        }
        return null;
    }

    public static Cursor queryWithSql(String sql) {
        if (mDatabaseService != null) {
            return mDatabaseService.rawQuery(sql);
        }
        return null;
    }

    public static void recordSearchLog(String obj) {
        if (mDatabaseService != null) {
            mDatabaseService.recordSearchLog(obj);
        }
    }

    public static void delAllSearchLogData() {
        if (mDatabaseService != null) {
            mDatabaseService.clearSearchLog();
        }
    }

    /**
     * Returns false when no self-stock manager is set, so addSelfcode and deleteSelfcode then
     * treat every code as absent.
     */
    public static boolean isSelfStock(String code) {
        if (mSelfStockManager != null) {
            return mSelfStockManager.containsStock(code);
        }
        return false;
    }

    /**
     * The added and deleted arrays are passed to replaceStocks together in a single call.
     */
    public static void syncSelfstock(String[] added, String[] deleted) {
        if (mSelfStockManager != null) {
            mSelfStockManager.replaceStocks(added, deleted);
        }
    }

    public static void clearSelfCodeList() {
        if (mSelfStockManager != null) {
            mSelfStockManager.clearSelfStocks();
        }
    }

    public static void initLocalSelfStockList() {
        if (mSelfStockManager != null) {
            mSelfStockManager.loadSelfStocks();
        }
    }

    /**
     * number is passed as the version; mergeStockInfoToDB calls this with getMaxVersion(), and
     * mergeSelfStockToDB passes the same kind of value to applyStockListChanges directly.
     */
    public static void syncStocklist(String key, String[] columns, String[][] values, int number, boolean add) {
        if (mDatabaseService != null) {
            mDatabaseService.applyStockListChanges(key, columns, values, number, add);
        }
    }

    public static String[] getSelfCodeList() {
        if (mSelfStockManager != null) {
            return mSelfStockManager.getSelfStockCodes();
        }
        return null;
    }

    /**
     * Unlike the other self-stock helpers, this one creates a new SelfStockManager when none is
     * set, so the field is non-null once it returns.
     */
    public static Vector<SelfStockInfo> getSelfStockInfoList() {
        if (mSelfStockManager == null) {
            mSelfStockManager = new SelfStockManager();
        }
        return mSelfStockManager.getSelfStockVector();
    }

    /**
     * Returns 0 without a manager instead of creating one, so addSelfcode's 600-stock check passes
     * when no list is loaded.
     */
    public static int getSelfStockInfoSize() {
        if (mSelfStockManager == null) {
            return 0;
        }
        return mSelfStockManager.getSelfStockVector().size();
    }

    public static SelfStockManager getSelfStockManager() {
        return mSelfStockManager;
    }

    public static void addSelfStockToDB(String code, String name) {
        if (mSelfStockManager != null) {
            mSelfStockManager.addStock(code, name);
        }
    }

    /**
     * Acts only on a non-null info with a code. When the cache has no name for the code, one row
     * is inserted through syncStocklist at the current max version. When a cached name exists, the
     * row is updated only if the incoming name is meaningful, meaning not empty, "null" or "--",
     * and differs from the cached name.
     */
    public static void mergeStockInfoToDB(EQBasicStockInfo stockInfo) {
        Logger.debug("AM_SEARCHER", "mergeStockInfoToDB");
        if (stockInfo != null) {
            if (stockInfo.stockCode != null) {
                String stockName = getStockName(stockInfo.stockCode);
                if (stockName == null) {
                    int version = getMaxVersion();
                    // Same header layout as mergeSelfStockToDB: an unnamed first column holding
                    // the "+" marker, then code, name, pinyin (empty when null) and market. Here
                    // the market goes through String.valueOf with no digit check.
                    syncStocklist("", new String[]{"", "code", "name", "pinyin", "market"}, new String[][]{new String[]{"+", stockInfo.stockCode, stockInfo.stockName, stockInfo.pinyin == null ? "" : stockInfo.pinyin, String.valueOf(stockInfo.market)}}, version, true);
                } else if (stockInfo.stockName != null && !"".equals(stockInfo.stockName) && !"null".equals(stockInfo.stockName) && !"--".equals(stockInfo.stockName) && !stockName.equals(stockInfo.stockName)) {
                    // The cache is updated before the database, so getStockName sees the new name
                    // right away.
                    if (mStockListCacheManager != null) {
                        mStockListCacheManager.updateStock(stockInfo);
                    }
                    int version2 = getMaxVersion();
                    String[] keys = {"code", "name", "pinyin", "market"};
                    String[] values = new String[4];
                    values[0] = stockInfo.stockCode;
                    values[1] = stockInfo.stockName;
                    values[2] = stockInfo.pinyin == null ? "" : stockInfo.pinyin;
                    // A market that is not all digits is stored as an empty string.
                    values[3] = HexinUtils.isDigital(stockInfo.market) ? stockInfo.market : "";
                    if (mDatabaseService != null) {
                        // The row to update is the one whose code column equals stockCode.
                        mDatabaseService.updateStockFields("", keys, values, version2, true, "code", stockInfo.stockCode);
                    }
                }
            }
        }
    }

    /**
     * Skips the merge when the cached entry already has both the same name and the same market; a
     * missing entry, or a mismatch in either field, calls mergeStockInfoToDB.
     */
    public static void judgeAndMergeStockInfoToDB(EQBasicStockInfo stockInfo) {
        Logger.debug("AM_SEARCHER", "judgeAndMergeStockInfoToDB");
        if (stockInfo != null) {
            EQBasicStockInfo localStock = getStockInfo(stockInfo.stockCode);
            if (localStock == null || localStock.stockName == null || localStock.market == null || !localStock.stockName.equals(stockInfo.stockName) || !localStock.market.equals(stockInfo.market)) {
                mergeStockInfoToDB(stockInfo);
            }
        }
    }

    /**
     * Batch insert that fills a count-by-5 table in one pass and applies it with a single
     * applyStockListChanges call at the current max version. For two stocks it builds two rows
     * shaped like {"+", code, name, pinyin, market}, where a null pinyin and a non-numeric market
     * both become "". A null or empty list, or a missing database service, does nothing.
     */
    public static void mergeSelfStockToDB(ArrayList<EQBasicStockInfo> stocks) {
        if (mDatabaseService != null && stocks != null && stocks.size() > 0) {
            int count = stocks.size();
            String[] headers = {"", "code", "name", "pinyin", "market"};
            // Array.newInstance with two dimensions returns a String[count][5], which the loop
            // then fills row by row.
            String[][] datas = (String[][]) Array.newInstance(String.class, count, headers.length);
            int maxVersion = getMaxVersion();
            for (int i = 0; i < count; i++) {
                EQBasicStockInfo stockInfo = stocks.get(i);
                datas[i][0] = "+";
                datas[i][1] = stockInfo.stockCode;
                datas[i][2] = stockInfo.stockName;
                datas[i][3] = stockInfo.pinyin == null ? "" : stockInfo.pinyin;
                datas[i][4] = HexinUtils.isDigital(stockInfo.market) ? stockInfo.market : "";
            }
            mDatabaseService.applyStockListChanges("", headers, datas, maxVersion, true);
        }
    }

    public static EQBasicStockInfo getStockInfo(String stockcode) {
        if (mStockListCacheManager != null) {
            return mStockListCacheManager.getStockInfo(stockcode);
        }
        return null;
    }

    /**
     * Returns null rather than an empty list when no cache is set.
     */
    public static List<SelfStockInfo> getStockInfosByConditionSql(String sql) {
        if (mStockListCacheManager != null) {
            return mStockListCacheManager.searchStocks(sql);
        }
        return null;
    }

    public static void deleteSelfStock(String code) {
        if (mSelfStockManager != null) {
            mSelfStockManager.removeStock(code);
        }
    }

    /**
     * For example, getPaletteColor(16) and getPaletteColor(-1) both return 0, because valid
     * indices run from 0 to 15.
     */
    public static int getPaletteColor(int index) {
        if (index < 0 || index >= PALETTE.length) {
            return 0;
        }
        return PALETTE[index];
    }

    public static int getPaletteColorRed() {
        return getPaletteColor(7);
    }

    public static int getPaletteColorGreen() {
        return getPaletteColor(2);
    }

    public static int getPaletteColorWhite() {
        return getPaletteColor(15);
    }

    /**
     * Writes state 2, the value of NEWS_READED.
     */
    public static void insertNewsReaded(long md5, String title, long time) {
        if (mDatabaseService != null) {
            mDatabaseService.saveNewsLog(md5, title, time, 2, true);
        }
    }

    /**
     * The fallback 0 equals NEWS_INVALID.
     */
    public static int getNewsState(long md5, String title) {
        if (mDatabaseService != null) {
            return mDatabaseService.queryNewsState(md5, title);
        }
        return 0;
    }

    public static void syncNewsPart(String[] arrays) {
        if (mDatabaseService != null) {
            mDatabaseService.deleteNewsPartsNotIn(arrays);
        }
    }

    /**
     * Returns null for any type not in UNIT_MAP, so callers that append the result should check
     * for null first.
     */
    public static String getUnitString(int type) {
        return UNIT_MAP.get(type);
    }

    /**
     * Same text as INVALID_DATA.
     */
    public static String getDisplayedInvalidData() {
        return "--";
    }

    /**
     * Single entry point for UI actions; back, the login helpers and the jump helpers below all
     * build an action and pass it here.
     */
    public static void executorAction(ActionBase action) {
        EventReporter.dispatch(action);
    }

    /**
     * Ignored once destroy has nulled the screen helper.
     */
    public static void showPageChanged(int pageid) {
        if (mScreenManager != null) {
            mScreenManager.onPageJump(pageid);
        }
    }

    /**
     * getStringPropertiesValue and getProperty read the same key from the config manager but
     * differ when no manager is set: this one returns null and getProperty returns an empty
     * string.
     */
    public static String getStringPropertiesValue(String key) {
        if (mConfigManager != null) {
            return mConfigManager.getString(key);
        }
        return null;
    }

    public static boolean getDebugMode() {
        if (mConfigManager != null) {
            return mConfigManager.isDebugMode();
        }
        return false;
    }

    /**
     * Output is the push token with carriage returns removed, then the version code and name, then
     * the service status dump; token and dump are left out when the communication service is not
     * running.
     */
    public static String getQAInfo() {
        StringBuffer sb = new StringBuffer();
        CommunicationService mCommunicationService = CommunicationService.getInstance();
        // The token falls back to an empty string, so replaceAll is not called on null when the
        // service is absent.
        String devicesToken = mCommunicationService != null ? mCommunicationService.getPushToken() : "";
        sb.append(devicesToken.replaceAll("\r", ""));
        if (mRuntimeDataManager != null) {
            // No separator is added before "versionCode=", so it follows the token text directly.
            sb.append("versionCode=").append(mRuntimeDataManager.getVersionCode()).append("\nversionName=").append(mRuntimeDataManager.getVersionName());
        }
        if (mCommunicationService != null) {
            sb.append(mCommunicationService.dumpStatus());
        }
        return sb.toString();
    }

    /**
     * Builds an &-separated string. With model "M1", release "9" and version name "1.0", the
     * result starts "platform&type=M1&sdkn=9&innerver=", then the fixed inner version, then
     * "&appver=1.0", followed by "&serverAddr=..." when the service runs. The platform key is
     * written without a value.
     */
    public static StringBuffer getFeedbackInfo() {
        StringBuffer sb = new StringBuffer();
        sb.append(PLATFORM).append(SIGN_AND).append(TYPE).append(SIGN_EQAL).append(Build.MODEL);
        sb.append(SIGN_AND).append(SDKN).append(SIGN_EQAL).append(Build.VERSION.RELEASE);
        sb.append(SIGN_AND).append(INNER_VERSION).append(SIGN_EQAL).append("GJ037.08.212");
        if (mRuntimeDataManager != null) {
            sb.append(SIGN_AND).append(APP_VERSION).append(SIGN_EQAL).append(mRuntimeDataManager.getVersionName());
        }
        CommunicationService mCommunicationService = CommunicationService.getInstance();
        if (mCommunicationService != null) {
            sb.append(SIGN_AND).append(SERVER_ADDRESS).append(SIGN_EQAL).append(mCommunicationService.getServerInfo());
        }
        return sb;
    }

    /**
     * Returns key-value pairs instead of one string. It reads the version name from
     * mRuntimeDataManager directly, so init must have run before this is called.
     */
    public static HashMap<String, String> getFeedbackMapInfo(Context context) {
        HardwareInfo hardwareInfo = getHangqingConfigManager();
        HashMap<String, String> feedback = new HashMap<>();
        feedback.put(PLATFORM, "gPhone");
        feedback.put(APP_VERSION, mRuntimeDataManager.getVersionName());
        feedback.put(INNER_VERSION, "GJ037.08.212");
        feedback.put(POSTSCANID, "96");
        feedback.put(SDK_NUM, Build.VERSION.RELEASE);
        feedback.put(MODEL, Build.MODEL);
        // "for" comes from the hardware config, and DEVICE_ID is filled with the device model, the
        // same value as MODEL.
        feedback.put(FOR, hardwareInfo.getConfig("for"));
        feedback.put(DEVICE_ID, Build.MODEL);
        if (getUserInfo() != null) {
            // The user id is put before the name is GBK URL-decoded, so a decoding failure leaves
            // the id in the map without a user name.
            try {
                feedback.put(USERID, getUserInfo().getUserId());
                feedback.put(USERNAME, URLDecoder.decode(getUserInfo().getUserName(), "GBK"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        CommunicationService mCommunicationService = CommunicationService.getInstance();
        if (mCommunicationService != null) {
            feedback.put(SERVER_ADDRESS, mCommunicationService.getServerInfo());
        }
        return feedback;
    }

    /**
     * Reads sourceid from the hardware config, creating HardwareInfo first if needed.
     */
    public static String getSourceId() {
        HardwareInfo hardwareInfo = getHangqingConfigManager();
        return hardwareInfo.getConfig(SOURCEID);
    }

    /**
     * A null context yields an empty JSONObject and a JSONException yields null, so callers must
     * handle both. NET holds the service's session id, or "unknow" without a service, and the app
     * version falls back to an empty string.
     */
    public static JSONObject getAppInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            if (context != null) {
                HardwareInfo info = getHangqingConfigManager();
                json.put("appname", context.getString(com.evtanix.imsdk.R.string.app_name));
                json.put("osversion", Build.VERSION.RELEASE);
                json.put("device", Build.MODEL);
                CommunicationService mCommunicationService = CommunicationService.getInstance();
                if (mCommunicationService != null) {
                    json.put(NET, mCommunicationService.getSessionId());
                } else {
                    json.put(NET, "unknow");
                }
                if (mRuntimeDataManager != null) {
                    json.put(APP_VERSION, mRuntimeDataManager.getVersionName());
                } else {
                    json.put(APP_VERSION, "");
                }
                json.put("internalVersion", "GJ037.08.212");
                json.put(SOURCEID, info.getConfig(SOURCEID));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    public static MiddlewareNode getNode(int id) {
        if (mNodeManager != null) {
            return mNodeManager.getNode(id);
        }
        return null;
    }

    public static NodeManager getNodeManager() {
        return mNodeManager;
    }

    /**
     * The index is not range-checked; it only picks which list the title label methods read and
     * write.
     */
    public static void setSelectTabIndex(int index) {
        selectTabIndex = index;
    }

    /**
     * Only tabs 0, 1 and 2 have lists; any other index, including 5, gives null.
     */
    public static TitleLabelList getTitleLabelListStruct() {
        TitleLabelList list = null;
        if (mRuntimeDataManager != null) {
            switch (selectTabIndex) {
                case 0:
                    list = mRuntimeDataManager.getLabelListTab0();
                    break;
                case 1:
                    list = mRuntimeDataManager.getLabelListTab1();
                    break;
                case 2:
                    list = mRuntimeDataManager.getLabelListTab2();
                    break;
            }
        }
        return list;
    }

    /**
     * Writes are routed by selectTabIndex, and index 5 shares tab 1's slot. For example, with
     * index 5 a save writes tab 1's list, but getTitleLabelListStruct returns null because the
     * getter has no case for 5. Other indices are ignored.
     */
    public static void saveTitleLabelListStruct(TitleLabelList list) {
        if (mRuntimeDataManager != null) {
            switch (selectTabIndex) {
                case 0:
                    mRuntimeDataManager.setLabelListTab0(list);
                    return;
                case 1:
                case 5:
                    mRuntimeDataManager.setLabelListTab1(list);
                    return;
                case 2:
                    mRuntimeDataManager.setLabelListTab2(list);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Copies the current tab's list, which may be null, into the single backup slot; each new
     * backup overwrites the last one.
     */
    public static void backupTitleLabelListStruct() {
        if (mRuntimeDataManager != null) {
            mRuntimeDataManager.setBackupLabelList(getTitleLabelListStruct());
        }
    }

    public static TitleLabelList getBackupTitleLabelListStruct() {
        if (mRuntimeDataManager != null) {
            return mRuntimeDataManager.getBackupLabelList();
        }
        return null;
    }

    /**
     * Clears the backup by storing null.
     */
    public static void removeBackupTitleLabelListStruct() {
        if (mRuntimeDataManager != null) {
            mRuntimeDataManager.setBackupLabelList(null);
        }
    }

    /**
     * Reaches the page node through the UI manager's activity and its Application, cast to
     * HexinApplication, so the running application must be that class.
     */
    public static PageNode getLastPageNode() {
        if (mUiManager != null) {
            HexinApplication application = (HexinApplication) mUiManager.getActivity().getApplication();
            if (application != null) {
                return application.getCurrentPageNode();
            }
        }
        return null;
    }

    /**
     * Same route as getLastPageNode; nothing is stored when no UI manager is set.
     */
    public static void setLastPageNode(PageNode node) {
        if (mUiManager != null) {
            HexinApplication application = (HexinApplication) mUiManager.getActivity().getApplication();
            if (application != null) {
                application.setCurrentPageNode(node);
            }
        }
    }

    /**
     * Any non-zero is_gmtrade_support value means supported; a missing manager or key counts as 0.
     */
    public static boolean isSupportGMTrade() {
        int returnGmtradeValue = 0;
        if (mFunctionManager != null) {
            returnGmtradeValue = mFunctionManager.getIntValue("is_gmtrade_support", 0);
        }
        if (returnGmtradeValue != 0) {
            return true;
        }
        return false;
    }

    public static void registerPageJumpListener(SortManager.PageJumpListener listener) {
        if (mPageJumpManager != null) {
            mPageJumpManager.addListener(listener);
        }
    }

    public static void removePageJumpListener(SortManager.PageJumpListener listener) {
        if (mPageJumpManager != null) {
            mPageJumpManager.removeListener(listener);
        }
    }

    /**
     * The listener is attached to whichever service is running at call time; if none is running,
     * it is not registered anywhere.
     */
    public static void registerCommunicationStatusChangeListener(NetworkEventListener listener) {
        CommunicationService mCommunicationService = CommunicationService.getInstance();
        if (mCommunicationService != null) {
            mCommunicationService.addMessageListener(listener);
        }
    }

    public static void removeCommunicationStatusChangeListener(NetworkEventListener listener) {
        CommunicationService mCommunicationService = CommunicationService.getInstance();
        if (mCommunicationService != null) {
            mCommunicationService.removeMessageListener(listener);
        }
    }

    public static void notifyPageJump(int pageid) {
        if (mPageJumpManager != null) {
            mPageJumpManager.jumpToPage(pageid);
        }
    }

    public static void creatMenu(int menuId) {
        if (mUiManager != null) {
            mUiManager.createMenu(menuId);
        }
    }

    /**
     * Returns null after printing the stack trace when the file cannot be opened; a returned
     * stream stays open and the caller must close it.
     */
    public static InputStream openPassportFile(String filePath) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(new File(filePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return fileInputStream;
    }

    /**
     * User info comes from the service's runtime data, so every user helper below returns its
     * default when no service is running.
     */
    public static UserInfo getUserInfo() {
        UserInfo userinfo = null;
        CommunicationService mCommunicationService = CommunicationService.getInstance();
        if (mCommunicationService != null) {
            userinfo = mCommunicationService.getRuntimeData();
        }
        return userinfo;
    }

    /**
     * 0 when there is no user info.
     */
    public static int getUserGid() {
        int gid = 0;
        UserInfo userinfo = getUserInfo();
        if (userinfo != null) {
            gid = userinfo.getGid();
        }
        return gid;
    }

    /**
     * An empty string, not null, when there is no user info.
     */
    public static String getUserId() {
        UserInfo useinfo = getUserInfo();
        if (useinfo != null) {
            return useinfo.getUserId();
        }
        return "";
    }

    /**
     * A missing user info counts as temporary.
     */
    public static boolean isUserInfoTemp() {
        UserInfo useinfo = getUserInfo();
        if (useinfo == null || useinfo.isTemporary()) {
            return true;
        }
        return false;
    }

    public static String getProperty(String key) {
        if (mConfigManager != null) {
            return mConfigManager.getString(key);
        }
        return "";
    }

    /**
     * Returns an empty string when no config manager is set.
     */
    public static String getAppConfig(String key) {
        if (mConfigManager == null || mConfigManager == null) {
            return "";
        }
        return mConfigManager.getAppConfig(key);
    }

    public static void refreshPassport() {
        CommunicationService mCommunicationService = CommunicationService.getInstance();
        if (mCommunicationService != null) {
            mCommunicationService.refreshPush();
        }
    }

    /**
     * After the refresh it writes -2 to login_show_time in _sp_login_record_state; this write
     * happens even when no service is running.
     */
    public static void refreshPassportAndDeleteCountTime(Context context) {
        refreshPassport();
        SpUtils.putLong(context, "_sp_login_record_state", "login_show_time", -2L);
    }

    public static void setCommunicationService(CommunicationService obj) {
    }

    public static MobileDataCache getMobileDataCache() {
        return mMobileDataCache;
    }

    public static UiManager getUiManager() {
        return mUiManager;
    }

    public static void submitAuthNetWorkClientTask(ServerRequest task) {
        CommunicationService mCommunicationService = CommunicationService.getInstance();
        if (mCommunicationService != null) {
            mCommunicationService.addPushListener(task);
        }
    }

    public static void addAuthProcessListener(AuthListener task) {
        CommunicationService mCommunicationService = CommunicationService.getInstance();
        if (mCommunicationService != null) {
            mCommunicationService.addSessionCallback(task);
        }
    }

    public static void removeAuthProcessListener(AuthListener task) {
        CommunicationService mCommunicationService = CommunicationService.getInstance();
        if (mCommunicationService != null) {
            mCommunicationService.removeSessionCallback(task);
        }
    }

    /**
     * Stops the service's session instead of removing the listeners one at a time.
     */
    public static void removeAllAuthProcessListener() {
        CommunicationService mCommunicationService = CommunicationService.getInstance();
        if (mCommunicationService != null) {
            mCommunicationService.stopSession();
        }
    }

    public static void addSelfStockChangeListener(SelfStockListener listener) {
        if (mSelfStockManager != null) {
            mSelfStockManager.addSelfStockListener(listener);
        }
    }

    public static void removeSelfStockChangeListener(SelfStockListener listener) {
        if (mSelfStockManager != null) {
            mSelfStockManager.removeSelfStockListener(listener);
        }
    }

    /**
     * 0 without a service, otherwise the service's status code.
     */
    public static int getConnectServerNetType() {
        int stockStatus = 0;
        CommunicationService mCommunicationService = CommunicationService.getInstance();
        if (mCommunicationService != null) {
            stockStatus = mCommunicationService.getStatusCode();
        }
        return stockStatus;
    }

    /**
     * The behavior logger is the service's data cache; it is null without a service, and the
     * logging helpers below check for that.
     */
    public static BehaviorLogger getUserBehaviorInstance() {
        CommunicationService mCommunicationService = CommunicationService.getInstance();
        if (mCommunicationService == null) {
            return null;
        }
        return mCommunicationService.getDataCache();
    }

    /**
     * Uses log level 1 by default.
     */
    public static void saveBehaviorStr(String behaviorStr) {
        saveBehaviorStr(behaviorStr, 1);
    }

    /**
     * Null strings are ignored; each entry is stamped with the seconds value from BehaviorLogger
     * at the time of logging.
     */
    public static void saveBehaviorStr(String behaviorStr, int logLevel) {
        BehaviorLogger behavior = getUserBehaviorInstance();
        if (behavior != null && behaviorStr != null) {
            behavior.logAction(behaviorStr, logLevel, BehaviorLogger.secondsSince2011());
        }
    }

    /**
     * A pageID of -1 is not logged.
     */
    public static void saveBehaviorGoToPage(int pageID, EQBasicStockInfo stockInfo, String menuID) {
        BehaviorLogger behavior = getUserBehaviorInstance();
        if (behavior != null && pageID != -1) {
            behavior.logPage(pageID, stockInfo, menuID);
        }
    }

    public static FunctionManager getFunctionManager() {
        return mFunctionManager;
    }

    /**
     * The string resource set to "1" turns it on directly; otherwise, or when the context is null,
     * ConfigHelper decides. isUseHuaweiPush below works the same way.
     */
    public static boolean isUseXiaoPush(Context mContext) {
        if (mContext != null && TextUtils.equals("1", mContext.getResources().getString(R.string.is_use_xiaomipush))) {
            return true;
        }
        return ConfigHelper.isXiaomiPushEnabled();
    }

    public static boolean isUseHuaweiPush(Context mContext) {
        if (mContext != null && TextUtils.equals("1", mContext.getResources().getString(R.string.is_use_huaweipush))) {
            return true;
        }
        return ConfigHelper.isHuaweiPushEnabled();
    }

    /**
     * isUseHuaweiPush runs first, and isUseXiaoPush runs only when it returns false.
     */
    public static boolean isUseOtherPush(Context mContext) {
        return isUseHuaweiPush(mContext) || isUseXiaoPush(mContext);
    }

    public static void recordSpeedTester(TimeInterval pageData) {
        BehaviorLogger behavior = CommunicationService.getInstance().getDataCache();
        if (behavior != null) {
            behavior.logPageAction(pageData);
        }
    }

    /**
     * Logged with type 15, the frame id and the function id; recordWeituoException uses the same
     * call with 23 and its own two codes.
     */
    public static void recordNetException(int frameId, int functionId) {
        CommunicationService mCommunicationService = CommunicationService.getInstance();
        if (mCommunicationService != null) {
            BehaviorLogger mBehaviorLogger = mCommunicationService.getDataCache();
            if (mBehaviorLogger != null) {
                mBehaviorLogger.logNetTimeout(15, frameId, functionId);
            }
        }
    }

    public static void recordNetConnectType(int type, int status, int info) {
        BehaviorLogger log = CommunicationService.getInstance().getDataCache();
        if (log != null) {
            log.logVersion(type, status, info);
        }
    }

    /**
     * True only when the connection manager's current period id equals packId.
     */
    public static boolean isEqualWithCommFenshiPackid(int packId) {
        CommunicationService mCommunicationService = CommunicationService.getInstance();
        if (mCommunicationService != null && mCommunicationService.getConnectionManager().getKlinePeriodId() == packId) {
            return true;
        }
        return false;
    }

    /**
     * Returns whether the id changed. With a stored id of 5, newId 5 returns false, newId 8 stores
     * 8 and returns true, and newId 0 returns false. A stored -1 counts as unset, so any positive
     * newId is stored.
     */
    public static boolean setCommFenshiPackid(int newId) {
        CommunicationService mCommunicationService = CommunicationService.getInstance();
        if (mCommunicationService != null) {
            int oldId = mCommunicationService.getConnectionManager().getKlinePeriodId();
            if (oldId != -1 && oldId == newId) {
                return false;
            }
            if (newId > 0) {
                mCommunicationService.getConnectionManager().setKlinePeriodId(newId);
                return true;
            }
        }
        return false;
    }

    /**
     * Without a runtime manager, reads return false and writes are ignored.
     */
    public static boolean getValueFromRunTimeDataManager(String key) {
        if (mRuntimeDataManager != null) {
            return mRuntimeDataManager.getFlag(key);
        }
        return false;
    }

    public static void setValueToRunTimeDataManager(String key, boolean value) {
        if (mRuntimeDataManager != null) {
            mRuntimeDataManager.setFlag(key, value);
        }
    }

    public static void notifyUserInfoExitApp() {
        UserInfo userinfo = getUserInfo();
        if (userinfo != null) {
            userinfo.notifyAppExit();
        }
    }

    /**
     * -1 unless the UI manager is a TabUIManager.
     */
    public static int getProtraitTabIndexSelect() {
        int index = -1;
        if (mUiManager instanceof TabUIManager) {
            index = ((TabUIManager) mUiManager).getCurrentIndex();
        }
        return index;
    }

    public static RuntimeDataManager getmRuntimeDataManager() {
        return mRuntimeDataManager;
    }

    /**
     * Built once and cached, so later calls return the cache whatever isSim is. Nothing is built
     * while mUiManager is null, so the result can be null. MAC, IMEI and IMSI are each cut to 32
     * characters, and a null IMEI or IMSI becomes an empty string.
     */
    public static String getHdInfo(boolean isSim) {
        if ((hdInfo == null || hdInfo.length() == 0) && mUiManager != null) {
            mUiManager.getActivity();
            String formattedMac = "";
            String mac = getHangqingConfigManager().getMac(isSim);
            String imei = getHangqingConfigManager().getImei(isSim);
            String imsis = getHangqingConfigManager().getImsi(isSim);
            if (mac != null) {
                // Colons become hyphens, so aa:bb:cc turns into aa-bb-cc.
                formattedMac = mac.replaceAll(":", "-");
                if (formattedMac.length() > 32) {
                    formattedMac = formattedMac.substring(0, 32);
                }
            }
            if (imei == null) {
                imei = "";
            } else if (imei.length() > 32) {
                imei = imei.substring(0, 32);
            }
            if (imsis == null) {
                imsis = "";
            } else if (imsis.length() > 32) {
                imsis = imsis.substring(0, 32);
            }
            // Produces text like HDInfo=MAC:aa-bb-cc,IMEI:<imei>,IMSI:<imsi>.
            hdInfo = new StringBuffer().append("HDInfo=MAC:").append(formattedMac).append(",IMEI:").append(imei).append(",IMSI:").append(imsis).toString();
        }
        return hdInfo;
    }

    public static void check() {
        CommunicationService.getInstance().logRunningActivities();
    }

    /**
     * Two jump sources are checked in order: WeiXinShareHelper.shareCallback first, then
     * JumpFromOtherAppReceiver.pendingJumpParam. When a share callback exists, only it is handled,
     * and the pending param is cleared afterward whatever the outcome.
     */
    public static void notifyJumpFromOtherApp() {
        if (WeiXinShareHelper.shareCallback != null) {
            int pageid = WeiXinShareHelper.shareCallback.getTargetPageId();
            String stockcode = WeiXinShareHelper.shareCallback.getTargetStockCode();
            String stockname = WeiXinShareHelper.shareCallback.getTargetStockName();
            // Page ids -1 and 0, or a blank stock code or name, make the callback unusable, so it
            // is dropped without a jump.
            if (pageid == -1 || pageid == 0 || stockcode == null || "".equals(stockcode.trim()) || stockname == null || "".equals(stockname.trim())) {
                WeiXinShareHelper.shareCallback = null;
            } else if (getUiManager() == null || getUiManager().getCurrentPage().getId() == pageid) {
                executorAction(new ActionRequest(1, 2790));
            } else {
                // The callback is cleared before jumping, and the stock parameter is built from
                // its name and code and prepared before it is attached to the request.
                WeiXinShareHelper.shareCallback = null;
                StockActionRequest req = new StockActionRequest(1, pageid, (byte) 1, null);
                if (getStockName(stockcode) == null) {
                    req = new StockActionRequest(1, pageid, (byte) 1, null);
                }
                EQBasicStockInfo info = new EQBasicStockInfo(stockname, stockcode);
                ActionParam param = new ActionParam(1, info);
                param.prepare();
                req.setParam(param);
                executorAction(req);
            }
            // Runs after all three outcomes above.
            JumpFromOtherAppReceiver.pendingJumpParam = null;
            return;
        }
        JumpTarget sharePendingCallback = JumpFromOtherAppReceiver.pendingJumpParam;
        // A pending param with a real page id dispatches 2790 when the current page already
        // matches. Otherwise it marks itself consumed by setting its page id to -1, keeping the
        // object, and jumps only for type "stock_assistant" with a non-empty code and name.
        if (sharePendingCallback != null && sharePendingCallback.getPageId() != -1) {
            int pageid2 = sharePendingCallback.getPageId();
            if (getUiManager() == null || getUiManager().getCurrentPage().getId() == pageid2) {
                executorAction(new ActionRequest(1, 2790));
            } else {
                sharePendingCallback.setPageId(-1);
                if ("stock_assistant".equals(sharePendingCallback.getType()) && !"".equals(sharePendingCallback.getStockCode()) && !"".equals(sharePendingCallback.getStockName())) {
                    StockActionRequest req2 = new StockActionRequest(1, pageid2, (byte) 1, null);
                    EQBasicStockInfo info2 = new EQBasicStockInfo(sharePendingCallback.getStockName(), sharePendingCallback.getStockCode());
                    ActionParam param2 = new ActionParam(1, info2);
                    param2.prepare();
                    req2.setParam(param2);
                    executorAction(req2);
                }
            }
        } else if (sharePendingCallback == null || sharePendingCallback.getPageId() != -1) {
            JumpFromOtherAppReceiver.pendingJumpParam = null;
        } else if (sharePendingCallback.isBackgroundCheck()) {
            int currentPageId = -1;
            if (getUiManager() != null) {
                currentPageId = getUiManager().getCurrentPage().getId();
            }
            if (sharePendingCallback.getPageIds() != null) {
                int[] pageIds = sharePendingCallback.getPageIds();
                // binarySearch needs sorted input, so the array from getPageIds is sorted in place
                // first.
                Arrays.sort(pageIds);
                if (Arrays.binarySearch(pageIds, currentPageId) >= 0) {
                    PageInfo currentPageInfo = getUiManager().getCurrentPage();
                    String stockCode = currentPageInfo != null ? currentPageInfo.getStockCode() : null;
                    // keep the pending jump while the same stock is already shown
                    if (sharePendingCallback.getStockCode() != null && sharePendingCallback.getStockCode().equals(stockCode)) {
                        return;
                    }
                }
            }
            JumpFromOtherAppReceiver.pendingJumpParam = null;
        } else {
            // A consumed param without background check is dropped.
            JumpFromOtherAppReceiver.pendingJumpParam = null;
        }
    }

    /**
     * Cancel only closes the dialog. OK writes -1 to news_font_size and then the chosen size, so the
     * browsers listening for a change always hear it, before dismissing.
     */
    public static final void showFontSettingDialog(Context context) {
        final FontSettingLayout mainMenu = (FontSettingLayout) LayoutInflater.from(context).inflate(R.layout.page_font_setting, null);
        final Dialog d = DialogFactory.createSwitchableViewDialog(context, context.getResources().getString(R.string.font_setting_title), mainMenu, context.getResources().getString(R.string.button_cancel), context.getResources().getString(R.string.button_ok), true);
        // The layout built by DialogFactory must contain cancel_btn and ok_btn, or findViewById
        // returns null here.
        d.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpUtils.putInt(mainMenu.getContext(), "_sp_font_size", "news_font_size", -1);
                mainMenu.saveFontData();
                d.dismiss();
            }
        });
        d.show();
    }

    public static void startUninstallListenService(Context mobile) {
    }

    /**
     * Delegates with pageName null, so no page name is set on the window.
     */
    public static void handleClientShare(Context context, int shareType, String btnTile, final String pageContentTitle, final String pageText, String shareUrl, String imgUrl, String imgFilePath) {
        handleClientShare(context, shareType, btnTile, pageContentTitle, pageText, shareUrl, imgUrl, imgFilePath, null);
    }

    /**
     * A null context does nothing. The page name is applied only when it is non-empty, and before
     * the window is shown.
     */
    public static void handleClientShare(Context context, int shareType, String btnTile, final String pageContentTitle, final String pageText, String shareUrl, String imgUrl, String imgFilePath, String pageName) {
        if (context != null) {
            SharePopWindow popWindow = SharePopWindowFactory.createClientPopWindow(ShareDataBuilder.getInstance(context).createClientShareData(context, shareType, btnTile, pageContentTitle, pageText, shareUrl, imgUrl, imgFilePath), context);
            if (!TextUtils.isEmpty(pageName)) {
                popWindow.setPageName(pageName);
            }
            popWindow.show();
        }
    }

    /**
     * All three handleWebShare overloads share as ShareConstants.TYPE_WEBPAGE. The shorter ones
     * pass null for the page text and image URL, and the last one adds extraData to the model
     * before showing it.
     */
    public static void handleWebShare(Context context, String btnTile, String pageContentTitle, String pageText, String shareUrl, String imgUrl, String imgFilePath) {
        if (context != null) {
            int shareType = ShareConstants.TYPE_WEBPAGE;
            SharePopWindowFactory.createWebPopWindow(shareType, ShareDataBuilder.getInstance(context).createClientShareData(context, shareType, btnTile, pageContentTitle, pageText, shareUrl, imgUrl, imgFilePath), context).show();
        }
    }

    public static void handleWebShare(Context context, String btnTile, String pageContentTitle, String shareUrl, String imgFilePath) {
        if (context != null) {
            int shareType = ShareConstants.TYPE_WEBPAGE;
            SharePopWindowFactory.createWebPopWindow(shareType, ShareDataBuilder.getInstance(context).createClientShareData(context, shareType, btnTile, pageContentTitle, (String) null, shareUrl, (String) null, imgFilePath), context).show();
        }
    }

    public static void handleWebShare(Context context, String btnTile, String pageContentTitle, String shareUrl, String imgFilePath, String extraData) {
        if (context != null) {
            int shareType = ShareConstants.TYPE_WEBPAGE;
            ShareHXDataModel dataModel = ShareDataBuilder.getInstance(context).createClientShareData(context, shareType, btnTile, pageContentTitle, (String) null, shareUrl, (String) null, imgFilePath);
            dataModel.setExtraData(extraData);
            SharePopWindowFactory.createWebPopWindow(shareType, dataModel, context).show();
        }
    }

    /**
     * Wraps an ActionParam of type 25 in an ActionWithFlag; the string variant below passes its
     * argument to the action's constructor instead.
     */
    public static void gotoLoginActivity() {
        ActionParam param = new ActionParam(25, null);
        ActionWithFlag flagAction = new ActionWithFlag(1, 0, false);
        flagAction.setParam(param);
        executorAction(flagAction);
    }

    public static void gotoLoginActivityWithParam(String param) {
        ActionWithFlag flagAction = new ActionWithFlag(1, 0, false, param);
        executorAction(flagAction);
    }

    /**
     * True when the user name starts with "mo_", or when the third-party info, taken from runtime
     * data or else from ThirdLoginManager, has a user name equal to the current user's. For
     * example, user "mo_abc" counts at once, while user "alice" counts only if the stored
     * third-party name is also "alice".
     */
    public static boolean isThirdUser() {
        boolean isthird = false;
        if (getUserInfo() != null && getUserInfo().getUserName() != null && getUserInfo().getUserName().startsWith("mo_")) {
            return true;
        }
        if (mRuntimeDataManager != null) {
            WeiXinUserInfo thirdUserInfo = mRuntimeDataManager.getThirdUserInfo();
            if (thirdUserInfo == null) {
                thirdUserInfo = ThirdLoginManager.getInstance().getThirdUserInfo();
            }
            UserInfo userInfo = getUserInfo();
            if (!(thirdUserInfo == null || userInfo == null || thirdUserInfo.userName == null || !TextUtils.equals(thirdUserInfo.userName, userInfo.getUserName()))) {
                isthird = true;
            }
        }
        return isthird;
    }

    /**
     * On a match, copies the third-party info into runtime data, sets the user's nick name to its
     * openId and returns true. Unlike isThirdUser, a "mo_" name still needs third-party info to be
     * found.
     */
    public static boolean initThirdUserInfo() {
        if (getUserInfo() != null && getUserInfo().getUserName() != null && mRuntimeDataManager != null) {
            WeiXinUserInfo thirdUserInfo = mRuntimeDataManager.getThirdUserInfo();
            if (thirdUserInfo == null) {
                thirdUserInfo = ThirdLoginManager.getInstance().getThirdUserInfo();
            }
            UserInfo userInfo = getUserInfo();
            if (thirdUserInfo != null && userInfo != null && (userInfo.getUserName().startsWith("mo_") || (thirdUserInfo.userName != null && TextUtils.equals(thirdUserInfo.userName, userInfo.getUserName())))) {
                mRuntimeDataManager.setThirdUserInfo(thirdUserInfo);
                userInfo.setNickName(thirdUserInfo.openId);
                return true;
            }
        }
        return false;
    }

    /**
     * Only user type 1 counts.
     */
    public static boolean isNewThirdUser() {
        if (getUserInfo() == null || getUserInfo().getUserType() != 1) {
            return false;
        }
        return true;
    }

    /**
     * Fills the zone_url_index template with the avatar URL and then the UTF-8 URL-encoded user
     * name; both stay empty unless the user is third-party. Only runtime data's third-party info
     * is read, so initThirdUserInfo must have stored it for these values to be filled. "mo_" users
     * are named by their openId.
     */
    public static String getUserCenterUrl(Context context) {
        String userName;
        String urlTemplate = StringResourceManager.getString(R.string.zone_url_index);
        String userAvatarUrl = "";
        String userNameNew = "";
        if (mRuntimeDataManager != null && isThirdUser()) {
            WeiXinUserInfo thirdUserInfo = mRuntimeDataManager.getThirdUserInfo();
            UserInfo userInfo = getUserInfo();
            if (thirdUserInfo != null && userInfo != null) {
                userAvatarUrl = thirdUserInfo.headImgUrl;
                try {
                    if (userInfo.getUserName() != null && userInfo.getUserName().startsWith("mo_")) {
                        userName = thirdUserInfo.openId;
                    } else {
                        userName = userInfo.getUserName();
                    }
                    if (userName != null && !"".equals(userName)) {
                        userNameNew = URLEncoder.encode(userName, "utf-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        String url = String.format(urlTemplate, userAvatarUrl, userNameNew);
        Logger.debug("AM_LOGIN", "getUserCenterUrl：" + url);
        return url;
    }

    /**
     * The subscription is registered with SubscribeManager before the request is queued.
     */
    public static void addSubscribeRequestToBuff(int type, int functionId, int windowid, String params, int[] indexArry, String[] codeArry, int flag) {
        SubscribeManager.getInstance().subscribe(windowid, codeArry, indexArry, flag);
        addRequestToBuffer(type, functionId, windowid, params);
    }

    /**
     * Arguments go to request by position: immediately fills the addtobuffer slot, addTobuffer
     * fills directSend, and the last flag is always true.
     */
    public static void subscribeRequest(int type, int functionId, int windowid, String params, boolean immediately, boolean addTobuffer, int[] indexArry, String[] codeArry, int flag) {
        SubscribeManager.getInstance().subscribe(windowid, codeArry, indexArry, flag);
        request(type, functionId, windowid, params, immediately, addTobuffer, true);
    }

    public static void unSubscribe(int windowid) {
        SubscribeManager.getInstance().unsubscribe(windowid);
        InstanceIdManager.findClientByInstanceId(windowid);
    }

    /**
     * The client's instance id is acquired first; if the queue is full, the exception is printed
     * and nothing is unsubscribed.
     */
    public static void unSubscribe(NetworkClient client) {
        try {
            unSubscribe(InstanceIdManager.acquireInstanceId(client));
        } catch (QueueFullException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null unless the current activity is a Hexin.
     */
    public static Hexin getHexin() {
        UiManager umanager = getUiManager();
        if (umanager == null || umanager.getActivity() == null || !(umanager.getActivity() instanceof Hexin)) {
            return null;
        }
        return (Hexin) umanager.getActivity();
    }

    /**
     * getCurrentAccount and getCommonLoginWeiTuoAccount return the same thing, the latest account
     * name or null; getLastLoginAccountQsId returns its login type or an empty string.
     */
    public static String getCurrentAccount() {
        UserAccount account = AccountManager.getInstance().getLatestAccount();
        if (account != null) {
            return account.getAccount();
        }
        return null;
    }

    public static String getLastLoginAccountQsId() {
        UserAccount account = AccountManager.getInstance().getLatestAccount();
        if (account != null) {
            return account.getLoginType();
        }
        return "";
    }

    public static String getCommonLoginWeiTuoAccount() {
        UserAccount account = AccountManager.getInstance().getLatestAccount();
        if (account != null) {
            return account.getAccount();
        }
        return null;
    }

    /**
     * -1 when there is no UI manager or no current page.
     */
    public static int getCurrentPageId() {
        if (mUiManager == null || mUiManager.getCurrentPage() == null) {
            return -1;
        }
        return mUiManager.getCurrentPage().getId();
    }

    public static PageInfo getCurrentPage() {
        PageInfo info = null;
        if (mUiManager != null) {
            info = mUiManager.getCurrentPage();
        }
        return info;
    }

    /**
     * The keyboard is registered only when a current page exists.
     */
    public static void registeHexinKeyboardToCurrentPage(HexinKeyboard keyboard) {
        PageInfo currentpage;
        if (!(getUiManager() == null || (currentpage = getUiManager().getCurrentPage()) == null)) {
            currentpage.registerListener(keyboard);
        }
    }

    /**
     * Resets the tab type when moving between a page in CommunicationManager.realtimeIds and one outside
     * it, with 2201 treated as outside in both directions. Moving between two listed pages other
     * than 2201 keeps the tab type. binarySearch requires realtimeIds to be sorted.
     */
    public static void special_fenshiTabIndexClear(int pageId) {
        int curPageId = getCurrentPageId();
        int realtimeIndex = Arrays.binarySearch(CommunicationManager.realtimeIds, curPageId);
        int newRealtimeIndex = Arrays.binarySearch(CommunicationManager.realtimeIds, pageId);
        if (realtimeIndex >= 0 && (newRealtimeIndex < 0 || pageId == 2201)) {
            TabStateHolder.resetTabType();
        } else if ((realtimeIndex < 0 || pageId == 2201) && newRealtimeIndex >= 0) {
            TabStateHolder.resetTabType();
        }
    }

    /**
     * -1 unless the UI manager is a TabUIManager.
     */
    public static int getTopStackFrameIdByTabIndex(int tabIndex) {
        if (mUiManager instanceof TabUIManager) {
            return ((TabUIManager) mUiManager).getTabSelectedState(tabIndex);
        }
        return -1;
    }

    /**
     * True when the Hexin activity has flag 2 or flag 4 set; any other activity, a missing UI
     * manager or an exception gives false.
     */
    public static boolean isAppExiting() {
        try {
            if (mUiManager != null && mUiManager.getActivity() != null) {
                Activity activity = mUiManager.getActivity();
                if (activity instanceof Hexin) {
                    return ((Hexin) activity).isFlagSet(2) || ((Hexin) activity).isFlagSet(4);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Both window helpers return null for a null activity or a null window.
     */
    public static Window getCurrentWindow(Activity activity) {
        if (activity == null) {
            return null;
        }
        return activity.getWindow();
    }

    public static ViewGroup getCurrentDecorView(Activity activity) {
        Window mWindow = getCurrentWindow(activity);
        if (mWindow == null) {
            return null;
        }
        return (ViewGroup) mWindow.getDecorView();
    }

    /**
     * Runs only on API 19 and above. It adds the translucent status flag, then adds a full-width
     * TextView as tall as the status bar with the themed title bar background, unless a view with
     * id status_textView is already there. That id check stops repeated calls from stacking views.
     */
    public static void statusTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= 19) {
            Window mWindow = getCurrentWindow(activity);
            if (mWindow != null) {
                ViewGroup decorView = (ViewGroup) mWindow.getDecorView();
                if (decorView != null) {
                    mWindow.addFlags(FLAG_STATUS_TRANSLUCENT);
                    if (((TextView) decorView.findViewById(R.id.status_textView)) == null) {
                        TextView topView = new TextView(activity);
                        // -1 is LayoutParams.MATCH_PARENT, giving the view the full width.
                        LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(-1, HexinUtils.getStatusBarHeight(activity));
                        topView.setBackgroundResource(ThemeManager.getDrawableRes(activity, R.drawable.titlebar_bg_normal_black));
                        topView.setId(R.id.status_textView);
                        topView.setLayoutParams(topLayoutParams);
                        decorView.addView(topView);
                    }
                }
            }
        }
    }

    /**
     * Looks up the title bar drawable through ThemeManager again and applies it to the view added
     * by statusTranslucent; if that view is missing, nothing happens.
     */
    public static void changeStatusBackgroud(Activity activity, boolean isDark) {
        TextView trim_textView;
        if (Build.VERSION.SDK_INT >= 19 && activity != null) {
            ViewGroup decorView = getCurrentDecorView(activity);
            if (decorView != null && (trim_textView = (TextView) decorView.findViewById(R.id.status_textView)) != null) {
                trim_textView.setBackgroundResource(ThemeManager.getDrawableRes(activity, R.drawable.titlebar_bg_normal_black));
            }
        }
    }

    public static void recordWeituoException(int firstCode, int secondeCode) {
        CommunicationService service = CommunicationService.getInstance();
        if (service != null) {
            BehaviorLogger dataCache = service.getDataCache();
            if (dataCache != null) {
                dataCache.logNetTimeout(23, firstCode, secondeCode);
            }
        }
    }

    public static Activity getCurrentActivity() {
        UiManager uiManager = getUiManager();
        if (uiManager == null) {
            return null;
        }
        return uiManager.getActivity();
    }

    public static LandscapeActivity getLandscapeActivity() {
        LandscapeActivity landscapeActivity = null;
        UiManager uiManager = getUiManager();
        if (!(uiManager == null || uiManager.getActivity() == null || !(uiManager.getActivity() instanceof LandscapeActivity))) {
            landscapeActivity = (LandscapeActivity) uiManager.getActivity();
        }
        return landscapeActivity;
    }

    /**
     * Registers both the status and the connection listeners; unregisterCommunicationListeners
     * below unregisters and then resets.
     */
    public static void registerCommunicationListeners() {
        if (AmConnectionManager.getInstance() != null) {
            AmConnectionManager.getInstance().registerStatusListener();
            AmConnectionManager.getInstance().registerConnectionListener();
        }
    }

    public static void unregisterCommunicationListeners() {
        if (AmConnectionManager.getInstance() != null) {
            AmConnectionManager.getInstance().unregister();
            AmConnectionManager.getInstance().reset();
        }
    }

    public static void disconnectFromServer() {
        CommunicationService service = CommunicationService.getInstance();
        if (service != null) {
            service.enableBackgroundMode();
        }
    }

    /**
     * Sets the connection state to 4 when a service exists, then stops the controller from
     * ManagerRegistry whether or not a service is running.
     */
    public static void exitApp() {
        CommunicationService service = CommunicationService.getInstance();
        if (service != null) {
            service.setConnectState(4);
        }
        ManagerRegistry.getController().onStop();
    }

    public static void back() {
        executorAction(new ActionBack(1));
    }

    /**
     * Only an AppFrame controller accepts the listener; with any other controller it is dropped.
     */
    public static void addAppExitListener(AppExitListener listener) {
        BaseController controller = ManagerRegistry.getController();
        if (controller instanceof AppFrame) {
            ((AppFrame) controller).addListener(listener);
        }
    }

    public static void gotoWeiTuoUnOpenAccountPage() {
        executorAction(new ActionRequest(1, 11602));
    }

    /**
     * Looks in runtime data first, then in ThirdLoginManager; returns null when neither has info
     * or no runtime manager is set.
     */
    public static String getThirdAvatarUrl() {
        if (mRuntimeDataManager != null) {
            WeiXinUserInfo userInfo = mRuntimeDataManager.getThirdUserInfo();
            if (userInfo == null) {
                userInfo = ThirdLoginManager.getInstance().getThirdUserInfo();
            }
            if (userInfo != null) {
                return userInfo.headImgUrl;
            }
        }
        return null;
    }
}
