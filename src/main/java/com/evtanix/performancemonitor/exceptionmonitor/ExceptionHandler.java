/*
 * Installs as the process-wide uncaught-exception handler and records a crash report before
 * passing the throwable on to the handler it wrapped. For a throwable with a stack trace,
 * uncaughtException calls createExceptionInfo. That method fills an ExceptionInfo with a
 * qualifier, a timestamp, size-limited stack text, the simple class name, the network type and
 * CBAS info, then saves it through InfoWriter. If the stack text does not mention the trigger
 * intent class, the trigger PendingIntent is also scheduled to fire at once.
 */
package com.evtanix.performancemonitor.exceptionmonitor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.evtanix.performancemonitor.InfoWriter;
import com.evtanix.performancemonitor.PerformanceMonitor;
import com.evtanix.performancemonitor.utils.MonitorUtil;
import com.evtanix.performancemonitor.utils.NetWorkManager;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "ExceptionHandler";
    private Context mContext;
    private Thread.UncaughtExceptionHandler mdefaultExceptionHandler;

    public ExceptionHandler(Context ctx, Thread.UncaughtExceptionHandler defaultHandler) {
        this.mContext = ctx;
        this.mdefaultExceptionHandler = defaultHandler;
    }

    /**
     * A null throwable or a missing stack trace skips recording and goes straight to the wrapped
     * handler.
     */
    public void uncaughtException(Thread thread, Throwable ex) {
        if (ex == null || ex.getStackTrace() == null) {
            mdefaultExceptionHandler.uncaughtException(thread, ex);
        } else {
            // Catching Throwable keeps a failure while recording from stopping the call to the
            // wrapped handler below.
            try {
                createExceptionInfo(ex);
            } catch (Throwable t) {
                Log.e(TAG, "Failed to record exception", t);
            }
            Log.e("Exception Handler", "Main process exit");
            mdefaultExceptionHandler.uncaughtException(thread, ex);
        }
    }

    public void createExceptionInfo(Throwable ex) {
        PerformanceMonitor.getPMContext().initUserInfo();
        ExceptionInfo info = new ExceptionInfo();
        info.setExceptionQualifier(MonitorUtil.getQualifier());
        info.setExceptionTime(MonitorUtil.getTimeString());
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        StringBuffer buffer = new StringBuffer(1000);
        buffer.append(writer.toString());
        String stackText = MonitorUtil.sunStringByLimit(buffer);
        info.setExceptionStack(stackText);
        String type = ex.getClass().getName();
        // Only a name containing a dot sets the type, so "java.lang.IllegalStateException" becomes
        // "IllegalStateException", while a name with no dot leaves the type unset.
        if (type != null && type.contains(".")) {
            type = type.substring(type.lastIndexOf(".") + 1);
            info.setExceptionType(type);
        }
        info.setNetworkType(NetWorkManager.getNetWorkType(mContext));
        info.setCbasInfo(PerformanceMonitor.getPMContext().provideCBASInfo());
        InfoWriter.save(info);
        // The alarm is skipped when the crash stack passes through the trigger intent class, so a
        // crash inside that component does not arm it again.
        if (TextUtils.isEmpty(stackText) || !stackText.contains(PerformanceMonitor.getTriggerIntentClassName())) {
            AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            if (null != mgr) {
                PendingIntent intent = PerformanceMonitor.getTriggerIntent();
                if (intent != null) {
                    Log.e(TAG, "set alarm");
                    // ELAPSED_REALTIME_WAKEUP at the current elapsedRealtime makes the alarm due
                    // immediately, and it wakes the device if asleep.
                    mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), intent);
                }
            }
            Log.e(TAG, "start service");
        }
    }
}
