package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.PageComponent;
import unnamed.RuntimeParam;
import unnamed.ShareConstants;
import unnamed.StringResourceManager;

/**
 * 软件分享: opens the share panel with the app's name and its download link, at the page's first
 * showing and on its share button.
 */
public class SoftwareShare extends LinearLayout implements PageComponent, View.OnClickListener {

	private boolean shown = false;

	public SoftwareShare(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setBackgroundColor(ThemeManager.getColor(getContext(), R.color.global_bg));
		TextView name = (TextView) findViewById(R.id.software_share_name);
		name.setText(R.string.app_name);
		name.setTextColor(ThemeManager.getColor(getContext(), R.color.text_dark_color));
		findViewById(R.id.software_share_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String appName = getResources().getString(R.string.app_name);
		MiddlewareProxy.handleClientShare(getContext(), ShareConstants.TYPE_WEBPAGE, appName, "", null,
				StringResourceManager.getString(R.string.software_download_url), null, "ruanjianfenxiang");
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

	/**
	 * Only the first showing opens the panel: coming back from a share channel's screen does not.
	 */
	@Override
	public void onForeground() {
		if (!shown) {
			shown = true;
			onClick(this);
		}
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
