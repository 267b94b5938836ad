/*
 * Thin wrapper over one Paho MqttAsyncClient. Each method forwards its arguments to that same
 * client, so connect, subscribe, publish and disconnect finish asynchronously. They report through
 * the IMqttActionListener and get back the userContext object.
 */
package com.evtanix.imsdk.mq.expands;

import android.content.Context;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * One Paho asynchronous client per connect; in-flight messages are kept in memory only.
 */
public class MQClient {

    private final MqttAsyncClient client;

    public MQClient(Context context, String serverUri, String clientId) {
        try {
            // MemoryPersistence keeps QoS 1 and 2 in-flight state only in RAM, so that state is
            // lost when the process ends.
            client = new MqttAsyncClient(serverUri, clientId, new MemoryPersistence());
        } catch (MqttException e) {
            // Any MqttException from the constructor is rethrown unchecked, with the server URI as
            // its message.
            throw new IllegalArgumentException(serverUri, e);
        }
    }

    public String getClientId() {
        return client.getClientId();
    }

    /**
     * The callback hears of connection loss, arriving messages, delivery completion and, being the
     * extended interface, connect completion.
     */
    public void setCallback(MQCallback callback) {
        client.setCallback(callback);
    }

    public void connect(MqttConnectOptions options, Object userContext, IMqttActionListener listener) throws MqttException {
        client.connect(options, userContext, listener);
    }

    public void disconnect(Object userContext, IMqttActionListener listener) throws MqttException {
        client.disconnect(userContext, listener);
    }

    public void subscribe(String topicFilter, int qos, Object userContext, IMqttActionListener listener) throws MqttException {
        client.subscribe(topicFilter, qos, userContext, listener);
    }

    public void unsubscribe(String topicFilter, Object userContext, IMqttActionListener listener) throws MqttException {
        client.unsubscribe(topicFilter, userContext, listener);
    }

    public void publish(String topic, byte[] payload, int qos, boolean retained, Object userContext,
                        IMqttActionListener listener) throws MqttException {
        client.publish(topic, payload, qos, retained, userContext, listener);
    }
}
