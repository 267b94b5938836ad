/*
 * Routes incoming payloads, statuses and messages for one user id into local storage and out to
 * registered listeners. Instances are cached per uid in a static map. onMessageTransmit stamps the
 * message, works out its conversation id, runs the interceptors, stores the message, creates or
 * updates its conversation row, and then tells the new-message listeners. onUpdateMessageTransmit
 * follows a similar path for changed messages but notifies weakly held listeners. The remaining
 * methods pass straight through to the uid's MessageDAO or ConversationDAO.
 */
package com.evtanix.imsdk.msg.persistence;

import android.content.Context;

import com.evtanix.imsdk.msg.handler.MessageHandler;
import com.evtanix.imsdk.msg.listener.OnNewMessageListener;
import com.evtanix.imsdk.msg.listener.OnStatusListener;
import com.evtanix.imsdk.msg.listener.OnUpdateMessageListener;
import com.evtanix.imsdk.msg.model.Conversation;
import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.imsdk.msg.model.Status;
import com.evtanix.imsdk.msg.persistence.dao.ConversationDAO;
import com.evtanix.imsdk.msg.persistence.dao.MessageDAO;
import com.evtanix.imsdk.mq.utils.MQLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessagePersistence {
    /**
     * One instance per uid, created lazily by get; no code here ever removes an entry.
     */
    private static final Map<String, MessagePersistence> PERSISTENCES = new HashMap<>();
    /**
     * Cid of the conversation currently on screen, or empty when none is set; received messages
     * for this cid do not raise its unread count.
     */
    private String currentCid = "";

    private final String uid;
    private final List<OnStatusListener> statusListeners = new ArrayList<>();
    private final List<OnNewMessageListener> messageListeners = new ArrayList<>();
    /**
     * Listeners are held weakly, so one can be garbage collected without being removed; cleared
     * references are pruned during notification in onUpdateMessageTransmit.
     */
    private final List<WeakReference<OnUpdateMessageListener>> updateMessageListeners = new ArrayList<>();

    /**
     * When this returns true the message is not stored, but listeners may still be told about it.
     */
    private Interceptor<Message> messagePersistenceInterceptor = null;
    /**
     * When this returns true the new-message listeners are skipped, but the message is still
     * stored.
     */
    private Interceptor<Message> messageListenerInterceptor = null;
    /**
     * When this returns true the message is dropped before anything is stamped, stored or sent to
     * listeners.
     */
    private Interceptor<Message> messageGlobalInterceptor = null;

    /**
     * A group message belongs to the group's conversation, so its peer is always the rid.
     */
    private Validator<Message> groupMessageValidator = new Validator<Message>() {
        @Override
        public boolean validate(Message message) {
            return message.getRtype().equals("group");
        }
    };
    /**
     * A message counts as received when its sender is not this uid; setReceivedValidator can swap
     * this rule.
     */
    private Validator<Message> receivedValidator = new Validator<Message>() {
        @Override
        public boolean validate(Message message) {
            return !uid.equals(message.getSid());
        }
    };

    /**
     * Repeated calls with the same uid return the same instance, so listeners and interceptors set
     * on it are shared.
     */
    public static MessagePersistence get(String uid) {
        MessagePersistence persistence;
        if (PERSISTENCES.containsKey(uid)) {
            persistence = PERSISTENCES.get(uid);
        } else {
            persistence = new MessagePersistence(uid);
            PERSISTENCES.put(uid, persistence);
        }
        return persistence;
    }

    private MessagePersistence(String uid) {
        this.uid = uid;
    }

    /**
     * Nothing is stored here; the raw bytes go to MessageHandler for parsing.
     */
    public void onPayloadTransmit(Context context, String clientId, byte[] payload) {
        MQLogger.get().debug(getClass().getSimpleName() + " -------> call onPayloadTransmit", null);
        MessageHandler.get().onNewPayload(context, clientId, payload);
    }

    public void onStatusTransmit(Context context, Status status) {
        MQLogger.get().debug(getClass().getSimpleName() + " -------> call onStatusTransmit", null);
        // Listeners are called in the order they were added, on the calling thread.
        if (statusListeners.size() > 0) {
            for (int i = 0; i < statusListeners.size(); i++) {
                statusListeners.get(i).onStatusChange(status);
            }
        }
    }

    public void onUpdateMessageTransmit(Context context, Message message, boolean notify) {
        MQLogger.get().debug(getClass().getSimpleName() + " -------> call onUpdateMessageTransmit", null);

        String rid, rtype, cid;

        boolean received = receivedValidator.validate(message);

        // The peer is the rid for group messages, the sender for received one-to-one messages, and
        // the rid for sent ones. Example: uid "a" receives sid "b", rid "a", so the peer is "b".
        if (groupMessageValidator.validate(message)) {
            rid = message.getRid();
            rtype = message.getRtype();
        } else if (received) {
            rid = message.getSid();
            rtype = message.getRtype();
        } else {
            rid = message.getRid();
            rtype = message.getRtype();
        }

        // The cid is always regenerated here, so any cindex already on the message is overwritten.
        cid = MessageHandler.get().generateConversationId(rid, rtype);

        message.setReceived(received);
        message.setCindex(cid);

        // The update is written whether or not notify is set.
        updateMessage(context, message);

        if (notify && updateMessageListeners.size() > 0) {
            for (int i = 0; i < updateMessageListeners.size(); i++) {
                WeakReference<OnUpdateMessageListener> reference = updateMessageListeners.get(i);
                if (reference.get() != null) {
                    // A listener that returns true from onMessageIntercept only skips its own
                    // onUpdateMessage; later listeners still run.
                    if (!reference.get().onMessageIntercept(message)) {
                        reference.get().onUpdateMessage(message);
                    }
                } else {
                    updateMessageListeners.remove(reference);
                    // Removing an entry shifts the later entries down by one, so stepping i back
                    // makes the loop look at the same index again.
                    i--;
                }
            }
        }
    }

    public void onMessageTransmit(Context context, Message message, boolean notify) {
        MQLogger.get().debug(getClass().getSimpleName() + " -------> call onMessageTransmit", null);
        if (message == null) {
            return;
        }
        // receive interceptor
        if (messageGlobalInterceptor != null) {
            if (messageGlobalInterceptor.onIntercept(message)) {
                // message intercepted
                return;
            }
        }

        String rid, rtype, cid;

        boolean pIntercepted = false;
        boolean lIntercepted = false;

        // The uid and receive time are stamped only after the global interceptor has run, so that
        // interceptor sees the message without them.
        message.setUid(uid);
        message.setRtime(System.currentTimeMillis());

        boolean received = receivedValidator.validate(message);

        if (groupMessageValidator.validate(message)) {
            rid = message.getRid();
            rtype = message.getRtype();
        } else if (received) {
            rid = message.getSid();
            rtype = message.getRtype();
        } else {
            rid = message.getRid();
            rtype = message.getRtype();
        }

        cid = message.getCindex();
        // A non-empty cindex that is already set is kept; a cid is generated from the peer only
        // when it is null or empty.
        if (cid == null || "".equals(cid)) {
            cid = MessageHandler.get().generateConversationId(rid, rtype);
        }

        message.setReceived(received);
        message.setCindex(cid);

        // persistence interceptor
        if (messagePersistenceInterceptor != null) {
            // Both interceptors always run before storage, whatever the other one returns.
            pIntercepted = messagePersistenceInterceptor.onIntercept(message);
        }

        // message listener interceptor
        if (messageListenerInterceptor != null) {
            lIntercepted = messageListenerInterceptor.onIntercept(message);
        }

        if (!pIntercepted) {
            long rowId = insertMessage(context, message);
            // If the insert fails, listeners are suppressed, but the conversation below is still
            // created or updated.
            if (rowId <= 0) {
                // message saved error
                lIntercepted = true;
            }
            Conversation conversation = getConversation(context, message.getCindex());
            boolean first = false;
            if (conversation == null) {
                first = true;
                conversation = new Conversation();
                conversation.setRid(rid);
                conversation.setRtype(rtype);
                conversation.setCid(message.getCindex());
            }
            conversation.setUid(uid);
            // lasttime only moves forward. Example: stored 2000, stime 1500 → stays 2000.
            conversation.setLasttime(Math.max(conversation.getLasttime(), message.getStime()));
            // Unread goes up only for received messages outside the open conversation; sent
            // messages never change it.
            if (received && !currentCid.equals(conversation.getCid())) {
                conversation.setUnread(conversation.getUnread() + 1);
            }
            if (first) {
                // The new conversation takes the row id returned by the insert; status 1 is set
                // after the insert call, and then MessageHandler is told about the new
                // conversation.
                conversation.setId(insertConversation(context, conversation));
                conversation.setStatus(1);
                MessageHandler.get().onNewConversation(conversation);
            } else {
                updateConversation(context, conversation);
            }
        }
        // When notify is false, the message is still stored but no listener hears of it.
        if (!notify) {
            return;
        }
        // listener interceptor
        if (!lIntercepted && messageListeners.size() > 0) {
            for (int i = 0; i < messageListeners.size(); i++) {
                OnNewMessageListener listener = messageListeners.get(i);
                // Each listener can veto only its own onNewMessage call.
                if (!listener.onMessageIntercept(message)) {
                    listener.onNewMessage(message);
                }
            }
        }
    }

    public void addStatusListener(OnStatusListener listener) {
        // Duplicates are detected by equals, so adding the same listener twice registers it once.
        if (!statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public void removeStatusListener(OnStatusListener listener) {
        if (statusListeners.contains(listener)) {
            statusListeners.remove(listener);
        }
    }

    public void addMessageListener(OnNewMessageListener listener) {
        if (!messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(OnNewMessageListener listener) {
        if (messageListeners.contains(listener)) {
            messageListeners.remove(listener);
        }
    }

    public void addUpdateMessageListener(OnUpdateMessageListener listener) {
        // There is no duplicate check, so adding the same listener twice makes it receive every
        // update twice.
        updateMessageListeners.add(new WeakReference<>(listener));
    }

    public void setMessageListenerInterceptor(Interceptor<Message> interceptor) {
        this.messageListenerInterceptor = interceptor;
    }

    public void setMessagePersistenceInterceptor(Interceptor<Message> interceptor) {
        this.messagePersistenceInterceptor = interceptor;
    }

    public void setMessageGlobalInterceptor(Interceptor<Message> interceptor) {
        this.messageGlobalInterceptor = interceptor;
    }

    public void setReceivedValidator(Validator<Message> validator) {
        this.receivedValidator = validator;
    }

    /**
     * Passing null clears the open conversation, so every received message counts as unread again.
     */
    public void setCurrentConversation(Conversation conversation) {
        if (conversation == null) {
            currentCid = "";
        } else {
            currentCid = conversation.getCid();
        }
    }

    /**
     * Builds a conversation object only; it is neither inserted nor looked up.
     */
    public Conversation generateConversation(String rid, String rtype) {
        Conversation conversation = new Conversation();
        conversation.setUid(uid);
        conversation.setCid(MessageHandler.get().generateConversationId(rid, rtype));
        conversation.setRid(rid);
        conversation.setRtype(rtype);
        return conversation;
    }

    public List<Conversation> getConversationList(Context context) {
        return ConversationDAO.get(uid).getConversationList(context);
    }

    /**
     * Returns a list of zero or one conversation for that cid.
     */
    public List<Conversation> getConversationList(Context context, String cid) {
        List<Conversation> list = new ArrayList<>();
        Conversation conversation = getConversation(context, cid);
        if (conversation != null) {
            list.add(conversation);
        }
        return list;
    }

    public Conversation getConversation(Context context, String cid) {
        return ConversationDAO.get(uid).getConversation(context, cid);
    }

    public int getConversationCount(Context context) {
        return ConversationDAO.get(uid).getConversationCount(context);
    }

    public int getConversationCount(Context context, String cid) {
        return ConversationDAO.get(uid).getConversationCount(context, cid);
    }

    public int deleteConversation(Context context, String cid) {
        return ConversationDAO.get(uid).deleteConversation(context, cid);
    }

    public long insertConversation(Context context, Conversation conversation) {
        return ConversationDAO.get(uid).insertConversation(context, conversation);
    }

    public int updateConversation(Context context, Conversation conversation) {
        return ConversationDAO.get(uid).updateConversation(context, conversation);
    }

    public boolean hasConversation(Context context, String cid) {
        return ConversationDAO.get(uid).hasConversation(context, cid);
    }

    public int clearConversation(Context context) {
        return ConversationDAO.get(uid).clearConversation(context);
    }

    public int clearUnreadCount(Context context) {
        return ConversationDAO.get(uid).clearUnreadCount(context);
    }

    /**
     * Returns 0 when the conversation does not exist; otherwise returns the DAO's update result.
     */
    public int clearUnreadCount(Context context, String cid) {
        Conversation conversation = getConversation(context, cid);
        if (conversation == null) {
            return 0;
        }
        conversation.setUnread(0);
        return updateConversation(context, conversation);
    }

    public List<Message> getMessageList(Context context, String cid, long rtime, int limit) {
        return MessageDAO.get(uid).getMessageList(context, cid, rtime, limit);
    }

    public List<Message> getMessageList(Context context, String cid, int unread) {
        // Calls the DAO overload that takes a mid, passing a null mid and the unread value as its
        // last argument.
        return MessageDAO.get(uid).getMessageList(context, cid, (String) null, unread);
    }

    /**
     * The messages older than mid, newest first; the newest ones when mid is not found.
     */
    public List<Message> getMessageList(Context context, String cid, String mid, int limit) {
        // The whole conversation is loaded, with 0 passed as the last argument. from ends up one
        // past the last match, or stays 0 when mid is absent. A limit of 0 returns everything
        // after from. Example: 10 messages, mid at index 3, limit 4 → indices 4 to 7.
        List<Message> list = MessageDAO.get(uid).getMessageList(context, cid, (String) null, 0);
        int from = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getMid().equals(mid)) {
                from = i + 1;
            }
        }
        // The sublist is copied into a new list, so the caller does not get a view backed by the
        // loaded list.
        return new ArrayList<>(list.subList(from, limit == 0 ? list.size() : Math.min(list.size(), from + limit)));
    }

    public Message getLastMessage(Context context, String cid) {
        return MessageDAO.get(uid).getLastMessage(context, cid);
    }

    public long insertMessage(Context context, Message message) {
        return MessageDAO.get(uid).insertMessage(context, message);
    }

    public int updateMessage(Context context, Message message) {
        return MessageDAO.get(uid).updateMessage(context, message);
    }

    public int getMessageCount(Context context) {
        return MessageDAO.get(uid).getMessageCount(context);
    }

    public int getMessageCount(Context context, String cid) {
        return MessageDAO.get(uid).getMessageCount(context, cid);
    }

    public int clearMessage(Context context) {
        return MessageDAO.get(uid).clearMessage(context);
    }

    public int clearMessage(Context context, String cid) {
        return MessageDAO.get(uid).clearMessage(context, cid);
    }

    public int delateMessage(Context context, Message message) {
        return MessageDAO.get(uid).delateMessage(context, message);
    }

    public boolean hasMessage(Context context, String cid, String mid) {
        return MessageDAO.get(uid).hasMessage(context, cid, mid);
    }

    /**
     * Returning true means the item is intercepted, and the caller stops the step it guards.
     */
    public interface Interceptor<D> {
        boolean onIntercept(D d);
    }

    public interface Validator<D> {
        boolean validate(D d);
    }
}
