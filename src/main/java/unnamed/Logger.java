/*
 * A static logging facade. Each level method and alias ends in println, which writes to logcat
 * only while debugEnabled is true; stack traces follow the same switch. The five-number form folds
 * frameId, pageId and requestId into one debug line. writeToFile is a separate path that appends
 * timestamped comma-separated lines to a file per type, only while the speed-log switch is on.
 * Each toggle flips a switch and then persists it.
 */
package unnamed;

import android.util.Log;

import com.evtanix.plat.android.HexinApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App log. Debug output goes to logcat when the log switch is on; the speed-log switch also appends
 * "type,frameId,pageId,requestId,message" lines to files/log/&lt;type&gt;.log. Both switches are kept in
 * the "log_off_on_state_info" preferences that HexinApplication reads at start.
 */
public class Logger {
    private static final String SP_NAME = "log_off_on_state_info";
    /**
     * Every isXxx query except isFileLogEnabled returns this flag.
     */
    public static boolean debugEnabled = false;
    private static boolean speedLogEnabled = false;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void setSpeedLogEnabled(boolean enabled) {
        speedLogEnabled = enabled;
    }

    public static void toggleLog() {
        setDebugEnabled(!debugEnabled);
        // The flag is flipped in memory first, then the new value is stored so it survives a
        // restart.
        SharedPrefs.putBoolean(SP_NAME, "log_key_is_open", debugEnabled);
    }

    public static void toggleSpeedLog() {
        setSpeedLogEnabled(!speedLogEnabled);
        SharedPrefs.putBoolean(SP_NAME, "log_key_speed_is_open", speedLogEnabled);
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    public static boolean isDebugMode() {
        return debugEnabled;
    }

    public static boolean isLogEnabled() {
        return debugEnabled;
    }

    public static boolean isEnabled() {
        return debugEnabled;
    }

    public static boolean isTraceEnabled() {
        return debugEnabled;
    }

    public static boolean isFileLogEnabled() {
        return speedLogEnabled;
    }

    private static void println(int priority, String tag, String msg) {
        if (debugEnabled) {
            // A null tag becomes Logger, and String.valueOf turns a null message into the text
            // null.
            Log.println(priority, tag == null ? "Logger" : tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        println(Log.VERBOSE, tag, msg);
    }

    public static void verbose(String tag, String msg) {
        v(tag, msg);
    }

    public static void d(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void print(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg, boolean enabled) {
        // Logs only when both this flag and debugEnabled are true.
        if (enabled) {
            d(tag, msg);
        }
    }

    public static void log(String msg, char level) {
        // The chars e, w and i map to ERROR, WARN and INFO; any other char logs at DEBUG under the
        // tag Logger.
        println(level == 'e' ? Log.ERROR : level == 'w' ? Log.WARN : level == 'i' ? Log.INFO : Log.DEBUG, "Logger", msg);
    }

    public static void logDetail(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        println(Log.INFO, tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void info(String msg) {
        i("Logger", msg);
    }

    public static void w(String tag, String msg) {
        println(Log.WARN, tag, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void e(String tag, String msg) {
        println(Log.ERROR, tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String msg) {
        e("Logger", msg);
    }

    public static void error(Throwable t) {
        printStackTrace(t);
    }

    public static void logException(Throwable t) {
        printStackTrace(t);
    }

    public static void logThrowable(Throwable t) {
        printStackTrace(t);
    }

    public static void printStackTrace(Throwable t) {
        if (debugEnabled && t != null) {
            // Null throwables are ignored; otherwise logcat gets the toString as the message plus
            // the full trace.
            Log.e("Logger", t.toString(), t);
        }
    }

    public static void log(String type, int frameId, int pageId, int requestId, String msg) {
        // log("page", 2, 10, 5, "ok") prints 2,10,5:ok at DEBUG under the tag page; no file is
        // written here.
        d(type, frameId + "," + pageId + "," + requestId + ":" + msg);
    }

    public static void trace(String tag, String msg) {
        d(tag, msg);
    }

    public static void trace(String type, int frameId, int pageId, int requestId, String msg) {
        log(type, frameId, pageId, requestId, msg);
    }

    public static void tracePage(int frameId, int pageId, int requestId, int state, String msg) {
        // state goes in front of msg, so tracePage(2, 10, 5, 3, "x") prints 2,10,5:3:x under the
        // tag page.
        log("page", frameId, pageId, requestId, state + ":" + msg);
    }

    public static void recordShow(int frameId, int pageId, int requestId, int state, String msg) {
        log("show", frameId, pageId, requestId, state + ":" + msg);
    }

    /**
     * Synchronized on the class, so concurrent callers append their lines one at a time.
     */
    public static synchronized void writeToFile(String type, int frameId, int pageId, int requestId, String msg) {
        // Also skipped before the application instance exists, since its files directory is
        // needed.
        if (!speedLogEnabled || HexinApplication.getInstance() == null) {
            return;
        }
        File dir = new File(HexinApplication.getInstance().getFilesDir(), "log");
        // The result is ignored; mkdirs returns false when the directory already exists.
        dir.mkdirs();
        // Locale.US keeps the digits ASCII whatever the device locale is.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // Append mode adds to the end of the type's file, creating it when missing; the writer is
        // closed after each line.
        try (FileWriter writer = new FileWriter(new File(dir, type + ".log"), true)) {
            writer.write(time + "," + frameId + "," + pageId + "," + requestId + "," + msg + "\n");
        } catch (IOException e) {
            // Write failures reach logcat only while debugEnabled is set.
            printStackTrace(e);
        }
    }
}
