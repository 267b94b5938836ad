package com.evtanix.bull.module;

import com.loopj.android.http.AsyncHttpClient;

/** The HTTP client shared with plugins for large transfers (BullBundleManager service 3). */
public class BigDataHttpClient {
    private static BigDataHttpClient instance;
    private final AsyncHttpClient client = new AsyncHttpClient();

    public static synchronized BigDataHttpClient getInstance() {
        if (instance == null) {
            instance = new BigDataHttpClient();
        }
        return instance;
    }

    public AsyncHttpClient getAsyncHttpClient() {
        return client;
    }
}
