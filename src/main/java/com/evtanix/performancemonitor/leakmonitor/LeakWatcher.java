/*
 * Flags watched objects that stay reachable too long. watch wraps each object in a LeakReference
 * bound to a shared ReferenceQueue and stores it in mKeys under a random UUID. The first key
 * schedules a check on the "leak" HandlerThread. Each check forces a GC, drains the queue and
 * drops the keys it yields, then saves a LeakInfo through InfoWriter for every remaining reference
 * older than LEAK_CHECK_TIME. Checks repeat every CHECK_DELAY while monitoring is on and keys
 * remain.
 */
package com.evtanix.performancemonitor.leakmonitor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.evtanix.performancemonitor.CommonInfo;
import com.evtanix.performancemonitor.InfoWriter;
import com.evtanix.performancemonitor.PerformanceMonitor;
import com.evtanix.performancemonitor.utils.MonitorUtil;

import unnamed.LeakReference;

import java.lang.ref.ReferenceQueue;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LeakWatcher {

    /**
     * Age in milliseconds after which a still-held reference is reported.
     */
    public static final int LEAK_CHECK_TIME = 30 * 1000;
    /**
     * Milliseconds between scheduled checks.
     */
    public static final int CHECK_DELAY = 10000;
    public static final String TAG = "LEAKANALYSIS";
    private static LeakWatcher watch;
    /**
     * Exact runtime class names that watch skips, taken from provideLeakWhiteList.
     */
    private Set<String> mIgnoreClass;
    private ReferenceQueue<LeakReference> mQueue;
    private Set<String> mLeakList;
    private HandlerThread mHandlerThread;
    private Handler mLeakHandler;
    private Handler mUIHandler;
    private Runnable mCheckRunnable;
    /**
     * Written by watch on the caller's thread and by check on the leak thread, hence a concurrent
     * map.
     */
    private ConcurrentHashMap<String, LeakReference> mKeys;

    void loadIgonreConfig() {
        mIgnoreClass = PerformanceMonitor.getPMContext().provideLeakWhiteList();
    }

    private LeakWatcher() {
        loadIgonreConfig();
        mQueue = new ReferenceQueue<LeakReference>();
        mLeakList = new HashSet<String>();
        mHandlerThread = new HandlerThread("leak");
        mHandlerThread.start();
        mLeakHandler = new Handler(mHandlerThread.getLooper());
        mUIHandler = new Handler(Looper.getMainLooper());
        mKeys = new ConcurrentHashMap<String, LeakReference>();
        mCheckRunnable = new Runnable() {
            @Override
            public void run() {
                pollAllObjects();
                check();
                // Rescheduling stops when monitoring is off or no keys remain; a later watch that
                // brings the map back to one key restarts it.
                if (!LeakMonitor.getLeakStatus() || mKeys.size() == 0) {
                    return;
                }
                mLeakHandler.postDelayed(this, CHECK_DELAY);
            }
        };
    }

    /**
     * Creates the instance lazily on first call, and construction starts the leak HandlerThread.
     */
    public static LeakWatcher getInstance() {
        if (watch == null) {
            watch = new LeakWatcher();
        }
        return watch;
    }

    /**
     * Null counts as ignored, and matching uses the exact runtime class name, so an unlisted
     * subclass is still watched.
     */
    boolean isIgnore(Object ins) {
        if (ins == null) {
            return true;
        }
        String name = ins.getClass().getName();
        return mIgnoreClass.contains(name);
    }

    public void watch(Object ins) {
        if (!LeakMonitor.getLeakStatus() || isIgnore(ins)) {
            return;
        }
        long start = System.currentTimeMillis();
        String rundomString = UUID.randomUUID().toString();
        LeakReference reference = new LeakReference(ins, mQueue, rundomString, start);
        mKeys.put(rundomString, reference);
        Log.v(TAG, "addwatch:" + reference.description);
        // Only the move from an empty map to one key starts checking, because a running check
        // reschedules itself.
        if (mKeys.size() == 1) {
            startCheck();
        }
    }

    void gc() {
        System.gc();
        System.runFinalization();
    }

    void pollAllObjects() {
        for (; ; ) {
            // poll never blocks, so the loop ends as soon as the queue is empty.
            LeakReference reference = (LeakReference) mQueue.poll();
            if (reference == null) {
                return;
            }
            mKeys.remove(reference.key);
        }
    }

    public void startCheck() {
        if (!LeakMonitor.getLeakStatus()) {
            return;
        }
        // Removing first keeps at most one check pending.
        mLeakHandler.removeCallbacks(mCheckRunnable);
        mLeakHandler.postDelayed(mCheckRunnable, CHECK_DELAY);
    }

    public void quit() {
        mLeakHandler.removeCallbacks(mCheckRunnable);
    }

    private void check() {
        // References enqueued by this collection are drained before the age check.
        gc();
        pollAllObjects();
        // handler may remove entries during this loop, which ConcurrentHashMap iteration
        // tolerates.
        for (Map.Entry<String, LeakReference> entry : mKeys.entrySet()) {
            LeakReference reference = entry.getValue();
            handler(reference);
        }
        // mLeakList only gathers descriptions within one check and is emptied at its end.
        if (mLeakList.size() != 0) {
            mLeakList.clear();
        }
    }

    private void handler(LeakReference reference) {
        long currentTime = System.currentTimeMillis();
        // Example: an object watched at 0 s is checked near 10, 20 and 30 s. At 30 s the age is
        // 30000, which is not greater than LEAK_CHECK_TIME, so it is first reported near 40 s.
        if ((currentTime - reference.watchStartTime) > LEAK_CHECK_TIME) {
            Log.v(TAG, "findleak:" + reference.description);
            mLeakList.add(reference.description);
            // Removing the key means each reference is reported at most once.
            mKeys.remove(reference.key);

            PerformanceMonitor.getPMContext().initUserInfo();
            LeakInfo info = new LeakInfo();
            info.setLeakTime(MonitorUtil.getTimeString());
            info.setLeakObject(reference.description);
            info.setTotalMemory(CommonInfo.TOTLE_MEMORY);
            info.setFreeMemory(MonitorUtil.getFreeMemory());
            info.setUsedMemory(MonitorUtil.getUsedMemory(LeakMonitor.getContext()));
            info.setCbasInfo(PerformanceMonitor.getPMContext().provideCBASInfo());
            InfoWriter.saveInfo(info);

        }
    }


}
