/*
 * Builds the handler for one request, with one method for the side that answers a request and one
 * for the side that sends it. Both methods create a fresh handler on every call and choose first
 * by request name. Only swap-info, trans-info and trans-data then look at the version; all other
 * names ignore it. A version with no branch returns null, the same as an unknown name. Building a
 * trans-data handler also registers it, with the receive model or the send model, so which method
 * is called matters for that side effect.
 */
package com.obtatec.dataghost.sdk.protocol;

import com.obtatec.dataghost.sdk.mgr.AmiModelManager;
import com.obtatec.dataghost.sdk.protocol.connect.ConnectChangeRequestHandler;
import com.obtatec.dataghost.sdk.protocol.connect.ConnectChangeResponseHandler;
import com.obtatec.dataghost.sdk.protocol.filter.FilterRequestHandler;
import com.obtatec.dataghost.sdk.protocol.filter.FilterResponseHandler;
import com.obtatec.dataghost.sdk.protocol.heartbeat.HeartBeatRequestHandler;
import com.obtatec.dataghost.sdk.protocol.heartbeat.HeartbeatResponseHandler;
import com.obtatec.dataghost.sdk.protocol.notify.NotifyRequestHandler;
import com.obtatec.dataghost.sdk.protocol.notify.NotifyResponseHandler;
import com.obtatec.dataghost.sdk.protocol.retry.RetryRequestHandler;
import com.obtatec.dataghost.sdk.protocol.retry.RetryResponseHandler;
import com.obtatec.dataghost.sdk.protocol.stop.StopReceiveRequestHandler;
import com.obtatec.dataghost.sdk.protocol.stop.StopReceiveResponseHandler;
import com.obtatec.dataghost.sdk.protocol.stop.StopSendRequestHandler;
import com.obtatec.dataghost.sdk.protocol.stop.StopSendResponseHandler;
import com.obtatec.dataghost.sdk.protocol.swap.SwapDataInfoRequestHandler;
import com.obtatec.dataghost.sdk.protocol.swap.SwapDataInfoResponseHandler;
import com.obtatec.dataghost.sdk.protocol.swap.SwapInfoRequestHandler;
import com.obtatec.dataghost.sdk.protocol.swap.SwapInfoResponseHandler;
import com.obtatec.dataghost.sdk.protocol.swap.SwapInfoV2RequestHandler;
import com.obtatec.dataghost.sdk.protocol.swap.SwapInfoV2ResponseHandler;
import com.obtatec.dataghost.sdk.protocol.swap.SwapInfoV3RequestHandler;
import com.obtatec.dataghost.sdk.protocol.swap.SwapInfoV3ResponseHandler;
import com.obtatec.dataghost.sdk.protocol.swap.SwapProtocolRequestHandler;
import com.obtatec.dataghost.sdk.protocol.swap.SwapProtocolResponseHandler;
import com.obtatec.dataghost.sdk.protocol.transport.TransDataV1RequestHandler;
import com.obtatec.dataghost.sdk.protocol.transport.TransDataV1ResponseHandler;
import com.obtatec.dataghost.sdk.protocol.transport.TransDataV2RequestHandler;
import com.obtatec.dataghost.sdk.protocol.transport.TransDataV2ResponseHandler;
import com.obtatec.dataghost.sdk.protocol.transport.TransDataV3RequestHandler;
import com.obtatec.dataghost.sdk.protocol.transport.TransDataV3ResponseHandler;
import com.obtatec.dataghost.sdk.protocol.transport.TransInfoV2RequestHandler;
import com.obtatec.dataghost.sdk.protocol.transport.TransInfoV2ResponseHandler;
import com.obtatec.dataghost.sdk.protocol.transport.TransInfoV3RequestHandler;
import com.obtatec.dataghost.sdk.protocol.transport.TransInfoV3ResponseHandler;
import com.obtatec.dataghost.util.LogUtil;

/**
 * Maps a request name and a protocol version to a new handler for one side of the exchange. Names
 * are compared with equals on the name, so a null name matches nothing and yields null.
 */
public class ProtocolHandlerConfig {

