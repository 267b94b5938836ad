/*
 * Receives a raw message payload with the topic it came on.
 */
package com.evtanix.imsdk.msg.listener;

public interface OnPayloadListener {

    void onMessagePayload(String topic, byte[] payload);
}
