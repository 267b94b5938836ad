/*
 * Holds one leak record for the leak folder; the setters fill it, and fields() hands its key/value
 * pairs to MonitorInfo.
 */
package com.evtanix.performancemonitor.leakmonitor;

import com.evtanix.performancemonitor.Configuration;
import com.evtanix.performancemonitor.MonitorInfo;

/** An object still reachable long after it was let go; all leaks go to all_leak.log. */
public class LeakInfo extends MonitorInfo {
    private String leakTime;
    private String leakObject;
    private long totalMemory;
    private long freeMemory;
    private long usedMemory;

    public LeakInfo() {
        // A fixed file name, so every leak record goes to the same file in the leak folder.
        super(Configuration.LEAK_MONITOR, Configuration.LEAK_PATH, "all_leak.log");
    }

    public void setLeakTime(String leakTime) {
        this.leakTime = leakTime;
    }

    public void setLeakObject(String leakObject) {
        this.leakObject = leakObject;
    }

    public void setTotalMemory(long totalMemory) {
        this.totalMemory = totalMemory;
    }

    public void setFreeMemory(long freeMemory) {
        this.freeMemory = freeMemory;
    }

    public void setUsedMemory(long usedMemory) {
        this.usedMemory = usedMemory;
    }

    @Override
    protected Object[] fields() {
        // Alternating keys and values; the three memory numbers are written as the longs given.
        return new Object[] {"leakTime", leakTime, "leakObject", leakObject, "totalMemory", totalMemory,
                "freeMemory", freeMemory, "usedMemory", usedMemory};
    }
}
