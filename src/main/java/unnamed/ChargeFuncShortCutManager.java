/*
 * Keeps the current shortcut entry in a lazily created singleton and replaces it either from fresh
 * JSON or from the per-user cache file. parseAndSaveData parses the JSON and also writes the raw
 * string to the logged-in user's file, and loadLocalData reads that file back. getShortCutJson
 * hands out the entry only while it passes isValid. dataLock guards every read and write of the
 * shared entry.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.evtanix.middleware.MiddlewareProxy;

import org.json.JSONObject;

/**
 * ChargeFuncShortCutMng 根据json进行manager
 */
public class ChargeFuncShortCutManager {

    private static volatile ChargeFuncShortCutManager instance;

    public static ChargeFuncShortCutManager getInstance() {
        // Double-checked locking. The volatile field lets other threads see the instance only once
        // it is fully built.
        if (instance == null) {
            synchronized (ChargeFuncShortCutManager.class) {
                if (instance == null) {
                    instance = new ChargeFuncShortCutManager();
                }
            }
        }
        return instance;
    }

    private ChargeFuncData shortCutData;
    private byte[] dataLock = new byte[0];

    /**
     * @功能 解析并保存数据
     * @param jsonStr
     */
    public void parseAndSaveData(String jsonStr) {
        ChargeFuncData data = ChargeFuncShortCutUtil.parseData(jsonStr);
        Log.i("ChargeFuncShortCutMng", "parseAndSaveData():" + data);
        // An unparseable string leaves both the held entry and the saved file unchanged.
        if (data != null) {
            synchronized (dataLock) {
                shortCutData = data;
            }
            UserInfo userInfo = MiddlewareProxy.getUserInfo();
           
           
            if (null != userInfo && null != userInfo.getUserName()) {
                // Only the raw JSON is stored, so a later loadLocalData parses it again the same
                // way.
                ChargeFuncShortCutUtil.saveToLocal(userInfo.getUserName(), jsonStr);
            }
        }
    }

    /**
     * @功能 读取本地的数据
     * @param userName
     */
    public void loadLocalData(String userName) {
        if (!TextUtils.isEmpty(userName)) {
            // When the file yields nothing parseable, the held entry becomes null.
            ChargeFuncData data = ChargeFuncShortCutUtil.readFromLocal(userName);
            synchronized (dataLock) {
                shortCutData = data;
            }
        }
    }

    public JSONObject getShortCutJson() {
        synchronized (dataLock) {
            JSONObject result = null;
            if (shortCutData != null && shortCutData.isValid()) {
                result = shortCutData.toJson();
            }
            return result;
        }
    }

    /**
     * @功能 是否是同步的消息
     * @param message
     */
    public boolean isSyncState(String message) {
        return ChargeFuncShortCutUtil.isSyncStateMessage(message);
    }

}
