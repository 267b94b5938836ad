/*
 * Runs one HTTP feed request at a time on a shared executor. request checks the network and marks
 * status as requesting. A pool task then downloads the body, hands it to the caller's
 * StructParser, can write the raw bytes to a cache file, and delivers the parsed struct and final
 * status to the listener. Every status change except cancel's reset goes through setStatus, which
 * also notifies the listener. A new request while one runs needs force, which cancels and
 * interrupts the old task. That task checks its interrupt flag under the manager's lock before
 * reporting, so its late result cannot overwrite the newer status.
 */
package unnamed;

import android.content.Context;

import com.evtanix.util.HexinUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.Future;

/**
 * Fetches a news feed over HTTP on a pool thread, parses it with the caller's StructParser and
 * reports status: 1 requesting, 2 loaded, 4 bad or unparsable reply, 5 timeout, 6 no network,
 * 7 connection failure.
 */
public class NewsRequestManager {

    public static final int STATUS_REQUESTING = 1;
    public static final int STATUS_SUCCESS = 2;
    public static final int STATUS_BAD_REPLY = 4;
    public static final int STATUS_TIMEOUT = 5;
    public static final int STATUS_NO_NETWORK = 6;
    public static final int STATUS_CONNECT_ERROR = 7;

    public interface StatusListener {
        void changeInfoStatus(int status);

        void handleStruct(InfoStruct struct);
    }

    private final Context context;
    private final String name;
    private StatusListener listener;
    /**
     * Volatile so isRequesting, called from any thread, sees writes made on the pool thread; 0
     * means idle, as set by cancel.
     */
    private volatile int status;
    private Future<?> task;

    public NewsRequestManager(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    /**
     * Both setters store the same field; the listener hears REQUESTING and NO_NETWORK on the
     * caller's thread, and the results on the pool thread.
     */
    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    public void setStatusListener(StatusListener listener) {
        this.listener = listener;
    }

    public int getStatus() {
        return status;
    }

    public boolean isRequesting() {
        return status == STATUS_REQUESTING;
    }

    /**
     * Shows the message while the request starts.
     */
    public void requestWithMessage(String url, StructParser parser, String message) {
        // A null message skips the toast; the request is forced, so any running one is cancelled,
        // and no cache file is written.
        if (message != null) {
            ToastUtil.showToast(context, message, 2000, 1);
        }
        request(url, parser, null, null, true);
    }

    /**
     * With cacheDir and fileName the reply is kept in that file, which the list views read back
     * before the next request. A running request is kept unless force.
     */
    public synchronized void request(final String url, final StructParser parser, final String cacheDir,
            final String fileName, boolean force) {
        // A missing url or parser returns without changing status or notifying the listener.
        if (url == null || parser == null) {
            return;
        }
        if (isRequesting()) {
            if (!force) {
                return;
            }
            cancel();
        }
        // Network type 0 is treated as no connection: status becomes NO_NETWORK and no task is
        // submitted.
        if (HexinUtils.currentNetworkType(context) == 0) {
            setStatus(STATUS_NO_NETWORK);
            return;
        }
        setStatus(STATUS_REQUESTING);
        task = ThreadPool.getExecutor().submit(new Runnable() {
            // A cancelled task is interrupted under the lock, so it leaves the new request's status alone.
            private void report(int newStatus) {
                synchronized (NewsRequestManager.this) {
                    if (!Thread.currentThread().isInterrupted()) {
                        setStatus(newStatus);
                    }
                }
            }

            public void run() {
                byte[] body;
                try {
                    body = fetch(url);
                } catch (SocketTimeoutException e) {
                    report(STATUS_TIMEOUT);
                    return;
                } catch (Exception e) {
                    Logger.d("NewsRequestManager", name + " " + url + " " + e);
                    report(STATUS_CONNECT_ERROR);
                    return;
                }
                // An interrupt here means cancel ran during the fetch, so the task returns quietly
                // and leaves the newer request's status alone.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                if (body == null) {
                    report(STATUS_BAD_REPLY);
                    return;
                }
                // A parse exception is printed and then handled like a null struct, so both cases
                // end as BAD_REPLY.
                InfoStruct struct = null;
                try {
                    struct = parser.parse(new ByteArrayInputStream(body));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (struct == null) {
                    report(STATUS_BAD_REPLY);
                    return;
                }
                // The cache is written only after a successful parse, so an unparsable reply never
                // overwrites the earlier cache file.
                if (cacheDir != null && fileName != null) {
                    saveCache(new File(cacheDir, fileName), body);
                }
                // Taking the same lock as cancel means a cancel lands either before delivery, and
                // nothing is delivered, or after both handleStruct and SUCCESS.
                synchronized (NewsRequestManager.this) {
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    if (listener != null) {
                        listener.handleStruct(struct);
                    }
                    setStatus(STATUS_SUCCESS);
                }
            }
        });
    }

    public synchronized void cancel() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        // Assigned directly rather than through setStatus, so the listener is not told about the
        // cancel.
        status = 0;
    }

    public void cancelRequest() {
        cancel();
    }

    private void setStatus(int newStatus) {
        status = newStatus;
        if (listener != null) {
            listener.changeInfoStatus(newStatus);
        }
    }

    private static byte[] fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Either timeout raises SocketTimeoutException, which run reports as TIMEOUT.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // A non-200 code returns null, which run reports as BAD_REPLY rather than as a
            // connection error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    private static void saveCache(File file, byte[] body) {
        // Missing directories are created first; a failed write is only printed, so the request
        // still ends in SUCCESS.
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(body);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
