/*
 * Routes an incoming intent to CommunicationManager by its action: METHOD intents are split
 * further by the method extra into bind, unbind, tag add, tag delete and feedback; heartbeat
 * intents start a heartbeat and set the alarm; package removal drops the matching client; shutdown
 * closes the server connection. Intents with no action, an unknown action or an unknown method
 * value fall through with no effect.
 */
package com.evtanix.android.pushservice;

import android.content.Context;
import android.content.Intent;

import unnamed.PushLogger;
import com.evtanix.android.common.net.CommunicationManager;

public class PushServiceIntentProcessor {

    private static final String TAG = "PushServiceIntentProcessor";

    public void process(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        if (PushConstants.Action.THS_ACTION_METHOD.equals(intent.getAction())) {
            String method = intent.getStringExtra(PushConstants.IntentKey.THS_KEY_METHOD);
            if (PushConstants.IntentValue.THS_VALUE_METHOD_BIND.equals(method)) {
                PushLogger.logDebug(TAG, "广播接受绑定操作请求");
                // The whole intent is passed on, so the handler reads the extras PushManager wrote
                // under the IntentKey names.
                CommunicationManager.getInstance().bindApp(intent);
            } else if (PushConstants.IntentValue.THS_VALUE_METHOD_UNBIND.equals(method)) {
                PushLogger.logDebug(TAG, "MethodReceiver_onReceive:info=method,UNBIND");
                CommunicationManager.getInstance().unBindApp(intent);
            } else if (PushConstants.IntentValue.THS_VALUE_METHOD_ADDTAGS.equals(method)) {
                PushLogger.logDebug(TAG, "MethodReceiver_onReceive:info=method,ADDTAGS");
                CommunicationManager.getInstance().addTag(intent);
            } else if (PushConstants.IntentValue.THS_VALUE_METHOD_DELTAGS.equals(method)) {
                PushLogger.logDebug(TAG, "MethodReceiver_onReceive:info=method,DELTAGS");
                CommunicationManager.getInstance().delTag(intent);
            } else if (PushConstants.IntentValue.THS_VALUE_METHOD_FEEDBACK.equals(method)) {
                PushLogger.logDebug(TAG, "MethodReceiver_onReceive:info=method,FEEDBACK");
                CommunicationManager.getInstance().feedBack(intent);
            }

        } else if (PushConstants.Action.THS_ACTION_HEARTBEAT.equals(intent.getAction())) {
            PushLogger.logDebug(TAG, "心跳触发");
            CommunicationManager.getInstance().startHeartbeatAndSetAlarm();

        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            PushLogger.logDebug(TAG, "客户端卸载： " + intent.getDataString());
            // For ACTION_PACKAGE_REMOVED the data string is the "package:" URI, and it is passed
            // to removeClient as it is, scheme included.
            CommunicationManager.getInstance().getmClientManager()
                    .removeClient(intent.getDataString());

        } else if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
            PushLogger.logDebug(TAG, "系统关机");
            // Only this branch null-checks the CommunicationManager instance and its connection
            // manager before using them; getInstance is called again for each step.
            if (CommunicationManager.getInstance() != null
                    && CommunicationManager.getInstance().getmConnectionManager() != null) {
                // 关闭连接
                CommunicationManager.getInstance().getmConnectionManager().disconnectServer();
            }

        }

    }
}
