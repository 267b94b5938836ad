/*
 * Receives Huawei push callbacks and hands their data to the app's push managers. A non-empty
 * token is passed to PushConnectManager as the Huawei registration ID, and a pass-through message
 * is decoded and passed to AppPushManager.
 */
package com.evtanix.android.service.push;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;

import java.io.UnsupportedEncodingException;

import unnamed.PushConnectManager;
import unnamed.AppPushManager;
import unnamed.Logger;

public class HuaweiMessageReceiver extends PushEventReceiver {

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        if (!TextUtils.isEmpty(token)) {
            Logger.e("HUAWEI_TAG", "huaweitoken = " + token);
            PushConnectManager.getInstance().onHuaweiRegIdUpdated(token);
            return;
        }
        // An empty or null token is only logged.
        Logger.log("push", -1, -1, -1, "HUAWEI_TAG_HuaweiMessageReceiver:onToken 请求失败");
    }

    @Override
    public boolean onPushMsg(Context mContext, byte[] msg, Bundle extras) {
        try {
            // The payload bytes are decoded as UTF-8; if decoding fails, only the stack trace is
            // printed and the message is not forwarded.
            String content = new String(msg, "UTF-8");
            Logger.e("HUAWEI_TAG", "收到透传 content = " + content);
            AppPushManager.getInstance().receiveHuaweiPush(mContext, content);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        super.onEvent(context, event, extras);
    }
}
