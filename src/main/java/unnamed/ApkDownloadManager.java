/*
 * Runs each HTTP download on a pool thread while a synchronized map keyed by URL records which
 * downloads are still wanted. startDownload registers the listener, then runDownload streams the
 * body in 8192-byte blocks and checks isRunning before each write, so removing the URL or setting
 * the stopped flag ends the loop. Afterwards the entry is dropped, the status is written onto the
 * bean, a failed or cancelled file is deleted, and one final callback is posted to the main
 * looper. download connects this to the package installer through the FileProvider.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.evtanix.android.service.update.EQSiteInfoBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads files by HTTP GET into EQSiteInfoBean.getPath()/getFileName(), one task per URL, on
 * the shared ThreadPool. Listeners hear of progress, the end, a stop or an error (status 4 file,
 * 5 network, 6 request; see DownloadNotifyListener.ErrorMessages) on the main thread.
 */
public class ApkDownloadManager {
    /**
     * Nonzero codes written into the bean by runDownload; 0 means success or cancellation.
     */
    private static final int STATUS_FILE_ERROR = 4;
    private static final int STATUS_NETWORK_ERROR = 5;
    private static final int STATUS_REQUEST_ERROR = 6;
    /** The manifest's FileProvider, which hands downloaded packages (external cache) to the installer. */
    public static final String FILE_PROVIDER = "com.evtanix.android.moneyshot.fileprovider";
    private static ApkDownloadManager instance;

    /**
     * A URL's presence here is what keeps its download running; the value is the listener
     * runDownload reads once at start.
     */
    private final Map<String, DownloadNotifyListener> tasks = new HashMap<String, DownloadNotifyListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read by pool threads in isRunning. While true, every running loop breaks at its next block,
     * and stopAll does not reset it.
     */
    private volatile boolean stopped = false;

    public static synchronized ApkDownloadManager getInstance() {
        if (instance == null) {
            instance = new ApkDownloadManager();
        }
        return instance;
    }

    /**
     * stopAll clears the map so running loops end; threads still finishing keep posting through
     * the old instance's handler.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.stopAll();
            instance = null;
        }
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /** Registers the task of a URL; false when that URL is being downloaded already. */
    public synchronized boolean addTask(EQSiteInfoBean siteInfo, DownloadNotifyListener task) {
        // A duplicate URL is rejected, so this manager never writes the same download twice at
        // once.
        if (siteInfo == null || siteInfo.getSiteUrl() == null || tasks.containsKey(siteInfo.getSiteUrl())) {
            return false;
        }
        tasks.put(siteInfo.getSiteUrl(), task);
        return true;
    }

    private synchronized boolean isRunning(EQSiteInfoBean siteInfo) {
        return !stopped && tasks.containsKey(siteInfo.getSiteUrl());
    }

    private synchronized DownloadNotifyListener removeTask(EQSiteInfoBean siteInfo) {
        return tasks.remove(siteInfo.getSiteUrl());
    }

    public boolean startDownload(final EQSiteInfoBean siteInfo, final DownloadNotifyListener listener) {
        // The entry must exist before the task runs, or runDownload would read a null listener and
        // isRunning would end the loop at once.
        if (!addTask(siteInfo, listener)) {
            return false;
        }
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                runDownload(siteInfo);
            }
        });
        return true;
    }

    public void addDownload(EQSiteInfoBean siteInfo, DownloadNotifyListener listener) {
        startDownload(siteInfo, listener);
    }

    /** Downloads an app package and opens the installer on it when done. */
    public void download(final Context context, EQSiteInfoBean siteInfo) {
        final Context appContext = context.getApplicationContext();
        startDownload(siteInfo, new DownloadNotifyListener() {
            @Override
            public void onNotifyfinish(EQSiteInfoBean info) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(FileProvider.getUriForFile(appContext, FILE_PROVIDER,
                        new File(info.getPath(), info.getFileName())), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                appContext.startActivity(intent);
            }

            @Override
            public void onNotifyDownLoadError(int downloadStatus, EQSiteInfoBean info) {
                ToastUtil.showToast(appContext, DownloadNotifyListener.ErrorMessages.getErrorMessage(downloadStatus), 2000, 0);
            }

            @Override
            public void onNotifyProgress(String path, boolean done, long current, long total) {
            }

            @Override
            public void onNotifyStoped(boolean isWifi) {
            }
        });
    }

    /**
     * Only the map entry goes; the thread notices at its next block, deletes the file and still
     * calls onNotifyStoped on the listener it captured.
     */
    public void stopDownload(EQSiteInfoBean siteInfo) {
        if (siteInfo != null) {
            removeTask(siteInfo);
        }
    }

    public synchronized void stopAll() {
        tasks.clear();
    }

    /**
     * Runs on a pool thread. A task removed by stopDownload/stopAll, or stopped by setStopped,
     * ends at its next block; its partial file is deleted.
     */
    void runDownload(final EQSiteInfoBean siteInfo) {
        final DownloadNotifyListener listener;
        synchronized (this) {
            // With a null listener, post skips every callback.
            listener = tasks.get(siteInfo.getSiteUrl());
        }
        File dir = new File(siteInfo.getPath());
        final File file = new File(dir, siteInfo.getFileName());
        int status = 0;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(siteInfo.getSiteUrl()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any non-200 code gives status 6 and no file is created; an IOException from
            // getResponseCode gives 5.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                status = STATUS_REQUEST_ERROR;
            } else {
                // -1 when the length is unknown, so done == total never holds. With 20000 bytes,
                // progress reports 8192, 16384 and then 20000 with done true.
                final long total = connection.getContentLength();
                long current = 0;
                // Its result is ignored; a missing directory surfaces as the FileOutputStream
                // failure below, which gives status 4.
                dir.mkdirs();
                InputStream in = connection.getInputStream();
                OutputStream out;
                try {
                    out = new FileOutputStream(file);
                } catch (IOException e) {
                    in.close();
                    throw new FileError();
                }
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        // Checked after a read, so the block just read on cancellation is never
                        // written.
                        if (!isRunning(siteInfo)) {
                            break;
                        }
                        out.write(buffer, 0, n);
                        current += n;
                        final long done = current;
                        post(listener, new Runnable() {
                            @Override
                            public void run() {
                                listener.onNotifyProgress(file.getPath(), done == total, done, total);
                            }
                        });
                    }
                } finally {
                    out.close();
                    in.close();
                }
            }
        } catch (FileError e) {
            status = STATUS_FILE_ERROR;
        } catch (IOException e) {
            status = STATUS_NETWORK_ERROR;
        } catch (RuntimeException e) {
            status = STATUS_REQUEST_ERROR;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Read before removeTask, which would otherwise make every download look cancelled.
        final boolean cancelled = !isRunning(siteInfo);
        removeTask(siteInfo);
        siteInfo.setDownloadStatus(status);
        if (status != 0 || cancelled) {
            file.delete();
        }
        final int finalStatus = status;
        post(listener, new Runnable() {
            @Override
            public void run() {
                // An error takes precedence over a cancellation.
                if (finalStatus != 0) {
                    listener.onNotifyDownLoadError(finalStatus, siteInfo);
                } else if (cancelled) {
                    listener.onNotifyStoped(false);
                } else {
                    listener.onNotifyfinish(siteInfo);
                }
            }
        });
    }

    /**
     * Runnables run in posting order on the main looper, so every progress callback comes before
     * the final one.
     */
    private void post(DownloadNotifyListener listener, Runnable runnable) {
        if (listener != null) {
            mainHandler.post(runnable);
        }
    }

    private static class FileError extends IOException {
    }
}
