/*
 * On the system low-battery broadcast, stops real-time data requests through MiddlewareProxy
 * unless the "isautomatic" setting in the "electric_setting.dat" preferences is stored as false.
 */
package com.evtanix.plat.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evtanix.middleware.MiddlewareProxy;

import unnamed.Logger;

public class BetteryLowReceiver extends BroadcastReceiver {
    private static String autoKey="isautomatic";
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_LOW.equals(action)) {
            SharedPreferences mSettings = context.getSharedPreferences(
                    "electric_setting.dat",
                    Context.MODE_PRIVATE);
            if (mSettings!=null) {
                // A missing setting defaults to true, so the stop happens by default; the first
                // if/else only logs the value.
                boolean isAuto = mSettings.getBoolean(autoKey,  true);
                if (isAuto) {
                    Logger.d("dianliang", "true");
                }else {
                    Logger.d("dianliang", "false");
                }
                    if(isAuto){
                        Logger.d("dianliang","jinrusdidianliangkongzhi");
                        MiddlewareProxy.requestStopRealTimeData();
                    }
            }
        }
    }
}
