/*
 * Holds one main-thread block record. The setters fill its fields, and fields() hands them to
 * MonitorInfo as alternating keys and values in the order they are written. Records go to the
 * block folder under a file name built from MonitorUtil.getQualifier().
 */
package com.evtanix.performancemonitor.blockmonitor;

import com.evtanix.performancemonitor.Configuration;
import com.evtanix.performancemonitor.MonitorInfo;
import com.evtanix.performancemonitor.utils.MonitorUtil;

/** A main-thread block: when, how long, memory, CPU and the main thread's stacks meanwhile. */
public class BlockInfo extends MonitorInfo {
    private String timeStart;
    private String timeEnd;
    private long blockTime;
    private long freeMemory;
    private long totalMemory;
    private String cpuRate;
    private String blockStack;

    public BlockInfo() {
        // The file name is fixed at construction, so records made while getQualifier returns the
        // same value share one file.
        super(Configuration.BLOCK_MONITOR, Configuration.BLOCK_PATH, "block_" + MonitorUtil.getQualifier() + ".log");
    }

    public void setTimeStart(String timeStart) {
        this.timeStart = timeStart;
    }

    public void setTimeEnd(String timeEnd) {
        this.timeEnd = timeEnd;
    }

    public void setBlockTime(long blockTime) {
        this.blockTime = blockTime;
    }

    public void setFreeMemory(long freeMemory) {
        this.freeMemory = freeMemory;
    }

    public void setTotalMemory(long totalMemory) {
        this.totalMemory = totalMemory;
    }

    public void setCpuRate(String cpuRate) {
        this.cpuRate = cpuRate;
    }

    public void setBlockStack(String blockStack) {
        this.blockStack = blockStack;
    }

    @Override
    protected Object[] fields() {
        // Keys and values alternate, and infoString reads them two at a time, so the array must
        // keep an even length; the long values are printed as decimal numbers.
        return new Object[] {"timeStart", timeStart, "timeEnd", timeEnd, "blockTime", blockTime,
                "freeMemory", freeMemory, "totalMemory", totalMemory, "cpuRate", cpuRate, "blockStack", blockStack};
    }
}
