package unnamed;

import com.evtanix.plat.android.HexinApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings file (assets/config.properties) and its other resource files in the assets.
 */
public class ResourceConfig {
    static final String CONFIG_FILE = "config.properties";
    private static final byte[] CIPHER_KEY = {0x5a, 0x3c, 0x71, 0x19, 0x6e, 0x22, 0x48, 0x0d};
    private final Properties properties = new Properties();

    public void loadProperties() {
        InputStream in = null;
        try {
            in = HexinApplication.getInstance().getAssets().open(CONFIG_FILE);
            properties.load(in);
        } catch (IOException e) {
            Logger.log("ResourceConfig", "no " + CONFIG_FILE + ": " + e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    public String getString(String key) {
        return properties.getProperty(key);
    }

    public String getAppConfig(String key) {
        return properties.getProperty(key, "");
    }

    public boolean isDebugMode() {
        return "true".equals(properties.getProperty("debug"));
    }

    /** An asset opened for reading, or null when there is none. */
    public DataInputWrapper openResourceFile(String name) {
        try {
            return new DataInputWrapper(HexinApplication.getInstance().getAssets().open(name));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Scrambles or restores the bytes of a stored auth file in place; the same key stream does
     * both, so encrypt only names the direction.
     */
    public static void applyCipher(byte[] data, boolean encrypt) {
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.length; i++) {
            data[i] ^= CIPHER_KEY[i % CIPHER_KEY.length];
        }
    }
}
