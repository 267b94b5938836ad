package com.evtanix.android.pushservice.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evtanix.android.pushservice.Client;
import com.evtanix.android.pushservice.PushConstants;

import java.util.UUID;

public class PushUtils {

    public static boolean isNullContext(Context context) {
        return context == null;
    }

    public static boolean isNullObject(Object object) {
        return object == null;
    }

    public static boolean isNullString(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** A client that cannot be bound: no app id, or no service to hand its messages to. */
    public static boolean isInVisibleClient(Client client) {
        return client == null || isNullString(client.getAppId()) || isNullString(client.getPackageName())
                || isNullString(client.getMessageReceiverName());
    }

    /** A method request (THS_KEY_METHOD tells which) for this app's push service. */
    public static Intent createMethodIntent(Context context) {
        Intent intent = new Intent(PushConstants.Action.THS_ACTION_METHOD);
        intent.setClassName(context.getPackageName(), PushConstants.ClassPath.THS_PUSHSERVICE_PATH);
        intent.putExtra(PushConstants.IntentKey.THS_KEY_METHOD_VERSION, PushConstants.IntentValue.THS_VALUE_METHOD_VERSION);
        return intent;
    }

    /** This installation's device id: made once and kept with the client info. */
    public static String getDevid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PushConstants.CLIENTINFOSP, Context.MODE_PRIVATE);
        String devid = sp.getString(PushConstants.IntentKey.THS_KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(devid)) {
            devid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(PushConstants.IntentKey.THS_KEY_DEVICE_ID, devid).commit();
        }
        return devid;
    }
}
