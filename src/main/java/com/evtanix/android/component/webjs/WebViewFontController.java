/*
 * Lets a web page change the font size of the hosting Browser and show or hide the app's
 * font-setting view. parseJson turns the event data into two integers, font size then switch
 * state, where -1 means absent or non-numeric. When either value is set, the work is posted to the
 * main thread through mHandler. onInterfaceRemoved drops pending posts and sets browserRemoved,
 * which both the posting code and the posted task check, so no UI work runs after the interface is
 * detached.
 */
package com.evtanix.android.component.webjs;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.evtanix.android.component.Browser;
import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.UiManager;
import unnamed.StringList;

public class WebViewFontController extends BaseJavaScriptInterface {
    
    /**
     * 字体
     */
    private static final String FONT_PARAM1 = "fontsize";

    /**
     * 开关
     */
    private static final String FONT_PARAM2 = "switch";
    
    private static final int SWITCH_OPEN = 1;
    
    private static final int SWITCH_CLOSE = 0;
    
    /**
     * Bound to the main looper in the constructor, so posted tasks touch the UI on the main thread
     * whichever thread invokes the bridge.
     */
    private Handler mHandler = null;
    
    /**
     * Only ever set to true, in onInterfaceRemoved.
     */
    private boolean browserRemoved = false;
    
    
    public WebViewFontController(){
        mHandler = new Handler(Looper.getMainLooper());
    }
    
    @Override
    public void onEventAction(final WebView webView, String event, String data) {
        super.onEventAction(webView, event, data);
        if(!TextUtils.isEmpty(data)){
            StringList result = parseJson(data);
            // parseJson always yields exactly two elements, so indexes 0 and 1 are present.
            final int fontSize = (Integer)result.elementAt(0);
            final int switchState = (Integer)result.elementAt(1);
            // Nothing is posted when both values are -1.
            if(fontSize!=-1||switchState!=-1){
                //如果浏览器还存在，就将处理放到主线程执行
                if(!browserRemoved){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //执行的过程中再次判断一下浏览器状态
                            if(!browserRemoved){
                                // Switch 0 removes the right-hand view from the frame and 1 adds
                                // the font-setting view; any other number is ignored, as is a
                                // missing UiManager or frame.
                                if(switchState!=-1){//字体设置按钮处理
                                    UiManager ui = MiddlewareProxy.getUiManager();
                                    if (switchState == SWITCH_CLOSE) {
                                        if (ui != null && ui.getFrame() != null) {
                                            ui.getFrame().removeRight();
                                        }
                                    }else if (switchState == SWITCH_OPEN) {
                                        if (ui != null && ui.getFrame() != null) {
                                            ui.getFrame().addSetFontView();
                                        }
                                    }
                                }
                                // The font size applies only when the WebView is a Browser; other
                                // WebViews ignore it.
                                if(fontSize!=-1 && webView instanceof Browser){
                                    Browser browser  = (Browser)webView;
                                    browser.setFontSize(fontSize);
                                }
                            }
                        }
                    });
                }
            }
        }
       
    }
    
    /**
     * 解析json数据
     */
    private StringList parseJson(String data){
        // Example: {"fontsize":"18"} gives [18, -1]. A value that HexinUtils.isDigital rejects
        // gives -1 in its slot, and malformed JSON gives [-1, -1] from the catch block.
        StringList result = new StringList();
        try {
            JSONObject jsonObj = new JSONObject(data);
            String font = jsonObj.optString(FONT_PARAM1);
            String fontSwitch = jsonObj.optString(FONT_PARAM2);
            if(!TextUtils.isEmpty(font)&&HexinUtils.isDigital(font)){
                result.add(Integer.valueOf(Integer.parseInt(font)));
            }else{
                result.add(Integer.valueOf(-1));
            }
            if(!TextUtils.isEmpty(fontSwitch)&&HexinUtils.isDigital(fontSwitch)){
                result.add(Integer.valueOf(Integer.parseInt(fontSwitch)));
            }else{
                result.add(Integer.valueOf(-1));
            }
        } catch (JSONException e) {
            result.add(Integer.valueOf(-1)); result.add(Integer.valueOf(-1));
        }
        return result;
    }

    @Override
    public void onInterfaceRemoved() {
        super.onInterfaceRemoved();
        // Passing null removes every pending callback and message on this handler, so queued font
        // tasks are dropped; the flag then covers events that arrive after removal.
        mHandler.removeCallbacksAndMessages(null);
        browserRemoved = true;
    }
}
