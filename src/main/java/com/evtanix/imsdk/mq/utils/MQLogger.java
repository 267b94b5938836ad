/*
 * Routes SDK log calls to a replaceable sink. A lazily created singleton holds a debug switch and
 * an OnApkLoggerListener, and each of the four level methods passes the message and throwable to
 * that listener only while the switch is on. The default sink writes to Android's Log under the
 * tag "MQLogger", and a host app can swap it through setLoggerListener.
 */
package com.evtanix.imsdk.mq.utils;

import android.util.Log;

public class MQLogger {

    /**
     * volatile, so that a thread passing the unsynchronized null check in get sees a fully
     * constructed instance.
     */
    private static volatile MQLogger ourInstance = null;

    public static MQLogger get() {
        // Double-checked locking: the outer check skips the lock after the first call, and the
        // inner check stops two racing threads from each creating an instance.
        if (ourInstance == null) {
            synchronized (MQLogger.class) {
                if (ourInstance == null) {
                    ourInstance = new MQLogger();
                }
            }
        }
        return ourInstance;
    }

    private MQLogger() {
    }

    /**
     * Off by default, so nothing is logged at any level, errors included, until setDebug(true) is
     * called.
     */
    private boolean debug = false;

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Default sink. getTag is asked on every call, so a replacement listener also supplies its own
     * tag.
     */
    private OnApkLoggerListener loggerListener = new OnApkLoggerListener() {
        @Override
        public String getTag() {
            return MQLogger.class.getSimpleName();
        }

        @Override
        public void debug(String tag, String message, Throwable tr) {
            Log.d(tag, message, tr);
        }

        @Override
        public void error(String tag, String message, Throwable tr) {
            Log.e(tag, message, tr);
        }

        @Override
        public void info(String tag, String message, Throwable tr) {
            Log.i(tag, message, tr);
        }

        @Override
        public void warn(String tag, String message, Throwable tr) {
            Log.w(tag, message, tr);
        }
    };

    /**
     * Passing null silences all output, since every level method checks for null before
     * forwarding.
     */
    public void setLoggerListener(OnApkLoggerListener listener) {
        this.loggerListener = listener;
    }

    public void debug(String message, Throwable tr) {
        // Both conditions must hold, so warnings and errors are gated by the same debug flag as
        // debug output.
        if (debug && loggerListener != null) {
            loggerListener.debug(loggerListener.getTag(), message, tr);
        }
    }

    public void error(String message, Throwable tr) {
        if (debug && loggerListener != null) {
            loggerListener.error(loggerListener.getTag(), message, tr);
        }
    }

    public void info(String message, Throwable tr) {
        if (debug && loggerListener != null) {
            loggerListener.info(loggerListener.getTag(), message, tr);
        }
    }

    public void warn(String message, Throwable tr) {
        if (debug && loggerListener != null) {
            loggerListener.warn(loggerListener.getTag(), message, tr);
        }
    }

    public interface OnApkLoggerListener {
        String getTag();

        void debug(String tag, String message, Throwable tr);

        void error(String tag, String message, Throwable tr);

        void info(String tag, String message, Throwable tr);

        void warn(String tag, String message, Throwable tr);
    }

}
