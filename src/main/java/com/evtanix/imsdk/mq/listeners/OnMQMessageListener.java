/*
 * Base listener where onMessageReceived passes a message to onMessage only when onMessageIntercept
 * returns false.
 */
package com.evtanix.imsdk.mq.listeners;

import com.evtanix.imsdk.mq.expands.MQMessage;

public abstract class OnMQMessageListener {

	public void onMessageReceived(MQMessage message) {
		if (onMessageIntercept(message) == false) {
			onMessage(message);
		}
	}

	/**
	 * By default nothing is intercepted, so every message reaches onMessage.
	 */
	protected boolean onMessageIntercept(MQMessage message) {
		return false;
	}

	public abstract void onMessage(MQMessage message);
}
