/*
 * Holds the values pages pass to each other between navigations. Static fields carry one pending
 * and one saved stock plus the login and buy/sell marks for the whole process, while instance
 * fields hold a navigation stack, string-keyed flags, drafts, session strings and settings
 * objects. Most members are plain getters and setters with no checks, so fields without an
 * initializer read back as null, false or zero until set. clearRuntime resets the static stock
 * state, and resetData drops what belongs to the signed-in user. Version lookups ask the package
 * manager through the application instance.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.android.component.WebViewUploadFileCompact;
import com.evtanix.hximclient.photo.PhotoResult;
import com.evtanix.plat.android.HexinApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide state bag: the values pages hand to each other between navigations.
 */
public class RuntimeDataManager {

    /**
     * Static, so every instance sees the same stock; saveStockInfo sets it together with
     * savedStockInfo, and clearRuntime nulls both.
     */
    private static EQBasicStockInfo pendingStockInfo;
    private static EQBasicStockInfo savedStockInfo;
    private static boolean loginState;
    private static boolean loginChecked;
    private static boolean pendingBuy;
    private static boolean pendingSell;
    /**
     * Only clearRuntime assigns this, setting it to true; nothing in this class sets it back.
     */
    private static boolean runtimeCleared;

    /**
     * Backs getFlag and setFlag and also takes the "data_" + kind entries written by refreshData,
     * so both share one key space.
     */
    private final Map<String, Boolean> flags = new HashMap<String, Boolean>();
    /**
     * Navigation stack with its top at the end: addRuntimeInfo and setJumpPageModel push,
     * removeRuntimeInfo drops the first equal element wherever it sits, and the two peek methods
     * read the top two entries.
     */
    private final ArrayList<CbasJumpPageModel> runtimeStack = new ArrayList<CbasJumpPageModel>();
    /**
     * These three final containers are returned as they are by their getters, so callers fill and
     * clear them in place.
     */
    private final ArrayList<Object> cachedList = new ArrayList<Object>();
    private final Map<String, String> kefuMap = new HashMap<String, String>();
    private final Map<String, String[]> stockPriceMap = new HashMap<String, String[]>();
    private PhotoResult.Listener receiver;
    private WebViewUploadFileCompact webViewUploadFileCompact;
    /**
     * The four settings objects are created once and never replaced, so every getter call hands
     * out the same instance.
     */
    private final CfqConfig cfqConfig = new CfqConfig();
    private final CurveSetting curveSetting = new CurveSetting();
    private final FenshiSetting fenshiSetting = new FenshiSetting();
    private final PeriodConfig periodConfig = new PeriodConfig();
    private CbasJumpPageModel lastRuntime;
    private HashMap<String, String> runtimeMap;
    /**
     * Three tab label lists plus a backup, each replaced wholesale by its setter.
     */
    private TitleLabelList labelListTab0;
    private TitleLabelList labelListTab1;
    private TitleLabelList labelListTab2;
    private TitleLabelList backupLabelList;
    /**
     * Whole list of held entries; getChiCangList filters it by trade code.
     */
    private List<ChiCangStockInfo> chiCangList;
    private ArrayList<StockBasicInfo> lookedStocks;
    private WeiXinUserInfo thirdUserInfo;
    private AuthInfo authInfo;
    private EQBasicStockInfo stockInfo;
    private EQBasicStockInfo goldStockInfo;
    private ActionRequest lastRequest;
    /**
     * -1 means recordRequest has not run yet.
     */
    private int lastTargetIndex = -1;
    private int state;
    private int permissionLevel;
    private int selectPeriod = 10;
    private int realdataId;
    private String[] selfCodeList;
    private boolean selfCodeSyncFlag;
    private String selfStockCode;
    private String selfStockName;
    private String userSid;
    private String userSessionState;
    private String cookieUrl;
    private String hangqingServerInfo;
    private String commentDraft;
    private String postDraft;
    private String priceText;
    private String orderPrice;
    private String imageShowMessage;
    private String noticeId;
    private String noticeContent;
    private CbasJumpPageModel jumpPageModel;
    private boolean kefuRequestSuccess;
    private boolean needBack;
    private boolean needOpenTransfer;
    private boolean needQueryChaseStatus;
    private boolean techChanged;
    private boolean pendingOrder;
    private boolean loginActivityShowing;
    private boolean weituoLoginState;
    private boolean runtimeActive;
    private boolean runtimeFlag;
    private boolean webViewActive;
    private boolean kdjFuncListSynced;
    private boolean macdFuncListSynced;
    private boolean rsiFuncListSynced;
    private boolean wrFuncListSynced;

