/*
 * Groups, as nested enums, the failure reasons reported by scanning, access-point handling,
 * connection setup and data transfer.
 */
package com.obtatec.dataghost.sdk.env;

public class AmiError {
	
	public enum ScanError{
		UnKnown,
		Over_Time,
		Wifi_Closed,
	}
	
	public enum APError{
		UnKnown,
		Ap_CreateFailed,
		Ap_Losted,
		Ap_NotSupported,
	}
	
	public enum ConnectError{
		UnKnown,
		Host_User_Refuse,
		Host_AP_Ocuppied,
		Client_User_Abandoned,
		Either_User_Cancel,
		NetWork_Lost,
		Client_WIFI_Compete_Failed,
		Client_ConnectAP_Failed,
		Version_Conflict_High,
		Version_Conflict_Low,
	}
	
	public enum TransportError{
		UnKnown,
		Send_Cancel,
		Receive_Cancel,
		Recover_Cancel,
		Send_Connect_Error,
		Receive_Connect_Error,
		Send_Data_Error,
		Receive_Data_Error;
		
		/**
		 * Only Send_Cancel and Send_Data_Error count; Send_Connect_Error and UnKnown return false.
		 */
		public static boolean isSendError(TransportError transportError){
			return (transportError == Send_Cancel) || (transportError == Send_Data_Error);
		}
		/**
		 * Recover_Cancel counts as a receive error but Receive_Connect_Error does not, so connect
		 * failures fall under neither helper.
		 */
		public static boolean isReceiveError(TransportError transportError){
			return (transportError == Receive_Cancel)  || (transportError == Recover_Cancel) || (transportError == Receive_Data_Error);
		}
	}
}
