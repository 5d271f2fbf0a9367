/*
 * Answers heartbeat requests with the default CommonResponseHandler read and write; it supplies
 * only the protocol type.
 */
package com.obtatec.dataghost.sdk.protocol.heartbeat;

import com.obtatec.dataghost.sdk.protocol.CommonResponseHandler;
import com.obtatec.dataghost.sdk.protocol.ProtocolType;

/**
 * 心跳响应：读一个 trace 对象并回写一个
 */
public class HeartbeatResponseHandler extends CommonResponseHandler {

    @Override
    public String getProtocolType() {
        return ProtocolType.REQUEST_HEARTBEAT;
    }
}
