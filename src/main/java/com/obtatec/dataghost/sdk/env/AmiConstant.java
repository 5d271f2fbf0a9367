/*
 * Holds connection, timing and retry settings shared by the SDK as constants. Only the host bind
 * address can be changed at runtime, through the system property dataghost.host.ip, and it falls
 * back to a fixed address when that property is unset.
 */
package com.obtatec.dataghost.sdk.env;

public class AmiConstant {

	/**
	 * Read once when the class is first loaded, so setting the property afterwards has no effect
	 * on this value.
	 */
	public static final String HOST_BIND_IP = System.getProperty("dataghost.host.ip", "192.168.43.1");
	public static final int HOST_BIND_PORT = 7016;
	public static final int CLIENT_BIND_PORT = 5024;
	public static final int SOCKET_CONNECT_TIMEOUT = 5000;
	public static final String WIFI_AP_PREFIX = "Ami换机_";
	public static final String WIFI_AP_PASSWORD = "AP_PASSWORD_PLACEHOLDER";
	public static final int RE_REQUEST_INTERVAL = 1000;
	public static final int RECONNECT_DEADLINE = 200000;
	public static final int RESCAN_DEADLINE = 20000;
	public static final int RECONNECT_TIME = 40000;
	public static final int RECONNECT_MAX_TIMES = 4;
	public static final int RESCAN_MAX_TIMES = 5;
	public static final int SERVER_SOCKET_BACKLOG = 200;
	public static final int SCAN_TIME = 2000;
	public static final boolean isUseInspect = true;

}
