package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the Xiaomi push client (not served). Registering gives this installation a
 * registration id (kept until unregisterPush) and reports it to the app's PushMessageReceiver as
 * the "register" command; alias and topic commands are answered the same way. No Xiaomi server
 * sends messages: deliver(...) hands one to the receiver as the service would.
 */
public class MiPushClient {
    private static final String PREFS = "mipush_standin";

    private static void broadcast(Context context, Intent intent) {
        intent.setAction(PushMessageReceiver.ACTION);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private static void command(Context context, String command, String... arguments) {
        broadcast(context, new Intent().putExtra("command", new MiPushCommandMessage(command, Arrays.asList(arguments))));
    }

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String regId = prefs.getString("regid", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString();
            prefs.edit().putString("regid", regId).commit();
        }
        command(context, "register", regId);
    }

    public static void unregisterPush(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("regid").commit();
    }

    public static void setAlias(Context context, String alias, String category) {
        command(context, "set-alias", alias);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        command(context, "unset-alias", alias);
    }

    public static void subscribe(Context context, String topic, String category) {
        command(context, "subscribe-topic", topic);
    }

    public static void clearNotification(Context context, int notifyId) {
    }

    /** kind: "arrived", "clicked" or "passthrough". */
    public static void deliver(Context context, String kind, String content) {
        broadcast(context, new Intent().putExtra("message", new MiPushMessage(content)).putExtra("kind", kind));
    }
}
