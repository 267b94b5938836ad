/*
 * Holds at most one Session at a time and turns each request into a frame sent over it.
 * connectServer opens a session that runs on its own thread. The session reports its state through
 * onSessionStatus, which drops the session and the awaited requests on any state other than
 * connecting or connected. Frames go through onFrame to the ReceivedDataHandler. Requests that
 * await a reply are stored in packageList under a fresh package id so reply handling can look them
 * up and remove them. The session, packageList and the id counter are guarded by this object's
 * lock, but the write itself happens outside it.
 */
package com.evtanix.android.common.net;

import com.evtanix.android.pushservice.Client;
import com.evtanix.android.pushservice.PushSetting;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PushLogger;

/**
 * Sends the push requests (type 524288, subtype 0 auth, 1 bind, 2 unbind, 3 add tags, 4 delete
 * tags, 5 heartbeat, 6 feedback; bodies are JSON, the subtype carries the UTF-8 flag) over one
 * Session and keeps the requests whose replies are awaited, by package id.
 */
public class ConnectionManager {
    private static final String TAG = "ConnectionManager";
    public static final int TYPE_REQUEST = 524288;
    public static final int CHARSET_FLAG_UTF8 = 0x100;
    public static final int SUBTYPE_AUTH = 0;
    public static final int SUBTYPE_BIND = 1;
    public static final int SUBTYPE_UNBIND = 2;
    public static final int SUBTYPE_ADDTAGS = 3;
    public static final int SUBTYPE_DELTAGS = 4;
    public static final int SUBTYPE_HEARTBEAT = 5;
    public static final int SUBTYPE_FEEDBACK = 6;

    private ReceivedDataHandler receivedDataHandler;
    private SessionStatusListener sessionStatusListener;
    private Session session;
    /**
     * Starts at 1 and grows by one for each sent request, whether or not a reply is awaited. It is
     * not reset when a new session opens.
     */
    private int nextPackageId = 1;
    private final Map<Integer, RequestInfo> packageList = new HashMap<Integer, RequestInfo>();

    public void setmReceivedDataHandler(ReceivedDataHandler handler) {
        receivedDataHandler = handler;
    }

    public void setSessionStatusListener(SessionStatusListener listener) {
        sessionStatusListener = listener;
    }

    /**
     * Does nothing while a session exists, even one still connecting, so repeated calls do not
     * open extra connections.
     */
    public synchronized void connectServer() {
        if (session == null) {
            PushSetting setting = PushSetting.getInstance();
            session = new Session(setting.getServerHost(), setting.getServerPort(), this);
            session.start();
        }
    }

    /**
     * Because packageList is cleared here, replies arriving later can no longer be matched.
     */
    public synchronized void disconnectServer() {
        if (session != null) {
            session.close();
            session = null;
            packageList.clear();
        }
    }

    /**
     * True only once the session's socket has connected, not while it is still connecting.
     */
    public synchronized boolean isSessionExit() {
        return session != null && session.isConnected();
    }

    public synchronized Session getmSession() {
        return session;
    }

    public int getCharsetFlag() {
        return CHARSET_FLAG_UTF8;
    }

    /**
     * Statuses from a session that is no longer current are ignored. Any status other than 1
     * (connecting) or 4 (connected) means the session ended, so it is forgotten and its awaited
     * requests are dropped. The second check under the lock spares a session that replaced it in
     * the meantime. The listener is told in every case that passes the first check.
     */
    void onSessionStatus(Session from, int status) {
        if (getmSession() != from) {
            return;
        }
        if (status != 1 && status != 4) {
            synchronized (this) {
                if (session == from) {
                    session = null;
                    packageList.clear();
                }
            }
        }
        if (sessionStatusListener != null) {
            sessionStatusListener.sessionStatusChanged(from, status);
        }
    }

    void onFrame(StuffBaseStruct frame) {
        if (receivedDataHandler != null) {
            receivedDataHandler.handleReceveData(frame);
        }
    }

