/*
 * Gives one static entry point for each outgoing request. Each method hands the user info, a
 * ProtocolType name and its payload to AmiProtocolClient.doRequest. Most methods send a single
 * request. swapInfo, sendInfo and sendInfoV2 chain two requests, and swapInfo checks shared state
 * after its first request before sending the second. Every method is void, so callers get no
 * result back from these calls.
 */
package com.obtatec.dataghost.sdk.protocol;

import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.SendDataInfo;
import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.sdk.mgr.InfoManager;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfo;
import com.obtatec.dataghost.sdk.vo.transport.TransportPackage;
import com.obtatec.dataghost.util.LogUtil;

import java.util.List;
import java.util.Map;

/**
 * 协议实际执行者
 * 
 * 
 */
public class ProtocolExecutor {
	
	//第一步：交换协议信息，成功后再交换信息
		public static void swapInfo(AmiUserInfo userInfo) {
			// The protocol swap runs first, and the check below reads InfoManager's remote
			// protocol info map only after that request returns.
			AmiProtocolClient.doRequest(userInfo, ProtocolType.REQUEST_SWAP_PROTOCOL);
			// If there is no entry under key "1", the sequence stops here and REQUEST_SWAP_INFO is
			// never sent.
			if(InfoManager.getInstance().getRemoteProtocolInfoMap().get("1") == null) {
				LogUtil.w("交换协议信息未成功，将不会进行后续操作!!");
				return;
			}
			
			AmiProtocolClient.doRequest(userInfo, ProtocolType.REQUEST_SWAP_INFO);
			return;
		}
		
		//第二步：通知连接状态变化
		public static void notifyConnectInfo(AmiUserInfo userInfo, AmiError.ConnectError e) {
			AmiProtocolClient.doRequest(userInfo, ProtocolType.REQUEST_CONNECT_CHANGE, e);   
		}

		/**
		 * 传输数据信息
		 * @param userInfo
		 * @param transportPackages
		 */
		public static void sendInfo(AmiUserInfo userInfo,  List<TransportPackage> transportPackages) {
			// The same list is sent first as REQUEST_TRANS_INFO and then as REQUEST_TRANS_DATA;
			// sendInfoV2 performs exactly the same two steps.
			AmiProtocolClient.doRequest(userInfo, ProtocolType.REQUEST_TRANS_INFO, transportPackages);
			AmiProtocolClient.doRequest(userInfo, ProtocolType.REQUEST_TRANS_DATA, transportPackages);
			return;
		}
		
		public static void sendInfoV2(AmiUserInfo userInfo,  List<TransportPackage> transportPackages) {
			AmiProtocolClient.doRequest(userInfo, ProtocolType.REQUEST_TRANS_INFO, transportPackages);
			AmiProtocolClient.doRequest(userInfo, ProtocolType.REQUEST_TRANS_DATA, transportPackages);
			return;
		}
		
		public static void sendInfoV3(AmiUserInfo userInfo,  TransportPackage trtansportPackage) {
			// Unlike the list methods, this overload sends only REQUEST_TRANS_DATA for one
			// package, and the list overload below sends only REQUEST_TRANS_INFO, so a caller that
			// needs both must call each.
			AmiProtocolClient.doRequest(userInfo, ProtocolType.REQUEST_TRANS_DATA, trtansportPackage);
		}
		
		public static void sendInfoV3(AmiUserInfo userInfo, List<TransportPackage> transportPackages) {
			AmiProtocolClient.doRequest(userInfo, ProtocolType.REQUEST_TRANS_INFO, transportPackages);
		}
		
		/**
		 * 发送重新发送的数据信息
		 * @param userInfo
		 * @param sendPackage
		 */
		public static void retrySendData(AmiUserInfo userInfo, TransportPackage sendPackage) {
			// Sends one package under REQUEST_RETRY_TRANS_DATA, not under REQUEST_TRANS_DATA.
			AmiProtocolClient.doRequest(userInfo, ProtocolType.REQUEST_RETRY_TRANS_DATA, sendPackage);
			return;
		}
		
		/**
		 * 发送过滤信息，提前发送数据量信息
		 * @param userInfo
		 * @param sendPreInfos
		 */
		public static void sendFilterInfo(AmiUserInfo userInfo, Map<DataType,List<SendDataInfo>> sendPreInfos) {
			// The whole map, which keys send infos by data type, goes out in a single
			// REQUEST_FILTER_FOR_TRANS request.
			AmiProtocolClient.doRequest(userInfo, ProtocolType.REQUEST_FILTER_FOR_TRANS, sendPreInfos);
			return;
		}
		
		public static void notifyStopReceive(AmiUserInfo userInfo, AmiError.TransportError error) {
			AmiProtocolClient.doRequest(userInfo, ProtocolType.REQUEST_STOP_RECEIVE, error);
		}
		
		public static void notifyStopSend(AmiUserInfo userInfo, AmiError.TransportError error) {
			AmiProtocolClient.doRequest(userInfo, ProtocolType.REQUEST_STOP_SEND, error);
		}
		
		public static void notify(AmiUserInfo userInfo, Object ... requests) {
			// The varargs array is passed on as received; heartbeatDetect and swapDataInfo do the
			// same with their own request types.
			AmiProtocolClient.doRequest(userInfo, ProtocolType.REQUEST_NOTIFY, requests);
		}


		public static void heartbeatDetect(AmiUserInfo userInfo, Object ... requests) {
			AmiProtocolClient.doRequest(userInfo, ProtocolType.REQUEST_HEARTBEAT, requests);
		}

		/**
		 * 交换数据信息
		 */
		public static void swapDataInfo(AmiUserInfo userInfo, Object ...objects) {
			AmiProtocolClient.doRequest(userInfo, ProtocolType.REQUEST_SWAP_DATA_INFO, objects);
		}
}
