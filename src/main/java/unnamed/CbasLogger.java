package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The usage records (CBAS) written to cbas_log.txt in the app's files, for checking them on the
 * device; the hidden function page switches it on and off.
 */
public class CbasLogger {
    private static CbasLogger instance;
    private static boolean enabled;
    private final File file;

    private CbasLogger(Context context) {
        file = new File(context.getFilesDir(), "cbas_log.txt");
    }

    public static synchronized CbasLogger getInstance(Context context) {
        if (instance == null) {
            instance = new CbasLogger(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public synchronized void save(long timeStamp, String sessionId, String behaviorObj, int code) {
        if (!enabled) {
            return;
        }
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(timeStamp + "\t" + sessionId + "\t" + behaviorObj + "\t" + code + "\n");
        } catch (IOException e) {
            Logger.log("CbasLogger", "not written: " + e);
        }
    }
}
