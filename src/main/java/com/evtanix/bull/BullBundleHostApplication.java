/*
 * Initializes the bundle manager singleton with this application as its context when the process
 * starts.
 */
package com.evtanix.bull;

import android.app.Application;

/**
 * 宿主application
 */

public class BullBundleHostApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		BullBundleManager.getInstance().init(this);
	}

	public String getActionString() {
		return "host";
	}
}
