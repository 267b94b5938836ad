/*
 * Handles app-scoped broadcasts whose intent carries only a record id, a user uid and a type. The
 * actual data is loaded from ReceiverDAO for that uid and then passed to one of four protected
 * hooks. By default each hook forwards to MessagePersistence for the same uid. onReceive is final,
 * so subclasses can change what happens to the data but not how it is read.
 */
package com.evtanix.imsdk.msg.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.imsdk.msg.model.Status;
import com.evtanix.imsdk.msg.persistence.MessagePersistence;
import com.evtanix.imsdk.msg.persistence.dao.ReceiverDAO;

public class MessageReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Because the action is built from the package name, broadcasts meant for another
        // package's receiver do not match.
        if (intent.getAction().equals(context.getPackageName() + ".action.MESSAGE_RECEIVER")) {
            String receiverId = intent.getStringExtra("receiver_id");
            String receiverUid = intent.getStringExtra("receiver_uid");
            String receiverType = intent.getStringExtra("receiver_type");

            String topic = intent.getStringExtra("topic");
            // When the extra is absent, remind defaults to true.
            boolean remind = intent.getBooleanExtra("receiver_remind", true);

            // receiver_type chooses both the DAO read and the hook. An unknown or missing type, or
            // a read that returns null, does nothing.
            if ("message".equals(receiverType)) {
                Message message = (Message) ReceiverDAO.get(receiverUid).readObj(context, receiverId);
                if (message != null) {
                    onMessageReceived(context, receiverUid, message, remind);
                }
            } else if ("message_update".equals(receiverType)) {
                Message message = (Message) ReceiverDAO.get(receiverUid).readObj(context, receiverId);
                if (message != null) {
                    onUpdateMessageReceived(context, receiverUid, message, remind);
                }
            } else if ("payload".equals(receiverType)) {
                // Payloads are read as raw bytes rather than as a stored object, and topic is used
                // only on this branch.
                byte[] payload = ReceiverDAO.get(receiverUid).read(context, receiverId);
                if (payload != null) {
                    onPayloadReceived(context, receiverUid, topic, payload, remind);
                }
            } else if ("connect_status".equals(receiverType)) {
                // Connection status updates carry no remind flag.
                Status status = (Status) ReceiverDAO.get(receiverUid).readObj(context, receiverId);
                if (status != null) {
                    onStatusReceived(context, receiverUid, status);
                }
            }
        }
    }

    protected void onMessageReceived(Context context, String uid, Message message, boolean remind) {
        MessagePersistence.get(uid).onMessageTransmit(context, message, remind);
    }

    protected void onUpdateMessageReceived(Context context, String uid, Message message, boolean remind) {
        MessagePersistence.get(uid).onUpdateMessageTransmit(context, message, remind);

    }

    protected void onStatusReceived(Context context, String uid, Status status) {
        MessagePersistence.get(uid).onStatusTransmit(context, status);
    }

    /**
     * The default forwards only topic and payload; remind is available to overrides.
     */
    protected void onPayloadReceived(Context context, String uid, String topic, byte[] payload, boolean remind) {
        MessagePersistence.get(uid).onPayloadTransmit(context, topic, payload);
    }

}
