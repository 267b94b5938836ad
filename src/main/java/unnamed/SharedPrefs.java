/*
 * Static helpers over Android SharedPreferences, where every reader and writer funnels into prefs,
 * which opens the named file in private mode. Most public methods are aliases (get/read/getXValue,
 * put/save/write) that delegate to four typed get/put pairs. Behaviour changes therefore belong in
 * the Context-taking getX and putX. Writes use apply, so they reach memory at once, go to disk
 * asynchronously and never report failure.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtanix.plat.android.HexinApplication;

/**
 * Values kept in the preference file named by the caller. Calls without a Context use the
 * application. Missing strings read as null, missing longs as 0.
 */
public class SharedPrefs {

    /**
     * If both the argument and the application instance are null, getSharedPreferences is called
     * on null and throws a NullPointerException.
     */
    private static SharedPreferences prefs(Context context, String file) {
        Context ctx = context != null ? context : HexinApplication.getInstance();
        return ctx.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * Returns defValue when the key is absent; a key stored with another type makes
     * SharedPreferences throw ClassCastException.
     */
    public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
        return prefs(context, file).getBoolean(key, defValue);
    }

    public static boolean getBoolean(String file, String key, boolean defValue) {
        return getBoolean(null, file, key, defValue);
    }

    public static boolean readBoolean(String file, String key, boolean defValue) {
        return getBoolean(null, file, key, defValue);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        // apply queues the write: a read right after it sees the new value from memory, but the
        // disk write may still be pending.
        prefs(context, file).edit().putBoolean(key, value).apply();
    }

    public static void putBoolean(String file, String key, boolean value) {
        putBoolean(null, file, key, value);
    }

    /**
     * saveBoolean and writeBoolean below only delegate to putBoolean, so changing putBoolean
     * changes all three.
     */
    public static void saveBoolean(Context context, String file, String key, boolean value) {
        putBoolean(context, file, key, value);
    }

    public static void saveBoolean(String file, String key, boolean value) {
        putBoolean(null, file, key, value);
    }

    public static void writeBoolean(String file, String key, boolean value) {
        putBoolean(null, file, key, value);
    }

    /**
     * Returns defValue for a missing key, e.g. getInt(null, f, k, -1) gives -1 on a fresh file.
     */
    public static int getInt(Context context, String file, String key, int defValue) {
        return prefs(context, file).getInt(key, defValue);
    }

    public static int getInt(String file, String key, int defValue) {
        return getInt(null, file, key, defValue);
    }

    public static int getIntWithContext(Context context, String file, String key, int defValue) {
        return getInt(context, file, key, defValue);
    }

    public static void putInt(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).apply();
    }

    public static void putInt(String file, String key, int value) {
        putInt(null, file, key, value);
    }

    /**
     * putIntWithContext and saveInt delegate straight to putInt(Context, ...).
     */
    public static void putIntWithContext(Context context, String file, String key, int value) {
        putInt(context, file, key, value);
    }

    public static void saveInt(Context context, String file, String key, int value) {
        putInt(context, file, key, value);
    }

    /**
     * The default is fixed at 0, so a stored 0 and a missing key cannot be told apart through this
     * method.
     */
    public static long getLong(Context context, String file, String key) {
        return prefs(context, file).getLong(key, 0L);
    }

    public static long getLong(String file, String key) {
        return getLong(null, file, key);
    }

    /**
     * readLong, getLongValue and getLong(file, key) all delegate to getLong(Context, file, key).
     */
    public static long readLong(Context context, String file, String key) {
        return getLong(context, file, key);
    }

    public static long getLongValue(Context context, String file, String key) {
        return getLong(context, file, key);
    }

    /**
     * putLong(file, ...), saveLong and saveLongValue all end here and write through apply.
     */
    public static void putLong(Context context, String file, String key, long value) {
        prefs(context, file).edit().putLong(key, value).apply();
    }

    public static void putLong(String file, String key, long value) {
        putLong(null, file, key, value);
    }

    public static void saveLong(String file, String key, long value) {
        putLong(null, file, key, value);
    }

    public static void saveLongValue(Context context, String file, String key, long value) {
        putLong(context, file, key, value);
    }

    /**
     * getString(file, key), readString and getStringValue all delegate here.
     */
    public static String getString(Context context, String file, String key) {
        return prefs(context, file).getString(key, null);
    }

    public static String getString(String file, String key) {
        return getString(null, file, key);
    }

    public static String readString(Context context, String file, String key) {
        return getString(context, file, key);
    }

    public static String getStringValue(String file, String key) {
        return getString(null, file, key);
    }

    /**
     * Passing null as value removes the key, per SharedPreferences.Editor.putString, so a later
     * read returns null.
     */
    public static void putString(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).apply();
    }

    public static void putString(String file, String key, String value) {
        putString(null, file, key, value);
    }

    /**
     * saveString, saveStringValue and writeString are plain delegates of putString.
     */
    public static void saveString(Context context, String file, String key, String value) {
        putString(context, file, key, value);
    }

    public static void saveString(String file, String key, String value) {
        putString(null, file, key, value);
    }

    public static void saveStringValue(String file, String key, String value) {
        putString(null, file, key, value);
    }

    public static void writeString(Context context, String file, String key, String value) {
        putString(context, file, key, value);
    }
}
