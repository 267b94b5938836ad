package com.evtanix.bull.module;

import android.content.Intent;

import java.util.Observable;

/**
 * The network change service handed to plugins (BullBundleManager service 4): plugins add
 * themselves as observers and get each connectivity broadcast.
 */
public class NetworkChangeObserver extends Observable {
    private static NetworkChangeObserver instance;

    public static synchronized NetworkChangeObserver getInstance() {
        if (instance == null) {
            instance = new NetworkChangeObserver();
        }
        return instance;
    }

    public void onNetworkChange(Intent intent) {
        setChanged();
        notifyObservers(intent);
    }
}
