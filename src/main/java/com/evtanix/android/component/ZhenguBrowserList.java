package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ComponentContainer;
import unnamed.PageComponent;
import unnamed.RuntimeParam;
import unnamed.TitleBarViews;
import unnamed.TitleStruct;

/**
 * Page component that wraps a ZhenguBrowser and passes it a URL plus stock price and change from
 * the runtime parameter.
 */
public class ZhenguBrowserList extends LinearLayout implements PageComponent,ComponentContainer{
	private ZhenguBrowser browser;

	public ZhenguBrowserList(Context context) {
		super(context);
	}

	public ZhenguBrowserList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int OnNotifyProcess(String msg) {
		return 0;
	}

	@Override
	public void onBackground() {

	}

	@Override
	public void onForeground() {

	}

	@Override
	public void onPageFinishInflate() {
		super.onFinishInflate();
		// browser stays null until this runs and is nulled again in onRemove. Any load call
		// outside that window throws.
		browser = (ZhenguBrowser) findViewById(R.id.browserlist);
	}

	@Override
	public void onRemove() {
		// Removing the page also empties the shared cached list of the runtime data manager.
		MiddlewareProxy.getmRuntimeDataManager().getCachedList().clear();
		browser.destroy();
		browser=null;
	}

	@Override
	public void lock() {

	}

	@Override
	public void unlock() {

	}

	@Override
	public TitleStruct getTitleStruct() {
		TitleStruct titleSt = new TitleStruct();
		View textSizeSetting;
		textSizeSetting = TitleBarViews.createTitleBarImage(getContext(), R.drawable.textsize_setting_img);
		textSizeSetting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MiddlewareProxy.showFontSettingDialog(getContext());
				
			}
		});
		titleSt.setRightView(textSizeSetting);
		return titleSt;
	}

	@Override
	public void onActivity() {

	}

	@Override
	public void parseRuntimeParam(RuntimeParam param) {
		// Value type 39 carries "url&price&change", e.g. "u&12.3&+1.2%" gives url "u", price
		// "12.3" and change "+1.2%". Fewer than three parts is ignored. split drops trailing empty
		// parts, so "u&1&" also has only two parts.
		if (param != null && param.getValueType() == 39){
			String msgId = param.getValue().toString();
			String[] arrayString = msgId.split("&");
			if(arrayString != null){
				if(arrayString.length >= 3){
					String content = arrayString[0];
	                String price = arrayString[1];
	                String zhangdiefu = arrayString[2];
					// Price and change are stored before the load starts, so the page-finished
					// callback can pass them into the page.
					browser.setstockPrice(price);
					browser.setZhangdiefu(zhangdiefu);
					loadURL(content);
				}

			}

		}
	}

	public void loadURL(String url) {
		browser.loadUrl(url);
	}

	public void loadStrContent(String content) {
		browser.loadData(content, "text/html; charset=UTF-8", "UTF-8");
	}

	@Override
	public boolean getBottomVisiable() {
		return false;
	}

	@Override
	public void onComponentContainerForeground() {

	}

	@Override
	public void onComponentContainerBackground() {

	}

	@Override
	public void onComponentContainerRemove() {

	}

	@Override
	public boolean onMenuItemSelected(MenuItem item) {
		return false;
	}

}
