package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/** Which vendor's system the device runs, from its manufacturer; and the overlay permission check. */
public class RomUtil {

    private static boolean manufacturerIs(String... names) {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer == null) {
            return false;
        }
        for (String name : names) {
            if (manufacturer.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMiui() {
        return manufacturerIs("Xiaomi");
    }

    public static boolean isMeizu() {
        return manufacturerIs("Meizu");
    }

    public static boolean isHuawei() {
        return manufacturerIs("HUAWEI", "HONOR");
    }

    public static boolean is360() {
        return manufacturerIs("QiKU", "360");
    }

    /** Whether the overlay permission is granted once the user has been to the settings. */
    public static boolean checkAfterGrant(Context context) {
        return Settings.canDrawOverlays(context);
    }
}
