/*
 * Supplies the push server host and port, returning the test pair while the ISTEST flag is set,
 * and reports that the DNS net type is used.
 */
package com.evtanix.android.common.net;

public class ServerManager {

	public static final int NET_TYPE_IP = 0;
	public static final int NET_TYPE_DNS = 1;
	public static final int USED_NET_TYPE = NET_TYPE_DNS;

	/**
	 * Public and mutable, read on every call, so changing it redirects the next lookups without
	 * restarting anything.
	 */
	public static boolean ISTEST = false;
	private static final String SERVER_IP = "push.example";
	private static final int SERVER_PORT = 8887;
	private static final String TEST_SERVER_IP = "test-push.example";
	private static final int TEST_SERVER_PORT = 8887;


	public static String getServerIp() {
		if (ISTEST)
			return TEST_SERVER_IP;
		return SERVER_IP;
	}

	public static int getServerPort() {
		if (ISTEST)
			return TEST_SERVER_PORT;
		return SERVER_PORT;
	}

	public static int getUsedNetType() {
		return USED_NET_TYPE;
	}
}
