/*
 * Lets a page go back either to its previous web page or to the previous native screen.
 * onEventAction reads "type" from the JSON message and acts only when the UI manager's activity is
 * a Hexin whose state code is 6. "component" posts a main-looper message that runs
 * MiddlewareProxy.executorAction(new ActionBack(1)). "webpage" uses the WebView's history when it
 * can and otherwise does the same as "component". Both answer code 0 before navigating; every
 * other case, including null arguments, bad JSON, an unknown type or no matching activity, falls
 * through to a -1 answer.
 */
package com.evtanix.android.component.webjs;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;
import com.evtanix.plat.android.HexinApplication;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionBack;
import unnamed.Logger;
import unnamed.UiManager;

/**
 * 
 * 网页页面回退
 * 此接口主要是用来回退上一个页面
 * 1.如果前一个页面是网页
 * 1)前一个页面存在， 那么直接回退
 * 2）不存在那么回退到组件页面
 * 2.如果前一个页面是组件页面
 * 1）回到上一个页面
 */
public class HXGobackBrowser extends BaseJavaScriptInterface {

    private static final String COMPONENT = "component" ; //回退组件
    private static final String WEBPAGE = "webpage" ;     //回退网页
    private static final String TYPE = "type" ;
    private static final String RESPONSE_CODE = "responsecode" ;
    private static final String RESPONSE_MSG = "responsemsg" ;
    private static final int RESPONSE_VALUE_ERROR = -1 ;
    private static final int RESPONSE_VALUE_OK = 0 ;
    private static final String RESPONSE_MSG_OK = "请求成功" ;
    private static final int HANDLER_COMPONENT_WHAT = 1 ;
    
    /**
     * Main-looper handler with one message kind; any other what value is ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        /* (non-Javadoc)
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HANDLER_COMPONENT_WHAT:
                MiddlewareProxy.executorAction(new ActionBack(1));
                break;

            default:
                break;
            }
        }
    } ;
    
    @Override
    public void onEventAction(WebView webview,String methed,String message){
        super.onEventAction(webview,methed,message);
        Logger.debug("HXGobackBrowser", "onEventAction message=" + message) ;
        // Null arguments skip straight to the -1 answer at the end.
        if(webview != null && methed != null && message != null){
            try {
                JSONObject object = new JSONObject(message);
                // A missing "type" key throws here, so the page gets -1.
                String type = object.getString(TYPE);
                UiManager manager = MiddlewareProxy.getUiManager() ;
                if(manager != null){
                    Activity mActivity = manager.getActivity();
                    // 页面不为空且处于运行状态
                    if(mActivity != null && (mActivity instanceof Hexin) && 
                            ((Hexin)mActivity).getActivityStateCode() == 6 ){
                        if(COMPONENT.equals(type)){//回退组件页面
                            // The answer goes out before the back action is posted, while the page
                            // is still loaded.
                            callBack(RESPONSE_VALUE_OK, RESPONSE_MSG_OK) ;
                            // Posting through the WebView and then sending the handler message
                            // defers the native back step until after the current WebView work.
                            webview.post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    handler.sendEmptyMessage(HANDLER_COMPONENT_WHAT);
                                }
                            });
                            return ;
                        }else if(WEBPAGE.equals(type)){//回退上一个页面
                            callBack(RESPONSE_VALUE_OK, RESPONSE_MSG_OK) ;
                            // With WebView history the page goes back in place; without it the
                            // native screen is left as for "component".
                            if(webview.canGoBack()){
                                webview.goBack();
                                return ;
                            }else{
                                webview.post(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        handler.sendEmptyMessage(HANDLER_COMPONENT_WHAT);
                                    }
                                });
                                return ;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Shared fall-through for every case that did not return above.
        callBack(RESPONSE_VALUE_ERROR, HexinApplication.getInstance().getResources().getString(R.string.data_request_error));
    }
    /**
     * 回调
     */
    private void callBack(int responseCode,String msg){
        // Sends the code and message to the page as a JSON string.
        JSONObject object = new JSONObject();
        try {
            object.put(RESPONSE_CODE, responseCode);
            object.put(RESPONSE_MSG, msg) ;
            onActionCallBack(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
