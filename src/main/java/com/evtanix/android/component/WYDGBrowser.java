/*
 * A Browser whose closeWindow dispatches BackAction(1) through MiddlewareProxy instead of running
 * the base behavior. Each constructor passes its arguments straight to Browser.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;

import com.evtanix.middleware.MiddlewareProxy;

import unnamed.BackAction;

public class WYDGBrowser extends Browser {

	public WYDGBrowser(Context context) {
		super(context);
	}

	public WYDGBrowser(Context context, AttributeSet set) {
		super(context, set);
	}

	public WYDGBrowser(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
	}

	@Override
	protected void closeWindow() {
		MiddlewareProxy.executorAction(new BackAction(1));
	}
}
