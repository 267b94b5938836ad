/*
 * Holds one uncaught-exception record; the setters fill it, and fields() hands its key/value pairs
 * to MonitorInfo for writing.
 */
package com.evtanix.performancemonitor.exceptionmonitor;

import com.evtanix.performancemonitor.Configuration;
import com.evtanix.performancemonitor.MonitorInfo;

/** An uncaught exception: its id, time, type and stack; one file per crash. */
public class ExceptionInfo extends MonitorInfo {
    private String exceptionQualifier;
    private String exceptionTime;
    private String exceptionType;
    private String exceptionStack;

    public ExceptionInfo() {
        // The file name takes the current time in milliseconds at construction, so each record
        // gets its own file unless two are made in the same millisecond.
        super(Configuration.EXCEPTION_MONITOR, Configuration.EXCEPTION_PATH,
                "exception_" + System.currentTimeMillis() + ".log");
    }

    public void setExceptionQualifier(String exceptionQualifier) {
        this.exceptionQualifier = exceptionQualifier;
    }

    public void setExceptionTime(String exceptionTime) {
        this.exceptionTime = exceptionTime;
    }

    public void setExceptionType(String exceptionType) {
        this.exceptionType = exceptionType;
    }

    public void setExceptionStack(String exceptionStack) {
        this.exceptionStack = exceptionStack;
    }

    @Override
    protected Object[] fields() {
        // The stack is written under the key Configuration.Exception_INFO rather than a literal
        // name; the order must stay key, then value.
        return new Object[] {"exceptionQualifier", exceptionQualifier, "exceptionTime", exceptionTime,
                "exceptionType", exceptionType, Configuration.Exception_INFO, exceptionStack};
    }
}
