/*
 * Wraps a Browser and a title TextView. Inflation loads the browser's own customer URL, and a
 * type-19 runtime param replaces it with a new one. While the page is in the foreground, the
 * browser is registered as the host's back-action listener, and it is removed on background.
 * Load-finished callbacks copy a non-null message into the title, and onRemove destroys the
 * browser and nulls it.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.LoadFinishedListener;
import unnamed.PageComponent;
import unnamed.RuntimeParam;

public class WYDGWebView extends LinearLayout implements PageComponent, LoadFinishedListener{

	private Browser browser;
	private TextView titleView;
	private String url;
	
	public WYDGWebView(Context context) {
		super(context);
	}

	public WYDGWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		browser = (Browser) findViewById(R.id.browser);
		browser.setLoadFinishedListener(this);
		titleView = (TextView) findViewById(R.id.title);
		// The first load uses whatever URL the browser already holds, before any runtime param
		// arrives.
		url = browser.getCustomerUrl();
		browser.loadCustomerUrl(url);
	}
	
	@Override
	public void onPageFinishInflate() {
	}

	public int OnNotifyProcess(String arg0) {
		return 0;
	}

	@Override
	public void onBackground() {
		// The UI manager or its host may be null, so the listener is only touched when both exist.
		if((MiddlewareProxy.getUiManager()!=null)&&(MiddlewareProxy.getUiManager().getHost()!=null)){
			MiddlewareProxy.getUiManager()
			.getHost().removeOnBackActionOnTopListener();
		} 
	}

	@Override
	public void onForeground() {
		if((MiddlewareProxy.getUiManager()!=null)&&(MiddlewareProxy.getUiManager().getHost()!=null)){
			MiddlewareProxy.getUiManager()
			.getHost().setOnBackActionOnTopListener(browser);
		}
	}

	@Override
	public void onRemove() {
		browser.destroy();
		browser = null;
	}

	@Override
	public void onActivity() {

	}

	@Override
	public void lock() {

	}

	@Override
	public void unlock() {

	}

	@Override
	public void parseRuntimeParam(RuntimeParam param) {
		if(param != null){
			if(param.getValueType() == 19
					){
				url = (String)param.getValue();
				browser.loadCustomerUrl(url);
			}
		} 
	}

	@Override
	public void onLoadFinished(String message, String url) {
		if(message!= null){
			titleView.setText(message);
		} 
	}
}
