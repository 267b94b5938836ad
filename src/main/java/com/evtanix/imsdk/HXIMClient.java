/*
 * Client-side facade that turns login, logout, push-token and send calls into Bundles with an
 * "action" key and posts them to HXIMService through one lazily created IpcConnection. Each public
 * request first stores the caller's application Context, and the connection is built from that
 * Context on first use. login records the user name that later sends put into the topic and that
 * getPersistence uses as its storage key. Audio and image sends first upload the file over HTTP
 * and read the returned "url". They then wrap it in a payload and go through sendMessage, as text
 * sends do.
 */
package com.evtanix.imsdk;

import android.content.Context;
import android.os.Bundle;

import com.evtanix.imsdk.config.HXIMConfigure;
import com.evtanix.imsdk.http.HttpError;
import com.evtanix.imsdk.http.HttpFile;
import com.evtanix.imsdk.http.HttpHandler;
import com.evtanix.imsdk.http.OnHttpListener;
import com.evtanix.imsdk.ipc.IpcConnection;
import com.evtanix.imsdk.ipc.exception.IpcExcption;
import com.evtanix.imsdk.ipc.listener.OnIpcActionListener;
import com.evtanix.imsdk.msg.persistence.MessagePersistence;
import com.evtanix.imsdk.protocol.AudioPayload;
import com.evtanix.imsdk.protocol.ImagePayload;
import com.evtanix.imsdk.protocol.TextPayload;
import com.evtanix.imsdk.protocol.message.MessagePayload;
import com.evtanix.imsdk.protocol.payload.PayloadBuilder;
import com.evtanix.imsdk.push.PushToken;
import com.evtanix.imsdk.service.HXIMService;
import com.evtanix.imsdk.mq.utils.MQLogger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class HXIMClient {

    private static String TAG = HXIMClient.class.getSimpleName();

    /**
     * 单例
     */
    private static volatile HXIMClient ourInstance = null;

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the volatile field makes other threads see a fully constructed object.
     */
    public static HXIMClient get() {
        if (ourInstance == null) {
            synchronized (HXIMClient.class) {
                if (ourInstance == null) {
                    ourInstance = new HXIMClient();
                }
            }
        }
        return ourInstance;
    }

    /**
     * Service连接
     */
    private IpcConnection ipcConnection;

    /**
     * 应用主Context(当前地址：Application)
     */
    private Context ourContext = null;
    /**
     * Built once from whatever ourContext holds at the first call, so callers must assign
     * ourContext before calling this; a later Context does not rebuild an existing connection.
     */
    private IpcConnection getIpcConnection() {
        if (ipcConnection == null){
            ipcConnection = new IpcConnection(ourContext, HXIMService.class);
        }
        return ipcConnection;
    }

    /**
     * 当前登录用户
     */
    private String currentUser = "";
    /**
     * Empty until setUserNickname is called; sendMessage puts it into every message as the sender
     * name through setSname.
     */
    private String currentNickname = "";

    /**
     * 累积的ID
     */
    private int accumulationId =0;

    /**
     * 设置用户的昵称（做为消息发送的昵称）
     * @param name
     */
    public void setUserNickname(String name){
        this.currentNickname = name;
    }

    /**
     * 登录
     * @param context
     * @param user
     * @param pwd
     * @param onIpcActionListener
     */
    public void login(Context context, final String user, String pwd, PushToken pushToken, OnIpcActionListener onIpcActionListener){

        MQLogger.get().debug(TAG + " -------> call login", null);

        // A missing token becomes a default PushToken, so the push_type and push_token reads below
        // always have an object to call.
        if (pushToken == null){
            pushToken = new PushToken();
        }

        Bundle bundle = new Bundle();
        bundle.putString("action", "login");
        bundle.putString("username", user);
        bundle.putString("password", pwd);
        bundle.putString("push_type", pushToken.getPushType());
        bundle.putString("push_token", pushToken.getPushToken());

        MQLogger.get().debug(TAG + " -------> user = " + user, null);

        // Stored before the service answers, and nothing here clears it on failure, so later sends
        // and getPersistence use this name whatever the login result.
        currentUser = user;
        // Must come before getIpcConnection(), which builds the connection from ourContext on
        // first use; the application Context outlives any Activity passed in.
        ourContext = context.getApplicationContext();
        getIpcConnection().postRequest(bundle, onIpcActionListener);


    }

    /**
     * 注销
     * @param context
     * @param onIpcActionListener
     */
    public void logout(Context context, OnIpcActionListener onIpcActionListener){

        MQLogger.get().debug(TAG + " -------> call logout", null);

        // Only the action is sent; currentUser and currentNickname keep their values after logout.
        Bundle bundle = new Bundle();
        bundle.putString("action", "logout");

        ourContext = context.getApplicationContext();
        getIpcConnection().postRequest(bundle, onIpcActionListener);

    }

    /**
     * 设置PushToken
     * @param context
     * @param pushToken
     * @param onIpcActionListener
     */
    public void setPushToken(Context context, PushToken pushToken, OnIpcActionListener onIpcActionListener){

        MQLogger.get().debug(TAG + " -------> call setPushToken", null);

        Bundle bundle = new Bundle();
        // Unlike login, pushToken is read directly here, so callers must pass a non-null token.
        bundle.putString("action", "set_push_token");
        bundle.putString("push_type", pushToken.getPushType());
        bundle.putString("push_token", pushToken.getPushToken());

        ourContext = context.getApplicationContext();
        getIpcConnection().postRequest(bundle, onIpcActionListener);

    }

    /**
     * 发送消息
     * @param context
     * @param rtype
     * @param recipient_name
     */
    public void sendMessage(Context context, String rtype, String recipient_name, MessagePayload messagePayload, OnIpcActionListener onIpcActionListener){

        MQLogger.get().debug(TAG + " -------> call sendMessage", null);

        Bundle bundle = new Bundle();

        // The sender comes from the user stored by login, so before any login it is the empty
        // string.
        String user_name = currentUser;
        String nick_name = currentNickname;

        // 生成发送TOPIC
        String send_topic = "$hexin_comm/"+ HXIMConfigure.get().getAppId() +"/" + rtype + "/$PA/" + recipient_name + "/" + user_name;

        // Topic example: appId "a1", rtype "g", recipient "r" and user "u" give
        // "$hexin_comm/a1/g/$PA/r/u"; the same string is set in the bundle and inside the payload.
        bundle.putString("action", "send");
        bundle.putString("topic", send_topic);

        PayloadBuilder payloadBuilder = new PayloadBuilder(messagePayload);

        // Each call gets a fresh random UUID as message id and the current wall-clock millis as
        // send time; toPayload() turns the built payload into the byte[] body the service sends.
        bundle.putByteArray("body", payloadBuilder
                                        .setSname(nick_name)
                                        .setTopic(send_topic)
                                        .setRtype(rtype)
                                        .setRid(recipient_name)
                                        .setMid(UUID.randomUUID().toString())
                                        .setStime(System.currentTimeMillis())
                                        .toPayload());

        ourContext = context.getApplicationContext();
        getIpcConnection().postRequest(bundle, onIpcActionListener);
    }

    /**
     * 发送文字消息
     * @param context
     * @param rtype
     * @param recipient_name
     * @param payloadText
     * @param at_all
     * @param onIpcActionListener
     */
    public void sendTextMessage(Context context, String rtype, String recipient_name, String payloadText, boolean at_all, OnIpcActionListener onIpcActionListener){

        MQLogger.get().debug(TAG + " -------> call sendTextMessage", null);

        // at_all is carried inside the TextPayload; everything else goes through sendMessage
        // unchanged.
        sendMessage(context,rtype,recipient_name,new TextPayload(payloadText,at_all), onIpcActionListener);
    }

    /**
     * 发送语音消息<br>
     * 会把文件上传，然后拼出消息，发送出去。
     * @param context
     * @param rtype
     * @param recipient_name
     * @param file
     * @param duration
     * @param onIpcActionListener
     */
    public void sendAudMessage(final Context context, final String rtype, final String recipient_name, String file, final int duration, final OnIpcActionListener onIpcActionListener){

        MQLogger.get().debug(TAG + " -------> call sendAudMessage", null);

        // The upload goes under form field "data" with the current millis plus ".aac" as its name,
        // while the given path is the file source.
        Map<String, HttpFile> files = new HashMap<>();
        files.put("data", new HttpFile(System.currentTimeMillis() + ".aac",file));

        final File tFile = new File(file);
        // The size is measured before the upload and becomes 0 when the path does not exist.
        final long fileSize = tFile.exists() ? tFile.length() : 0;

        // Asynchronous: this method returns at once, and the listener is called later from the
        // HTTP callbacks below or from the IPC request that sendMessage posts.
        HttpHandler.post(HXIMConfigure.get().getUploadUrl(), null, null, files, new OnHttpListener() {
            @Override
            public void success(byte[] buff, String encode, String cookie) {

                try {
                    // The response must be UTF-8 JSON with a "url" string; bad JSON or a missing
                    // key lands in the catch and is reported as failure code -1.
                    String _json_value = new String(buff, "utf-8");
                    JSONObject _json = new JSONObject(_json_value);

                    String resUrl = _json.getString("url");
                    AudioPayload audioPayload = new AudioPayload("[语音消息]",resUrl,fileSize,duration);

                    // context, rtype and recipient_name are final parameters captured by the
                    // callback, so the send uses the values from the original call.
                    sendMessage(context,rtype,recipient_name,audioPayload,onIpcActionListener);

                }catch (Exception e){
                    onIpcActionListener.onFailure(new IpcExcption(-1, e));
                }
            }

            @Override
            public void error(HttpError error) {
                // Upload errors reach the same listener as an IpcExcption with code -1 that wraps
                // the HTTP exception.
                onIpcActionListener.onFailure(new IpcExcption(-1, error.getException()));
            }
        });

    }

    /**
     * 发送图片消息<br>
     * 会把文件上传，然后拼出消息，发送出去。
     * @param context
     * @param rtype
     * @param recipient_name
     * @param file
     * @param w
     * @param h
     * @param onIpcActionListener
     */
    public void sendImgMessage(final Context context, final String rtype, final String recipient_name, String file, final int w, final int h, final OnIpcActionListener onIpcActionListener){

        MQLogger.get().debug(TAG + " -------> call sendImgMessage", null);

        Map<String, HttpFile> files = new HashMap<>();
        // Same flow as sendAudMessage, but the upload is named with a ".jpg" suffix and width and
        // height go into the ImagePayload.
        files.put("data", new HttpFile(System.currentTimeMillis() + ".jpg",file));

        final File tFile = new File(file);
        final long fileSize = tFile.exists() ? tFile.length() : 0;

        HttpHandler.post(HXIMConfigure.get().getUploadUrl(), null, null, files, new OnHttpListener() {
            @Override
            public void success(byte[] buff, String encode, String cookie) {

                try {
                    String _json_value = new String(buff, "utf-8");
                    JSONObject _json = new JSONObject(_json_value);

                    String resUrl = _json.getString("url");
                    // The recorded size is 0 if the file was missing when the upload started.
                    ImagePayload imagePayload = new ImagePayload("[图片消息]",resUrl,fileSize,w,h);

                    sendMessage(context,rtype,recipient_name,imagePayload,onIpcActionListener);

                }catch (Exception e){
                    onIpcActionListener.onFailure(new IpcExcption(-1, e));
                }
            }

            @Override
            public void error(HttpError error) {
                onIpcActionListener.onFailure(new IpcExcption(-1, error.getException()));
            }
        });

    }

    /**
     * 获取当前用户名
     * @return
     */
    public String getCurrentUser() {
        return currentUser;
    }

    /**
     * 获取消息存储对象
     * @return
     */
    public MessagePersistence getPersistence(){
        // The store is chosen by currentUser, so the result follows the latest login call; before
        // any login it is looked up with the empty name.
        return MessagePersistence.get(currentUser);
    }

    /**
     * 累积ID...
     * @return
     */
    private int getAccumulationId(){

        // Counts 1 to 999 and then wraps: the call that reaches 1000 stores and returns 0, so the
        // next call returns 1 again.
        this.accumulationId += 1;
        if (accumulationId >= 1000){
            accumulationId = 0;
        }

        return this.accumulationId;
    }

}
