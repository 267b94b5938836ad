/*
 * On a system-dialog close broadcast whose reason is "homekey" or "recentapps", dismisses the
 * HomeKeyHelper popup and posts message 28 with object 1 to the UI manager's handler. Nothing
 * happens unless CommunicationService exists and reports connect state 2.
 */
package com.evtanix.plat.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.evtanix.middleware.MiddlewareProxy;

import unnamed.HomeKeyHelper;

/**
 * 监听home键
 * 
 */
public class HomeKeyEventBroadCastReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        CommunicationService service = CommunicationService.getInstance();
        if (service == null)
            return;

        int connectState = service.getConnectState();
        if (connectState != 2) {

            return;
        }

        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            String reason = intent.getStringExtra("reason");
            // Other reasons for closing system dialogs are ignored.
            if ("homekey".equals(reason) || "recentapps".equals(reason)) {
                HomeKeyHelper.getInstance().dismiss();
                if (MiddlewareProxy.getUiManager() != null) {
                    Handler mHandler = MiddlewareProxy.getUiManager().getHandler();
                    // Delivery is asynchronous on the handler's thread, so the UI manager reacts
                    // after this receiver returns.
                    Message message = new Message();
                    message.what = 28;
                    message.obj = 1;
                    mHandler.sendMessage(message);
                }

            }

        }
    }
}
