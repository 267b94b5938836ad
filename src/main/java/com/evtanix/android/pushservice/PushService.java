package com.evtanix.android.pushservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The push service: takes method, heartbeat and system requests and keeps the server connection. */
public class PushService extends Service {
    private final PushServiceIntentProcessor processor = new PushServiceIntentProcessor();

    @Override
    public void onCreate() {
        super.onCreate();
        PushSetting.getInstance().setContext(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        processor.process(this, intent);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
