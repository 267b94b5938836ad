/*
 * Answers a web page's request for the user's session id, either from a cached
 * "timestamp_userid_sessionid" string or by asking the server. onEventAction reads an optional
 * force flag from the JSON params and calls requestSessionId. Without the flag, that method tries
 * the runtime data manager's state, then the shared-preference copy, and accepts it only if it
 * belongs to the current user and is under 23 hours old. Otherwise the inner
 * SessionIdNetworkClient sends a request and arms a 10-second main-thread timeout. On reply it
 * parses the XML result, stores a fresh cache string in both places and answers the page. Answers
 * go through callBackSessionId, which posts a JSON object keyed "sessionid" on the main thread; an
 * empty string means no id.
 */
package com.evtanix.android.component.webjs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BinaryResponse;
import unnamed.CacheData;
import unnamed.InstanceIdManager;
import unnamed.NetworkClient;
import unnamed.QueryResult;
import unnamed.RuntimeDataManager;
import unnamed.SpUtils;
import unnamed.UserInfo;

public class GetUserSessionidJSInterface extends BaseJavaScriptInterface {
    /**
     * json格式 获取sessionid
     */

    public static final String SESSIONID_KEY = "sessionid";

    /**
     * Forcing happens only when this key's value equals "true" exactly (case-sensitive); any other
     * value, a missing key or unparsable params keep the cached lookup.
     */
    public static final String JSON_REQUEST_FOUCE_KEY = "fouceRequest" ; //是否强制向服务器请求

    public static final String JSON_REQUEST_FOUCE_VALUE = "true" ;

    /**
     * Joins timestamp, user id and session id in the cache string. getCacheValidSessionId needs
     * exactly three parts, so a value with an extra "_" splits into more and is treated as
     * invalid.
     */
    public static final String SPLIT = "_" ;

    public static final int REQUEST_TIMEOUT_WHAT = 1 ;

    /**
     * Ten seconds, in milliseconds, before the timeout message answers the page with an empty id.
     */
    public static final int REQUEST_TIMEOUT = 10*1000 ;

    /**
     * Static, so one count is shared by every instance. It counts network requests since the last
     * non-empty answer or interface removal, and at 3 no further request is sent.
     */
    private static int requestTimes = 0;

    /**
     * The client of the request in flight; it is replaced on each new request after its instance
     * id is released.
     */
    private SessionIdNetworkClient mGetUerSessionIdNetWorkClient;

    /**
     * Main-looper handler that carries the timeout message and runs every posted answer, so
     * onActionCallBack always runs on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Fires only if receive or request did not remove the message first. It releases the
            // client's instance id and answers empty, so the page never waits past ten seconds.
            if (msg.what == REQUEST_TIMEOUT_WHAT) {
                if (mGetUerSessionIdNetWorkClient != null) {
                    InstanceIdManager.releaseInstanceId(mGetUerSessionIdNetWorkClient);
                }
                callBackSessionId("");
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onEventAction(WebView webView, String methed, String params) {
        super.onEventAction(webView, methed, params);
        // A null WebView gets neither a request nor an answer.
        if (webView != null) {
            boolean isFouceRequest = false ;
            if(!TextUtils.isEmpty(params)){
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    String value = jsonObject.optString(JSON_REQUEST_FOUCE_KEY) ;
                    isFouceRequest = TextUtils.equals(value,JSON_REQUEST_FOUCE_VALUE)?true:false ;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The default is false, which means the cached lookup is tried first.
            requestSessionId(isFouceRequest);
        }
    }

    @Override
    public void onInterfaceRemoved() {
        // 释放网络请求
        if(mGetUerSessionIdNetWorkClient!=null){
            InstanceIdManager.releaseInstanceId(mGetUerSessionIdNetWorkClient);
        }

        // Resets the shared retry counter so a later page starts with three fresh attempts.
        requestTimes = 0;

        if(mHandler!=null){
            // A null token removes the pending timeout and any answer runnable not yet run.
            mHandler.removeCallbacksAndMessages(null);
        }

        super.onInterfaceRemoved();
    }

    private void requestSessionId(boolean isForceRequest) {
        UserInfo userInfo = MiddlewareProxy.getUserInfo();
        // Without a logged-in user there is nothing to look up, so the answer is empty.
        if (userInfo == null) {
            callBackSessionId("");
        } else {
            if (!isForceRequest) {
                /**
                 * 如果总控上面保存的数据可以那就把总控上的数据返回给前端
                 */
                RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
                if (runtimeDataManager != null) {
                    String userSessionId = runtimeDataManager.getUserSessionState();
                    if (TextUtils.isEmpty(userSessionId)) {
                        // The preference key carries the user id, so each user keeps a separate
                        // cached string.
                        userSessionId = SpUtils.getStringValue("sp_userinfo_session_state", "sp_key_usersessionid_"+userInfo.getUserId());
                    }
                    String tempValidSessionId = getCacheValidSessionId(userSessionId, userInfo.getUserId());
                    if (tempValidSessionId != null) {
                        // Writes the accepted string back into the runtime manager so the next
                        // lookup finds it without reading preferences.
                        runtimeDataManager.setUserSessionState(userSessionId);
                        callBackSessionId(tempValidSessionId);
                        return;
                    }
                } else {
                    // Without a runtime manager the answer is empty, and no network attempt is
                    // made.
                    callBackSessionId("");
                    return;
                }

