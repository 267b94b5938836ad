package com.evtanix.imsdk.http;

/**
 * A file part of a multipart POST: the name sent to the server and the local path read.
 */
public class HttpFile {

    private final String fileName;
    private final String filePath;

    public HttpFile(String fileName, String filePath) {
        this.fileName = fileName;
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }
}
