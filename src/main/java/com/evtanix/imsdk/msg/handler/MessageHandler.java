/*
 * Fans incoming events out to registered listeners from a single process-wide instance.
 * Conversation events go to every conversation listener. Each raw MQ payload goes to every payload
 * listener and, when its topic is the system topic, also to every system-message listener.
 * Listeners are kept in three lists in registration order with duplicates ignored, and they are
 * called synchronously on the caller's thread in that order.
 */
package com.evtanix.imsdk.msg.handler;

import android.content.Context;

import com.evtanix.imsdk.msg.listener.OnNewConversationListener;
import com.evtanix.imsdk.msg.listener.OnPayloadListener;
import com.evtanix.imsdk.msg.listener.OnSystemMessageListener;
import com.evtanix.imsdk.msg.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class MessageHandler {

    private static volatile MessageHandler ourInstance = null;

    public static MessageHandler get() {
        if (ourInstance == null) {
            synchronized (MessageHandler.class) {
                if (ourInstance == null) {
                    ourInstance = new MessageHandler();
                }
            }
        }
        return ourInstance;
    }

    private MessageHandler() {
    }

    /**
     * Builds the id by joining type and receiver with an underscore, e.g. rid "42" and rType
     * "group" give "group_42"; a null argument becomes the text "null".
     */
    public String generateConversationId(final String rid, final String rType) {
        return rType + "_" + rid;
    }

    private final List<OnNewConversationListener> conversationListeners = new ArrayList<>();    //会话事件监听
    private final List<OnPayloadListener> payloadListeners = new ArrayList<>();        //消息信息监听
    private final List<OnSystemMessageListener> systemMessageListeners = new ArrayList<>();    //系统消息监听

    /**
     * contains uses equals, so an equal listener added twice is registered only once.
     */
    public void addSystemMessageListener(OnSystemMessageListener listener) {
        if (!systemMessageListeners.contains(listener)) {
            systemMessageListeners.add(listener);
        }
    }

    public void removeSystemMessageListener(OnSystemMessageListener listener) {
        if (systemMessageListeners.contains(listener)) {
            systemMessageListeners.remove(listener);
        }
    }

    public void addPayloadListener(OnPayloadListener listener) {
        if (!payloadListeners.contains(listener)) {
            payloadListeners.add(listener);
        }
    }

    public void removePayloadListener(OnPayloadListener listener) {
        if (payloadListeners.contains(listener)) {
            payloadListeners.remove(listener);
        }
    }

    public void addConversationListener(OnNewConversationListener listener) {
        if (!conversationListeners.contains(listener)) {
            conversationListeners.add(listener);
        }
    }

    public void removeConversationListener(OnNewConversationListener listener) {
        if (conversationListeners.contains(listener)) {
            conversationListeners.remove(listener);
        }
    }

    /**
     * Listeners are invoked in registration order with no exception handling, so an exception from
     * one stops the later ones from being called.
     */
    public void onNewConversation(Conversation conversation) {
        if (conversationListeners.size() > 0) {
            for (int i = 0; i < conversationListeners.size(); i++) {
                conversationListeners.get(i).onNewConversation(conversation);
            }
        }
    }

    /**
     * Payload listeners receive every topic, including the system one, and they all run before any
     * system-message listener.
     */
    public void onNewPayload(Context context, String topic, byte[] payload) {
        if (payloadListeners.size() > 0) {
            for (int i = 0; i < payloadListeners.size(); i++) {
                payloadListeners.get(i).onMessagePayload(topic, payload);
            }
        }
        String systemMessageTopic = "$hexin_sys";
        // topic must not be null here, because equals is called on it; a system payload therefore
        // reaches both kinds of listener.
        if (topic.equals(systemMessageTopic)) {
            if (systemMessageListeners.size() > 0) {
                for (int i = 0; i < systemMessageListeners.size(); i++) {
                    systemMessageListeners.get(i).onSystemMessage(topic, payload);
                }
            }
        }
    }

}
