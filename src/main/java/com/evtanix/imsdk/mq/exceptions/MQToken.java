/*
 * Wraps a Paho token and forwards each IMqttToken call to it, so a caller can hold a token even
 * when no inner one exists. With a null inner token, waits and setters do nothing, and getters
 * return false, null, zero or an empty array.
 */
package com.evtanix.imsdk.mq.exceptions;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttAsyncClient;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.internal.wire.MqttWireMessage;

public class MQToken implements IMqttToken {

    /**
     * May stay null for the object's whole life, so every method checks it before delegating.
     */
    private IMqttToken token = null;

    public MQToken(IMqttToken token) {
        this.token = token;
    }

    /**
     * With no inner token this returns at once, yet isComplete still reports false afterwards.
     */
    public void waitForCompletion() throws MqttException {
        if (token != null) {
            token.waitForCompletion();
        }
    }

    public void waitForCompletion(long timeout) throws MqttException {
        if (token != null) {
            token.waitForCompletion(timeout);
        }
    }

    public boolean isComplete() {
        return token != null ? token.isComplete() : false;
    }

    public MqttException getException() {
        return token != null ? token.getException() : null;
    }

    public void setActionCallback(IMqttActionListener listener) {
        if (token != null) {
            token.setActionCallback(listener);
        }
    }

    public IMqttActionListener getActionCallback() {
        return token != null ? token.getActionCallback() : null;
    }

    public IMqttAsyncClient getClient() {
        return token != null ? token.getClient() : null;
    }

    public String[] getTopics() {
        // Returns an empty array rather than null here and in getGrantedQos, so callers can loop
        // over the result without a null check.
        return token != null ? token.getTopics() : new String[0];
    }

    public void setUserContext(Object userContext) {
        if (token != null) {
            token.setUserContext(userContext);
        }
    }

    public Object getUserContext() {
        return token != null ? token.getUserContext() : null;
    }

    public int getMessageId() {
        // Returns 0 when there is no inner token.
        return token != null ? token.getMessageId() : 0;
    }

    public int[] getGrantedQos() {
        return token != null ? token.getGrantedQos() : new int[0];
    }

    public boolean getSessionPresent() {
        return token != null ? token.getSessionPresent() : false;
    }

    public MqttWireMessage getResponse() {
        return token != null ? token.getResponse() : null;
    }
}
