/*
 * Keeps a per-day upload count in SharedPreferences and re-queues files left over from earlier
 * runs. submitStackTraces, in the main process only, lists a directory and hands each entry to
 * InfoSender by its full path. checkCountLimit and increaseCount share the "upload_count"
 * preferences, keyed by the current yyyyMMdd date, so the count starts again whenever the stored
 * date differs from today. Without PerformanceMonitor's context, both counter methods change
 * nothing and return false.
 */
package com.evtanix.performancemonitor;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SubmitHistoryInfo {
    private static final String TAG = "SubmitHistoryInfo";

    public static void submitStackTraces(Context context, String dirPath) { //提交历史异常信息
        Log.e(TAG, "send history");
        // A secondary process of the same app returns here, so it never queues the leftover files.
        if (!checkoutIfMainApplication()) return;
        try {
            String[] stackTraces = searchForStackTraces(dirPath);
            if (stackTraces != null && stackTraces.length > 0) {
                for (int i = 0; i < stackTraces.length; i++) {
                    // The directory path is joined to each bare name with no separator added, so
                    // dirPath must already end with one, as the block directory path does.
                    postException(dirPath + stackTraces[i]);
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "Post History Exception Error");
        }
        Log.e(TAG, "send history4");
    }

    private static void postException(String filePath) {
        InfoSender.addList(filePath);
    }

    /**
     * 列出目录下的所有文件名，目录不存在时返回 null
     *
     * @return String[]
     */
    private static String[] searchForStackTraces(String dir) {
        File dirValue = new File(dir);
        if (!dirValue.exists()) {
            return null;
        }
        // Entries are names only and include any subdirectories; File.list can return null when
        // the path is not a readable directory, which the caller checks.
        return dirValue.list();
    }

    /**
     * Returns true only when the stored date is today and the count has reached 10; on a new day
     * it resets the count to 0 and returns false, so the first upload of each day is allowed.
     */
    public synchronized static boolean checkCountLimit() {
        Context mContext = PerformanceMonitor.getMContext();
        if (mContext != null) {
            SharedPreferences prefs = mContext.getSharedPreferences("upload_count", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
            if (prefs.getString("upload_count_key_date", "").equals(date)) {
                if (prefs.getInt("upload_count_key_count", 0) >= 10) {
                    return true;
                }
            } else {
                editor.putString("upload_count_key_date", date);
                editor.putInt("upload_count_key_count", 0);
                editor.commit();
            }
        }
        return false;
    }

    /**
     * Both counter methods are synchronized on the class, so their read-then-write of the count
     * cannot interleave within this process. A stored date of today adds one, e.g. 3 becomes 4;
     * any other date starts the day at 1. The result is always false.
     */
    public synchronized static boolean increaseCount() {
        Context mContext = PerformanceMonitor.getMContext();
        if (mContext != null) {
            SharedPreferences prefs = mContext.getSharedPreferences("upload_count", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
            if (prefs.getString("upload_count_key_date", "").equals(date)) {
                editor.putInt("upload_count_key_count", prefs.getInt("upload_count_key_count", 0) + 1);
                editor.commit();
            } else {
                editor.putString("upload_count_key_date", date);
                editor.putInt("upload_count_key_count", 1);
                editor.commit();
            }
        }
        return false;
    }

    /**
     * Looks up the process name for this pid and compares it with the package name; gives false
     * with no context, no process list, or no matching pid, since the name then stays empty.
     */
    public static boolean checkoutIfMainApplication() {
        Context mContext = PerformanceMonitor.getMContext();
        if (mContext != null) {
            final String packageName = mContext.getPackageName();
            int myPid = android.os.Process.myPid();
            List<ActivityManager.RunningAppProcessInfo> infos = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            String processName = "";
            if (infos != null) {
                for (ActivityManager.RunningAppProcessInfo info : infos) {
                    if (info.pid == myPid) {
                        processName = info.processName;
                        break;
                    }
                }
                if (processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
