/*
 * Decides whether the floating window appears and which items it lists. Showing it needs both a
 * stored enabled flag, default true, and a passing PermissionManager check; onAppStart either
 * shows the window or, on some starts, asks for the permission. Items come from the self-stock
 * list, or, while MiddlewareProxy.isUserInfoTemp() is true, from the JSON data of the
 * FirstpageNodeManager node whose tid is 1. Each user's selection is stored as
 * semicolon-terminated codes in the sp_floatWindow preferences. loadFloatWindowItems checks that
 * selection against the current source, falls back to the first two entries, and turns to
 * handleNoStock when nothing remains.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.evtanix.android.floatwindow.DataItemModel;
import com.evtanix.android.floatwindow.FloatWindowSmallView;
import com.evtanix.android.moneyshot.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class FloatWindowManager {
    /**
     * The flag reads true until something writes false; handleNoStock is where this code turns it
     * off.
     */
    public static boolean isFloatWindowEnabled() {
        return SharedPrefs.getBoolean("sp_floatWindow", "sp_key_floatWindow_state", true);
    }

    public static boolean canShowFloatWindow() {
        boolean enabled = isFloatWindowEnabled();
        boolean permitted = PermissionManager.getInstance().checkPermission(HexinApplication.getInstance());
        return enabled && permitted;
    }

    /**
     * Gives the same answer as canShowFloatWindow; onAppStart calls this one.
     */
    public static boolean shouldShowFloatWindow() {
        return canShowFloatWindow();
    }

    public static void onAppStart() {
        // startCount is the count before this start. The permission prompt fires when it is divisible
        // by 30, i.e. on the 1st, 31st and 61st start, and only while the window is not shown and the
        // permission is missing.
        int startCount = SharedPrefs.getInt("sp_floatWindow", "sp_key_floatWindow_app_start_count", 0);
        // The stored count goes up on every start, before the show-or-prompt decision, whichever
        // branch runs afterwards.
        SharedPrefs.putInt("sp_floatWindow", "sp_key_floatWindow_app_start_count", startCount + 1);
        // Listeners are registered after showing the window, because registerListeners does
        // nothing while getSmallView returns null.
        if (shouldShowFloatWindow()) {
            showFloatWindow();
            registerListeners();
        } else if (!PermissionManager.getInstance().checkPermission(HexinApplication.getInstance()) && startCount % 30 == 0) {
            // 每启动30次提示一次开启悬浮窗权限
            PermissionManager.getInstance().requestPermission(MiddlewareProxy.getCurrentActivity(), new PermissionManager.ResultCallback() {
                @Override
                public void onResult(int i) {
                    // Result 0 shows the floatwindow_tip_system_setting_can_open text and result 3
                    // the floatwindow_permission_request_manually text, with 3000 and 2000 passed
                    // to ToastUtil.show; result 2 and any other value show nothing.
                    switch (i) {
                        case 0:
                            ToastUtil.show(HexinApplication.getInstance(), HexinApplication.getInstance().getString(R.string.floatwindow_tip_system_setting_can_open), 3000, 0);
                            return;
                        case 2:
                            return;
                        case 3:
                            String string2 = HexinApplication.getInstance().getString(R.string.floatwindow_permission_request_manually);
                            ToastUtil.show(HexinApplication.getInstance(), string2, 2000, 0);
                            return;
                        default:
                            return;
                    }
                }
            }, null);
        }
    }

    private static void registerListeners() {
        // Only the small view is registered for self-stock and auth changes; nothing is registered
        // for the big view.
        FloatWindowSmallView smallView = FloatWindowViews.getSmallView();
        if (smallView != null) {
            MiddlewareProxy.addSelfStockChangeListener(smallView);
            MiddlewareProxy.addAuthProcessListener(smallView);
        }
    }

    public static boolean hasFloatWindow() {
        // True when either the small view or the big view exists.
        return (FloatWindowViews.getSmallView() == null && FloatWindowViews.getBigView() == null) ? false : true;
    }

    public static void showFloatWindow() {
        FloatWindowViews.hideBigWindow(HexinApplication.getInstance());
        FloatWindowViews.showSmallWindow(HexinApplication.getInstance());
    }

    public static void showFloatWindowWithCallback(ConfirmCallback callback) {
        FloatWindowViews.hideBigWindow(HexinApplication.getInstance());
        FloatWindowViews.showSmallWindowWithCallback(HexinApplication.getInstance(), callback);
    }

    public static void closeFloatWindow() {
        // Asks MiddlewareProxy to stop real-time data for 9001, then hides both windows;
        // handleNoStock uses this path to shut the window off.
        MiddlewareProxy.requestStopRealTimeData(9001);
        FloatWindowViews.hideBigWindow(HexinApplication.getInstance());
        FloatWindowViews.hideSmallWindow(HexinApplication.getInstance());
    }

    public static void onNetworkChanged(Context context, boolean isHasNetWorkConnectivity) {
        FloatWindowSmallView smallWindow = FloatWindowViews.getSmallView();
        Logger.log("floatwindow", "onNetworkConnectivityChanged(), smallWindow=" + smallWindow + " ,isHasNetWorkConnectivity=" + isHasNetWorkConnectivity);
        // Only the small view hears about connectivity changes; with no small view the change is
        // just logged.
        if (smallWindow != null) {
            smallWindow.onNetworkConnectivityChanged(isHasNetWorkConnectivity);
        }
    }

    /**
     * Never returns null. For a non-temporary user it holds every self-stock entry with a
     * non-empty code, in list order; otherwise it holds the parsed node items. Either list may be
     * empty.
     */
    public static List<DataItemModel> getSelfStockItems() {
        ArrayList arrayList = new ArrayList();
        if (!MiddlewareProxy.isUserInfoTemp()) {
            Vector<SelfStockInfo> selfStockInfoList = MiddlewareProxy.getSelfStockInfoList();
            if (selfStockInfoList != null && selfStockInfoList.size() > 0) {
                int size = selfStockInfoList.size();
                for (int i = 0; i < size; i++) {
                    SelfStockInfo selfStockInfo = selfStockInfoList.get(i);
                    if (selfStockInfo != null && !TextUtils.isEmpty(selfStockInfo.getCode())) {
                        DataItemModel item = new DataItemModel();
                        item.name = selfStockInfo.getName();
                        item.code = selfStockInfo.getCode();
                        item.market = selfStockInfo.getMarket();
                        arrayList.add(item);
                    }
                }
            }
        } else {
            List<DataItemModel> tempitemlist = getTempStockItems();
            if (tempitemlist != null && tempitemlist.size() > 0) {
                arrayList.addAll(tempitemlist);
            }
        }
        return arrayList;
    }

    private static List<DataItemModel> getTempStockItems() {
        // Uses only the first node with tid 1, and returns null when there are no nodes, no such
        // node, or its data does not parse.
        Collection<FirstpageNodeConfig> nodes = FirstpageNodeManager.getInstance().getNodes();
        if (nodes != null) {
            for (FirstpageNodeConfig nodeConfig2 : nodes) {
                if (nodeConfig2.tid == 1) {
                    return parseStockItems(nodeConfig2.data);
                }
            }
            return null;
        }
        return null;
    }

    private static List<DataItemModel> getTopTempStockItems() {
        List<DataItemModel> tempItems = getTempStockItems();
        if (tempItems == null || tempItems.size() == 0) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        // Keeps at most the first two items: five parsed items give items 0 and 1, and a single
        // item gives a one-element list.
        for (int i = 0; i < 2; i++) {
            if (i < tempItems.size()) {
                arrayList.add(tempItems.get(i));
            }
        }
        return arrayList;
    }

    /**
     * Expects a JSON array of objects. Non-objects, entries with a missing or empty
     * DataItemModel.codeKey value, and codes that MiddlewareProxy.getStockInfo does not know are
     * skipped, so an array of an object with code A, the number 5 and an object with an empty code
     * yields at most A. Name and market come from the stock info, not the JSON. Any exception,
     * such as text that is not an array, discards everything and returns null.
     */
    private static ArrayList<DataItemModel> parseStockItems(String str) {
        DataItemModel m;
        if (str == null) {
            return null;
        }
        ArrayList<DataItemModel> arrayList = new ArrayList<>();
        try {
            JSONArray jSONArray = new JSONArray(str);
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject optJSONObject = jSONArray.optJSONObject(i);
                if (optJSONObject != null) {
                    String optString = optJSONObject.optString(DataItemModel.codeKey, null);
                    if (!TextUtils.isEmpty(optString)) {
                        EQBasicStockInfo stockInfo = MiddlewareProxy.getStockInfo(optString);
                        if (stockInfo != null) {
                            m = new DataItemModel();
                            m.code = optString;
                            m.name = stockInfo.stockName;
                            m.market = stockInfo.market;
                            arrayList.add(m);
                        }
                    }
                }
            }
            return arrayList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveSelectedMetals(List<DataItemModel> allitems) {
        if (allitems != null) {
            // Keeps only selected items, each code followed by ';', so selected A and B give
            // "A;B;"; with none selected nothing is written and the earlier selection stays.
            StringBuilder codeStr = new StringBuilder("");
            for (int i = 0; i < allitems.size(); i++) {
                if (allitems.get(i).selected) {
                    codeStr.append(allitems.get(i).code + ";");
                }
            }
            if (!TextUtils.isEmpty(codeStr)) {
                // The key ends in the current user id, so each user keeps a separate selection.
                SharedPrefs.putString("sp_floatWindow", "sp_key_floatWindow_selected_metals_" + MiddlewareProxy.getUserId(), codeStr.toString());
            }
        }
    }

    public static void saveMetalList(List<DataItemModel> allitems) {
        if (allitems != null) {
            StringBuilder codeStr = new StringBuilder("");
            for (int i = 0; i < allitems.size(); i++) {
                // Writes every code regardless of selection; an empty list stores an empty string,
                // which loadSavedMetals reads as no selection.
                codeStr.append(allitems.get(i).code + ";");
            }
            SharedPrefs.putString("sp_floatWindow", "sp_key_floatWindow_selected_metals_" + MiddlewareProxy.getUserId(), codeStr.toString());
        }
    }

    private static List<DataItemModel> loadSavedMetals() {
        List<DataItemModel> metals = new ArrayList<>();
        String savedSelectedMetalStr = SharedPrefs.getString("sp_floatWindow", "sp_key_floatWindow_selected_metals_" + MiddlewareProxy.getUserId());
        Logger.log("FloatWindowManager", "getSavedSelectedMetals(), MiddlewareProxy.getUserId()=" + MiddlewareProxy.getUserId() + " ,savedSelectedMetalStr=" + savedSelectedMetalStr);
        if (!TextUtils.isEmpty(savedSelectedMetalStr)) {
            // split drops the trailing empty piece, so "A;B;" gives A and B. Codes that
            // getStockInfo no longer knows are dropped, and name and market are refreshed from it.
            String[] codes = savedSelectedMetalStr.split(";");
            if (codes != null) {
                for (int i = 0; i < codes.length; i++) {
                    String code = codes[i];
                    EQBasicStockInfo stockInfo = MiddlewareProxy.getStockInfo(code);
                    if (stockInfo != null) {
                        DataItemModel model = new DataItemModel();
                        model.code = code;
                        model.name = stockInfo.stockName;
                        model.market = stockInfo.market;
                        metals.add(model);
                    }
                }
            }
        }
        return metals;
    }

    /**
     * With a saved selection, only codes still in the current source survive: the self-stock list,
     * or the node items for a temporary user. The filtered list is saved back, and if none survive
     * the window is closed and disabled without asking, whatever callback was passed. Without a
     * saved selection the first two source entries are used but not saved, and an empty source
     * goes to handleNoStock with the callback.
     */
    public static List<DataItemModel> loadFloatWindowItems(ConfirmCallback confirmCallback) {
        List<DataItemModel> savedSelectedMetals = loadSavedMetals();
        DataItemModel itemModel;
        if (!MiddlewareProxy.isUserInfoTemp()) {
            if (savedSelectedMetals.size() > 0) {
                ArrayList arrayList = new ArrayList();
                for (int i = 0; i < savedSelectedMetals.size(); i++) {
                    // isSelfStock scans the self-stock list again for each saved code.
                    boolean isSelf = isSelfStock(savedSelectedMetals.get(i).code);
                    if (isSelf) {
                        arrayList.add(savedSelectedMetals.get(i));
                    }
                }
                saveMetalList(arrayList);
                if (arrayList.size() == 0) {
                    handleNoStock(null);
                }
                return arrayList;
            }
            Vector<SelfStockInfo> selfStockInfoList = MiddlewareProxy.getSelfStockInfoList();
            if (selfStockInfoList != null && selfStockInfoList.size() > 0) {
                // With three self stocks this yields the first two; if one of those two has a null
                // or empty code it is skipped, not replaced by the third.
                for (int i = 0; i < 2; i++) {
                    if (i < selfStockInfoList.size()) {
                        SelfStockInfo selfStockInfo = selfStockInfoList.get(i);
                        if (selfStockInfo != null && !TextUtils.isEmpty(selfStockInfo.getCode())) {
                            itemModel = new DataItemModel();
                            itemModel.name = selfStockInfo.getName();
                            itemModel.code = selfStockInfo.getCode();
                            itemModel.market = selfStockInfo.getMarket();
                            savedSelectedMetals.add(itemModel);
                        }
                    }
                }
            } else {
                handleNoStock(confirmCallback);
            }
        } else if (savedSelectedMetals.size() > 0) {
            ArrayList arrayList = new ArrayList();
            for (int i = 0; i < savedSelectedMetals.size(); i++) {
                // isTempStock reads the node data again through getTempStockItems for each saved
                // code.
                boolean isTemp = isTempStock(savedSelectedMetals.get(i).code);
                if (isTemp) {
                    arrayList.add(savedSelectedMetals.get(i));
                }
            }
            saveMetalList(arrayList);
            if (arrayList.size() == 0) {
                handleNoStock(null);
            }
            return arrayList;
        } else {
            List<DataItemModel> topTempItems = getTopTempStockItems();
            if (topTempItems != null && topTempItems.size() > 0) {
                savedSelectedMetals.addAll(topTempItems);
            } else {
                handleNoStock(confirmCallback);
            }
        }
        return savedSelectedMetals;
    }

    private static void handleNoStock(ConfirmCallback confirmCallback) {
        // Without a callback the window is shut and the stored flag set to false, so
        // canShowFloatWindow stays false on later starts; with a callback, the dialog decides
        // instead.
        if (confirmCallback == null) {
            closeFloatWindow();
            SharedPrefs.putBoolean("sp_floatWindow", "sp_key_floatWindow_state", false);
            return;
        }
        showNoSelfStockDialog(confirmCallback);
    }

    private static boolean isSelfStock(String code) {
        Vector<SelfStockInfo> selfStockInfoList;
        // Returns false for an empty code or an empty or missing self-stock list; otherwise it
        // scans the list for an exact code match.
        if (TextUtils.isEmpty(code) || (selfStockInfoList = MiddlewareProxy.getSelfStockInfoList()) == null || selfStockInfoList.size() == 0) {
            return false;
        }
        for (int i = 0; i < selfStockInfoList.size(); i++) {
            if (TextUtils.equals(code, selfStockInfoList.get(i).getCode())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isTempStock(String code) {
        List<DataItemModel> tempStockItems;
        if (!TextUtils.isEmpty(code) && (tempStockItems = getTempStockItems()) != null && tempStockItems.size() != 0) {
            for (int i = 0; i < tempStockItems.size(); i++) {
                if (TextUtils.equals(code, tempStockItems.get(i).code)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Receives 0 when the dialog's cancel button is pressed and 1 for the OK button.
     */
    public interface ConfirmCallback {
        void onDialogResult(int i);
    }

    public static void showNoSelfStockDialog(final ConfirmCallback callback) {
        // Needs a current activity; with none, or when DialogFactory returns no dialog, nothing is
        // shown and the callback is never called.
        Context context = MiddlewareProxy.getCurrentActivity();
        if (context != null) {
            final Dialog dialog = DialogFactory.createConfirmDialog(context, context.getResources().getString(R.string.notice), context.getResources().getString(R.string.floatwindow_noselfstock), context.getResources().getString(R.string.button_cancel), context.getResources().getString(R.string.button_ok));
            if (dialog != null) {
                Button button = (Button) dialog.findViewById(R.id.cancel_btn);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        callback.onDialogResult(0);
                    }
                });
                Button button2 = (Button) dialog.findViewById(R.id.ok_btn);
                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        callback.onDialogResult(1);
                    }
                });
                // Not cancelable, so back presses and outside taps cannot close it; only the two
                // buttons dismiss it, and each reports its result once.
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }
}
