/*
 * Static helpers for the monitors. They build timestamp strings and report qualifiers, cap stack
 * text size, and read free, used and total memory and the CPU core count from ActivityManager and
 * from files under /proc and /sys.
 */
package com.evtanix.performancemonitor.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

import com.evtanix.performancemonitor.PerformanceMonitor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

public class MonitorUtil {

    private static final String UNDER_LINE = "_";

    /**
     * The random generator is seeded with the current millisecond, so calls within the same
     * millisecond return the same value. nextInt(8999) yields 0 to 8998, and adding 1000 gives
     * 1000 to 9998, always four digits.
     */
    public static String randomString() {
        Random random = new Random(System.currentTimeMillis());
        int value = random.nextInt(8999);
        value = value + 1000;
        return "" + value;
    }

    public static String getTimeString() {
        // A new formatter is built on each call, and it produces 14 digits of local time.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }

    /**
     * 14 time digits followed by 4 random digits give an 18-character qualifier.
     */
    public static String getQualifier() {
        StringBuilder builder = new StringBuilder();
        builder.append(getTimeString())
                .append(randomString());
        return builder.toString();
    }

    /**
     * Returns the buffer text unchanged when its default-charset encoding is at most 1048576
     * bytes.
     */
    public static String sunStringByLimit(StringBuffer buffer) {
        String stackTrace = buffer.toString();
        // The test counts encoded bytes, while the cut keeps at most the first 1048576 characters.
        if (stackTrace.getBytes().length > (1024 * 1024)) {
            stackTrace = buffer.substring(0, Math.min(buffer.length(), 1024 * 1024));
        }
        return stackTrace;
    }


    public static long getFreeMemory() {
        ActivityManager am = (ActivityManager) PerformanceMonitor.getPMContext().provideContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is in bytes, so dividing by 1024 returns kilobytes.
        return mi.availMem / 1024;
    }

    /**
     * Scans the running processes for this process id and returns the dalvikPrivateDirty value of
     * the match, in kilobytes, or 0 when no entry matches.
     */
    public static long getUsedMemory(Context context) {
        long memSize = 0;
        int id = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> amList = mActivityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : amList) {
            if (id != info.pid) {
                continue;
            }
            // Passing one pid gives a one-element array.
            Debug.MemoryInfo[] memSizes = mActivityManager.getProcessMemoryInfo(new int[]{info.pid});
            memSize = memSizes[0].dalvikPrivateDirty;
        }
        return memSize;
    }


    public static int getNumCores() {
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                // Exactly one digit must follow "cpu", so cpu0 through cpu9 count while names such
                // as cpufreq or cpuidle do not.
                if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        int numCores = 1;
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());
            // If listFiles returns null, the exception thrown here is caught and the result stays
            // 1.
            numCores = files.length;
        } catch (Exception e) {
            Log.e("MonitorUtil", "getNumCores exception", e);
        }
        return numCores;
    }

    public static long getTotleMemory() {
        long totalMemory = -1l;
        FileReader localFileReader = null;
        try {
            // The first line of /proc/meminfo reads like "MemTotal:   N kB". Splitting on
            // whitespace puts N, in kilobytes, at index 1, and the result stays -1 when reading
            // fails or the file is empty.
            localFileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            String memTotalLine = localBufferedReader.readLine();
            if (memTotalLine != null) {
                totalMemory = Integer.valueOf(memTotalLine.split("\\s+")[1]).intValue();
            }
            localBufferedReader.close();
        } catch (IOException localIOException1) {
            Log.e("MonitorUtil", "getTotalMemory exception = ", localIOException1);
        } finally {
            if (localFileReader != null) {
                try {
                    localFileReader.close();
                } catch (IOException e) {
                    Log.e("MonitorUtil", "close localFileReader exception = ", e);
                }
            }
        }
        return totalMemory;
    }

    /**
     * True for null or a zero-length string.
     */
    public static boolean isStringEmpty(String src) {
        return src == null || src.length() <= 0;
    }
}
