/*
 * Builds share models from a JSON parameter and an on-screen view, and writes the picture to share
 * as a file in the app cache's share folder. The picture is either a snapshot of the view with a
 * fixed QR drawable stacked beneath it, or an image from a URL. A URL image already in the cache
 * is used at once; otherwise a loading dialog shows while it downloads. When that download
 * finishes and the dialog was not dismissed first, the stored model gets the file path and the
 * share window opens on the main thread. One shared instance holds the model, the dialog and the
 * cancel flag across these steps.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.evtanix.android.component.share.ShareHXDataModel;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.service.update.EQSiteInfoBean;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens both for the picture download and for the loading dialog's dismissal, so closing the
 * dialog can stop the window from opening.
 */
public class ShareDataBuilder implements DownloadNotifyListener, LoadingDialog.DismissListener {

    private Context context;
    private String picDir;
    private ShareHXDataModel shareData;
    /**
     * Loading dialog for the current URL download; null until the first download starts.
     */
    private LoadingDialog shareTask;
    /**
     * Set when the user dismisses the loading dialog and cleared when a new download starts; a
     * finished download opens no window while it is true. releaseShareTask detaches the listener
     * before cancelling, so its own cancel does not set this flag.
     */
    private boolean cancelled = false;

    /**
     * Bound to the main looper, so the window can be built and shown from whatever thread calls
     * onNotifyfinish; any message opens a web share window for the current model.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            SharePopWindow popWindow = SharePopWindowFactory
                    .createWebPopWindow(shareData.getType(), shareData, context);
            popWindow.show();
        }
    };

    private static ShareDataBuilder instance;

    /**
     * Lazily creates one shared instance; later calls ignore their context and keep the first one.
     */
    public static synchronized ShareDataBuilder getInstance(Context context) {
        if (instance == null) {
            instance = new ShareDataBuilder(context);
        }
        return instance;
    }

    public ShareDataBuilder(Context context) {
        picDir = context.getCacheDir() + File.separator + "share"
                + File.separator;
        File f = new File(picDir);
        if(!f.exists()){
            f.mkdir();
        }
        this.context = context;
    }

