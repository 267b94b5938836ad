/*
 * Appends one monitor record to a file under the storage root and, for types above LEAK_MONITOR,
 * hands the file path to InfoSender. saveInfo runs save on a new thread; save builds the text (a
 * dashed line first for leak records, then flushString output, the InfoEncoder result and CRLF),
 * creates the directory when needed and appends in UTF-8.
 */
package com.evtanix.performancemonitor;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import unnamed.InfoEncoder;

/**
 * 本地存储
 */
public class InfoWriter {

    private static final String TAG = "InfoWriter";

    public static void saveInfo(final MonitorInfo info) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                save(info);
            }
        }).start();
    }

    /**
     * Returns false only when building the writer, writing or closing throws; queueing for upload
     * happens after the file is closed and cannot change the result.
     */
    public static boolean save(MonitorInfo info) {
        StringBuffer m_StringBuf = new StringBuffer();
        String strFilePath = info.getFilepath();
        String fileName = info.getFilename();
        InfoEncoder encrypt = new InfoEncoder();
        if (info.getMonitorType() == Configuration.LEAK_MONITOR) {
            m_StringBuf.append(Configuration.LEAK_ROW_SEPARATOR).append(Configuration.SEPARATOR);
        }
        m_StringBuf.append(info.flushString()).append(encrypt.encode(info)).append(Configuration.SEPARATOR);
        // write file
        BufferedWriter filerWriter = null;
        boolean result = true;
        // CommonInfo.initRootPath must have run first, or ROOT_PATH is still empty and the record
        // path is used on its own.
        File localFile = detectedBlockDirectory(CommonInfo.ROOT_PATH + strFilePath);
        try {
            // The true flag opens in append mode, so records accumulate in the same file instead
            // of replacing it.
            filerWriter = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(localFile.getAbsolutePath() + "/" + fileName, true),
                            Configuration.UTF_8));
            filerWriter.write(m_StringBuf.toString());
            filerWriter.flush();
            filerWriter.close();
            if (info.getMonitorType() > Configuration.LEAK_MONITOR) {
                // a failed upload does not make the local save fail
                try {
                    InfoSender.addList(localFile.getAbsolutePath() + "/" + fileName);
                } catch (Throwable e) {
                    Log.e(TAG, "save: ", e);
                }
            }
        } catch (Throwable e) {
            result = false;
            Log.e(TAG, "save: ", e);
        } finally {
            // Covers the case where write or flush throws before the close above; closing a writer
            // that is already closed has no effect.
            if (filerWriter != null) {
                try {
                    filerWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * The boolean from mkdirs is ignored; if the directory still does not exist, the
     * FileOutputStream in save throws and save returns false.
     */
    public static File detectedBlockDirectory(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }
}
