/*
 * Lets a web page ask for a PDF to be downloaded and opened. onEventAction takes "url" and
 * "filetype" from the JSON message, rejects types other than PDF, and calls handlePDF. That method
 * checks the external cache folder and any running download, then builds a file path from the URL.
 * It hands an existing non-empty file to openPdfFile, or starts a download through
 * ApkDownloadManager with this object as listener and shows a spinner dialog. The listener
 * callbacks update the percent text, dismiss the dialog and open the finished file.
 * onInterfaceRemoved dismisses the dialog and stops the tracked download. Answers go back as JSON
 * strings with "responsecode" and "responsemsg".
 */
package com.evtanix.android.component.webjs;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.service.update.EQSiteInfoBean;
import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApkDownloadManager;
import unnamed.DownloadNotifyListener;
import unnamed.ToastUtils;

/**
 * H5调用下载文件的接口
 * 当前只支持pdf的文件格式
 */
public class HXDownloadFile extends BaseJavaScriptInterface implements DownloadNotifyListener {

    /**
     * Sub-folder under "exampleapp" in the external cache directory that holds downloaded PDFs.
     */
    private static String FOLDER = "PDF" ;//pdf下载存在的文件夹
    /****************************web请求参数start**********************************/
    private static String FILETYPE_PDF = "PDF" ;//文件类型 pdf
    private static String FILETYPE = "filetype" ;//key 文件类型
    private static String URL = "url" ;//key 文件下载地址
    /****************************web请求参数end**********************************/

    /****************************返回码值 start**********************************/
    private static final int RESPONSE_VALUE_ERROR = -1 ;
    /**
     * Codes sent to the page: -1 for bad input, no cache folder or a failed start; -2 for a type
     * other than PDF; -3 when a download dialog is already showing; 0 when the request was
     * accepted.
     */
    private static final int RESPONSE_FILETYPE_NOTSUPPORT = -2 ;
    private static final int RESPONSE_IN_DOWNLOADING = -3 ;
    private static final int RESPONSE_VALUE_OK = 0 ;
    
    private static final String RESPONSE_MSG_IN_DOWNLOADING = "下载中" ;
    private static final String RESPONSE_MSG_NOT_SUPPORT = "不支持的文件类型" ;
    private static final String RESPONSE_MSG_OK = "请求成功" ;
    /****************************返回码值 end*************************************/

    /**
     * 返回值key
     */
    private static final String RESPONSE_CODE = "responsecode" ;
    private static final String RESPONSE_MSG = "responsemsg" ;

    /**
     * Taken from the WebView's context; it is kept between calls and used for dialogs, toasts and
     * UI-thread posts.
     */
    private Activity mActivity ;
    private String mUrl ;
    private String mFileType ;

    /**
     * While this dialog is showing a download is treated as running; handlePDF checks it to refuse
     * a second one.
     */
    private Dialog mLoadDialog ;
    /**
     * The download in progress, kept so the close button and onInterfaceRemoved can stop it.
     */
    private EQSiteInfoBean mEQSiteInfoBean;
    
