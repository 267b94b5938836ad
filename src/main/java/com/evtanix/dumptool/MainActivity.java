package com.evtanix.dumptool;

/**
 * Switch of the debug dump mode, in which web views start with empty caches.
 */
public class MainActivity {

    private static boolean dumpEnabled;

    public static boolean isDumpEnabled() {
        return dumpEnabled;
    }
}
