/*
 * Dispatches push callback intents sent to a started service to abstract hooks that a subclass
 * implements. onStartCommand reads the "callbackaction" extra and then checks the intent action.
 * With the CALLBACKALL action, only the auth and restart types are acted on; with any other
 * action, the bind, tag and push-message types are. Push messages are acknowledged through
 * PushManager.feedBack before the subclass sees them, and a restart rebinds using client info
 * cached by PushManager.
 */
package com.evtanix.android.pushservice.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.evtanix.android.pushservice.Client;
import com.evtanix.android.pushservice.PushManager;

import unnamed.PushLogger;

public abstract class PushCallbackReceiveService extends Service {
    private Context context = null;

    @Override
    public void onCreate() {
        super.onCreate();
        PushLogger.logDebug("PCReceiveService", "PCReceiveServiceonStartCommand onCreate:");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The extra may be absent, giving null, which matches none of the type strings below, so
        // the call only logs and returns.
        String actionType = intent.getStringExtra("callbackaction");
        PushLogger.logDebug("PCReceiveService", "PCReceiveServiceonStartCommand actionType:" + actionType);
        if ("com.evtanix.android.push.action.CALLBACKALL".equals(intent.getAction())) {
            if ("callbackaction_auth".equals(actionType)) {
                PushLogger.logDebug("PCReceiveService", "PCReceiveService_onReceive:info=push服务启动成功");
                onAuthSucceeded();
            } else if ("callbackaction_restart".equals(actionType)) {
                PushLogger.logDebug("PCReceiveService", "PCReceiveService_onReceive:info=收到启动服务或重新重启服务消息");
                // Rebinding happens only when cached client info exists; with none cached, the
                // restart is logged and otherwise ignored.
                Client bindInfo = PushManager.getClientInfoForCache(this);
                if (bindInfo != null) {
                    PushManager.bind(this, bindInfo);
                    PushLogger.logDebug("PCReceiveService", "客户端从sp读取自己的信息重新绑定");
                }
            }
        } else if ("callbackaction_bind".equals(actionType)) {
            PushLogger.logDebug("PCReceiveService", "PCReceiveService_onReceive:info=应用注册失败");
            PushMessage pushMessage = (PushMessage) intent.getParcelableExtra("callbackmsg");
            onRegisterFailed(1, pushMessage);
        } else if ("callbackaction_addtags".equals(actionType)) {
            PushLogger.logDebug("PCReceiveService", "PCReceiveService_onReceive:info=增加TAG成功");
        } else if ("callbackaction_deltags".equals(actionType)) {
            Log.d("PCReceiveService", "PCReceiveService_onReceive:info=删除TAG成功");
        } else if ("callbackaction_pushmsg".equals(actionType)) {
            PushMessage pushMsg = (PushMessage) intent.getParcelableExtra("callbackmsg");
            PushLogger.logDebug("PCReceiveService", "客户端push接收   pushid = " + pushMsg.getPushId());
            // Feedback with code "PR" is sent before onPushMessageReceived, so it has already gone
            // out even if the subclass callback throws.
            PushManager.feedBack(this, pushMsg.getAppId(), pushMsg.getPushId(), pushMsg.getTitle(), "PR");
            onPushMessageReceived(pushMsg);
        }
        // 2 is Service.START_NOT_STICKY: if the process is killed, the service is not restarted
        // until another intent arrives for it.
        return 2;
    }

    public abstract void onAuthSucceeded();

    public abstract void onRegisterFailed(int i, PushMessage pushMessage);

    public abstract void onPushMessageReceived(PushMessage pushMessage);
}
