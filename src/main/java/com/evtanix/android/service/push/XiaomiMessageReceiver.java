/*
 * Receives Xiaomi push callbacks. Notification arrivals and clicks are converted to AppPushMessage
 * and forwarded to AppPushManager together with the context, and a register command result passes
 * the registration ID to PushConnectManager. Pass-through messages and results sent to
 * onReceiveRegisterResult are only logged.
 */
package com.evtanix.android.service.push;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.List;

import unnamed.AppPushMessage;
import unnamed.PushConnectManager;
import unnamed.AppPushManager;
import unnamed.Logger;

public class XiaomiMessageReceiver extends com.xiaomi.mipush.sdk.PushMessageReceiver {
    /**
     * Holds the last registration ID from a register command result; it is set only in
     * onCommandResult.
     */
    private String registrationId;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        Logger.e("XIAOMI_TAG", "onReceivePassThroughMessage is called. ");
    }


    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        Logger.e("XIAOMI_TAG", "XIAOMI_TAG_XiaomiMessageReceiver:onNotificationMessageClicked" + miPushMessage.toString());
        // When fromMiPushMessage gives null, the raw content is logged and the click is dropped.
        AppPushMessage appPushMessageTemp = new AppPushMessage().fromMiPushMessage(miPushMessage);
        if (appPushMessageTemp == null) {
            Logger.e("XIAOMI_TAG", "onNotificationMessageClicked appPushMessageTemp == null:" + miPushMessage.getContent());
        } else {
            AppPushManager.getInstance().onXiaomiPushClicked(appPushMessageTemp, context);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        Logger.e("XIAOMI_TAG", "XIAOMI_TAG_XiaomiMessageReceiver:onNotificationMessageArrived " + miPushMessage.toString() + " content:" + miPushMessage.getContent());
        AppPushMessage appPushMessageTemp = new AppPushMessage().fromMiPushMessage(miPushMessage);
        // Unlike the click path, an arrival that cannot be converted is dropped without a log.
        if (appPushMessageTemp != null) {
            AppPushManager.getInstance().onXiaomiPushArrived(appPushMessageTemp, context);
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Logger.e("XIAOMI_TAG", "onCommandResult is called. " + miPushCommandMessage.toString());
        Logger.e("XIAOMI_TAG", "XIAOMI_TAG_XiaomiMessageReceiver:onCommandResult,info=" + miPushCommandMessage.toString());
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // A null argument list skips every command, including register.
        if (arguments != null) {
            if ("register".equals(command)) {
                // Only a register result with exactly one argument is treated as carrying the
                // registration ID; for example, arguments ["abc"] forward "abc", while an empty
                // list or two entries change nothing.
                if (arguments.size() == 1) {
                    this.registrationId = arguments.get(0);
                    PushConnectManager.getInstance().onRegIdUpdated(this.registrationId);
                }
            } else if (("set-alias".equals(command) || "unset-alias".equals(command)) && arguments.size() == 1) {
            } else {
                // The alias, topic and accept-time cases match their commands but take no action,
                // so these results have no effect beyond the log lines above.
                if ("subscribe-topic".equals(command) || "unsubscibe-topic".equals(command)) {
                    if (arguments.size() != 1) {
                        return;
                    }
                } else if ("accept-time".equals(command) && arguments.size() == 2) {
                }
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Logger.e("XIAOMI_TAG", "_XiaomiMessageReceiver:onReceiveRegisterResult " + miPushCommandMessage.toString());
    }
}
