/*
 * Connection options preset to keep session state, never reconnect automatically, give up
 * connecting after 3 seconds and keep alive every 30.
 */
package com.evtanix.imsdk.mq.expands;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

public class MQOptions extends MqttConnectOptions {

    public MQOptions() {
        initDefault();
    }

    private void initDefault() {
        setCleanSession(false);
        setAutomaticReconnect(false);
        setConnectionTimeout(3);
        setKeepAliveInterval(30);
    }

}
