/*
 * Holds the push service's settings in one lazily created instance, whose context the service sets
 * when it is created; the device id and package name getters read through that context. Server
 * host, port and certificate come from assets/push.properties, which is opened and parsed again on
 * every call, so nothing from it is cached.
 */
package com.evtanix.android.pushservice;

import android.content.Context;

import com.evtanix.android.common.net.ServerManager;
import com.evtanix.android.pushservice.util.PushUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The push service's settings: its context, this device's id, and from assets/push.properties
 * the platform certificate ("cert") and the push server ("server_host", "server_port"; by
 * default ServerManager's).
 */
public class PushSetting {
    private static final String SDK_VERSION = PushConstants.IntentValue.THS_VALUE_METHOD_VERSION;
    private static PushSetting instance;
    private Context context;

    /**
     * Synchronized so that two threads calling it for the first time cannot each create an
     * instance; the new instance has no context until setContext runs.
     */
    public static synchronized PushSetting getInstance() {
        if (instance == null) {
            instance = new PushSetting();
        }
        return instance;
    }

    /**
     * Stores the application context instead of the one passed in, so a service or activity is not
     * held by this instance. The argument must not be null.
     */
    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Needs setContext to have run first, since the device id is read from shared preferences
     * through the stored context.
     */
    public String getDevid() {
        return PushUtils.getDevid(context);
    }

    public String getSdkv() {
        return SDK_VERSION;
    }

    public String getExtr() {
        return context.getPackageName();
    }

    /**
     * Yields an empty Properties when the context is null or the asset cannot be read, so the
     * callers fall back to their defaults, or to null for the certificate.
     */
    private static Properties load(Context context) {
        Properties properties = new Properties();
        if (context != null) {
            try {
                InputStream in = context.getAssets().open("push.properties");
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return properties;
    }

    /**
     * Static and takes its own context, so it works before the shared instance has one; it returns
     * null when the file has no "cert" key.
     */
    public static String getCert(Context context) {
        return load(context).getProperty("cert");
    }

    public String getServerHost() {
        return load(context).getProperty("server_host", ServerManager.getServerIp());
    }

    public int getServerPort() {
        // Integer.parseInt throws NumberFormatException if the stored value is not a whole number,
        // such as "80a".
        return Integer.parseInt(load(context).getProperty("server_port", String.valueOf(ServerManager.getServerPort())));
    }
}
