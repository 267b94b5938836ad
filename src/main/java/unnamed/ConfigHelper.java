package unnamed;

/** Whether a vendor push channel applies: the vendor's own on its own devices. */
public class ConfigHelper {

    public static boolean isXiaomiPushEnabled() {
        return RomUtil.isMiui();
    }

    public static boolean isHuaweiPushEnabled() {
        return RomUtil.isHuawei();
    }
}
