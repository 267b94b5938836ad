/*
 * Uploads one saved monitoring file and removes it once the server accepts it. run reads the file
 * into one string, asks canSend whether today's upload limit allows it, posts it with postInfo,
 * and on an HTTP 200 deletes the file and raises the daily counter kept by SubmitHistoryInfo. A
 * file under "exception/" that the limit refuses is deleted without being sent, while a failed
 * post leaves the file in place.
 */
package com.evtanix.performancemonitor;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class SendRunnable implements Runnable {
    private static final String TAG = "SendThread";
    private String filePath;

    public SendRunnable(String filePath) {
        super();
        this.filePath = filePath;
    }

    @Override
    public void run() {
        // A missing file gives null and a read error gives whatever was read before it, so this
        // check covers a vanished file as well as one with no content.
        String readFile = readFile(filePath);
        if (TextUtils.isEmpty(readFile)) {
            return;
        }
        if (canSend()) {
            boolean postResult = postInfo(readFile);
            if (postResult) {
                Log.e(TAG, "SUCCESS SEND");
                boolean deleteFile = deleteFile(filePath);
                if (deleteFile) {
                    Log.e(TAG, "SUCCESS DELETE");
                } else {
                    Log.e(TAG, "DEFEAT DELETE");
                }
                // The counter grows after every accepted upload, whatever folder the file came
                // from, although canSend holds back only exception files.
                increaseCount();
            } else {
                Log.e(TAG, "DEFEAT SEND");
            }
        } else {
            // Reached only for a path containing "exception/" once today's count is 10 or more, so
            // the file is dropped rather than kept for a later day.
            Log.e(TAG, "超过限制删除文件 " + filePath);
            deleteFile(filePath);
        }
    }

    /**
     * Any path without "exception/", or an empty path, passes at once; an exception file passes
     * only while checkCountLimit reports fewer than 10 uploads today.
     */
    private boolean canSend() {
        return (TextUtils.isEmpty(filePath) || !filePath.contains("exception/") || !SubmitHistoryInfo.checkCountLimit());
    }

    private void increaseCount() {
        SubmitHistoryInfo.increaseCount();
    }

    public boolean postInfo(String readFile) {
        // Files ending in all_leak.log go to the leak endpoint with the body prefixed by "data=";
        // every other file goes to the general endpoint unchanged.
        String serverAddr = !filePath.endsWith("all_leak.log") ? Configuration.POST_URL : Configuration.POST_LEAK_URL;
        if (filePath.endsWith("all_leak.log")) {
            readFile = "data=" + readFile;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(serverAddr).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setReadTimeout(3000); //设置读取超时为3秒
            connection.setConnectTimeout(5000);//设置连接网络超时为5秒
            connection.setDoOutput(true); //启用POST方法所需设置
            OutputStream out = connection.getOutputStream();
            out.write(readFile.getBytes());
            out.flush();
            out.close();
            int responseCode = connection.getResponseCode();
            // Only exactly 200 counts as accepted; any other status, including other 2xx codes,
            // makes run keep the file.
            if (responseCode == 200) {//连接成功了
                return true;//返回true
            } else {
                return false;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached only after one of the catches ran; the finally block has already released the
        // connection.
        return false;
    }

    /**
     * Returns false both when the file is already gone and when deletion fails, so callers cannot
     * tell those cases apart.
     */
    public boolean deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    public String readFile(String pathValue) {
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        String readLine;
        // Every line, the last included, is followed by the separator, so lines "a" and "b" become
        // "a&b&", or "a^^^b^^^" for a leak log.
        String enterFlag = !pathValue.endsWith("all_leak.log") ? "&" : "^^^";
        try {
            File dataFile = new File(pathValue);
            if (dataFile.exists()) {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(dataFile), "UTF-8"));
                while ((readLine = reader.readLine()) != null) {
                    builder.append(readLine).append(enterFlag);
                }
                return builder.toString();
            }
            return null;
        } catch (Throwable e) {
            Log.e(TAG, "READ FILE", e);
            // 读取出错时返回已读到的内容
            return builder.toString();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
