/*
 * Serves IPC requests by their "action" string: login connects to the broker and subscribes,
 * logout disconnects, and send publishes a prepared payload. Each broker operation answers the
 * request id through onActionSuccess or onActionFailure when its listener fires. Incoming
 * messages, connection status changes and sent-message outcomes all pass through dispatch.
 * dispatch stores the data under a fresh receiver id for the current username and broadcasts that
 * id within the app package.
 */
package com.evtanix.imsdk.service;

import android.content.Intent;
import android.os.Bundle;

import com.evtanix.imsdk.config.HXIMConfigure;
import com.evtanix.imsdk.ipc.exception.IpcExcption;
import com.evtanix.imsdk.ipc.service.IpcService;
import com.evtanix.imsdk.mq.MQConnection;
import com.evtanix.imsdk.mq.exceptions.MQException;
import com.evtanix.imsdk.mq.exceptions.MQToken;
import com.evtanix.imsdk.mq.expands.MQMessage;
import com.evtanix.imsdk.mq.expands.MQOptions;
import com.evtanix.imsdk.mq.expands.MQStatus;
import com.evtanix.imsdk.mq.listeners.OnMQActionListener;
import com.evtanix.imsdk.mq.listeners.OnMQMessageListener;
import com.evtanix.imsdk.mq.listeners.OnMQStatusListener;
import com.evtanix.imsdk.mq.utils.MQLogger;
import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.imsdk.msg.model.Status;
import com.evtanix.imsdk.msg.persistence.dao.ReceiverDAO;
import com.evtanix.imsdk.protocol.payload.PayloadBuilder;

import java.util.UUID;

/**
 * Owns the broker connection of the logged-in user. Requests come from HXIMClient through
 * IpcConnection; everything the broker delivers, and each message sent, is written to the user's
 * receiver table and announced with the MESSAGE_RECEIVER broadcast that MessageReceiver handles.
 */
public class HXIMService extends IpcService {

    /**
     * Passed, with the configured host, port and SSL flag, to MQConnection.create each time
     * connection() runs.
     */
    private static final String CONNECTION_KEY = "hxim";
    private static final String SYSTEM_TOPIC = "$hexin_sys";

    /**
     * Set at login, before the connect completes; dispatch uses it to pick the ReceiverDAO and to
     * tag each broadcast. Empty until the first login.
     */
    private String username = "";

    @Override
    public void onRequest(final int action, Bundle bundle) {
        // action is IpcConnection's request id and must be answered. A null or unknown request
        // string fails with UNKOWN, e.g. "unknown action null".
        String request = bundle.getString("action");
        if ("login".equals(request)) {
            login(action, bundle.getString("username"), bundle.getString("password"));
        } else if ("logout".equals(request)) {
            connection().disconnect(actionListener(action));
        } else if ("send".equals(request)) {
            send(action, bundle.getString("topic"), bundle.getByteArray("body"));
        } else if ("set_push_token".equals(request)) {
            // Answered at once with an empty bundle; nothing in the request is read or stored.
            onActionSuccess(action, new Bundle());
        } else {
            onActionFailure(action, new IpcExcption(IpcExcption.UNKOWN, "unknown action " + request));
        }
    }

    private MQConnection connection() {
        HXIMConfigure configure = HXIMConfigure.get();
        // Reads host, port and SSL on every call and attaches both listeners to the connection it
        // returns.
        MQConnection connection = MQConnection.create(CONNECTION_KEY, configure.getHost(), configure.getPort(), configure.isSsl());
        connection.setOnMQMessageListener(messageListener);
        connection.setOnMQStatusListener(statusListener);
        return connection;
    }

    private void login(final int action, final String user, String password) {
        final String appId = HXIMConfigure.get().getAppId();
        MQOptions options = new MQOptions();
        options.setUserName(user);
        // A null password becomes an empty char array.
        options.setPassword((password == null ? "" : password).toCharArray());
        username = user;
        final MQConnection connection = connection();
        // The client id is appId/appExt/user, e.g. "a1", "e" and "bob" give "a1/e/bob".
        connection.connect(getApplicationContext(), appId + "/" + HXIMConfigure.get().getAppExt() + "/" + user, options,
                new OnMQActionListener() {
                    @Override
                    public void onSuccess(MQToken asyncToken) {
                        // The system subscription has no listener, so its outcome does not settle
                        // the login; only the second subscribe answers the request.
                        connection.subscribe(SYSTEM_TOPIC, 1, null);
                        // With appId "a1" and user "bob" the filter is
                        // "$hexin_comm/a1/+/$PA/bob/+". Each '+' matches exactly one level, and
                        // the last level is what PayloadBuilder reads as sid.
                        connection.subscribe("$hexin_comm/" + appId + "/+/$PA/" + user + "/+", 1, actionListener(action));
                    }

                    @Override
                    public void onFailure(MQToken asyncToken, MQException exception) {
                        // The Paho reason code becomes the IpcExcption code.
                        onActionFailure(action, new IpcExcption(exception.getReasonCode(), exception));
                    }
                });
    }

