package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.HXSwitchButton;
import com.evtanix.util.HexinUtils;

import unnamed.PageComponent;
import unnamed.PushConnectManager;
import unnamed.RuntimeParam;

/**
 * 消息推送设置组件: the switch is "open_push" in push_setting.dat (HexinUtils.getPushState), which
 * push registration and the login notice read; turning it on or off starts or stops push at once.
 */
public class PushSetting extends LinearLayout implements PageComponent, HXSwitchButton.OnChangedListener {
	private HXSwitchButton switchButton;

	public PushSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.global_bg));
		((TextView) findViewById(R.id.push_setting_name)).setTextColor(ThemeManager.getColor(getContext(),
				R.color.hangqing_xuangu_rukou_textcolor));
		switchButton = (HXSwitchButton) findViewById(R.id.switch_button);
		// Shown before the listener is set, so showing the saved state changes nothing.
		switchButton.setChecked(HexinUtils.getPushState());
		switchButton.setOnChangedListener(this);
	}

	@Override
	public void onChanged(HXSwitchButton view, boolean checked) {
		HexinUtils.setPushState(checked);
		if (checked) {
			PushConnectManager.getInstance().openPush();
		} else {
			PushConnectManager.getInstance().stopPush();
		}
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
