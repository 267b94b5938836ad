/*
 * Hosts a Browser child as a page component that opens a URL handed in through a runtime
 * parameter. The browser is looked up once the layout inflates. While the page is in the
 * foreground the browser is registered with the current page as its back-action listener, and it
 * is unregistered in the background. On removal it is destroyed, so inflation must come before any
 * of the other callbacks.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.DataChannel;
import unnamed.ServerMessage;
import unnamed.PageComponent;
import unnamed.RuntimeParam;

public class PushWebView extends LinearLayout implements PageComponent,DataChannel
{
	public static final String TAG = "PushWebView";
	private Browser browser;

	public PushWebView(Context context){
		super(context);
	}

	@Override
    public void onPageFinishInflate() {
    }
	
	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
		// Set only after inflation; parseRuntimeParam, onForeground and onRemove all dereference
		// this field or hand it out.
		browser = (Browser)findViewById(R.id.browser);
	}

	public PushWebView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	@Override
	public void receive(ServerMessage message) {
	}

	@Override
	public void request() {
	}

	public int OnNotifyProcess(String string) {
		return 0;
	}

	@Override
	public void onBackground() {
		if(MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getCurrentPage() != null){
			MiddlewareProxy.getUiManager().getCurrentPage().removeOnBackActionOnTopListener();	
		}
	}

	@Override
	public void onForeground() {
		if(MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getCurrentPage() != null){
			MiddlewareProxy.getUiManager().getCurrentPage().setOnBackActionOnTopListener(browser);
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
    public void parseRuntimeParam(RuntimeParam t) {
		// Only value type 19 is handled, and its value is cast straight to String; any other
		// parameter is ignored.
		if(t != null && t.getValueType() == 19){
			String url = (String)t.getValue();
			browser.loadCustomerUrl(url);
		}
    }

}
