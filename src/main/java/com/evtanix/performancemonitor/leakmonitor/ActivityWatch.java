/*
 * Registers the leak-watching activity lifecycle callbacks on the application, and only on API
 * level 14 and above.
 */
package com.evtanix.performancemonitor.leakmonitor;

import android.app.Application;
import android.os.Build;

import unnamed.ActivityLeakWatchCallbacks;

public class ActivityWatch {

    public static void startWatchActivty(Application application) {
        if (Build.VERSION.SDK_INT >= 14) {
            application.registerActivityLifecycleCallbacks(new ActivityLeakWatchCallbacks());
        }
    }
}
