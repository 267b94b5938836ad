/*
 * Static entry point that starts and stops main-thread block monitoring. start first re-queues
 * block reports left under DIR_PATH by earlier runs, then installs and starts BlockCanary; stop
 * does nothing and getBlockMonitorStatus reports false until start has run.
 */
package com.evtanix.performancemonitor.blockmonitor;

import android.content.Context;

import com.evtanix.performancemonitor.CommonInfo;
import com.evtanix.performancemonitor.SubmitHistoryInfo;

public class BlockMonitor {

    private static final String DIR_PATH = CommonInfo.ROOT_PATH + "/performancemonitor/block/";
    private static Context mContext;
    private static BlockCanary mBlockCanary = null;

    public static void start(Context context) {
        SubmitHistoryInfo.submitStackTraces(context, DIR_PATH);
        mContext = context;
        mBlockCanary = BlockCanary.install(mContext);
        mBlockCanary.start();
    }

    public static void stop() {
        if (mBlockCanary != null) {
            mBlockCanary.stop();

        }
    }

    public static boolean getBlockMonitorStatus() {
        if(mBlockCanary != null){
            return mBlockCanary.getmMonitorStarted();
        } else {
            return false;
        }

    }
}
