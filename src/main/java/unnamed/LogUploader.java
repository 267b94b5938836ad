/*
 * Uploads each file in the app's files/log directory on a ThreadPool worker, sending one POST per
 * file with the file name appended to the URL query. When the loop ends, a toast with the accepted
 * and total counts is posted back to the main thread. showUploadDialog lists file names and sizes,
 * and on confirm starts the upload with a URL from string resources. getInstance hands out one
 * shared instance.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.evtanix.android.moneyshot.R;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/** Uploads the app's log files (files/log, written by Logger) by HTTP POST, one request a file. */
public class LogUploader {
    private static LogUploader instance;

    /**
     * Synchronized, so two threads cannot each create an instance.
     */
    public static synchronized LogUploader getInstance() {
        if (instance == null) {
            instance = new LogUploader();
        }
        return instance;
    }

    private static File[] logFiles(Context context) {
        // listFiles returns null when the directory is missing or unreadable; the empty array lets
        // callers loop without a null check.
        File[] files = new File(context.getFilesDir(), "log").listFiles();
        return files == null ? new File[0] : files;
    }

    /** Posts every log file to url (its query names the user); a toast tells how many went. */
    public void uploadLog(final Context context, final String url, String userName) {
        // Built on the caller's thread but bound to the main looper, so the toast is shown on the
        // UI thread.
        final Handler main = new Handler(Looper.getMainLooper());
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int sent = 0;
                for (File file : logFiles(context)) {
                    HttpURLConnection connection = null;
                    try {
                        // The file name is joined with &, so url must already hold a query; a url
                        // ending in platform=gphone becomes platform=gphone&file=a.log.
                        connection = (HttpURLConnection) new URL(url + "&file=" + file.getName()).openConnection();
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        try (OutputStream out = connection.getOutputStream()) {
                            // The whole file is read into memory and sent as the raw body, and the
                            // stream is closed before the response code is read.
                            out.write(Files.readAllBytes(file.toPath()));
                        }
                        // Only a 200 reply counts; other codes and exceptions skip the file, and
                        // the loop moves on to the next one.
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            sent++;
                        }
                    } catch (Exception e) {
                        Logger.printStackTrace(e);
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
                // The total lists the directory again after uploading, so it counts the files
                // present now; two accepted out of three gives 2/3.
                final String text = "上传日志 " + sent + "/" + logFiles(context).length;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, text, 2000, 0);
                    }
                });
            }
        });
    }

    /** Lists the log files and offers to upload them. */
    public void showUploadDialog(final Context context) {
        StringBuilder sb = new StringBuilder();
        for (File file : logFiles(context)) {
            // One line per file: the name, two spaces, then the size in bytes.
            sb.append(file.getName()).append("  ").append(file.length()).append('\n');
        }
        new AlertDialog.Builder(context).setTitle("日志").setMessage(sb.length() == 0 ? "无日志" : sb.toString())
                .setPositiveButton("上传", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The resource URL is joined straight to platform=gphone, so it has to end
                        // in ? or &.
                        uploadLog(context, StringResourceManager.getString(R.string.upload_log_url) + "platform=gphone", "");
                    }
                }).setNegativeButton("取消", null).show();
    }
}
