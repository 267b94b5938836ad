/*
 * Receives share data from a web page and shows a share popup. A missing WebView or blank message
 * is ignored. Otherwise the message is logged and passed to ShareDataBuilder, and the web share
 * window is shown only when it returns a ShareHXDataModel.
 */
package com.evtanix.android.component.webjs;

import android.webkit.WebView;

import com.evtanix.android.component.share.ShareHXDataModel;
import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;

import unnamed.Logger;
import unnamed.ShareDataBuilder;
import unnamed.SharePopWindowFactory;

/**
 * 
 * 类描述：接受H5数据，弹出指定分享界面
 * 
 */
public class HXShareJSInterface extends BaseJavaScriptInterface {


	@Override
	public void onEventAction(WebView wv, String msgkey, String message) {
		super.onEventAction(wv, msgkey, message);
		if(wv == null || message == null || "".equals(message.trim())){
			return;
		}
		Logger.d("AM_SHARE", "HXShareJSInterface onEventAction message="+message);
		ShareHXDataModel shareDataInit  =  ShareDataBuilder.getInstance(wv.getContext()).buildShareData(message, wv);
		if(shareDataInit != null){
			SharePopWindowFactory.createWebPopWindow(shareDataInit, wv.getContext()).show();
		}
	}
}
