package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evtanix.android.service.update.EQSiteInfoBean;

/**
 * Downloads one update file on its own thread through ApkDownloadManager (which must hold it as
 * the task of the file's URL) and tells the handler: what 0 with "path" and "filename" when done,
 * what -1 with the download status in arg1 when it failed. Progress and stops go to the update's
 * FileListManager, which shows the percentage on its listener, the progress page.
 */
public class FileDownloadTask implements Runnable, DownloadNotifyListener {
    private final Handler handler;
    private final EQSiteInfoBean siteInfo;

    public FileDownloadTask(Handler handler, Activity activity, EQSiteInfoBean siteInfo) {
        this.handler = handler;
        this.siteInfo = siteInfo;
    }

    public void start() {
        new Thread(this, "FileDownloadTask").start();
    }

    @Override
    public void run() {
        ApkDownloadManager.getInstance().runDownload(siteInfo);
    }

    public void stop() {
        ApkDownloadManager.getInstance().stopDownload(siteInfo);
    }

    @Override
    public void onNotifyfinish(EQSiteInfoBean info) {
        Message msg = handler.obtainMessage(0);
        Bundle bundle = new Bundle();
        bundle.putString("path", info.getPath());
        bundle.putString("filename", info.getFileName());
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void onNotifyDownLoadError(int downloadStatus, EQSiteInfoBean info) {
        handler.sendMessage(handler.obtainMessage(-1, downloadStatus, 0));
    }

    @Override
    public void onNotifyProgress(String path, boolean done, long current, long total) {
        AutoUpdateManager.getInstance().getFileListManager().onNotifyProgress(path, false, current, total);
    }

    @Override
    public void onNotifyStoped(boolean isWifi) {
        AutoUpdateManager.getInstance().getFileListManager().onNotifyStoped(isWifi);
    }
}