    /**
     * Returns null when param or srcView is null or the JSON does not parse, and while the picture
     * downloads: the window then opens when it arrives.
     */
    public ShareHXDataModel buildShareData(String param, View srcView) {
        Logger.debug("AM_SHARE", "BuildShareHXData createWebShareHXData");
        if (param != null && srcView != null) {
            // Cleared first, so if parsing fails the model stays null and a pending download's
            // finish callback opens no window.
            shareData = null;
            int type = ShareConstants.TYPE_WEBPAGE;
            int bmpRes = ShareConstants.BMP_SOURCE_VIEW;
            try {
                JSONObject jsonObj = new JSONObject(param);
                // Missing fields fall back to the picture type and to the local-resource source;
                // getShareBitmapPath handles only view and URL sources, so a resource source gives
                // a null picture path.
                type = jsonObj.optInt("type", ShareConstants.TYPE_PICTURE);
                String title = jsonObj.optString("title");
                String desc = jsonObj.optString("content");
                String jumpUrl = jsonObj.optString("url");
                bmpRes = jsonObj.optInt("bmpRes", ShareConstants.BMP_SOURCE_RES);
                String bmpUrl = jsonObj.optString("bmpUrl");
                String actionKey = jsonObj.optString("actionKey");
                // Must run before the model is built: for an uncached URL it shows the dialog and
                // starts the download, and the model is then created with a null path that
                // onNotifyfinish fills in later.
                String shareBmpPath = getShareBitmapPath(bmpRes, bmpUrl, srcView);
                shareData = new ShareHXDataModel(type, title, desc, shareBmpPath, jumpUrl, null, actionKey);
                // A showing dialog means a download is pending, so the caller gets null and the
                // window opens later from the handler; a cached image or a view snapshot returns
                // the model at once.
                return shareTask != null && shareTask.isShowing() ? null : shareData;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Detaches this listener before cancelling, so a dialog closed because the download ended or
     * failed is not taken as a user dismissal.
     */
    private void releaseShareTask() {
        if (shareTask != null) {
            try {
                shareTask.removeDismissListener(this);
                shareTask.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the picture path, or null when the source is neither view nor URL, when no view is
     * given, or while a download is pending.
     */
    private String getShareBitmapPath(int bmpRes, String bmpSource, View srcView) {
        Logger.debug("AM_SHARE", "BuildShareHXData getShareBitmapPath");
        String path = null;
        if (bmpRes == ShareConstants.BMP_SOURCE_VIEW) {
            if(srcView!=null) {
                // Turns on the drawing cache so getDrawingCache returns the view's current
                // rendering, which saveSharePic then stacks above the QR drawable.
                srcView.setDrawingCacheEnabled(true);
                path = saveSharePic(srcView.getDrawingCache(), true);
            }
        } else if (bmpRes == ShareConstants.BMP_SOURCE_URL) {
            // The file name is built from the URL, so a second request for the same URL finds the
            // cached file and skips the download.
            String picName = HexinUtils.createBitmapName(bmpSource);
            Bitmap bmp = BitmapFactory.decodeFile(picDir + picName);
            if (bmp == null) {
                // Reset here so a dismissal of an earlier dialog does not block this download's
                // window.
                cancelled = false;
                shareTask = new LoadingDialog(context);
                shareTask.setDismissListener(this);
                shareTask.show();
                EQSiteInfoBean eqInfo = new EQSiteInfoBean();
                eqInfo.setPath(picDir);
                eqInfo.setUrl(bmpSource);
                eqInfo.setFileName(picName);

                downloadShareBitmap(eqInfo, this);
            } else {
                path = picDir + picName;
            }
        }
        return path;
    }

    /**
     * Hands the file info to the download manager, which reports back through the listener's
     * notify methods.
     */
    public void downloadShareBitmap(EQSiteInfoBean eqInfo, DownloadNotifyListener listener) {
        try {
            ApkDownloadManager.getInstance().startDownload(eqInfo, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public ShareHXDataModel createClientShareData(Context context, int type, String title, String desc,
                                                        String imgPath, String url, String extraInfo, String action){
        Logger.debug("AM_SHARE", "BuildShareHXData createClientShareHXData");
        return new ShareHXDataModel(type, title, desc, imgPath, url, extraInfo, action);
    }


    @Override
    public void onNotifyfinish(EQSiteInfoBean siteinfo) {
        String dir = siteinfo.getPath();
        String fileName = siteinfo.getFileName();
        releaseShareTask();
        Logger.debug("AM_SHARE", "BuildShareHXData onNotifyfinish");
        // Sets the downloaded path and opens the window only if a model exists and the dialog was
        // not dismissed while waiting; either way the file stays cached for the next request.
        if (shareData != null && !cancelled) {
            shareData.setLocalPath(dir + fileName);
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onNotifyStoped(boolean ifdelete) {
        // Only closes the dialog; no window opens.
        releaseShareTask();
        Logger.debug("AM_SHARE", "BuildShareHXData onNotifyStoped");
    }

    @Override
    public void onNotifyProgress(String message, boolean ifProgress, long current, long total) {
    }

    @Override
    public void onNotifyDownLoadError(int requestType, EQSiteInfoBean siteinfo) {
        // Records the picture-request error event, closes the dialog and shows an error toast; no
        // window opens.
        MiddlewareProxy.saveBehaviorStr(ShareConstants.REQ_PIC_ERROR_BEHAVIOR);
        releaseShareTask();
        ToastUtil.show(context, context.getResources().getString(R.string.data_request_error), 2000, 4);
        Logger.debug("AM_SHARE", "BuildShareHXData onNotifyDownLoadError");

    }

    @Override
    public void onDismiss() {
        cancelled = true;
    }

    /**
     * Writes a PNG under a name built from the current time and returns its path, or null on an IO
     * failure or when there is no bitmap. With isWithChild the QR drawable is stacked below the picture.
     */
    public String saveSharePic(Bitmap bitmap, boolean isWithChild) {
        String picPath = null;
        Logger.debug("AM_SHARE", "BuildShareHXData saveSharePic");
        // A name built from the current time gives each snapshot its own file; an existing file
        // with that name is deleted first.
        String picName = HexinUtils.createBitmapName(String.valueOf(System.currentTimeMillis()));
        String fileName = picDir + picName;

        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out;
        try {
            Bitmap waterMarkBitmap = bitmap;
            // If the source bitmap is null, jointTwoBitmap returns null and the check below ends
            // the method with null.
            if (isWithChild) {
                Bitmap mainBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.hx_two_dimension_code);
                waterMarkBitmap = jointTwoBitmap(bitmap, mainBitmap);
            }
            if (waterMarkBitmap == null) {
                return null;
            }
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument 0 is ignored.
            waterMarkBitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
            out.flush();
            out.close();
            // When isWithChild is false this is the caller's own bitmap, which can no longer be
            // drawn after this.
            waterMarkBitmap.recycle();
            picPath = fileName;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.debug("AM_SHARE", "BuildShareHXData saveSharePic" + " picPath=" + picPath);
        return picPath;
    }

    /**
     * Returns a new bitmap as wide as the source, with the source on top and the second bitmap,
     * scaled to that width, below it; if either bitmap is null or recycled, it returns the source
     * unchanged.
     */
    private Bitmap jointTwoBitmap(Bitmap bitmap, Bitmap mainBitmap) {
        Logger.debug("AM_SHARE", "BuildShareHXData jointTwoBitmap");
        if (bitmap != null && mainBitmap != null && !bitmap.isRecycled() && !mainBitmap.isRecycled()) {
            Logger.debug("AM_SHARE", "BuildShareHXData jointTwoBitmap" +" 11");
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            mainBitmap = scaleBitmap(mainBitmap, width);
            int mainHeight = mainBitmap.getHeight();
            // Example: a 1080x1920 snapshot and a QR image scaled to 1080x540 give a 1080x2460
            // canvas.
            int jointHeight = height + mainHeight;
            Bitmap tempBmp = Bitmap.createBitmap(width, jointHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(tempBmp);
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.drawBitmap(mainBitmap, 0, bitmap.getHeight(), null);
            return tempBmp;
        }
        return bitmap;
    }

    /**
     * Scales both sides by the same factor so the width matches and the aspect ratio stays: a
     * 540x270 image scaled to 1080 gets factor 2.0 and becomes 1080x540.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int width) {
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        float scale = (float) width / bmpWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
        return bitmap;
    }

    /**
     * 获取分享统计相关的id
     */
    public static int getShareBehaviorCode(int type){
        // Types 1, 2, 3 and 6 map to fixed codes; any other type returns 0.
        int code = 0;
        switch (type) {
            case 1:
                code = 2205;
                break;
            case 2:
                code = 2216;
                break;
            case 3:
                code = 2214;
                break;
            case 6:
                code = 2223;
                break;
        }
        return code;
    }
}
