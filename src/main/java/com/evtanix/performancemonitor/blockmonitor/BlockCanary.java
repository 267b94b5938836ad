/*
 * Installs a single BlockCanary and turns main-looper monitoring on and off by setting
 * BlockCanaryInternals' monitor as the main Looper's message logger. install must run before
 * start, and stop also stops the stack and CPU samplers.
 */
package com.evtanix.performancemonitor.blockmonitor;

import android.content.Context;
import android.os.Looper;

import com.evtanix.performancemonitor.PerformanceMonitor;

/** Watches the main looper: each message that runs longer than the threshold is saved as a BlockInfo. */
public class BlockCanary {
    private static BlockCanary instance;
    private boolean monitorStarted = false;

    /**
     * Sets the internals' context before the first getInstance call, so they are created with it;
     * later calls return the same instance.
     */
    public static synchronized BlockCanary install(Context context) {
        if (instance == null) {
            BlockCanaryInternals.setContext(PerformanceMonitor.getPMContext());
            BlockCanaryInternals.getInstance();
            instance = new BlockCanary();
        }
        return instance;
    }

    public void start() {
        // The flag turns repeated start or stop calls into no-ops.
        if (!monitorStarted) {
            monitorStarted = true;
            Looper.getMainLooper().setMessageLogging(BlockCanaryInternals.getMonitor());
        }
    }

    public void stop() {
        if (monitorStarted) {
            monitorStarted = false;
            // Clearing the logger removes the hook; the samplers have to be stopped separately.
            Looper.getMainLooper().setMessageLogging(null);
            BlockCanaryInternals.getInstance().stackSampler.stop();
            BlockCanaryInternals.getInstance().cpuSampler.stop();
        }
    }

    public boolean getmMonitorStarted() {
        return monitorStarted;
    }
}
