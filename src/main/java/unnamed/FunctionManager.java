/*
 * Feature switches are read once by init from the function.properties asset into a Properties
 * table. Every lookup parses the trimmed value as an int and falls back to the caller's default.
 * Before init, or when the asset is missing, every lookup returns the default. The three getters
 * behave the same way.
 */
package unnamed;

import com.evtanix.plat.android.HexinApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Feature switches (assets/function.properties, key=number); a switch that is not listed has the
 * caller's default.
 */
public class FunctionManager {
    static final String FUNCTION_FILE = "function.properties";
    private final Properties functions = new Properties();

    public void init() {
        InputStream in = null;
        try {
            in = HexinApplication.getInstance().getAssets().open(FUNCTION_FILE);
            functions.load(in);
        } catch (IOException e) {
            // A missing or unreadable asset is only logged, so the table stays empty and the
            // defaults are used.
            Logger.log("FunctionManager", "no " + FUNCTION_FILE + ": " + e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    public int getFunctionValue(String key, int defaultValue) {
        String value = functions.getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            // For example, " 1 " gives 1, while "on" or an empty value throws
            // NumberFormatException and gives the default.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public int getFunctionInt(String key, int defaultValue) {
        // Same as getFunctionValue, and getIntValue below is as well.
        return getFunctionValue(key, defaultValue);
    }

    public int getIntValue(String key, int defaultValue) {
        return getFunctionValue(key, defaultValue);
    }
}
