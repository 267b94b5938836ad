/*
 * Fills the about page once its layout is inflated. It applies the background and text colours
 * from ThemeManager, sets the app name, and sets a version line formatted from the runtime data
 * manager's version name. Every PageComponent callback is empty, so the page does not change after
 * inflation.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.PageComponent;
import unnamed.RuntimeParam;

/**
 * 关于我们: the app's name and the version its package gives.
 */
public class AboutUs extends LinearLayout implements PageComponent {

	public AboutUs(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setBackgroundColor(ThemeManager.getColor(getContext(), R.color.global_bg));
		TextView name = (TextView) findViewById(R.id.about_us_name);
		TextView version = (TextView) findViewById(R.id.about_us_version);
		name.setText(R.string.app_name);
		// The version name is passed as the format argument of the about_version string. A null
		// runtime data manager here would throw.
		version.setText(getResources().getString(R.string.about_version,
				MiddlewareProxy.getmRuntimeDataManager().getVersionName()));
		name.setTextColor(ThemeManager.getColor(getContext(), R.color.text_dark_color));
		version.setTextColor(ThemeManager.getColor(getContext(), R.color.text_dark_color));
	}

	@Override
	public void onPageFinishInflate() {
	}

	@Override
	public void parseRuntimeParam(RuntimeParam param) {
	}

	@Override
	public void onActivity() {
	}

	@Override
	public void onRemove() {
	}

	@Override
	public void onForeground() {
	}

	@Override
	public void onBackground() {
	}

	@Override
	public void lock() {
	}

	@Override
	public void unlock() {
	}
}
