/*
 * Detects slow main-thread work by treating successive println calls as alternating start and end
 * marks of a message dispatch. The start mark records wall-clock and thread CPU time and starts
 * the samplers held by BlockCanaryInternals; the end mark stops them and, when the gap exceeds the
 * threshold, hands the timings to the BlockListener on a background thread.
 */
package com.evtanix.performancemonitor.blockmonitor;

import android.os.SystemClock;
import android.util.Printer;

import unnamed.BackgroundHandler;

class LooperMonitor implements Printer {

    public interface BlockListener {
        void onBlockEvent(long realTimeStart, long realTimeEnd, long threadTimeStart, long threadTimeEnd);
    }

    private long blockThreshold = 1 * 1000;

    private long blockStartTime = 0;
    private long blockStartCpuTime = 0;

    private BlockListener blockListener = null;

    private boolean dispatching = false;

    public LooperMonitor(BlockListener blockListener, long threshold) {
        if (blockListener == null) {
            throw new IllegalArgumentException("blockListener should not be null.");
        }

        this.blockListener = blockListener;
        this.blockThreshold = threshold;
    }

    @Override
    public void println(String x) {

        // The dispatching flag alone pairs the calls and the text of x is never read, so one
        // missed call would swap the start and end roles.
        if (!dispatching) {
            blockStartTime = System.currentTimeMillis();
            blockStartCpuTime = SystemClock.currentThreadTimeMillis();
            dispatching = true;
            startSamplers();
            return;
        }

        long endTime = System.currentTimeMillis();
        dispatching = false;

        if (isBlocked(endTime)) {
            postBlockEvent(endTime);
        }

        stopSamplers();
    }

    private boolean isBlocked(long endTime) {
        // Strictly greater: with a 1000 ms threshold, 1200 ms counts as a block but exactly 1000
        // ms does not.
        return endTime - blockStartTime > blockThreshold;
    }

    private void postBlockEvent(final long endTime) {
        // The starting values are copied now because the next dispatch overwrites the fields
        // before the posted task may run.
        final long startTime = blockStartTime;
        final long startCpuTime = blockStartCpuTime;
        // Thread CPU time belongs to the calling thread, so the end value is read here on the
        // monitored thread rather than inside the posted task.
        final long endCpuTime = SystemClock.currentThreadTimeMillis();

        BackgroundHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                blockListener.onBlockEvent(startTime, endTime, startCpuTime, endCpuTime);
            }
        });

    }

    private void startSamplers() {
        if (BlockCanaryInternals.getInstance().stackSampler != null) {
            BlockCanaryInternals.getInstance().stackSampler.start();
        }
        if (BlockCanaryInternals.getInstance().cpuSampler != null) {
            BlockCanaryInternals.getInstance().cpuSampler.start();
        }
    }

    private void stopSamplers() {
        if (BlockCanaryInternals.getInstance().stackSampler != null) {
            BlockCanaryInternals.getInstance().stackSampler.stop();
        }
        if (BlockCanaryInternals.getInstance().cpuSampler != null) {
            BlockCanaryInternals.getInstance().cpuSampler.stop();
        }
    }
}
