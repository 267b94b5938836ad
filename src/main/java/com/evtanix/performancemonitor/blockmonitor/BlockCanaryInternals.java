/*
 * Holds the lazily created singleton that links main-thread block detection to report writing. The
 * constructor builds the stack and CPU samplers from the configured block threshold and registers
 * a LooperMonitor whose listener turns each slow dispatch into a BlockInfo saved through
 * InfoWriter. setContext must be called before getInstance, because the constructor reads the
 * threshold from the stored context.
 */
package com.evtanix.performancemonitor.blockmonitor;

import android.os.Looper;

import com.evtanix.performancemonitor.CommonInfo;
import com.evtanix.performancemonitor.InfoWriter;
import com.evtanix.performancemonitor.PerformanceMonitor;
import com.evtanix.performancemonitor.PerformanceMonitorContext;
import com.evtanix.performancemonitor.utils.MonitorUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.CpuSampler;
import unnamed.StackSampler;

public final class BlockCanaryInternals {

    public static final SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
    private static BlockCanaryInternals sInstance;

    private static PerformanceMonitorContext sContext;
    StackSampler stackSampler;
    CpuSampler cpuSampler;

    private static LooperMonitor monitor;

    public BlockCanaryInternals() {
        stackSampler = new StackSampler(
                Looper.getMainLooper().getThread(),
                sContext.provideBlockThreshold());

        // The CPU sampler gets half the threshold, e.g. 500 for a 1000 ms threshold, while the
        // stack sampler gets the full value.
        cpuSampler = new CpuSampler(sContext.provideBlockThreshold() / 2);
        //block监控
        setMonitor(new LooperMonitor(new LooperMonitor.BlockListener() {

            @Override
            public void onBlockEvent(long realTimeStart, long realTimeEnd, long threadTimeStart, long threadTimeEnd) {
                PerformanceMonitor.getPMContext().initUserInfo();
                BlockInfo blockInfo = new BlockInfo();
                blockInfo.setTimeStart(TIME_FORMATTER.format(realTimeStart));
                blockInfo.setTimeEnd(TIME_FORMATTER.format(realTimeEnd));
                // Duration is in wall-clock milliseconds, e.g. start 10000 and end 11200 record
                // 1200.
                blockInfo.setBlockTime(realTimeEnd - realTimeStart);
                blockInfo.setNetworkType(BlockCanaryInternals.getContext().provideNetworkType());
                blockInfo.setCbasInfo(BlockCanaryInternals.getContext().provideCBASInfo());
                blockInfo.setFreeMemory(MonitorUtil.getFreeMemory());
                blockInfo.setTotalMemory(CommonInfo.TOTLE_MEMORY);
                blockInfo.setCpuRate(cpuSampler.getCpuRate(realTimeStart, realTimeEnd));
                // Only stacks sampled between the block's start and end are asked for; each goes
                // on its own line and the joined text passes through MonitorUtil.sunStringByLimit
                // before saving.
                ArrayList<String> stacks = stackSampler.getThreadStacks(realTimeStart, realTimeEnd);
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < stacks.size(); i++) {
                    sb.append(stacks.get(i)).append("\r\n");
                }
                blockInfo.setBlockStack(MonitorUtil.sunStringByLimit(sb));
                InfoWriter.saveInfo(blockInfo);
            }
        }, getContext().provideBlockThreshold()));

    }

    /**
     * Double-checked locking creates one instance; later calls return it without taking the lock.
     */
    static BlockCanaryInternals getInstance() {
        if (sInstance == null) {
            synchronized (BlockCanaryInternals.class) {
                if (sInstance == null) {
                    sInstance = new BlockCanaryInternals();
                }
            }
        }
        return sInstance;
    }

    public static void setContext(PerformanceMonitorContext context) {
        sContext = context;
    }


    public static PerformanceMonitorContext getContext() {
        return sContext;
    }

    /**
     * A tenth of the threshold, e.g. 100 ms for a 1000 ms threshold; the cast truncates the float
     * product toward zero.
     */
    long getSampleDelay() {
        return (long) (BlockCanaryInternals.getContext().provideBlockThreshold() * 0.1f);
    }

    public static LooperMonitor getMonitor() {
        return monitor;
    }

    /**
     * The monitor field is static, so getMonitor stays null until getInstance has run the
     * constructor.
     */
    private void setMonitor(LooperMonitor m) {
        monitor = m;
    }


}
