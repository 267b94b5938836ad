/*
 * Settings object for PerformanceMonitor.start: one switch per monitor kind, the Android context,
 * the PerformanceMonitorContext that supplies common info, and a trigger PendingIntent with a
 * class name. start copies the context, info provider and intent fields into static fields and
 * starts each monitor whose switch is set.
 */
package com.evtanix.performancemonitor;

import android.app.PendingIntent;
import android.content.Context;

/**
 * 入口参数
 */
public class EntryParameter {
    /**
     * All switches default to false, so a monitor starts only if its setter is called with true.
     */
    private boolean mExceptionSwitch;
    private boolean mLeakSwitch;
    private boolean mBlockSwitch;
    private boolean mDataSwitch;
    private boolean mBatterySwitch;
    /**
     * Required by start, which returns without doing anything when it is null; with the leak
     * switch on it is cast to Application, so it must then be the Application object.
     */
    private Context mContext;
    /**
     * Also required by start; this object becomes the shared instance whose provide methods fill
     * CommonInfo, so a subclass overriding them changes the reported details.
     */
    private PerformanceMonitorContext mpmContext;
    /**
     * start copies this and the class name into static fields that PerformanceMonitor's getters
     * return.
     */
    private PendingIntent mTriggerIntent;
    private String mTriggerIntentClassName;

    public boolean isExceptionSwitch() {
        return mExceptionSwitch;
    }

    public void setExceptionSwitch(boolean exceptionSwitch) {
        this.mExceptionSwitch = exceptionSwitch;
    }

    public boolean isLeakSwitch() {
        return mLeakSwitch;
    }

    public void setLeakSwitch(boolean leakSwitch) {
        this.mLeakSwitch = leakSwitch;
    }

    public boolean isBlockSwitch() {
        return mBlockSwitch;
    }

    public void setBlockSwitch(boolean blockSwitch) {
        this.mBlockSwitch = blockSwitch;
    }

    public boolean isDataSwitch() {
        return mDataSwitch;
    }

    public void setDataSwitch(boolean dataSwitch) {
        this.mDataSwitch = dataSwitch;
    }

    public boolean isBatterySwitch() {
        return mBatterySwitch;
    }

    public void setBatterySwitch(boolean batterySwitch) {
        this.mBatterySwitch = batterySwitch;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public PerformanceMonitorContext getMpmContext() {
        return mpmContext;
    }

    public void setMpmContext(PerformanceMonitorContext mpmContext) {
        this.mpmContext = mpmContext;
    }

    public void setTriggerIntent(PendingIntent intent) {
        mTriggerIntent = intent;
    }

    public PendingIntent getTriggerIntent() {
        return mTriggerIntent;
    }

    public void setTriggerIntentClassName(String className) {
        mTriggerIntentClassName = className;
    }

    public String getTriggerIntentClassName() {
        return mTriggerIntentClassName;
    }
}
