package com.evtanix.plat.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.PushConnectManager;

public class PushReceiver {

    /** Screen on or unlocked: brings the push session back if it has dropped. */
    public static class ScreenOnReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                PushConnectManager.getInstance().connect();
            }
        }
    }
}
