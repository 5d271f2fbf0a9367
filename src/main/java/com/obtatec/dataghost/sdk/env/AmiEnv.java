/*
 * Keeps process-wide static state: the Android context, whether this device acts as host or
 * client, and the current session number. Plain accessors set and read it with no synchronization.
 */
package com.obtatec.dataghost.sdk.env;

import android.content.Context;

public class AmiEnv {

	private static Context context = null;
	private static AmiRole amiRole = null;
	/**
	 * Starts at 0. AmiModelManager.getModel skips storing models only for -1, so this default
	 * still gets a model.
	 */
	private static int session = 0;
	
	public static Context getContext() {
		return context;
	}
	public static void setContext(Context context) {
		AmiEnv.context = context;
	}
	public static AmiRole getAmiRole() {
		return amiRole;
	}
	public static void setAmiRole(AmiRole amiRole) {
		AmiEnv.amiRole = amiRole;
	}
	public static int getSession() {
		return session;
	}
	public static void setSession(int session) {
		AmiEnv.session = session;
	}


	
	public enum AmiRole{
		Host, Client,
	}
}