    /**
     * Sends the code and message to the page as a JSON string.
     */
    private void callBack(int responseCode,String msg){
        JSONObject object = new JSONObject();
        try {
            object.put(RESPONSE_CODE, responseCode);
            object.put(RESPONSE_MSG, msg) ;
            onActionCallBack(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /* (non-Javadoc)
     * @see com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface#onInterfaceRemoved()
     */
    @Override
    public void onInterfaceRemoved() {
        super.onInterfaceRemoved();
        if(mLoadDialog!=null){
            mLoadDialog.dismiss();
        }
        // Stopping the tracked download and clearing the field means later listener events no
        // longer have it to stop.
        if(mEQSiteInfoBean!=null){//如果存在正在下载学题，那么久下载停止
            ApkDownloadManager.getInstance().stopDownload(mEQSiteInfoBean);
            mEQSiteInfoBean = null ;
        }
    }

    /* (non-Javadoc)
     * @see com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface#onEventAction(android.webkit.WebView, java.lang.String, java.lang.String)
     */
    @Override
    public void onEventAction(WebView webview, String methed, String message){
        super.onEventAction(webview, methed, message);
        if(webview != null && methed != null && message != null){
            // If the context is not an Activity, mActivity keeps whatever an earlier call set,
            // possibly null.
            if(webview.getContext() instanceof Activity){
                mActivity = (Activity) webview.getContext();
            }
            // 页面不为空且页面没有正在销毁
            if(mActivity != null && !mActivity.isFinishing()){
                try {
                    JSONObject object = new JSONObject(message);
                    mUrl = object.getString(URL);
                    mFileType = object.getString(FILETYPE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack(RESPONSE_VALUE_ERROR, HexinApplication.getInstance().getResources().getString(R.string.data_request_error));
                    return ;
                }

                // 目前只支持PDF的格式
                if(FILETYPE_PDF.equalsIgnoreCase(mFileType)){
                    handlePDF();
                }else{
                    callBack(RESPONSE_FILETYPE_NOTSUPPORT, RESPONSE_MSG_NOT_SUPPORT);
                }
            }
        }else{
            // Reached only when the WebView, method or message is null.
            callBack(RESPONSE_VALUE_ERROR, HexinApplication.getInstance().getResources().getString(R.string.data_request_error));
        }
    }

    /**
     * 判断是否能够进行pdf 的下载
     */
    private boolean handleException(File sdcard) {
        // Returns true after it has already sent the -1 answer, for an empty url or file type or a
        // missing cache folder; the caller must then stop.
        boolean returnValue = true ;
        if(TextUtils.isEmpty(mUrl) || TextUtils.isEmpty(mFileType)){
            callBack(RESPONSE_VALUE_ERROR, HexinApplication.getInstance().getResources().getString(R.string.data_request_error));
        }else if(sdcard == null && mActivity != null){
            ToastUtils.showToast(mActivity, mActivity.getString(R.string.coule_not_find_sdcard), 2000, 3);
            callBack(RESPONSE_VALUE_ERROR, HexinApplication.getInstance().getResources().getString(R.string.data_request_error));
        }else{
            returnValue = false ;
        }
        return returnValue ;

    }
    
    /**
     * 处理pdf文件的下载
     * 分为三个步骤
     * 1.首先判读本地是否存在对应的PDF的文件，如果存在则直接打开
     * 2.不存在则开始下载PDF
     * 3.下载完成后打开文件
     */
    private void handlePDF() {
        File sdcard = HexinUtils.getExternalCacheDir() ;
        if(handleException(sdcard)){
            return ;
        }

        // A second request while the dialog shows gets -3 and does not start another download.
        if(mLoadDialog!=null && mLoadDialog.isShowing()){
            callBack(RESPONSE_IN_DOWNLOADING, RESPONSE_MSG_IN_DOWNLOADING);
            return ;
        }

        // 判断本地是否存在 如果存在那么直接打开
        String path = sdcard.getPath()+ File.separator+ "exampleapp" +File.separator+FOLDER ;
        // The file is named from the URL by createFileName with a ".PDF" suffix, giving
        // <cacheDir>/exampleapp/PDF/<name>.PDF; the existing-file check below looks at this exact
        // path.
        String pathName = HexinUtils.createFileName(mUrl, "."+FILETYPE_PDF) ;
        String filePath= path+File.separator+pathName ;
        File dirs = new File(path) ;
        // Creates the folder before any download writes into it; the boolean result is not
        // checked.
        dirs.mkdirs();
        File file = new File(filePath) ;
        // A zero-length file counts as missing and is downloaded again.
        if(file.exists() && file.isFile() && file.length() > 0){
            openPdfFile(filePath);
        }else{
            // 此时本地不存在，那么开始进行PDF的下载
            mEQSiteInfoBean = new EQSiteInfoBean(mUrl, path, pathName);
            // If startDownload returns false or throws, the page gets -1 and no dialog is shown.
            if(!startLoadingPdf(mEQSiteInfoBean, HXDownloadFile.this)){
                callBack(RESPONSE_VALUE_ERROR, HexinApplication.getInstance().getResources().getString(R.string.data_request_error));
                return ;
            }
            // The dialog is built and shown through runOnUiThread; until that runs, the "in
            // downloading" check above does not see it.
            mActivity.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    mLoadDialog = createLoaddingDialog();
                    mLoadDialog.show();
                }
            });
        }
        // Sent both for an existing file and for a started download, so 0 means the request was
        // accepted, not that the file was opened.
        callBack(RESPONSE_VALUE_OK, RESPONSE_MSG_OK);
    }

    /**
     * 获取下载dialog
     */
    private Dialog createLoaddingDialog() {
        // Back cancels the dialog but a touch outside does not. Neither stops the download; only
        // the close button does.
        final Dialog dialog = new Dialog(mActivity, R.style.PriceDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(mActivity) ;
        View alertView = inflater.inflate(R.layout.alert_dialog_download_loadding, null);
        View closeView = alertView.findViewById(R.id.close) ;
        if(closeView!=null){
            closeView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if(dialog!=null){
                        // Closing through this button also stops the tracked download, which the
                        // back key does not do.
                        dialog.dismiss();
                    }
                    // 停止下载
                    ApkDownloadManager.getInstance().stopDownload(mEQSiteInfoBean);
                }
            });
        }
        ImageView progressView = (ImageView) alertView.findViewById(R.id.progress);
        RotateAnimation animation = (RotateAnimation) AnimationUtils.loadAnimation(
                mActivity, R.anim.progress_rotate_download);
        progressView.startAnimation(animation);
        // A repeat count of -1 is Animation.INFINITE, so the spinner turns until the dialog goes
        // away.
        animation.setRepeatCount(-1);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // Example: a 1080 px wide window gives 0.76 × 1080 = 820.8, cast to 820 px.
        params.width = (int) (0.76 * HexinUtils.getWindowWidth());
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        // A dim amount of zero leaves the page behind the dialog undimmed.
        params.dimAmount = 0.0f;
        dialogWindow.setAttributes(params);
        dialog.addContentView(alertView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return dialog;
    }
    /**
     * 开始下载pdf
     */
    public boolean startLoadingPdf(EQSiteInfoBean siteInfoBean, DownloadNotifyListener monitor){
        // Any exception from the download manager is logged and reported as false, so the caller
        // sends -1.
        boolean returnValue = false;
        try {
            returnValue = ApkDownloadManager.getInstance().startDownload(siteInfoBean, monitor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * 跳转到相应的pdf页面
     */
    public boolean openPdfFile(String path) {
        return false ;
    }

    @Override
    public void onNotifyfinish(EQSiteInfoBean siteInfoBean) {
        // The dialog is dismissed on the UI thread, while openPdfFile runs on the thread that
        // delivered this event. The path rebuilt here matches the one handlePDF created.
        if(siteInfoBean!=null && mActivity!=null && !mActivity.isFinishing()){
            mActivity.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    if(mLoadDialog!=null){
                        mLoadDialog.dismiss();
                    }
                }
            });
            openPdfFile(siteInfoBean.getPath()+File.separator+siteInfoBean.getFileName());
        }
    }

    @Override
    public void onNotifyStoped(boolean isStoped){

    }

    @Override
    public void onNotifyDownLoadError(int errorCode, EQSiteInfoBean siteInfoBean){
        // Only a dialog that is showing is dismissed; the page gets no error answer and
        // mEQSiteInfoBean stays set.
        if(mLoadDialog!=null && mLoadDialog.isShowing() && mActivity != null && !mActivity.isFinishing()){
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if(mLoadDialog!=null){
                        mLoadDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * 更新下载进度的百分比显示
     */
    @Override
    public void onNotifyProgress(String source, boolean flag,
            final long templen, final long tempalllength) {
        // Example: 512000 of 1024000 bytes gives 0.5, which the default-locale percent format
        // shows as "50%".
        final double percent = 1.0 * templen / tempalllength;
        final NumberFormat formatter = NumberFormat.getPercentInstance();
        if(mLoadDialog!=null && mActivity != null && !mActivity.isFinishing()){
            mActivity.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    TextView textView = (TextView) mLoadDialog.findViewById(R.id.progress_percent);
                    if(textView!=null)
                        textView.setText(formatter.format(percent));
                }
            });
        }
    }
}
