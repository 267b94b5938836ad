package com.evtanix.hximclient.photo;

/**
 * A picture the user picked or took: its path or content uri.
 */
public class PhotoResult {

    public interface Listener {
        void onResult(PhotoResult photoResult);
    }

    private final String path;

    public PhotoResult(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
