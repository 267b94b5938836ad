package com.evtanix.plat.android;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric loads this in place of HexinApplication (its "Test" + application class rule). The JVM host has no
 * native library folder for SoLoader, which Fresco.initialize runs first; test mode lets the rest of the start run.
 */
public class TestHexinApplication extends HexinApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