    public static EQBasicStockInfo getPendingStockInfo() {
        return pendingStockInfo;
    }

    public static void setPendingStockInfo(EQBasicStockInfo info) {
        pendingStockInfo = info;
    }

    /** The float window hands the stock it shows to the landscape page. */
    public static void saveStockInfo(EQBasicStockInfo info) {
        // Also made the pending stock, so getPendingStockInfo returns it right away; a later
        // setPendingStockInfo changes only pendingStockInfo.
        savedStockInfo = info;
        pendingStockInfo = info;
    }

    /**
     * These static marks are apart from weituoLoginState, which the one-argument instance overload
     * sets.
     */
    public static void setLoginState(boolean state, boolean checked) {
        loginState = state;
        loginChecked = checked;
    }

    public static void setPendingFlags(boolean buy, boolean sell) {
        pendingBuy = buy;
        pendingSell = sell;
    }

    public static void clear(boolean buy, boolean sell) {
        // Has the same effect as clearRuntime.
        clearRuntime(buy, sell);
    }

    public static void clearRuntime(boolean buy, boolean sell) {
        // The buy and sell marks take the arguments rather than being cleared, so
        // clearRuntime(true, false) leaves a pending buy mark while both stocks become null.
        setPendingFlags(buy, sell);
        pendingStockInfo = null;
        savedStockInfo = null;
        runtimeCleared = true;
    }

    public void recordRequest(ActionRequest request, int targetIndex) {
        // Keeps only the latest request and its target; each call overwrites the pair.
        lastRequest = request;
        lastTargetIndex = targetIndex;
    }

    public boolean getFlag(String key) {
        Boolean value = flags.get(key);
        // A missing key reads as false instead of failing when a null is unboxed.
        return value != null && value;
    }

    public void setFlag(String key, boolean value) {
        flags.put(key, value);
    }

    public void addRuntimeInfo(CbasJumpPageModel model) {
        // Duplicates are kept: pushing one model twice leaves two entries, and one removal takes
        // out the lower of them.
        runtimeStack.add(model);
    }

    public void removeRuntimeInfo(CbasJumpPageModel model) {
        runtimeStack.remove(model);
    }

    public CbasJumpPageModel getCurrentRuntime() {
        int size = runtimeStack.size();
        // With the stack [A, B, C] this returns C and getPreviousRuntime returns B; with [A] the
        // previous is null, and an empty stack gives null for both.
        return size > 0 ? runtimeStack.get(size - 1) : null;
    }

    public CbasJumpPageModel getPreviousRuntime() {
        int size = runtimeStack.size();
        return size > 1 ? runtimeStack.get(size - 2) : null;
    }

    public void setRuntime(CbasJumpPageModel model) {
        // lastRuntime is separate from the stack: setting it neither pushes nor pops.
        lastRuntime = model;
    }

    public CbasJumpPageModel getLastRuntime() {
        return lastRuntime;
    }

    public HashMap<String, String> getRuntimeMap() {
        return runtimeMap;
    }

    public void setRuntimeMap(HashMap<String, String> map) {
        runtimeMap = map;
    }

    /**
     * Returns the same PeriodConfig object as getPeriodConfig.
     */
    public PeriodConfig getRuntime() {
        return periodConfig;
    }

    public PeriodConfig getPeriodConfig() {
        return periodConfig;
    }

    public CfqConfig getCfqConfig() {
        return cfqConfig;
    }

    public CurveSetting getCurveSetting() {
        return curveSetting;
    }

    public FenshiSetting getFenshiSetting() {
        return fenshiSetting;
    }

    public TitleLabelList getLabelListTab0() {
        return labelListTab0;
    }

    public void setLabelListTab0(TitleLabelList list) {
        labelListTab0 = list;
    }

    public TitleLabelList getLabelListTab1() {
        return labelListTab1;
    }

    public void setLabelListTab1(TitleLabelList list) {
        labelListTab1 = list;
    }

    public TitleLabelList getLabelListTab2() {
        return labelListTab2;
    }

    public void setLabelListTab2(TitleLabelList list) {
        labelListTab2 = list;
    }

    public TitleLabelList getBackupLabelList() {
        return backupLabelList;
    }

    public void setBackupLabelList(TitleLabelList list) {
        backupLabelList = list;
    }

