/*
 * Hands out send, receive and client-connect models per session, keyed by a session number taken
 * from the calling thread when it is a SessionThread and from AmiEnv otherwise. A model is created
 * on its first request and then reused. Only clearTransAmiModels removes entries: it drops the
 * send and receive models of the current AmiEnv session.
 */
package com.obtatec.dataghost.sdk.mgr;

import android.annotation.SuppressLint;

import com.obtatec.dataghost.exchange.util.SessionThread;
import com.obtatec.dataghost.sdk.env.AmiEnv;
import com.obtatec.dataghost.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class AmiModelManager {

	private static Map<Integer,AmiClientConnectModel> amiClientConnectModelMap = new HashMap<Integer, AmiClientConnectModel>();
	private static Map<Integer,AmiSendModel> amiSendModelMap = new HashMap<Integer, AmiSendModel>();
	private static Map<Integer,AmiReceiveModel> amiReceiveModelMap = new HashMap<Integer, AmiReceiveModel>();
	
	public static AmiClientConnectModel getAmiClientConnectModel(){
		// A new default model is built on every call, even when one is already stored; in that
		// case the new one is thrown away.
		return getModel(amiClientConnectModelMap, new AmiClientConnectModel());
	}

	public static AmiSendModel getAmiSendModel(){
		return getModel(amiSendModelMap , new AmiSendModel());
	}
	
	public static AmiReceiveModel getAmiReceiveModel(){
		return getModel(amiReceiveModelMap, new AmiReceiveModel());
	}
	
	public static void clearAmiClientConnectModel(){
		return ;
	}

	public static void clearAmiSendModel(){
		return ;
	}
	
	public static void clearAmiReceiveModel(){
		return ;
	}
	
	public static void clearAllAmiModels(){
		LogUtil.i(  "清空Ami SDK模型所有数据") ;
		clearAmiClientConnectModel();
		clearAmiSendModel();
		clearAmiReceiveModel();
	}
	
	public static synchronized void clearTransAmiModels(){
		// Uses AmiEnv's session, not the calling thread's, so a SessionThread bound to another
		// session clears AmiEnv's models here, not its own.
		amiSendModelMap.remove(AmiEnv.getSession());
		amiReceiveModelMap.remove(AmiEnv.getSession());
	}
	
	/**
	 * Synchronized on the class, like clearTransAmiModels, so lookups and removals on the HashMaps
	 * do not interleave. For example, a SessionThread reporting session 3 gets the model stored
	 * under 3, and defaultModel is stored there first if the key is absent.
	 */
	public static synchronized <T> T getModel(Map<Integer, T> modelMap, T defaultModel) {
		T model = null;
		Thread thread = Thread.currentThread();
		
		int session = -1;
		if (thread instanceof SessionThread) {
			session = ((SessionThread) thread).getSession();
		} else {
			session = AmiEnv.getSession();
		}

		// A session of -1 returns null without storing anything.
		if (session != -1) {
			if (!modelMap.containsKey(session)) {
				modelMap.put(session, defaultModel);
			}
			model = modelMap.get(session);
		}
		return model;
	}
}
