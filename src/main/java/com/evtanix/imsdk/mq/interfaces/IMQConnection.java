/*
 * Asynchronous operations on one MQ broker connection. connect, disconnect, subscribe, unsubscribe
 * and publish each report their outcome to the OnMQActionListener passed in. Incoming messages and
 * status changes go to the listeners registered with the two setters.
 */
package com.evtanix.imsdk.mq.interfaces;

import android.content.Context;

import com.evtanix.imsdk.mq.expands.MQOptions;
import com.evtanix.imsdk.mq.listeners.OnMQActionListener;
import com.evtanix.imsdk.mq.listeners.OnMQMessageListener;
import com.evtanix.imsdk.mq.listeners.OnMQStatusListener;

public interface IMQConnection {

    void connect(Context context, String clientId, MQOptions options, OnMQActionListener actionListener);

    void disconnect(OnMQActionListener actionListener);

    void subscribe(String topicFilter, int qos, OnMQActionListener actionListener);

    void unsubscribe(String topicFilter, OnMQActionListener actionListener);

    void publish(String topic, byte[] payload, int qos, boolean retained, OnMQActionListener actionListener);

    void setOnMQMessageListener(OnMQMessageListener listener);

    void setOnMQStatusListener(OnMQStatusListener listener);
}
