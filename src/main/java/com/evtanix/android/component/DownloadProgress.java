/*
 * Shows the progress of an update download and lets the user cancel it. After inflation it
 * registers as the FileListManager's download listener, and its progress and completion callbacks
 * post their UI work through a Handler. When the download finishes, it detaches, clears the file
 * store and runs BackAction(1). The cancel button stops ApkDownloadManager, resets the installed
 * version, detaches and runs the same back action.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ApkDownloadManager;
import unnamed.AutoUpdateManager;
import unnamed.BackAction;
import unnamed.FileListManager;

public class DownloadProgress extends LinearLayout implements View.OnClickListener,
        FileListManager.DownloadProgressListener {
    public static final int DIALOGID = 2053;
    private TextView progressNotice;
    private Button noButton;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the view.
     */
    private Handler handler;

    public DownloadProgress(Context context) {
        super(context);
        handler = new Handler();
    }

    public DownloadProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
    }

    public DownloadProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        handler = new Handler();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressNotice = (TextView) findViewById(R.id.download_progress_notice);
        noButton = (Button) findViewById(R.id.btn_download_no);
        noButton.setOnClickListener(this);

        FileListManager fileListManager = AutoUpdateManager.getInstance()
                .getFileListManager();
        if (fileListManager != null) {
            fileListManager.setListener(this);
        }
    }

    @Override
    public void onDownloadProgress(String path, long current, final long total) {
        // The percentage is computed in double and truncated, so 512 of 2048 bytes gives 25. If
        // total is 0, the division gives NaN or infinity, which the int cast turns into 0 or
        // Integer.MAX_VALUE.
        int percentage = (int) ((double) current / total * 100.0);
        final String progressText = "已下载" + percentage + "%，请稍后...";

        handler.post(new Runnable() {
            @Override
            public void run() {
                progressNotice.setText(progressText);
            }
        });
    }

    @Override
    public void onDownloadfinish(String url, String dstFile) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is cleared before the file store, and the back action then closes
                // this progress view.
                FileListManager fileListManager = AutoUpdateManager
                        .getInstance().getFileListManager();
                if (fileListManager != null) {
                    fileListManager.setListener(null);
                    fileListManager.clearFileStore();
                }
                MiddlewareProxy.executorAction(new BackAction(1));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download_no:
                // Stopping the download manager comes first; the installed version is then reset
                // and the listener removed so no further progress reaches this view.
                ApkDownloadManager.getInstance().setStopped(true);
                FileListManager fileListManager = AutoUpdateManager
                        .getInstance().getFileListManager();
                if (fileListManager != null) {
                    fileListManager.resetInstalledVersion();
                    fileListManager.setListener(null);
                }
                MiddlewareProxy
                        .executorAction(new BackAction(1));
                break;
            default:
                break;
        }
    }
}
