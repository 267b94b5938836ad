/*
 * Extends WebView with the same TouchProcessor hook as the other compact views. Once, at class
 * initialisation, it also fills the static JavaScriptInterfaceFactory.mJavaScriptInterfaces table,
 * mapping JavaScript-facing names to fully qualified class names. Touches are shown to
 * mTouchProcess first, which can consume them before WebView handles them. Over-scroll reaches the
 * processor only while the public isWebviewOnTop flag is true, and nothing in this class changes
 * that flag after its initial true, so code outside it must set it.
 */
package com.evtanix.android.component.fenshitab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.JavaScriptInterfaceFactory;

import unnamed.TouchProcessor;

public abstract class CompactWebView extends WebView {

    public CompactWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CompactWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompactWebView(Context context) {
        super(context);
    }

    /**
     * Protected so that subclasses can install the processor. While it is null, touches and
     * over-scrolls go only to WebView.
     */
    protected TouchProcessor mTouchProcess;

    /**
     * webview是否在最顶端
     */
    public boolean isWebviewOnTop = true;

    static {
        // Runs once when the class is initialised, so these entries exist only after
        // CompactWebView has been loaded, and code that reads the table earlier does not see them.
        // Class names are stored as plain strings, so the compiler does not check that they exist,
        // and a rename or move surfaces only when the table is used.
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("hexinShare", "com.evtanix.android.component.webjs.HXShareJSInterface");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("moniJumpWeiTuoPage", "com.evtanix.android.component.webjs.HXMoniJSInterface");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("startApplication", "com.evtanix.android.component.webjs.HXJumpApplicationJSInterface");

        // The same pattern continues for every entry: one put per name, with no check against an
        // earlier entry under the same key.
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("notificationList", "com.evtanix.android.component.webjs.HXNotificationListJSInterface");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("showDatePicker", "com.evtanix.android.component.webjs.HXShowDatePickerJSInterface");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("goback", "com.evtanix.android.component.webjs.HXGobackBrowser");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("addNotification", "com.evtanix.android.component.webjs.HXAddNotificationJSInterface");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("hxDialog", "com.evtanix.android.component.webjs.HXBrowserDialog");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("IsAppInstalled", "com.evtanix.android.component.webjs.CheckAppsIsInstalled");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("getAppInfo", "com.evtanix.android.component.webjs.UploadAppInfo");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("jumpAfterLogin", "com.evtanix.android.component.webjs.JumpAfterLogin");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("quickTrade", "com.evtanix.android.component.webjs.HXQuickTrade");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("readFile", "com.evtanix.android.component.webjs.ReadFile");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("saveFile", "com.evtanix.android.component.webjs.SaveFile");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("httpGetFunc", "com.evtanix.android.component.webjs.HttpGetFunc");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("httpPostFunc", "com.evtanix.android.component.webjs.HttpPostFunc");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("socketCCDataDownload", "com.evtanix.android.component.webjs.SocketCCDataDownload");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("socketCCDataUpload", "com.evtanix.android.component.webjs.SocketCCDataUpload");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("encodeStringFunc", "com.evtanix.android.component.webjs.EncodeStringFunc");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("decodeStringFunc", "com.evtanix.android.component.webjs.DecodeStringFunc");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("getWTInfo", "com.evtanix.android.component.webjs.GetWTInfo");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("getHQInfo", "com.evtanix.android.component.webjs.GetHangQingInfo");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("notifyQuitAccount", "com.evtanix.android.component.webjs.QuitAccount");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("getIFundUserInfo", "com.evtanix.android.component.webjs.GetIFundUserInfo");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("initShare", "com.evtanix.android.component.webjs.InitShare");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("closeShareBanner", "com.evtanix.android.component.webjs.CloseShareBanner");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("getUserInfo", "com.evtanix.android.component.webjs.GetUserInfo");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("chargeFunShortCut", "com.evtanix.android.component.webjs.ChargeFunShortCutInterface");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("notifyLoginAccount", "com.evtanix.android.component.webjs.NotifyLoginAccount");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("raskEvaluateSubmit", "com.evtanix.android.component.webjs.RaskEvaluateSubmitInterface");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("commonUrlTransfer", "com.evtanix.android.component.webjs.CommonUrlTransfer");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("startPlugin", "com.evtanix.android.component.webjs.StartPluginJSBridge");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("getFXWTinfo", "com.evtanix.android.component.webjs.GetFXWTInfo");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("clientAction", "com.evtanix.android.component.webjs.ClientAction");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("saveExtraStatInfo", "com.evtanix.android.component.webjs.SaveExtraStatInfo");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("getLocation", "com.evtanix.android.component.webjs.GetLocation");
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("HXDownloadFile", "com.evtanix.android.component.webjs.HXDownloadFile");
        // 调用h5提供html内容高度改变事件js交互
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("webHeightChanged",
                "com.evtanix.android.component.webjs.NotifyWebHeightChanged");
        // 自选股js交互
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("selfCodeAction", "com.evtanix.android.component.webjs.SelfCodeJsInterface");
        // 显示本地图片缩略图直接的js交互
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("displayImageThumbnail", "com.evtanix.android.component.webjs.DisplayImageThumbnail");
        // webview字体控制直接js交互
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("webViewFontController", "com.evtanix.android.component.webjs.WebViewFontController");
        // 打开图库js交互
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("openAlbum", "com.evtanix.android.component.webjs.OpenAlbumJsInterface");
        // 调小页面栈
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("adjustWebViewStack", "com.evtanix.android.component.webjs.WebViewStackInterface");
        // 获取sessionid的js交互
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("getSessionId", "com.evtanix.android.component.webjs.GetUserSessionidJSInterface");
        // 页面跳转js交互
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("clientJump", "com.evtanix.android.component.webjs.ClientJumpJsInterface");
        // 拨打电话的Js直接交互
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("webCallPhone", "com.evtanix.android.component.webjs.WebCallPhoneJsInterface");
        // webviewd页面分享
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("webViewPageShare", "com.evtanix.android.component.webjs.HXWebShareOnClientJsInterface");
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mTouchProcess != null) {
            // The processor only observes interceptions: WebView still decides, and its answer is
            // returned.
            mTouchProcess.interceptTouch(event);
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flag = false;
        if (mTouchProcess != null) {
            flag = mTouchProcess.dispatchTouch(event);
        }
        // A true dispatchTouch result stops the event before WebView, so WebView's own touch
        // handling does not run for that event.
        flag = flag ? true : super.onTouchEvent(event);
        return flag;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // super runs first, so WebView finishes its own over-scroll handling before the processor
        // hears of it.
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Both conditions must hold: with isWebviewOnTop false, the processor gets no over-scroll
        // even when it is set, and only clampedY is forwarded.
        if (isWebviewOnTop && mTouchProcess != null) {
            mTouchProcess.onOverScroll(clampedY);
        }
    }
}
