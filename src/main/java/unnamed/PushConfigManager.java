/*
 * Loads the push settings file from the app's assets into one shared Properties instance once init
 * is given a Context.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The push settings shipped in assets/push.properties.
 */
public class PushConfigManager {

    private static final PushConfigManager instance = new PushConfigManager();
    private final Properties properties = new Properties();

    public static PushConfigManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        try (InputStream in = context.getAssets().open("push.properties")) {
            properties.load(in);
        } catch (IOException e) {
            // A missing or unreadable file is only logged, and init returns normally.
            Logger.error("PushConfigManager", "no push.properties: " + e);
        }
    }
}
