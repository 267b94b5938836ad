/*
 * Bundles an MQTT message with a topic string and a user name. The constructor sets the fields
 * once, and afterwards they are only read.
 */
package com.evtanix.imsdk.mq.expands;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MQMessage {

	/**
	 * The empty-string defaults are always overwritten by the constructor, which stores whatever
	 * it is passed, null included.
	 */
	private String tpoic = "";
	private MqttMessage message;
	private String username = "";

	public MQMessage(String username, String tpoic, MqttMessage message) {
		this.username = username;
		this.tpoic = tpoic;
		this.message = message;
	}

	public String getUsername() {
		return username;
	}

	public String getTpoic() {
		return tpoic;
	}

	public MqttMessage getMessage() {
		return message;
	}
}
