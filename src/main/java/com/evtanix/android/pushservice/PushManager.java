/*
 * Client-side entry points that turn an app's push requests (bind, unbind, tag changes, click
 * feedback) into intents and hand them to a service through context.startService, plus a
 * SharedPreferences cache of the bound client. Each request method first drops calls with a null
 * context or missing required strings, then builds its intent with PushUtils.createMethodIntent
 * and tags it with a method value that PushServiceIntentProcessor later dispatches on. startWork
 * is the usual first call: it stamps the certificate onto the client, sends the bind, then saves
 * the client so getClientInfoForCache can rebuild it later.
 */
package com.evtanix.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import unnamed.PushLogger;
import com.evtanix.android.pushservice.message.PushMessage;
import com.evtanix.android.pushservice.util.PushUtils;

public class PushManager {

    private static final String TAG = "PushManager";

    /**
     * Returns silently on a null context or client; otherwise the certificate from PushSetting is
     * set on the client before bind, so both the bind intent and the saved cache carry it.
     */
    public static void startWork(final Context context, Client client) {
        if (PushUtils.isNullContext(context) || null == client) {
            return;
        }
        // 获取在推送平台申请的APPKEY
        String keyForPush = PushSetting.getCert(context);
        if (client != null) {
            client.setCert(keyForPush);
            bind(context, client);
            saveOrUpdateCilentInfo(client, context);// 保存客户端信息
        }
    }

    public static void bind(final Context context, Client client) {
        // Both guards make this a silent no-op; the caller gets no signal when
        // PushUtils.isInVisibleClient rejects the client.
        if (PushUtils.isNullContext(context) || PushUtils.isInVisibleClient(client)) {
            return;
        }
        Intent intent = PushUtils.createMethodIntent(context);
        if (client != null) {
            // Each client field goes under the same IntentKey name that saveOrUpdateCilentInfo
            // uses for its preferences entry, and the package name comes from the context rather
            // than from the client.
            intent.putExtra(PushConstants.IntentKey.THS_KEY_ACCESS_TOKEN, client.getCert());
            intent.putExtra(PushConstants.IntentKey.THS_KEY_APP_ID, client.getAppId());
            intent.putExtra(PushConstants.IntentKey.THS_KEY_UID, client.getUid());
            intent.putExtra(PushConstants.IntentKey.THS_KEY_TAGS, client.getTags());
            intent.putExtra(PushConstants.IntentKey.THS_KEY_EXTRA, client.getExtra());
            intent.putExtra(PushConstants.IntentKey.THS_KEY_COMPONENT_PACKAGENAME,
                    context.getPackageName());
            intent.putExtra(PushConstants.IntentKey.THS_KEY_MESSAGE_RECEIVER_ACTION,
                    client.getMessageReceiverAction());
            intent.putExtra(PushConstants.IntentKey.THS_KEY_MESSAGE_RECEIVER_NAME,
                    client.getMessageReceiverName());
        }
        intent.putExtra(PushConstants.IntentKey.THS_KEY_METHOD,
                PushConstants.IntentValue.THS_VALUE_METHOD_BIND);
        // The ComponentName returned by startService is not checked, so a service that cannot be
        // found is not reported to the caller.
        context.startService(intent);
    }

    public static void unBind(Context context, String appid) {
        if (PushUtils.isNullContext(context) || PushUtils.isNullString(appid)) {
            return;
        }
        // Only the app id and the method value are sent with an unbind; no token, uid or tags are
        // included.
        Intent intent = PushUtils.createMethodIntent(context);
        intent.putExtra(PushConstants.IntentKey.THS_KEY_APP_ID, appid);
        intent.putExtra(PushConstants.IntentKey.THS_KEY_METHOD,
                PushConstants.IntentValue.THS_VALUE_METHOD_UNBIND);
        context.startService(intent);
    }

    /**
     * Requires context, app id and tags to pass the null checks; the tags string is forwarded
     * unchanged, with no splitting or validation here.
     */
    public static void addTags(final Context context, String appid, String tags) {
        if (PushUtils.isNullContext(context) || PushUtils.isNullString(appid)
                || PushUtils.isNullString(tags)) {
            return;
        }
        Intent intent = PushUtils.createMethodIntent(context);
        intent.putExtra(PushConstants.IntentKey.THS_KEY_METHOD,
                PushConstants.IntentValue.THS_VALUE_METHOD_ADDTAGS);
        intent.putExtra(PushConstants.IntentKey.THS_KEY_APP_ID, appid);
        intent.putExtra(PushConstants.IntentKey.THS_KEY_TAGS, tags);
        context.startService(intent);
    }

    /**
     * Mirror of addTags with the delete method value, the same guards and the same two extras.
     */
    public static void delTags(final Context context, String appid, String tags) {
        if (PushUtils.isNullContext(context) || PushUtils.isNullString(appid)
                || PushUtils.isNullString(tags)) {
            return;
        }
        Intent intent = PushUtils.createMethodIntent(context);
        intent.putExtra(PushConstants.IntentKey.THS_KEY_METHOD,
                PushConstants.IntentValue.THS_VALUE_METHOD_DELTAGS);
        intent.putExtra(PushConstants.IntentKey.THS_KEY_APP_ID, appid);
        intent.putExtra(PushConstants.IntentKey.THS_KEY_TAGS, tags);
        context.startService(intent);
    }