	/**
	 * 创建响应协议处理器
	 * @param request
	 * @param protocolVersion
	 * @return
	 */
	public static BaseProtocolHandler getResponseProtocolHandler(String request, int protocolVersion) {
		// Stays null unless a branch below assigns it, so callers get null for an unknown name or
		// an unsupported version.
		BaseProtocolHandler handler = null;

		// The names are tested in a fixed chain and the first match decides; the version is read
		// only inside a matched branch.
		if (ProtocolType.REQUEST_SWAP_PROTOCOL.equals(request)) {
			handler = new SwapProtocolResponseHandler();
		} else if (ProtocolType.REQUEST_SWAP_INFO.equals(request)) {
			// Versions 1, 2 and 3 each have their own handler; any other version, such as 0 or 4,
			// leaves handler null.
			if(protocolVersion == 1) {
				handler = new SwapInfoResponseHandler();
			} else if(protocolVersion == 2) {
				handler = new SwapInfoV2ResponseHandler();
			} else if(protocolVersion == 3) {
				handler =  new SwapInfoV3ResponseHandler();
			}
		} else if (ProtocolType.REQUEST_CONNECT_CHANGE.equals(request)) {
			handler = new ConnectChangeResponseHandler();
		} else if (ProtocolType.REQUEST_TRANS_INFO.equals(request)) {
			// Trans-info has no version 1 handler: REQUEST_TRANS_INFO with version 1 returns null,
			// while REQUEST_TRANS_DATA with version 1 gets TransDataV1ResponseHandler.
			if(protocolVersion == 2) {
				handler = new TransInfoV2ResponseHandler();
			} else if(protocolVersion == 3) {
				handler = new TransInfoV3ResponseHandler();
			}
		} else if (ProtocolType.REQUEST_TRANS_DATA.equals(request)) {
			// Every new data response handler is also added to the receive model's set of data
			// response handlers. No other request type is registered anywhere.
			if(protocolVersion == 1) {
				handler = new TransDataV1ResponseHandler();
				// Registration happens as soon as the handler is built, before the caller receives
				// it or uses it.
				AmiModelManager.getAmiReceiveModel().setTransDataResponseHandler(handler);
			} else if(protocolVersion == 2) {
				handler = new TransDataV2ResponseHandler();
				AmiModelManager.getAmiReceiveModel().setTransDataResponseHandler(handler);
			} else if(protocolVersion == 3) {
				handler = new TransDataV3ResponseHandler();
				AmiModelManager.getAmiReceiveModel().setTransDataResponseHandler(handler);
			}
		} else if (ProtocolType.REQUEST_STOP_RECEIVE.equals(request)) {
			// The names from here on ignore protocolVersion, so any version, including unsupported
			// ones such as 0, yields the same handler.
			handler = new StopReceiveResponseHandler();
		} else if (ProtocolType.REQUEST_STOP_SEND.equals(request)) {
			handler = new StopSendResponseHandler();
		} else if (ProtocolType.REQUEST_FILTER_FOR_TRANS.equals(request)) {
			handler = new FilterResponseHandler();
		} else if (ProtocolType.REQUEST_RETRY_TRANS_DATA.equals(request)) {
			handler = new RetryResponseHandler();
		} else if (ProtocolType.REQUEST_NOTIFY.equals(request)) {
			handler = new NotifyResponseHandler();
		} else if (ProtocolType.REQUEST_HEARTBEAT.equals(request)) {
			handler = new HeartbeatResponseHandler();
		} else if (ProtocolType.REQUEST_SWAP_DATA_INFO.equals(request)) {
			handler = new SwapDataInfoResponseHandler();
		}
		return handler;
	}
	/**
	 * 创建请求协议处理器
	 * @param request
	 * @param protocolVersion
	 * @return
	 */
	public static BaseProtocolHandler getRequestProtocolHandler(String request, int protocolVersion) {
		// Mirrors getResponseProtocolHandler for the sending side and returns null in the same
		// cases: an unmatched name, or a version outside 1 to 3 for trans-data, outside 2 and 3
		// for trans-info, or outside 1 to 3 for swap-info.
		BaseProtocolHandler handler = null;
		if (ProtocolType.REQUEST_CONNECT_CHANGE.equals(request)) {
			handler = new ConnectChangeRequestHandler();
		} else if (ProtocolType.REQUEST_STOP_RECEIVE.equals(request)) {
			handler = new StopReceiveRequestHandler();
		} else if (ProtocolType.REQUEST_STOP_SEND.equals(request)) {
			handler = new StopSendRequestHandler();
		} else if (ProtocolType.REQUEST_TRANS_DATA.equals(request)) {
			if (protocolVersion == 1) {
				handler = new TransDataV1RequestHandler();
				// Trans-data is the only request type registered in this method, and it goes to
				// the send model, not the receive model.
				AmiModelManager.getAmiSendModel().setTransDataRequestHandler(handler);
			} else if (protocolVersion == 2) {
				handler = new TransDataV2RequestHandler();
				AmiModelManager.getAmiSendModel().setTransDataRequestHandler(handler);
			} else if (protocolVersion == 3) {
				handler = new TransDataV3RequestHandler();
				AmiModelManager.getAmiSendModel().setTransDataRequestHandler(handler);
			}
		} else if (ProtocolType.REQUEST_TRANS_INFO.equals(request)) {
			// As on the response side, version 1 has no trans-info handler and yields null.
			if(protocolVersion == 2) {
				handler = new TransInfoV2RequestHandler();
			} else if(protocolVersion == 3) {
				handler = new TransInfoV3RequestHandler();
			}
		} 
		else if (ProtocolType.REQUEST_SWAP_PROTOCOL.equals(request)) {
			handler = new SwapProtocolRequestHandler();
		} else if (ProtocolType.REQUEST_SWAP_INFO.equals(request)) {
			if(protocolVersion == 1) {
				handler = new SwapInfoRequestHandler();
			} else if(protocolVersion == 2) {	
				// Only version 2 logs the handler it chooses before creating it; the other
				// versions create theirs without logging.
				LogUtil.i("SwapInfoV2RequestHandler");
				handler = new SwapInfoV2RequestHandler();			
			} else if(protocolVersion == 3) {
				handler =  new SwapInfoV3RequestHandler();
			}
		} else if (ProtocolType.REQUEST_FILTER_FOR_TRANS.equals(request)) {
			handler = new FilterRequestHandler();
		} else if (ProtocolType.REQUEST_RETRY_TRANS_DATA.equals(request)) {
			handler = new RetryRequestHandler();
		} else if (ProtocolType.REQUEST_NOTIFY.equals(request)) {
			handler = new NotifyRequestHandler();
		} else if (ProtocolType.REQUEST_HEARTBEAT.equals(request)) {
			handler = new HeartBeatRequestHandler();
		} else if (ProtocolType.REQUEST_SWAP_DATA_INFO.equals(request)) {
			handler = new SwapDataInfoRequestHandler();
		}
		// Callers must check for null here as well; each call returns a newly built instance.
		return handler;
	}

}
