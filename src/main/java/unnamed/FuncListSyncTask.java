/*
 * Keeps per-user permission flags for product types 206, 213, 214 and 215 in line with a server
 * function-list query. startSync stores a callback and sends the query. receive caches the raw XML
 * reply in a per-user, per-product file, parses the ret and item attributes into a map, sets the
 * matching UserInfo permission and runtime sync flag, and calls the callback once. request()
 * instead replays the cached replies for all four types from files. The productType field is
 * shared state: it selects the cache file, the permission setter and the sync flag, so it must be
 * set before each of those calls.
 */
package unnamed;

import android.util.Xml;

import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FuncListSyncTask implements NetworkClient {
    /**
     * Stays -1 until startSync or request() sets it; -1 matches no case, so no flag is changed and
     * the cache name is null.
     */
    private int productType = -1;
    private ResultCallback callback;
    /**
     * Handed back unchanged to the callback, along with resultFlag.
     */
    private ResultHolder.ResultData resultData;
    private int resultFlag;

    @Override
    public void receive(ServerMessage msg) {
        // The instance id is released before the type check, so unhandled replies also free it.
        InstanceIdManager.releaseInstanceId(this);
        if (msg instanceof BinaryResponse) {
            BinaryResponse binResp = (BinaryResponse) msg;
            // Only data type 4 is handled; any other response is dropped without calling the
            // callback.
            if (binResp.getDataType() == 4) {
                byte[] data = binResp.getData();
                // The raw bytes are cached before parsing, so a reply carrying an error code is
                // also saved and later replayed by request().
                saveCache(data);
                try {
                    String strData = new String(data, "utf-8");
                    Logger.d("AM_CHARGE", "AuthProductBuyRequest_receive:" + strData);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // applyResult skips a null map from an error code or a parse failure, yet the
                // callback below still fires and the sync flag is still set to true.
                HashMap<String, String> map = parseFuncListXml(new ByteArrayInputStream(data));
                applyResult(map);
                if (callback != null) {
                    callback.onResult(resultData, resultFlag);
                    // Cleared so the callback fires at most once per startSync.
                    callback = null;
                }
                updateRuntimeFlag(true);
            }
        }
    }

    /**
     * Product types outside the four cases change nothing.
     */
    private void updateRuntimeFlag(boolean isUse) {
        RuntimeDataManager mRuntimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        if (mRuntimeDataManager != null) {
            switch (productType) {
                case 206:
                    mRuntimeDataManager.setMacdFuncListSynced(isUse);
                    break;
                case 213:
                    mRuntimeDataManager.setKdjFuncListSynced(isUse);
                    break;
                case 214:
                    mRuntimeDataManager.setRsiFuncListSynced(isUse);
                    break;
                case 215:
                    mRuntimeDataManager.setWrFuncListSynced(isUse);
                    break;
            }
        }

    }

    /**
     * Sends only when the user has a non-blank user id and a non-null sid; the sid is checked but
     * not sent. For user "u1" and cpId 213 the body is "Host=cat", a newline,
     * "Url=reqtype=cs_query_func_list2&userid=u1&cf_id=213&resp=xml&encoding=utf-8&Cfg_id=3&showorder=1&cf_valid=1&showuseable=1",
     * a newline, then "flag=post".
     */
    public void requestFuncList(int cpId) {
        StringBuilder reqBuffer = null;
        UserInfo mUserInfo = MiddlewareProxy.getUserInfo();
        if (mUserInfo != null) {
            String lUserId = mUserInfo.getUserId();
            String lToken = mUserInfo.getSid();
            if (lUserId != null && !"".equals(lUserId.trim()) && lToken != null) {
                reqBuffer = new StringBuilder();
                reqBuffer.append("Host=cat");
                reqBuffer.append("\n");
                reqBuffer.append("Url=reqtype=cs_query_func_list2").append("&userid=").append(lUserId.trim()).append("&cf_id=").append(cpId);
                reqBuffer.append("&resp=xml");
                reqBuffer.append("&encoding=utf-8").append("&Cfg_id=3");
                reqBuffer.append("&showorder=1");
                reqBuffer.append("&cf_valid=1");
                reqBuffer.append("&showuseable=1");
                reqBuffer.append("\n");
                reqBuffer.append("flag=post");

                // registerRequest gives -1 when the id queue is full, and the request is still
                // sent with that id.
                MiddlewareProxy.request(4201, 1101, registerRequest(), reqBuffer.toString(), true, true);

                UIManager mUIManager = MiddlewareProxy.getUiManager();
                if (mUIManager != null) {
                    // The send time is stored so that isSubscriptionValid can reject cached
                    // results older than a day; it is saved only when a UIManager exists.
                    SharedPrefs.saveLongValue(mUIManager.getActivity(), "_sp_syn_time_after_auth_success", "syn_product_buy_request", System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * productType doubles as the cf_id sent to the server and must not change until the reply
     * arrives, because receive uses it for the cache file and the flags.
     */
    public void startSync(ResultCallback c,int productType,ResultHolder.ResultData data,int flag){
        this.productType = productType;
        callback = c;
        resultData = data;
        resultFlag = flag;
        requestFuncList(productType);
    }

    @Override
    public void request() {
        // Types are replayed in the order 206, 213, 215, 214, which leaves productType at 214.
        // Each step sets productType before loadCache so the right file is read and the right flag
        // is set.
        productType = 206;
        byte[] data = loadCache();
        if (data != null) {
            HashMap<String, String> map = parseFuncListXml(new ByteArrayInputStream(data));
            // A missing cache file or a null map leaves that type's permission as it was.
            if (map != null)
                applyCacheResult(map);
        }

        productType = 213;
        data = loadCache();
        if (data != null) {
            HashMap<String, String> map = parseFuncListXml(new ByteArrayInputStream(data));
            if (map != null)
                applyCacheResult(map);
        }

        productType = 215;
        data = loadCache();
        if (data != null) {
            HashMap<String, String> map = parseFuncListXml(new ByteArrayInputStream(data));
            if (map != null)
                applyCacheResult(map);
        }

        productType = 214;
        data = loadCache();
        if (data != null) {
            HashMap<String, String> map = parseFuncListXml(new ByteArrayInputStream(data));
            if (map != null)
                applyCacheResult(map);
        }
    }

    /**
     * Unlike applyResult, cached data must also pass the one-day freshness check in
     * isSubscriptionValid.
     */
    private void applyCacheResult(HashMap<String, String> result) {
        UserInfo mUserInfo = MiddlewareProxy.getUserInfo();
        if (mUserInfo != null) {
            if (isSubscriptionValid(result)) {
                if (mUserInfo != null)
                    setUserFlag(mUserInfo, true);
            } else {
                setUserFlag(mUserInfo, false);
            }
        }
    }

    private void setUserFlag(UserInfo mUserInfo, boolean isUse) {
        switch (productType) {
            case 206:
                mUserInfo.setMacdPermission(isUse);
                break;
            case 213:
                mUserInfo.setKdjPermission(isUse);
                break;
            case 214:
                mUserInfo.setRsiPermission(isUse);
                break;
            case 215:
                mUserInfo.setWrPermission(isUse);
                break;
        }
    }

    /**
     * Requires useable to be "1". A missing or unparseable systime stays 0 and fails. A missing or
     * unparseable cf_enddate stays 0, so the test now < 0 fails. Both times are parsed in the
     * default time zone. For example, with systime an hour ago, the end date next month and the
     * last request 25 hours ago, the gap is 90000000 ms, which exceeds 86400000, so the result is
     * false.
     */
    private boolean isSubscriptionValid(HashMap<String, String> result) {
        String useable = result.get("useable");
        String systime = result.get("systime");
        String cf_enddate = result.get("cf_enddate");
        if ("1".equals(useable)) {
            long currentTimeMillis = System.currentTimeMillis();
            SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long localTimeMillis = 0;
            long localCFEndTimeMillis = 0;
            if (systime != null) {
                try {
                    localTimeMillis = ft.parse(systime).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (cf_enddate != null) {
                try {
                    localCFEndTimeMillis = ft.parse(cf_enddate).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // the cached result only counts within one day of the last sync request
            return localTimeMillis != 0 && currentTimeMillis > localTimeMillis && currentTimeMillis < localCFEndTimeMillis
                    && currentTimeMillis - SharedPrefs.getLongValue(MiddlewareProxy.getUiManager().getActivity(), "_sp_syn_time_after_auth_success", "syn_product_buy_request") <= 86400000L;
        }
        return false;
    }

    /**
     * Returns -1 when the queue is full; the exception is only printed.
     */
    private int registerRequest() {
        int instanceId = -1;
        try {
            instanceId = InstanceIdManager
                    .acquireInstanceId(this);
        } catch (QueueFullException e1) {
            e1.printStackTrace();
        }
        return instanceId;
    }

    /**
     * 解析数据包
     *
     * @param is
     */
    private HashMap<String, String> parseFuncListXml(InputStream is) {
        XmlPullParser mParser;
        Reader data = null;
        String tagName = null;
        int eventName;
        String useable = null, cf_enddate = null;
        HashMap<String, String> mHashmap = null;
        String systime = null;
        // Returns null for a null stream, a ret code other than "0", any parser or IO error, or a
        // document with no ret tag.
        if (is == null)
            return null;
        try {
            mParser = Xml.newPullParser();
            data = new InputStreamReader(is);
            mParser.setInput(data);
            eventName = mParser.getEventType();

            while (eventName != XmlPullParser.END_DOCUMENT) {
                tagName = mParser.getName();
                switch (eventName) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // The map is created on the ret tag. Its code attribute must be exactly
                        // "0", so a missing code also counts as an error.
                        if ("ret".equals(tagName)) {
                            if (mHashmap == null) {
                                mHashmap = new HashMap<String, String>();
                            }
                            String errCode = mParser.getAttributeValue(null, "code");
                            systime = mParser.getAttributeValue(null, "systime");
                            mHashmap.put("systime", systime);
                            if (!"0".equals(errCode)) {
                                UserInfo mUserInfo = MiddlewareProxy.getUserInfo();
                                if (mUserInfo != null) {
                                    // An error code clears the permission for the current
                                    // productType before returning null, so callers apply nothing
                                    // more.
                                    setUserFlag(mUserInfo, false);
                                }
                                return null;
                            }
                        } else if ("item".equals(tagName)) {
                            // Each item overwrites the same two keys, so only the last item's
                            // values survive.
                            useable = mParser.getAttributeValue(null, "useable");
                            cf_enddate = mParser.getAttributeValue(null, "cf_enddate");
                            mHashmap.put("useable", useable);
                            mHashmap.put("cf_enddate", cf_enddate);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        break;
                }
                eventName = mParser.next();
            }
            return mHashmap;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (data != null) {
                try {
                    data.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Unlike the cache path, a live reply is valid when the end date is later than the server
     * time, with no freshness window; a missing systime falls back to the device clock. An
     * unparseable systime leaves 0, so any parsed end date gives true. An unparseable end date
     * leaves 0 and gives false.
     */
    private void applyResult(HashMap<String, String> result) {
        if (result != null) {
            String useable = result.get("useable");
            String systime = result.get("systime");
            String cf_enddate = result.get("cf_enddate");
            boolean flag = false;
            if ("1".equals(useable)) {
                SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Long localTime = 0l;
                Long localCFEndTime = 0l;
                if (systime == null) {
                    localTime = System.currentTimeMillis();
                } else {
                    try {
                        localTime = ft.parse(systime).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                if (cf_enddate != null) {
                    try {
                        localCFEndTime = ft.parse(cf_enddate).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                if (localCFEndTime > localTime) {
                    flag = true;
                }
            } else {
                flag = false;
            }
            // The flag is written whenever a UserInfo exists, so a useable value other than "1"
            // clears the permission.
            UserInfo mUserInfo = MiddlewareProxy.getUserInfo();
            if (mUserInfo != null) {
                setUserFlag(mUserInfo, flag);
            }
        }
    }

    /**
     * The file name is the trimmed user id plus a per-type suffix; for example, "u1" with type 214
     * gives "u1_rsi_cs_query_func_list_cache.xml". A UIManager must exist even though only the
     * user id is used. Write and close errors are ignored.
     */
    private void saveCache(byte[] data) {
        if (data != null &&
                MiddlewareProxy.getUiManager() != null &&
                MiddlewareProxy.getUserInfo() != null &&
                MiddlewareProxy.getUserInfo().getUserId() != null) {
            OutputStream cacheOs = FileCacheUtil.openCacheOutput(MiddlewareProxy.getUserInfo().getUserId().trim() + getCacheFileName());
            if (cacheOs != null) {
                DataOutputStream dataos = new DataOutputStream(cacheOs);
                try {
                    dataos.write(data);
                    dataos.flush();
                } catch (IOException e) {
                } finally {
                    try {
                        dataos.close();
                    } catch (IOException e) {

                    }
                }
            }
        }
    }

    /**
     * Types outside the four give null, and concatenation then produces a name ending in "null".
     */
    private String getCacheFileName() {
        String name = null;
        switch (productType) {
            case 206:
                name = "_macd_cs_query_func_list_cache.xml";
                break;
            case 213:
                name = "_kdj_cs_query_func_list_cache.xml";
                break;
            case 214:
                name = "_rsi_cs_query_func_list_cache.xml";
                break;
            case 215:
                name = "_wr_cs_query_func_list_cache.xml";
                break;
        }
        return name;
    }

    /**
     * Reads the whole file in 1 KB chunks; an IOException makes it return null.
     */
    private byte[] loadCache() {
        byte[] cache = null;
        if (MiddlewareProxy.getUiManager() != null &&
                MiddlewareProxy.getUserInfo() != null &&
                MiddlewareProxy.getUserInfo().getUserId() != null) {
            InputStream cacheIs = FileCacheUtil.openCacheInputStream(MiddlewareProxy.getUserInfo().getUserId().trim() + getCacheFileName());
            if (cacheIs != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                try {
                    int count = -1;
                    while ((count = cacheIs.read(buffer)) != -1) {
                        baos.write(buffer, 0, count);
                    }
                    baos.close();
                    cacheIs.close();
                    cache = baos.toByteArray();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cache;
    }

    /**
     * Called at most once per startSync, with the data and flag given to startSync.
     */
    public static interface ResultCallback {
        void onResult(ResultHolder.ResultData data, int flag);
    }
}