    /**
     * A null message is dropped here, while a null context is left to feedBack's own guard; the
     * click is reported with the check feedback type using the message's app id, push id and uid.
     */
    public static void onPushClick(Context context, PushMessage pm) {
        if (PushUtils.isNullObject(pm)) {
            return;
        }
        String appid = pm.getAppId();
        String pushid = pm.getPushId();
        String uid = pm.getUid();
        feedBack(context, appid, pushid, uid,
                PushConstants.IntentValue.THS_VALUE_TYPE_FEEDBACK_CHECK);
    }

    public static void feedBack(Context context, String appid, String pushid, String uid,
            String type) {
        // uid and type are not checked, so either may be sent as null; only context, app id and
        // push id are required.
        if (PushUtils.isNullContext(context) || PushUtils.isNullString(appid)
                || PushUtils.isNullString(pushid)) {
            return;
        }
        Intent intent = PushUtils.createMethodIntent(context);
        intent.putExtra(PushConstants.IntentKey.THS_KEY_METHOD,
                PushConstants.IntentValue.THS_VALUE_METHOD_FEEDBACK);
        intent.putExtra(PushConstants.IntentKey.THS_KEY_APP_ID, appid);
        intent.putExtra(PushConstants.IntentKey.THS_KEY_PUSH_ID, pushid);
        intent.putExtra(PushConstants.IntentKey.THS_KEY_UID, uid);
        intent.putExtra(PushConstants.IntentKey.THS_KEY_FEEDBACK_TYPE, type);
        context.startService(intent);
    }

    public static void destory(final Context context, String appid) {
    }

    /**
     * 保存客户端信息
     * 
     * @param clientinfo
     */
    public static void saveOrUpdateCilentInfo(Client clientinfo, Context context) {
        // One preferences file holds a single client, so each save overwrites the previous one key
        // by key; putString with a null value removes that key, which then reads back as an empty
        // string.
        PushLogger.logDebug(TAG, "缓存客户端信息");
        SharedPreferences sp = context.getSharedPreferences(PushConstants.CLIENTINFOSP,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PushConstants.IntentKey.THS_KEY_ACCESS_TOKEN, clientinfo.getCert());
        editor.putString(PushConstants.IntentKey.THS_KEY_APP_ID, clientinfo.getAppId());
        editor.putString(PushConstants.IntentKey.THS_KEY_UID, clientinfo.getUid());
        editor.putString(PushConstants.IntentKey.THS_KEY_TAGS, clientinfo.getTags());
        editor.putString(PushConstants.IntentKey.THS_KEY_EXTRA, clientinfo.getExtra());
        editor.putString(PushConstants.IntentKey.THS_KEY_COMPONENT_PACKAGENAME,
                context.getPackageName());
        editor.putString(PushConstants.IntentKey.THS_KEY_MESSAGE_RECEIVER_ACTION,
                clientinfo.getMessageReceiverAction());
        editor.putString(PushConstants.IntentKey.THS_KEY_MESSAGE_RECEIVER_NAME,
                clientinfo.getMessageReceiverName());
        // commit writes synchronously, so the read-back below sees the values just stored.
        editor.commit();
        getClientInfoForCache(context);
    }

    /**
     * 获取客户端信息
     * 
     * @return
     */
    public static Client getClientInfoForCache(Context context) {
        // Every lookup defaults to an empty string, so a cache that was never saved yields a
        // client whose fields are all empty rather than null.
        Client clientinfo = new Client();
        SharedPreferences sp = context.getSharedPreferences(PushConstants.CLIENTINFOSP,
                Context.MODE_PRIVATE);
        String cert = sp.getString(PushConstants.IntentKey.THS_KEY_ACCESS_TOKEN, "");
        String appid = sp.getString(PushConstants.IntentKey.THS_KEY_APP_ID, "");
        String uid = sp.getString(PushConstants.IntentKey.THS_KEY_UID, "");
        String tags = sp.getString(PushConstants.IntentKey.THS_KEY_TAGS, "");
        String extra = sp.getString(PushConstants.IntentKey.THS_KEY_EXTRA, "");
        String packagename = sp.getString(PushConstants.IntentKey.THS_KEY_COMPONENT_PACKAGENAME,
                "");
        String messageaction = sp.getString(PushConstants.IntentKey.THS_KEY_MESSAGE_RECEIVER_ACTION,
                "");
        String messageclazz = sp.getString(PushConstants.IntentKey.THS_KEY_MESSAGE_RECEIVER_NAME,
                "");

        clientinfo.setCert(cert);
        clientinfo.setAppId(appid);
        clientinfo.setUid(uid);
        clientinfo.setTags(tags);
        clientinfo.setExtra(extra);
        clientinfo.setPackageName(packagename);
        clientinfo.setMessageReceiverAction(messageaction);
        clientinfo.setMessageReceiverName(messageclazz);
        // Returns null instead of the half-filled object when PushUtils.isInVisibleClient rejects
        // it, so callers must null-check the result.
        if (PushUtils.isInVisibleClient(clientinfo)) {
            PushLogger.logDebug(TAG, "获取客户空缓存的客户端信息为空");
            clientinfo = null;
        } else {
            PushLogger.logDebug(TAG, "获取到客户空缓存的客户端信息");
        }
        return clientinfo;
    }

    public static String getDefaultUid(Context context, String appID) {
        // Plain concatenation with no separator: a device id "dev" and app id "7" give "dev7", and
        // a null on either side becomes the text "null".
        return PushUtils.getDevid(context) + appID;
    }
}