                // A cache miss becomes a forced request, so it goes to the server below.
                isForceRequest = true ;
            }

            // Example: after three requests in a row ended without an id, requestTimes is 3 and
            // every call answers empty until a non-empty answer or onInterfaceRemoved resets it.
            if(isForceRequest && requestTimes < 3){
                /**
                 * 如果强制网络请求或者此时上面没有保存了有效usersessionid  那么久向服务器请求
                 */
                if(mGetUerSessionIdNetWorkClient!=null){
                    InstanceIdManager.releaseInstanceId(mGetUerSessionIdNetWorkClient);
                }
                mGetUerSessionIdNetWorkClient = new SessionIdNetworkClient() ;

                if(mHandler!=null){
                    // The timeout is armed before request(), so an early return inside request()
                    // can cancel it.
                    mHandler.sendEmptyMessageDelayed(REQUEST_TIMEOUT_WHAT,REQUEST_TIMEOUT);
                }
                mGetUerSessionIdNetWorkClient.request();
                // Counted even when request() returns early for a temporary user.
                requestTimes++;
            }else{
                callBackSessionId("");
            }
        }
    }

    /**
     * 获取本地的有效性的userSessionid
     */
    private String getCacheValidSessionId(String sessionState, String currentUserid) {
        // Returns the session id part only if the string splits into exactly three parts, the user
        // part equals currentUserid and the timestamp passes HexinUtils.isDigital and is under 23
        // hours old. Anything else gives null.
        String returnValue = null;
        if (!TextUtils.isEmpty(sessionState)) {
            // String.split drops trailing empty parts, so "T_u1_" yields two parts and is
            // rejected.
            String[] sessionArray = sessionState.split(SPLIT);
            if (sessionArray != null && sessionArray.length == 3) {
                String timeStampString = sessionArray[0];
                String userid = sessionArray[1];
                String userSessionid = sessionArray[2];
                if (!TextUtils.isEmpty(timeStampString)) {
                    if (TextUtils.equals(currentUserid, userid) && HexinUtils.isDigital(timeStampString)) {
                        long timeStamp = Long.parseLong(timeStampString);
                        // 23 hours is 82,800,000 ms. Example: a string stored at time T with id
                        // "abc" returns "abc" at T plus 22 hours and null at T plus 23 hours.
                        if (System.currentTimeMillis() - timeStamp < 23 * 60 * 60 * 1000) {
                            returnValue = userSessionid ;
                        }
                    }
                }
            }
        }
        return returnValue;
    }

    /**
     * 返回值给前端
     */
    private void callBackSessionId(final String providerSessionid) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    JSONObject object = new JSONObject();
                    try {
                        object.put(SESSIONID_KEY, providerSessionid);
                        if (!TextUtils.isEmpty(providerSessionid)) {
                            // Only a non-empty id resets the shared counter; an empty answer
                            // leaves failures counted.
                            requestTimes = 0;
                        }
                        onActionCallBack(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    
    /**
     * Inner client that reads the outer mHandler and reports through callBackSessionId; receive is
     * its reply entry point.
     */
    class SessionIdNetworkClient implements NetworkClient {

        @Override
        public void request() {
            UserInfo userInfo = MiddlewareProxy.getUserInfo();
            // Temporary or missing users get no server call: the armed timeout is cancelled and
            // the answer is empty.
            if (userInfo == null || userInfo.isTemporary()) {
                if (mHandler != null) {
                    mHandler.removeMessages(REQUEST_TIMEOUT_WHAT);
                }
                callBackSessionId("");
                return ;
            }

            // A two-line request text separated by CRLF, naming the auth host and a verify URL
            // with the user id.
            String gotopage = String.format("host=auth\r\nurl=verify?reqtype=get_sessionid&userid=%s", userInfo.getUserId());
            // acquireInstanceIdQuietly(this) registers this client for the reply; receive and the
            // timeout release it.
            MiddlewareProxy.request(4301, 1101, InstanceIdManager.acquireInstanceIdQuietly(this), gotopage, true, true);
        }

        @Override
        public void receive(CacheData cacheData) {
            if (mHandler != null) {
                // Cancels the timeout before anything else so one reply cannot also trigger the
                // timeout's empty answer.
                mHandler.removeMessages(REQUEST_TIMEOUT_WHAT);
            }
            InstanceIdManager.releaseInstanceId(this);
            // Only a BinaryResponse is parsed as XML into a QueryResult; any other reply answers
            // empty.
            if (cacheData instanceof BinaryResponse) {
                BinaryResponse bRsp = (BinaryResponse) cacheData;
                ByteArrayInputStream in = new ByteArrayInputStream(bRsp.getData());
                QueryResult queryResult = new QueryResult();
                HexinUtils.stuffXml(in, queryResult);
                handleResponse(queryResult);
            } else {
                callBackSessionId("");
            }
        }

        /**
         * 处理服务器返回的值
         */
        private void handleResponse(QueryResult queryResult) {
            // Success needs tag "get_sessionid", code "0", a non-empty item list and a non-null
            // first map. Any other parsed result falls to the clearing code below. A null
            // queryResult stores nothing and sends no answer from here.
            List<HashMap<String, String>> returnValue = null;
            if (queryResult != null) {
                String requestType = queryResult.tagName;
                String errorCode = queryResult.code;
                if (TextUtils.equals(requestType, "get_sessionid") && TextUtils.equals(errorCode, "0")) {
                    returnValue = queryResult.items;
                    if (!returnValue.isEmpty()) {
                        HashMap<String, String> sessionIdEntity = returnValue.get(0);
                        if (sessionIdEntity != null) {
                            String sessionidValue = sessionIdEntity.get(SESSIONID_KEY);
                            UserInfo userInfo = MiddlewareProxy.getUserInfo();
                            if (userInfo != null) {
                                // Example: current time T, user "u1" and id "abc" give "T_u1_abc",
                                // the format that getCacheValidSessionId reads back.
                                String sessionIdString = System.currentTimeMillis() + SPLIT + userInfo.getUserId() + SPLIT + sessionidValue;
                                SpUtils.saveStringValue("sp_userinfo_session_state", "sp_key_usersessionid_"+userInfo.getUserId(), sessionIdString);
                                // 存到总控
                                RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
                                if (runtimeDataManager != null) {
                                    runtimeDataManager.setUserSessionState(sessionIdString);
                                }
                                callBackSessionId(sessionidValue);
                            } else {
                                callBackSessionId("");
                            }
                            return;
                        }
                    }
                }
                // Failure path: the user's preference entry is emptied and the runtime state set
                // to null, so the next non-forced call goes to the server.
                UserInfo userInfo = MiddlewareProxy.getUserInfo();
                if(userInfo!=null){
                    SpUtils.saveStringValue("sp_userinfo_session_state", "sp_key_usersessionid_"+userInfo.getUserId(), "");
                }
                RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
                if (runtimeDataManager != null) {
                    runtimeDataManager.setUserSessionState((String)null);
                }
                callBackSessionId("");
            }
        }
    }
}
