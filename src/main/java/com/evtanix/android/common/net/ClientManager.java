/*
 * Keeps the in-memory list of registered client apps and turns server replies into callback
 * Intents delivered with startService. The constructor seeds the list with the client read from
 * PushManager's cache, and CommunicationManager then adds, looks up and removes entries by appId
 * or package name as bind and unbind traffic arrives. Each reply handler looks up the client named
 * by appId, wraps the reply content and extra data in a PushMessage under the "callbackmsg" extra,
 * and targets that client's receiver. The auth reply instead goes to the CALLBACKALL action in the
 * host package. The list is a plain ArrayList with no locking.
 */
package com.evtanix.android.common.net;

import android.content.Intent;
import android.text.TextUtils;

import unnamed.PushLogger;
import com.evtanix.android.pushservice.Client;
import com.evtanix.android.pushservice.PushManager;
import com.evtanix.android.pushservice.PushSetting;
import com.evtanix.android.pushservice.message.PushMessage;
import com.evtanix.android.pushservice.util.PushUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientManager {
    private static final String TAG = "ClientManager";

    /**
     * Holds at most one entry per equal Client, because addOrReplaceClient removes a match before
     * adding. getClients hands out this same list, so callers see and can change it directly.
     */
    private ArrayList<Client> mClientList = new ArrayList<Client>();

    /**
     * Needs PushSetting to already hold a context when constructed. If the cached client is
     * rejected by PushUtils.isNullObject, the list simply starts empty.
     */
    public ClientManager() {
        Client client = PushManager.getClientInfoForCache(PushSetting.getInstance()
                .getContext());
        addOrReplaceClient(client);
    }

    public ArrayList<Client> getClients() {
        return mClientList;
    }

    /**
     * Linear scan returning the first client whose appId matches. TextUtils.equals treats two
     * nulls as equal, so a null appId matches a client with a null appId. Returns null when
     * nothing matches.
     */
    public Client getClient(String appId) {
        Iterator<Client> iterator = mClientList.iterator();
        while (iterator.hasNext()) {
            Client client = iterator.next();
            if (TextUtils.equals(client.getAppId(), appId))
                return client;
        }
        return null;
    }

    /**
     * Returns false and leaves the list untouched for an object rejected by
     * PushUtils.isNullObject; otherwise the client ends up at the tail of the list.
     */
    public boolean addOrReplaceClient(Client client) {
        if (PushUtils.isNullObject(client))
            return false;

        // Matching uses Client.equals, so an equal but distinct instance is replaced by the new
        // one rather than kept alongside it.
        if (mClientList.contains(client))
            mClientList.remove(client);

        mClientList.add(client);
        return true;
    }

    /**
     * A null argument is a no-op. Removal goes through the iterator so entries can be dropped
     * while scanning without a ConcurrentModificationException.
     */
    public void removeClient(String Packagename) {
        if (Packagename != null) {
            Iterator<Client> iterator = mClientList.iterator();
            while (iterator.hasNext()) {
                Client mClient = iterator.next();
                // Suffix test, not equality: every client whose package name the argument ends
                // with is removed. For example, "com.x.app" removes a client with package "x.app"
                // as well as one with "com.x.app".
                if (Packagename.endsWith(mClient.getPackageName())) {
                    iterator.remove();
                }
            }
        }
    }

    public void clear() {
        mClientList.clear();
    }

    /**
     * Returns false without sending anything when there is no context or the result is rejected.
     * Otherwise it always sends the callback and returns whatever PushMessage.isSuccess reports
     * for the reply content. CommunicationManager uses that value to decide between heartbeat and
     * a failed-auth state.
     */
    public boolean handleAuthResult(StuffBaseStruct result) {
        boolean success = false;
        if (PushUtils.isNullContext(PushSetting.getInstance().getContext())
                || PushUtils.isNullObject(result))
            return success;

        PushMessage pushMessage = new PushMessage();
        pushMessage.setContent(result.content);
        pushMessage.setExtra(result.getExtraData());

        // 发送不需要携带appid的广播
        Intent intent = buildCallbackAllIntent("callbackaction_auth");
        // The PushMessage travels as a single extra, so receivers read both content and extra data
        // from "callbackmsg".
        intent.putExtra("callbackmsg", pushMessage);
        PushSetting.getInstance().getContext().startService(intent);
        // Success is read after the Intent is sent, so a failed auth is still reported to the
        // callback service.
        success = pushMessage.isSuccess();
        return success;
    }

    /**
     * The reply is only inspected for per-app errors. Entries with CODE 0 produce no callback, and
     * parse failures are logged with the raw content rather than thrown.
     */
    public void handleBindResult(StuffBaseStruct result) {
        if (PushSetting.getInstance().getContext() == null || result == null)
            return;

        String info = result.content;
        if (!PushUtils.isNullString(info)) {
            try {
                int firstIndex = 0;

                // more than one "CODE" means the server returned a list of results
                firstIndex = info.split("CODE").length - 1;
                // For example, content with two "CODE" keys splits into three pieces, giving 2, so
                // it is parsed as a JSON array and each element is checked. With one key it gives
                // 1, so it is parsed as a single object.
                if (firstIndex > 1) {
                    JSONArray jsonArray = new JSONArray(info);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject mJSONObject = (JSONObject) jsonArray.get(i);
                        sendBindErrorBroadcast(mJSONObject);
                    }
                } else {
                    JSONObject mJSONObject = new JSONObject(info);
                    sendBindErrorBroadcast(mJSONObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
                PushLogger.logError(TAG, "ClientManager_handleBindResult:info="
                        + result.content);
            }
        }
    }

    /**
     * Ignores the reply content and removes the client regardless of what the server said. For an
     * unknown appId, getClient returns null and ArrayList.remove(null) changes nothing.
     */
    public void handleUnBindResult(StuffBaseStruct result, String appId) {
        Client client = getClient(appId);
        mClientList.remove(client);
    }

    /**
     * Throws JSONException when "CODE" or, for a non-zero code, "APPID" is missing or of the wrong
     * type; handleBindResult catches it. Nonzero codes for an appId not in the list are dropped
     * silently.
     */
    private void sendBindErrorBroadcast(JSONObject jsonObject)
            throws JSONException {
        int code = jsonObject.getInt("CODE");

        if (code != 0) {
            String appId = jsonObject.getString("APPID");
            if (!PushUtils.isNullString(appId)) {
                Client client = getClient(appId);
                if (client == null)
                    return;

                PushMessage pushMessage = new PushMessage();
                pushMessage.setAppId(appId);
                pushMessage.setUid(client.getUid());
                pushMessage.setContent(jsonObject.toString());
                // 发送需要携带appid的广播
                Intent intent = buildCallbackIntent(client, "callbackaction_bind");
                intent.putExtra("callbackmsg", pushMessage);
                PushSetting.getInstance().getContext().startService(intent);
            }
        }
    }

    /**
     * Reads result.content in the log line before any null check, so a null result throws here.
     * The tag change itself was already applied locally by CommunicationManager.addTag before the
     * request went out.
     */
    public void handleAddTagResult(StuffBaseStruct result, String appId) {
        if (PushSetting.getInstance().getContext() == null)
            return;
        PushLogger.logDebug(TAG, "ClientManager_handleAddTagResult:info="
                + result.content + ",appId=" + appId);
        Client client = getClient(appId);
        if (client == null)
            return;

        PushMessage pushMessage = new PushMessage();
        pushMessage.setAppId(appId);
        pushMessage.setUid(client.getUid());
        pushMessage.setContent(result.content);
        pushMessage.setExtra(result.getExtraData());
        // 发送需要携带appid的广播

        Intent intent = buildCallbackIntent(client,
                "callbackaction_addtags");
        intent.putExtra("callbackmsg", pushMessage);
        PushSetting.getInstance().getContext().startService(intent);
    }

    /**
     * Same flow as handleAddTagResult, differing only in the "callbackaction_deltags" value
     * carried in the Intent.
     */
    public void handleDelTagResult(StuffBaseStruct result, String appId) {
        if (PushSetting.getInstance().getContext() == null)
            return;
        PushLogger.logDebug(TAG, "ClientManager_handleDelTagResult:info="
                + result.content + ",appId=" + appId);
        Client client = getClient(appId);
        if (client == null)
            return;

        PushMessage pushMessage = new PushMessage();
        pushMessage.setAppId(appId);
        pushMessage.setUid(client.getUid());
        pushMessage.setContent(result.content);
        pushMessage.setExtra(result.getExtraData());
        // 发送需要携带appid的广播

        Intent intent = buildCallbackIntent(client,
                "callbackaction_deltags");
        intent.putExtra("callbackmsg", pushMessage);
        PushSetting.getInstance().getContext().startService(intent);
    }

    // 获取消息时用

    public void handlepushmessage(StuffBaseStruct result) {
        if (PushSetting.getInstance().getContext() == null)
            return;
        PushMessage pushMessage = new PushMessage();
        pushMessage.setContent(result.content);
        PushLogger.logDebug(TAG, "handlepushmessage :    " + result.content);
        pushMessage.setExtra(result.getExtraData());
        // The target app is taken from the message payload itself, not from a pending request.
        // Messages whose appId matches no stored client are discarded.
        String appId = pushMessage.resolveAppId();
        Client client = getClient(appId);
        if (client == null)
            return;
        pushMessage.setAppId(appId);
        pushMessage.setUid(client.getUid());

        Intent i = buildCallbackIntent(client,
                "callbackaction_pushmsg");
        i.putExtra("callbackmsg", pushMessage);
        PushSetting.getInstance().getContext().startService(i);

        PushLogger.logDebug(TAG,
                "handlePushMessagesendBroadcast "
                        + client.getMessageReceiverName()
                        + client.getMessageReceiverAction());
    }

    /**
     * Produces an explicit Intent: the class name points at the client's receiver component inside
     * the client's package, and the package restriction is the host app's own package. The
     * callback type string rides in "callbackaction" so one receiver can serve every callback
     * kind.
     */
    private Intent buildCallbackIntent(Client client, String callbackAction) {
        Intent intent = new Intent();
        intent.setAction(client.getMessageReceiverAction());
        PushLogger.logDebug(TAG, "buildCallbackIntent action:"
                        + client.getMessageReceiverAction()
                        + " setPackage:"
                        + PushSetting.getInstance().getContext()
                        .getPackageName());
        PushLogger.logDebug(TAG, "buildCallbackIntent client.getPackageName():"
                + client.getPackageName()
                + "  client.getMessageReceiverName():"
                + client.getMessageReceiverName());
        intent.setPackage(PushSetting.getInstance().getContext()
                .getPackageName());
        intent.setClassName(client.getPackageName(),
                client.getMessageReceiverName());
        intent.putExtra("callbackaction", callbackAction);
        return intent;
    }

    /**
     * Unlike buildCallbackIntent, this names no component, only the fixed CALLBACKALL action
     * within the host package. It therefore reaches whatever service in that package handles the
     * action.
     */
    private Intent buildCallbackAllIntent(String callbackAction) {
        Intent intent = new Intent();
        intent.setAction("com.evtanix.android.push.action.CALLBACKALL");
        intent.setPackage(PushSetting.getInstance().getContext().getPackageName());
        intent.putExtra("callbackaction", callbackAction);
        return intent;
    }
}
