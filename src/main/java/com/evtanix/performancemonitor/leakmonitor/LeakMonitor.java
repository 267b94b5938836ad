/*
 * Starts leak monitoring for the application. It stores the application as a shared context, marks
 * monitoring on, hands the leak folder from earlier runs to SubmitHistoryInfo, and then starts
 * watching activities.
 */
package com.evtanix.performancemonitor.leakmonitor;

import android.app.Application;
import android.content.Context;

import com.evtanix.performancemonitor.CommonInfo;
import com.evtanix.performancemonitor.Configuration;
import com.evtanix.performancemonitor.SubmitHistoryInfo;

/** Watches destroyed activities for leaks (LeakWatcher); sends the leak log kept from earlier runs. */
public class LeakMonitor {
    /**
     * The application stored by start; null until start runs.
     */
    private static Context context;
    private static boolean leakStatus = false;

    public static void start(Application application) {
        context = application;
        leakStatus = true;
        // Leak logs from earlier runs are handed over before watching starts.
        SubmitHistoryInfo.submitStackTraces(application, CommonInfo.ROOT_PATH + Configuration.FILE_PATH + Configuration.LEAK_PATH);
        ActivityWatch.startWatchActivty(application);
    }

    public static boolean getLeakStatus() {
        return leakStatus;
    }

    public static Context getContext() {
        return context;
    }
}