    public List<ChiCangStockInfo> getChiCangList(String code) {
        // Builds a new list each call, leaving the stored one as it is; with stored trade codes
        // 600000, 000001, 600000 and code 600000 it returns two entries.
        List<ChiCangStockInfo> result = new ArrayList<ChiCangStockInfo>();
        // A null code or no stored list gives an empty list, never null.
        if (chiCangList != null && code != null) {
            for (ChiCangStockInfo info : chiCangList) {
                if (code.equals(info.getTradeCode())) {
                    result.add(info);
                }
            }
        }
        return result;
    }

    public void updateChiCangList(List<ChiCangStockInfo> list) {
        // Keeps the caller's list itself rather than a copy, so later changes to it show up in
        // getChiCangList.
        chiCangList = list;
    }

    public ArrayList<Object> getCachedList() {
        return cachedList;
    }

    public Map<String, String> getKefuMap() {
        return kefuMap;
    }

    public Map<String, String[]> getStockPriceMap() {
        return stockPriceMap;
    }

    public void addReceiver(PhotoResult.Listener listener) {
        // Holds one listener: each call replaces the previous one.
        receiver = listener;
    }

    public PhotoResult.Listener getReceiver() {
        return receiver;
    }

    public ArrayList<StockBasicInfo> getLookedStocks() {
        return lookedStocks;
    }

    public void setLookedStocks(ArrayList<StockBasicInfo> stocks) {
        lookedStocks = stocks;
    }

    public WeiXinUserInfo getThirdUserInfo() {
        return thirdUserInfo;
    }

    public void setThirdUserInfo(WeiXinUserInfo info) {
        thirdUserInfo = info;
    }

    public void setAuthInfo(AuthInfo info) {
        authInfo = info;
    }

    public EQBasicStockInfo getStockInfo() {
        return stockInfo;
    }

    public void setStockInfo(EQBasicStockInfo info) {
        stockInfo = info;
    }

    public void setGoldStockInfo(EQBasicStockInfo info) {
        goldStockInfo = info;
    }

    /** State 1 opens, 2 closes (HxURLIntent's client switch). */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** Records that data of the given kind changed; the self-stock sync and the auth reply call it. */
    public void refreshData(int kind, Context context, int value) {
        // Stores whether value is non-zero under "data_" + kind in the shared flags: kind 6 with
        // value 3 stores data_6 as true, value 0 as false, readable through getFlag.
        flags.put("data_" + kind, value != 0);
    }

