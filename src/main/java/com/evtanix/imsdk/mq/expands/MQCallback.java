/*
 * Paho's extended client callback under an SDK name, adding no methods.
 */
package com.evtanix.imsdk.mq.expands;

import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;

public interface MQCallback extends MqttCallbackExtended {
}
