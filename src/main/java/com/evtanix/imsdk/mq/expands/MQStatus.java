/*
 * Lists connection states, with predicates that group them. CONNECT_ERROR falls only under
 * isConnectError, while CONNECT_CLOSED counts as both closed and disconnected.
 */
package com.evtanix.imsdk.mq.expands;

public enum MQStatus {
	CONNECT_ING, CONNECT_SUCCESS, CONNECT_ERROR, CONNECT_CLOSED, RECONNECT_ING, RECONNECT_SUCCESS, DISCONNECTED, NONE;

	public boolean isClosed() {
		return this == CONNECT_CLOSED;
	}

	public boolean isConnected() {
		return this == CONNECT_SUCCESS || this == RECONNECT_SUCCESS;
	}

	public boolean isConnecting() {
		return this == CONNECT_ING || this == RECONNECT_ING;
	}

	public boolean isDisconnected() {
		// NONE counts as disconnected, so an unset state reads the same as a dropped one.
		return this == CONNECT_CLOSED || this == DISCONNECTED || this == NONE;
	}
	
	public boolean isConnectError() {
		return this == CONNECT_ERROR;
	}

}
