package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;

import com.evtanix.plat.android.HexinApplication;

/**
 * Whether a vendor push channel applies (the vendor's own on its own devices), and the battery
 * optimisation exemption that keeps the quote connection alive.
 */
public class ConfigHelper {

    public static boolean isXiaomiPushEnabled() {
        return RomUtil.isMiui();
    }

    public static boolean isHuaweiPushEnabled() {
        return RomUtil.isHuawei();
    }

    /** Whether the app is still subject to battery optimisation, so a user should be guided to exempt it. */
    public static boolean shouldGuideWhiteList() {
        Context context = HexinApplication.getInstance();
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return power != null && !power.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static void openWhiteListSetting() {
        Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        HexinApplication.getInstance().startActivity(intent);
    }
}