    public void updateState(int kind, Context context, int value) {
        // Kind 6 also keeps value as the permission level before the flag is written; other kinds
        // only write the flag.
        if (kind == 6) {
            permissionLevel = value;
        }
        refreshData(kind, context, value);
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public int getSelectPeriod() {
        return selectPeriod;
    }

    public void setSelectPeriod(int period) {
        selectPeriod = period;
    }

    public void setRealdataId(int id) {
        realdataId = id;
    }

    public void setSelfCodeList(String[] codes) {
        selfCodeList = codes;
    }

    public void setSelfCodeSyncFlag(boolean flag) {
        selfCodeSyncFlag = flag;
    }

    public void setSelfStockCode(String code) {
        selfStockCode = code;
    }

    public void setSelfStockName(String name) {
        selfStockName = name;
    }

    public String getUserSid() {
        return userSid;
    }

    public void setUserSid(String sid) {
        userSid = sid;
    }

    public String getUserSessionState() {
        return userSessionState;
    }

    public void setUserSessionState(String value) {
        userSessionState = value;
    }

    public String getCookieUrl() {
        return cookieUrl;
    }

    public void setCookieUrl(String url) {
        cookieUrl = url;
    }

    public String getHangqingServerInfo() {
        return hangqingServerInfo;
    }

    public void setServerInfo(String info) {
        hangqingServerInfo = info;
    }

    public String getCommentDraft() {
        return commentDraft;
    }

    public void setCommentDraft(String draft) {
        commentDraft = draft;
    }

    public String getPostDraft() {
        return postDraft;
    }

    public void setPostDraft(String draft) {
        postDraft = draft;
    }

    public String getPriceText() {
        return priceText;
    }

    public void setPriceLineValue(String value) {
        priceText = value;
    }

    public void setOrderPrice(String price) {
        // Also overwrites the price text, so getPriceText returns this price until
        // setPriceLineValue replaces it.
        orderPrice = price;
        priceText = price;
    }

    public void setImageShowMessage(String message) {
        imageShowMessage = message;
    }

    public String getImageShowMessage() {
        return imageShowMessage;
    }

    public void setNoticeId(String id) {
        noticeId = id;
    }

    public void setNoticeContent(String content) {
        noticeContent = content;
    }

    public void setJumpPageModel(CbasJumpPageModel model) {
        jumpPageModel = model;
        // Also pushes the model, making it getCurrentRuntime; jumpPageModel itself keeps only the
        // latest, while the stack keeps every call.
        addRuntimeInfo(model);
    }

    public boolean isKefuRequestSuccess() {
        return kefuRequestSuccess;
    }

    public void setKefuRequestSuccess(boolean success) {
        kefuRequestSuccess = success;
    }

    public boolean isNeedBack() {
        return needBack;
    }

    public void setNeedBack(boolean need) {
        needBack = need;
    }

    public boolean isNeedOpenTransfer() {
        return needOpenTransfer;
    }

    public void setNeedOpenTransfer(boolean need) {
        needOpenTransfer = need;
    }

    public boolean isNeedQueryChaseStatus() {
        return needQueryChaseStatus;
    }

    public void setNeedQueryChaseStatus(boolean need) {
        needQueryChaseStatus = need;
    }

    public boolean isTechChanged() {
        return techChanged;
    }

    public void setTechChanged(boolean changed) {
        techChanged = changed;
    }

    public boolean hasPendingOrder() {
        return pendingOrder;
    }

    public void setPendingOrder(boolean pending) {
        pendingOrder = pending;
    }

    public void setLoginActivityShowing(boolean showing) {
        loginActivityShowing = showing;
    }

    public void setLoginState(boolean state) {
        // Sets only the instance weituoLoginState, not the static marks of the two-argument
        // overload.
        weituoLoginState = state;
    }

    public void resetLoginState() {
        // Same effect as setLoginState(false).
        weituoLoginState = false;
    }

    public void setRuntimeActive(boolean active) {
        runtimeActive = active;
    }

    public void setRuntimeFlag(boolean flag) {
        runtimeFlag = flag;
    }

    public void setWebViewActive(boolean active) {
        webViewActive = active;
    }

    public void setWebViewUploadFileCompact(WebViewUploadFileCompact compact) {
        webViewUploadFileCompact = compact;
    }

    public WebViewUploadFileCompact getWebViewUploadFileCompact() {
        return webViewUploadFileCompact;
    }

    public void setKdjFuncListSynced(boolean synced) {
        kdjFuncListSynced = synced;
    }

    public void setMacdFuncListSynced(boolean synced) {
        macdFuncListSynced = synced;
    }

    public void setRsiFuncListSynced(boolean synced) {
        rsiFuncListSynced = synced;
    }

    public void setWrFuncListSynced(boolean synced) {
        wrFuncListSynced = synced;
    }

    /** Drops what belongs to the signed-in user when the account changes. */
    public void resetData() {
        // Only these user fields are cleared; drafts, stock info, flags, the navigation stack and
        // the settings objects stay as they are.
        thirdUserInfo = null;
        userSid = null;
        userSessionState = null;
        lookedStocks = null;
        selfCodeList = null;
        chiCangList = null;
        weituoLoginState = false;
    }

    public int getVersionCode() {
        PackageInfo info = packageInfo();
        // 0 when the package info cannot be read.
        return info != null ? info.versionCode : 0;
    }

    public String getVersionName() {
        PackageInfo info = packageInfo();
        // null in the same case.
        return info != null ? info.versionName : null;
    }

    private PackageInfo packageInfo() {
        Context context = HexinApplication.getInstance();
        // Without an application instance there is no package manager to ask.
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * cfqState is 0 until setCfqState runs.
     */
    public static class CfqConfig {
        private int cfqState;

        public int getCfqState() {
            return cfqState;
        }

        public void setCfqState(int state) {
            cfqState = state;
        }
    }

    /**
     * fuQuanType has a getter and no setter, so code outside this class only reads it.
     */
    public static class CurveSetting {
        private int fuQuanType;

        public int getFuQuanType() {
            return fuQuanType;
        }
    }

    /**
     * Both tech values are likewise read-only from outside, with getters only.
     */
    public static class FenshiSetting {
        private int volumeTech;
        private int amountTech;

        public int getVolumeTech() {
            return volumeTech;
        }

        public int getAmountTech() {
            return amountTech;
        }
    }
}
