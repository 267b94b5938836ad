/*
 * Builds a TLS socket factory with the default key and trust managers and a fresh SecureRandom.
 */
package com.evtanix.imsdk.mq.expands;

import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class MQSocketFactory {

	/**
	 * Has a private constructor, so the class is only used through its static method.
	 */
	private MQSocketFactory() {
	}

	public static SocketFactory getSSLDefaultSocketFactory() {
		SSLSocketFactory socketFactory = null;
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			// null trust managers: use the platform's default certificate validation
			sc.init(null, null, new SecureRandom());
			socketFactory = sc.getSocketFactory();
		} catch (Exception e) {
		}
		// Still null if getting or initialising the SSLContext threw, so callers must handle a
		// null result.
		return socketFactory;
	}

}
