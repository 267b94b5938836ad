/*
 * Reports whether the device's active network is connected, classifies it as none, Wi-Fi or a
 * mobile generation, and matches its extra info against a fixed APN list. Each query fetches the
 * active NetworkInfo afresh through activeNetwork, so nothing is cached between calls. check reads
 * status and then type in two separate lookups, so the type handed to onSuccess can be 0 if the
 * network drops in between. The static availability checks use the application singleton rather
 * than the stored context.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.evtanix.plat.android.HexinApplication;

/**
 * Looks at the device's active network.
 */
public class NetChecker {

    private static final String[] APN_NAMES = {"3gnet", "3gwap", "uninet", "uniwap", "cmnet", "cmwap", "ctnet", "ctwap"};

    private final Context context;

    public NetChecker(Context context) {
        // Keeps the application context when there is one, so the checker never holds on to an
        // Activity; otherwise the given context is used.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * onSuccess and onFail forward to onCheckPassed and onCheckFailed by default, so an
     * implementer may override either pair; all four do nothing unless overridden.
     */
    public interface NetCheckCallback {
        default void onSuccess(int netType) {
            onCheckPassed(netType);
        }

        default void onFail() {
            onCheckFailed();
        }

        default void onCheckPassed(int netType) {
        }

        default void onCheckFailed() {
        }
    }

    public void check(NetCheckCallback callback) {
        if (getNetStatus() != 0) {
            callback.onSuccess(getNetType());
        } else {
            callback.onFail();
        }
    }

    public void startCheck(NetCheckCallback callback) {
        check(callback);
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null context or a missing ConnectivityManager yields null, which every caller treats
        // as no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork(HexinApplication.getInstance());
        return info != null && info.isConnected();
    }

    public static boolean isNetAvailable() {
        return isNetworkAvailable();
    }

    /** 0 when no network is connected, else 1. */
    public int getNetStatus() {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() ? 1 : 0;
    }

    /** 0 none, 1 Wi-Fi, else the mobile generation (2, 3 or 4). */
    public int getNetType() {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // For example, a connected EDGE network has subtype EDGE and gives 2.
        return getMobileNetworkType(getNetworkSubtype(info));
    }

    /** The net type (as getNetType) of the given network, or networkType when there is none. */
    public int resolveState(int networkType, NetworkInfo info) {
        if (info == null) {
            return networkType;
        }
        // Unlike getNetType, this does not check isConnected, so a disconnected network still
        // yields 1 or a mobile generation.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : getMobileNetworkType(getNetworkSubtype(info));
    }

    public int getNetworkSubtype(NetworkInfo info) {
        return info == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : info.getSubtype();
    }

    public int getMobileNetworkType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            default:
                // Any unlisted subtype lands here, including NETWORK_TYPE_UNKNOWN from a null
                // info, so it gives 3 rather than 0.
                return 3;
        }
    }

    /** 1-8 for the APN names 3gnet..ctwap, 0 otherwise. */
    public int getApnType() {
        NetworkInfo info = activeNetwork(context);
        String apn = info == null ? null : info.getExtraInfo();
        // A null extra info skips the loop and gives 0. Matching ignores case, so the second entry
        // in upper case returns 2.
        for (int i = 0; apn != null && i < APN_NAMES.length; i++) {
            if (APN_NAMES[i].equalsIgnoreCase(apn)) {
                return i + 1;
            }
        }
        return 0;
    }

    public int getCarrierType() {
        return getApnType();
    }

    public void openNetworkSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
}
