package com.evtanix.imsdk.mq.exceptions;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Codes are Paho's reason codes (32104: not connected); a wrapped MqttException keeps its code.
 */
public class MQException extends MqttException {

    public MQException(int reasonCode) {
        super(reasonCode);
    }

    public MQException(Throwable cause) {
        super(cause instanceof MqttException ? ((MqttException) cause).getReasonCode() : REASON_CODE_CLIENT_EXCEPTION, cause);
    }
}
