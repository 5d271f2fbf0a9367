/*
 * Request telling the peer to stop sending: the only payload is params[0], the transport error,
 * written as one object; reading any reply is left to CommonRequestHandler.
 */
package com.obtatec.dataghost.sdk.protocol.stop;

import com.obtatec.dataghost.sdk.protocol.CommonRequestHandler;
import com.obtatec.dataghost.sdk.protocol.ProtocolType;
import com.obtatec.dataghost.sdk.util.AmiFileUtil;

import java.io.OutputStream;
import java.util.List;

/**
 * 通知对端停止发送：发送一个 TransportError
 */
public class StopSendRequestHandler extends CommonRequestHandler {
    @Override
    public String getProtocolType() {
        return ProtocolType.REQUEST_STOP_SEND;
    }

    @Override
    public List<Object> executeRequestWrite(OutputStream os, Object... params) throws Exception {
        return AmiFileUtil.writeObjects(os, params[0]);
    }
}
