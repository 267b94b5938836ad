package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the Huawei push manager (not served). requestToken gives this installation a
 * token (kept until deregisterToken) and reports it to the app's PushEventReceiver. No Huawei
 * server sends messages: deliver(...) hands one to the receiver as the service would.
 */
public class PushManager {
    private static final String PREFS = "huaweipush_standin";

    private static void broadcast(Context context, Intent intent) {
        intent.setAction(PushEventReceiver.ACTION);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void requestToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        broadcast(context, new Intent().putExtra("token", token));
    }

    public static void deregisterToken(Context context, String token) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("token").commit();
    }

    public static void deliver(Context context, byte[] msg) {
        broadcast(context, new Intent().putExtra("msg", msg));
    }
}
