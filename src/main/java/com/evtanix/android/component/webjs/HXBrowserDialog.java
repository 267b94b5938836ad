/*
 * Shows a native toast when the page sends JSON whose "type" is "toast", using its "msg" text;
 * other types are ignored. A missing key makes getString throw, which is only logged. No answer is
 * ever sent back to the page.
 */
package com.evtanix.android.component.webjs;

import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.plat.android.HexinApplication;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger;
import unnamed.ToastUtils;

/**
 * 网页和客户端通讯接口
 * 目前用来提供网页调用原生toast
 */
public class HXBrowserDialog extends BaseJavaScriptInterface{
	
	private static final String MSG = "msg";
	private static final String TYPE = "type";
	private static final String TYPE_TOAST = "toast";
	
	/* (non-Javadoc)
	 * @see com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface#onEventAction(android.webkit.WebView, java.lang.String, java.lang.String)
	 */
	@Override
	public void onEventAction(WebView webview, String methed, String message){
		super.onEventAction(webview, methed, message);
		Logger.debug("HXBrowserDialog", "onEventAction message=" + message);
		// Nothing happens unless the WebView, method and message are all non-null.
		if (webview != null && methed != null && message != null) {
			try {
				JSONObject object = new JSONObject(message);
				String type = object.getString(TYPE);
				String msg = object.getString(MSG);
				if (TYPE_TOAST.equals(type) && msg != null) {
					// Uses the application context, so the toast does not depend on the page's
					// activity.
					ToastUtils.showToast(HexinApplication.getInstance(), msg, 2000, 1);
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}
