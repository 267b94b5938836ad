/*
 * Concrete push callback service that turns each received PushMessage into an AppPushMessage and
 * hands it to the AppPushManager singleton. Auth success and registration failure are accepted but
 * do nothing. The lifecycle overrides only log before delegating to the base class, so dispatch
 * still follows PushCallbackReceiveService.onStartCommand.
 */
package com.evtanix.android.service.push;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.evtanix.android.pushservice.message.PushCallbackReceiveService;
import com.evtanix.android.pushservice.message.PushMessage;

import unnamed.AppPushMessage;
import unnamed.AppPushManager;

public class PushMessageReceiver extends PushCallbackReceiveService {
    @Override
    public void onCreate() {
        Log.d("PushMessageReceiver", "onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int i, int j) {
        Log.d("PushMessageReceiver", "onStartCommand");
        return super.onStartCommand(intent, i, j);
    }

    /**
     * 接收推送消息
     */
    @Override
    public void onPushMessageReceived(PushMessage pushMessage) {
        Log.d("PushMessageReceiver", "onReceiveMessage:" + pushMessage.getContent());
        if (pushMessage != null) {
            // The base class has already sent the "PR" feedback for this message before calling
            // here, so this method only has to deliver it.
            AppPushMessage appPushMessage = new AppPushMessage(pushMessage);
            Log.d("PushMessageReceiver", "appPushMessage:" + appPushMessage.toString());
            AppPushManager.getInstance().receivePushMessage(appPushMessage);
        }
    }

    /**
     * push服务启动成功
     */
    @Override
    public void onAuthSucceeded() {
    }

    /**
     * 应用注册失败
     */
    @Override
    public void onRegisterFailed(int code, PushMessage pushMsg) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("PushMessageReceiver", "onBind");
        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        Log.d("PushMessageReceiver", "onDestroy");
        super.onDestroy();
    }
}
