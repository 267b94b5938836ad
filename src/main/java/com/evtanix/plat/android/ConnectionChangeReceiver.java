/*
 * Reacts to connectivity broadcasts by classifying the active network and passing the result to
 * CommunicationService and a network-change observer. It then tells FloatWindowManager whether the
 * device is online. Before anything else it resets a delay timer shared through HexinApplication:
 * when connectivity is gone the timer is cancelled, otherwise a new one runs a task three seconds
 * later that stops all ApkDownloadManager work. The classification writes networkType and
 * networkTypeName as fields, so a later broadcast on the same receiver object starts from the
 * previous values.
 */
package com.evtanix.plat.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evtanix.bull.BullBundleManager;
import com.evtanix.bull.module.NetworkChangeObserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ApkDownloadManager;
import unnamed.FloatWindowManager;
import unnamed.Logger;

/**
 * 当网络有变化通知程序
 * 
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    /**
     * Type name read from the active network; it keeps its previous value when no active network
     * is found.
     */
    private String networkTypeName = "invalid";
    /**
     * Numeric type code: 0 for an unknown name or no ConnectivityManager, 1 for wifi, 2 for names
     * containing "mobile", then possibly replaced by resolveNetworkState.
     */
    private int networkType = -1;
    private Timer delayTimer = null;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("ConnectionChangeReceiver", "onReceive ConnectionChangeReceiver, ConnectionChangeReceiver is "
                + ConnectionChangeReceiver.this);

        // Runs before the service check, so the download-stop timer is rescheduled even when
        // CommunicationService has no instance.
        rescheduleDelayTimer(context,intent);

        CommunicationService service = CommunicationService.getInstance();
        // Without a service instance nothing is logged, the observer is not called and the float
        // window is not updated.
        if (service == null)
            return;

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeinfo = null;

        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss     ");
        Date date = new Date(System.currentTimeMillis());
        StringBuffer sb = new StringBuffer();
        sb.append("Connection Disconnect at ").append(sDateFormat.format(date)).append("\n")
                .append("networkType=");

        // With no ConnectivityManager the receiver reports a connection with type 0, not a
        // disconnect.
        if (cm == null) {
            networkType = 0;
            service.notifyNetworkConnected(networkType);
            sb.append("unknown:cm is null");

        }
        else {
            activeinfo = cm.getActiveNetworkInfo();

            if (activeinfo != null) {
                networkTypeName = activeinfo.getTypeName();

                // Example: "WIFI" matches here case-insensitively and gives 1; "MOBILE" or
                // "mobile_hipri" fall to the next test and give 2; any other name gives 0.
                if (networkTypeName != null && networkTypeName.equalsIgnoreCase("wifi")) {
                    networkType = 1;
                    sb.append(networkTypeName);
                }
                else if (networkTypeName != null && networkTypeName.toLowerCase().indexOf("mobile") >= 0)
                {
                    networkType = 2;
                    sb.append(networkTypeName);
                }
                else {

                    networkType = 0;
                    sb.append("unknown: activeinfo is not null");

                }

                // The service may replace the raw code using the full NetworkInfo. The connected
                // callback fires only when the active network reports connected, so a network that
                // is still connecting notifies nothing.
                networkType = service.resolveNetworkState(networkType, activeinfo);
                if (activeinfo.isConnected()) {
                    service.notifyNetworkConnected(networkType);
                }
            } else {
                // With no active network, the disconnect carries the networkType left from the
                // previous broadcast on this object, or -1 on the first.
                service.notifyNetworkDisconnected(networkType);
                sb.append("activeinfo is null");
            }
        }
        // Service slot 4 of BullBundleManager is cast to NetworkChangeObserver and gets the raw
        // intent on every broadcast that passes the service check.
        NetworkChangeObserver networkChangeObserver = (NetworkChangeObserver)BullBundleManager.getInstance().peekServiceInstance(4);
        networkChangeObserver.onNetworkChange(intent);
        Logger.info("ConnectionChangeReceiver", "" + sb.toString());

        // update connection state to user
        updateConnectionState(context, activeinfo != null && activeinfo.isConnected());
    }
    /**
     * isOnline is true only when an active network exists and reports connected.
     */
    private void updateConnectionState(Context context, boolean isOnline){
        FloatWindowManager.onNetworkChanged(context, isOnline);
    }
    
    
    /**
     * Keeps one timer in HexinApplication's secondary slot, so the pending task lives beyond this
     * receiver object and each new broadcast replaces it. With no application instance nothing is
     * done. A no-connectivity broadcast cancels and clears the timer; any other cancels the old
     * one and starts a new one that fires RefreshTask after 3000 ms.
     */
    private void rescheduleDelayTimer(Context context ,Intent intent){
        if (HexinApplication.getInstance() != null) {
            delayTimer = HexinApplication.getInstance().getSecondaryTimer();
            if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                if (null != delayTimer) {
                    delayTimer.cancel();
                    delayTimer.purge();
                    delayTimer = null;
                    // Passing null also makes HexinApplication cancel and purge the timer it
                    // stored.
                    HexinApplication.getInstance().setSecondaryTimer(null);
                    
                }
            }
            else {// 网络可用时延迟3秒执行
                if (null != delayTimer) {
                    delayTimer.cancel();
                    delayTimer.purge();
                    delayTimer = null;
                }
                delayTimer = new Timer();
                // Example: broadcasts at 0 s and 2 s leave only the second timer live, so stopAll
                // runs once, at about 5 s.
                delayTimer.schedule(new RefreshTask(), 3000);
                HexinApplication.getInstance().setSecondaryTimer(delayTimer);
            }

        }

    }
    
    /**
     * Runs on the Timer's own thread; after stopping downloads it clears the shared slot, and
     * setSecondaryTimer(null) then cancels the timer that is running this task.
     */
    class RefreshTask extends TimerTask {
        @Override
        public void run() {
            ApkDownloadManager.getInstance().stopAll();
            HexinApplication.getInstance().setSecondaryTimer(null);
        }
    }
}