    public synchronized RequestInfo getRequestInfoFromPackageList(int packageId) {
        return packageList.get(packageId);
    }

    public synchronized void delRequestInfoInPackageCheckList(int packageId) {
        packageList.remove(packageId);
    }

    /**
     * The id is taken and the request recorded under the lock, then the frame is written outside
     * it so a slow socket does not block other callers. On a write failure the record is removed
     * and the session closed, which ends its read loop and leads to status 7. With no connected
     * session the request is only logged.
     */
    private void send(int subtype, String appId, String body, boolean awaitReply) {
        Session current;
        int packageId;
        synchronized (this) {
            current = session;
            if (current == null || !current.isConnected()) {
                PushLogger.logDebug(TAG, "not connected, request dropped: " + subtype);
                return;
            }
            packageId = nextPackageId++;
            if (awaitReply) {
                // The stored subtype includes the UTF-8 flag. For example, bind is stored as 1 |
                // 0x100 = 0x101.
                packageList.put(packageId, new RequestInfo(TYPE_REQUEST, subtype | CHARSET_FLAG_UTF8, appId));
            }
        }
        try {
            current.send(Session.writeFrame(packageId, TYPE_REQUEST, subtype | CHARSET_FLAG_UTF8, body, null));
        } catch (IOException e) {
            delRequestInfoInPackageCheckList(packageId);
            current.close();
        }
    }

    /**
     * Builds an object from alternating keys and values, so arguments must come in pairs. Null
     * values become empty strings; for example, json("APPID", null) gives {"APPID":""}. A
     * JSONException is rethrown unchecked.
     */
    private static JSONObject json(String... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    private static JSONObject clientJson(Client client) {
        return json("APPID", client.getAppId(), "UID", client.getUid(), "CERT", client.getCert(),
                "TAGS", client.getTags(), "EXTRA", client.getExtra(), "PACKAGENAME", client.getPackageName());
    }

    public void sendAuthAppRequest(String devid, String cert, String sdkv, String extra) {
        send(SUBTYPE_AUTH, null, json("DEVID", devid, "CERT", cert, "SDKV", sdkv, "EXTRA", extra).toString(), true);
    }

    public void sendBindAppRequest(Client client) {
        send(SUBTYPE_BIND, client.getAppId(), clientJson(client).toString(), true);
    }

    /**
     * Sends every client in one bind request whose body is a JSON array. No app id is recorded
     * with it.
     */
    public void sendBindAllAppRequest(ClientManager clientManager) {
        JSONArray clients = new JSONArray();
        for (Client client : clientManager.getClients()) {
            clients.put(clientJson(client));
        }
        send(SUBTYPE_BIND, null, clients.toString(), true);
    }

    public void sendUnBindAppRequest(String appId) {
        send(SUBTYPE_UNBIND, appId, json("APPID", appId).toString(), true);
    }

    public void sendAddTagRequest(String appId, String tags) {
        send(SUBTYPE_ADDTAGS, appId, json("APPID", appId, "TAGS", tags).toString(), true);
    }

    public void sendDelTagRequest(String appId, String tags) {
        send(SUBTYPE_DELTAGS, appId, json("APPID", appId, "TAGS", tags).toString(), true);
    }

    /**
     * Feedback awaits no reply, so nothing is recorded in packageList for it.
     */
    public void sendFeedBackRequest(String appId, String pushId, String uid, String type) {
        send(SUBTYPE_FEEDBACK, appId, json("APPID", appId, "PUSHID", pushId, "UID", uid, "TYPE", type).toString(), false);
    }

    /** Keeps the connection alive, or opens it again when it was lost. */
    public void sendHeartBeatRequest() {
        // With no connected session, the heartbeat becomes a reconnect attempt. While a session is
        // still connecting, connectServer returns without doing anything.
        if (isSessionExit()) {
            send(SUBTYPE_HEARTBEAT, null, "", false);
        } else {
            connectServer();
        }
    }
}