    private void send(final int action, String topic, final byte[] body) {
        // QoS 1, not retained; body is published exactly as given.
        connection().publish(topic, body, 1, false, new OnMQActionListener() {
            @Override
            public void onSuccess(MQToken asyncToken) {
                // The sent message is stored and broadcast with status 1 on success or -1 on
                // failure before the request is answered.
                dispatchSent(body, 1);
                onActionSuccess(action, new Bundle());
            }

            @Override
            public void onFailure(MQToken asyncToken, MQException exception) {
                dispatchSent(body, -1);
                onActionFailure(action, new IpcExcption(exception.getReasonCode(), exception));
            }
        });
    }

    /**
     * A body that does not parse as payload JSON is only logged, so the send request is still
     * answered.
     */
    private void dispatchSent(byte[] body, int status) {
        try {
            Message message = PayloadBuilder.toMessage(body);
            message.setStatus(status);
            dispatch("message", null, message);
        } catch (Exception e) {
            MQLogger.get().error("unreadable sent payload", e);
        }
    }

    private OnMQActionListener actionListener(final int action) {
        return new OnMQActionListener() {
            @Override
            public void onSuccess(MQToken asyncToken) {
                onActionSuccess(action, new Bundle());
            }

            @Override
            public void onFailure(MQToken asyncToken, MQException exception) {
                onActionFailure(action, new IpcExcption(exception.getReasonCode(), exception));
            }
        };
    }

    private final OnMQMessageListener messageListener = new OnMQMessageListener() {
        @Override
        public void onMessage(MQMessage message) {
            // Every arrival is first dispatched raw as "payload" with its topic. Other topics are
            // also parsed and dispatched as "message", giving two records and two broadcasts for
            // each chat message.
            byte[] payload = message.getMessage().getPayload();
            dispatch("payload", message.getTpoic(), payload);
            // Payloads on the system topic are never parsed into a Message.
            if (!SYSTEM_TOPIC.equals(message.getTpoic())) {
                try {
                    dispatch("message", message.getTpoic(), PayloadBuilder.toMessage(payload));
                } catch (Exception e) {
                    MQLogger.get().error("unreadable payload on " + message.getTpoic(), e);
                }
            }
        }
    };

    private final OnMQStatusListener statusListener = new OnMQStatusListener() {
        @Override
        public void onStatusChange(MQConnection connection, MQStatus status, Throwable throwable) {
            // The Status carries the mapped code and the throwable that came with the change.
            dispatch("connect_status", null, new Status(toCode(status), throwable));
        }
    };

    private static int toCode(MQStatus status) {
        switch (status) {
            case CONNECT_ING:
                return Status.CONNECT_ING;
            case CONNECT_SUCCESS:
                return Status.CONNECT_SUCCESS;
            case CONNECT_ERROR:
                return Status.CONNECT_ERROR;
            case CONNECT_CLOSED:
                return Status.CONNECT_CLOSED;
            case RECONNECT_ING:
                return Status.RECONNECT_ING;
            case RECONNECT_SUCCESS:
                return Status.RECONNECT_SUCCESS;
            case DISCONNECTED:
                return Status.DISCONNECTED;
            // Any MQStatus without a case maps to Status.NONE.
            default:
                return Status.NONE;
        }
    }

    /**
     * Synchronized so concurrent callbacks store and broadcast one record at a time.
     */
    private synchronized void dispatch(String type, String topic, Object data) {
        // The random UUID is both the key the data is written under and the id the broadcast
        // carries.
        String receiverId = UUID.randomUUID().toString();
        ReceiverDAO receiverDAO = ReceiverDAO.get(username);
        receiverDAO.arrange(this);
        // Raw bytes go through write, and any other object through writeObj.
        if (data instanceof byte[]) {
            receiverDAO.write(this, receiverId, (byte[]) data);
        } else {
            receiverDAO.writeObj(this, receiverId, data);
        }
        Intent intent = new Intent(getPackageName() + ".action.MESSAGE_RECEIVER");
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(getPackageName());
        intent.putExtra("receiver_id", receiverId);
        intent.putExtra("receiver_uid", username);
        intent.putExtra("receiver_type", type);
        intent.putExtra("topic", topic);
        intent.putExtra("receiver_remind", true);
        sendBroadcast(intent);
    }
}
