/*
 * Keeps one process-wide manager that configures the IM client SDK, logs the current user into it
 * and opens the chat screen. init must run first: it stores the application, and getApplication
 * and loginHXIMClient throw IllegalArgumentException while the application is null.
 * initLoginAccount saves an Account and then logs in, installing an interceptor that stores group
 * messages as private ones. gotoChat tracks the last user id so the greeting flag and message
 * cleanup reset when the user changes, and destory clears that flag and logs out.
 */
package com.evtanix.hximclient.manager;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.evtanix.android.moneyshot.R;
import com.evtanix.hximclient.dao.CustomMessageDao;
import com.evtanix.hximclient.presenter.model.Account;
import com.evtanix.hximclient.presenter.model.AlocationInfo;
import com.evtanix.imsdk.HXIMClient;
import com.evtanix.imsdk.config.HXIMConfigure;
import com.evtanix.imsdk.ipc.exception.IpcExcption;
import com.evtanix.imsdk.ipc.listener.OnIpcActionListener;
import com.evtanix.imsdk.mq.utils.MQLogger;
import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.imsdk.msg.persistence.MessagePersistence;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import unnamed.ActionParam;
import unnamed.ActionRequest;
import unnamed.Logger;
import unnamed.UserInfo;

public class HXIMManager {
    public static final boolean ISTEST = false;
    public static final String TAG = "HXIMManager";

    private static volatile HXIMManager instance = null;

    private Application application;

    private boolean mIsHasChecked = false;
    private String mLastLoginUserId = null;

    private HXIMManager(){}

    private AlocationInfo alocationInfo;

    /**
     * Double-checked locking, with instance declared volatile, so concurrent first calls create
     * only one manager.
     */
    public static HXIMManager get(){
        if (instance == null) {
            synchronized (HXIMManager.class) {
                if (instance == null) {
                    instance = new HXIMManager();
                }
            }
        }
        return instance;
    }

    public Application getApplication() {
        // isApplicationInit either returns true or throws, so this throws rather than returning
        // null before init.
        return !isApplicationInit() ? null : application;
    }

    public void init(){
        // Must come before initHXIM, which reads the host, port, SSL and upload settings from this
        // application's string resources.
        application = HexinApplication.getInstance();
        initHXIM();
    }

    private boolean isApplicationInit(){
        if (application == null) {
            throw new IllegalArgumentException("not init application");
        }
        return true;
    }

    private void initHXIM() {
        HXIMConfigure.get().setAppId("YOUR_APP_ID");
        HXIMConfigure.get().setAppSecret("YOUR_APP_SECRET");
        HXIMConfigure.get().setAppExt("1");
        // parseBoolean gives true only for "true" in any letter case; any other resource value
        // turns SSL off.
        HXIMConfigure.get().setSsl(Boolean.parseBoolean(application.getString(R.string.mq_ssl)));
        HXIMConfigure.get().setHost(application.getString(R.string.mq_host));
        HXIMConfigure.get().setPort(application.getString(R.string.mq_port));
        HXIMConfigure.get().setUploadUrl(application.getString(R.string.mq_uploadurl));
        MQLogger.get().setDebug(Logger.isDebug());
    }

    /**
     *当用户登录成功后，创建登录对象，初始化客户端
     */
    public void initLoginAccount(String userId, OnIpcActionListener listener){

        // Saved with an empty session id before loginHXIMClient, which reads the account back
        // through Account.getCurrentAccount.
        Account account = new Account();
        account.setUserid(userId);
        account.setSessionid("");
        account.save();

        /** 登录成功开启sdk*/
        loginHXIMClient(listener);
    }

    private void loginHXIMClient(OnIpcActionListener listener) {
        if (isApplicationInit()) {
            Account account = Account.getCurrentAccount();
            Logger.i(TAG, account.toString());
            HXIMClient.get().login(application, account.getUserid(), account.getSessionid(),
                    null, listener);
            // group messages are stored as private messages to the current user
            HXIMClient.get().getPersistence().setMessagePersistenceInterceptor(
                    new MessagePersistence.Interceptor<Message>() {
                        @Override
                        public boolean onIntercept(Message message) {
                            Logger.d(TAG, "setMessagePersistenceInterceptor:before change message:"+message.toString());
                            if(message!=null&& TextUtils.equals("group",message.getRtype())){
                                // The message is changed in place before it is stored, so it is
                                // kept under the current user rather than the group.
                                message.setRid(HXIMClient.get().getCurrentUser());
                                message.setRtype("private");
                                // Rtype is already "private" here, so a message with sid "42" gets
                                // cindex "private_42".
                                message.setCindex(message.getRtype()+"_"+message.getSid());
                                Logger.d(TAG, "setMessagePersistenceInterceptor:message:"+message.toString());
                            }

                            // Returns false on every path; only the fields changed above differ
                            // from the incoming message.
                            return false;
                        }
                    });
        }
    }

    /**
     * Static, so callers can log out without holding the instance; both callbacks are empty, so
     * the logout result is ignored.
     */
    public static void destory(){
        get().setHasShowGreeting(false);
        HXIMClient.get().logout(HexinApplication.getInstance(), new OnIpcActionListener() {
            @Override
            public void onSuccess(Bundle args) {

            }

            @Override
            public void onFailure(IpcExcption excption) {

            }
        });
    }

    public void gotoChat(){


        UserInfo userInfo = MiddlewareProxy.getUserInfo();
        if(userInfo==null||userInfo.isTemporary()) {
            MiddlewareProxy.gotoLoginActivity();
            return;
        }
        // On the first call mLastLoginUserId is null, so any non-null user id resets both flags;
        // switching from user A to B resets them again.
        if(!TextUtils.equals(userInfo.getUserId(),mLastLoginUserId)){
            mIsHasChecked=false;
            isHasShowGreeting = false;
        }
        mLastLoginUserId = userInfo.getUserId();
        if(!mIsHasChecked){
            // Runs at most once per user until the user changes, because mIsHasChecked is set
            // right after.
            new CustomMessageDao(userInfo.getUserId()).deleteUserMessage(HexinApplication.getInstance());
            mIsHasChecked=true;
        }
        // Cleared so getAlocationInfo returns null until setAlocationInfo supplies info for this
        // chat.
        alocationInfo = null;
        ActionRequest actionRequest = new ActionRequest(1,
                2992 ,false);
        actionRequest.setActionParam(new ActionParam(0, null));

        MiddlewareProxy.executorAction(actionRequest);

    }

    /**
     * A null argument only clears the field; the avatar is saved only for non-null info.
     */
    public void setAlocationInfo(AlocationInfo alocationInfo) {
        this.alocationInfo = alocationInfo;
        if(alocationInfo!=null)
            Account.saveSaleAvatarInfo(alocationInfo.getUserId(),alocationInfo.getAvatar());
    }

    public AlocationInfo getAlocationInfo() {
        return alocationInfo;
    }

    /**
     * 用于控制是否需要显示问候消息
     */
    private boolean isHasShowGreeting = false;

    /**
     * Reset to false by destory and whenever gotoChat sees a different user id.
     */
    public boolean isHasShowGreeting() {
        return isHasShowGreeting;
    }

    /**
     * 设置是否需要显示问候消息
     */
    public void setHasShowGreeting(boolean isHasShowGreeting) {
        this.isHasShowGreeting = isHasShowGreeting;
    }
}
