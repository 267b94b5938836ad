/*
 * Sets up the brightness page after inflation: the seek bar starts at the saved brightness or at
 * the system brightness. Every later change of the bar is saved and reported to the activity's
 * handler. Its page lifecycle callbacks do nothing.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.PageComponent;
import unnamed.RuntimeParam;

/**
 * 屏幕亮度设置组件: the bar's value (0-255) is saved as "brighten" in electric_setting.dat, and
 * message 23 to the activity's handler sets the window's brightness from it.
 */
public class LightSetting extends LinearLayout implements PageComponent, SeekBar.OnSeekBarChangeListener {
	private SeekBar seekBar;

	public LightSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.global_bg));
		seekBar = (SeekBar) findViewById(R.id.light_seekbar);
		// -1 marks that no brightness has been saved yet.
		int brighten = getContext().getSharedPreferences("electric_setting.dat", Context.MODE_PRIVATE)
				.getInt("brighten", -1);
		// Until a value is saved the window keeps the system brightness, so the bar starts there.
		if (brighten == -1) {
			// The default of 255 applies when the system setting cannot be read.
			brighten = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
		}
		// The progress is set before the listener is attached, so the starting value is neither
		// saved nor sent to the handler.
		seekBar.setProgress(brighten);
		seekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// Runs on every change, whether or not it comes from the user.
		SharedPreferences.Editor editor = getContext().getSharedPreferences("electric_setting.dat",
				Context.MODE_PRIVATE).edit();
		editor.putInt("brighten", progress);
		// commit writes synchronously, so the value is stored before message 23 goes out and the
		// handler reads the new value.
		editor.commit();
		MiddlewareProxy.getUiManager().getHandler().sendEmptyMessage(23);
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {

	}

	@Override
	public void onPageFinishInflate() {

	}

	@Override
	public void parseRuntimeParam(RuntimeParam paramPiar) {

	}

	@Override
	public void onActivity() {

	}

	@Override
	public void onRemove() {

	}

	@Override
	public void onBackground() {

	}

	@Override
	public void onForeground() {

	}

	@Override
	public void lock() {

	}

	@Override
	public void unlock() {

	}
}
