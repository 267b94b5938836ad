/*
 * Static entry point of the monitoring library. start checks the EntryParameter, stores its
 * context, info provider and trigger intent in static fields, runs the provider's init so
 * CommonInfo is filled, and then starts the exception, leak and block monitors whose switches are
 * on. getPMContext gives other classes the provider, creating a default one when start has not
 * stored any.
 */
package com.evtanix.performancemonitor;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;

import com.evtanix.performancemonitor.blockmonitor.BlockMonitor;
import com.evtanix.performancemonitor.exceptionmonitor.ExceptionMonitor;
import com.evtanix.performancemonitor.leakmonitor.LeakMonitor;

public class PerformanceMonitor {

    private static PerformanceMonitorContext pmcontext = null;
    private static Context mcontext = null;
    private static PendingIntent triggerIntent = null;
    private static String triggerIntentClassName = "";

    /**
     * 启动 PerformanceMonitor
     *
     * @param parameter 入口参数，参数或其context为空时不启动任何监控
     */
    public static void start(EntryParameter parameter) {
        // Any missing piece makes start return silently, leaving the static fields unchanged and
        // no monitor running.
        if (parameter == null || parameter.getContext() == null || parameter.getMpmContext() == null) {
            return;
        }
        pmcontext = parameter.getMpmContext();
        mcontext = parameter.getContext();
        // Passes the provider as both receiver and manager, so its own provide overrides fill
        // CommonInfo.
        pmcontext.init(mcontext, parameter.getMpmContext());
        triggerIntent = parameter.getTriggerIntent();
        triggerIntentClassName = parameter.getTriggerIntentClassName();
        if (parameter.isExceptionSwitch()) {
            ExceptionMonitor.start(mcontext);
        }
        if (parameter.isLeakSwitch()) {
            // Casts the context, so a non-Application context with the leak switch on throws
            // ClassCastException after the earlier monitors have started.
            LeakMonitor.start((Application) mcontext);
        }
        if (parameter.isBlockSwitch()) {
            BlockMonitor.start(mcontext);
        }
        if (parameter.isDataSwitch()) {
            //数据监控（未实现）
        }
        if (parameter.isBatterySwitch()) {
            //耗电监控（未实现）
        }
    }

    /**
     * Creates a default provider only when start has not stored one; its provideContext returns
     * null unless some init call has set the static application context.
     */
    public static PerformanceMonitorContext getPMContext() {
        if (pmcontext == null) {
            synchronized (PerformanceMonitor.class) {
                if (pmcontext == null) {
                    pmcontext = new PerformanceMonitorContext();
                }
            }
        }
        return pmcontext;
    }

    public static Context getMContext() {
        return mcontext;
    }

    public static PendingIntent getTriggerIntent() {
        return triggerIntent;
    }

    public static String getTriggerIntentClassName() {
        return triggerIntentClassName;
    }
}
