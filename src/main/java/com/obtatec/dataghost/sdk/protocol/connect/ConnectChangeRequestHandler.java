/*
 * Request for the connect-change protocol: it writes only params[0], the connect result, as one
 * object and returns what writeObjects returns; calling it with no params throws
 * ArrayIndexOutOfBoundsException.
 */
package com.obtatec.dataghost.sdk.protocol.connect;

import com.obtatec.dataghost.sdk.protocol.CommonRequestHandler;
import com.obtatec.dataghost.sdk.protocol.ProtocolType;
import com.obtatec.dataghost.sdk.util.AmiFileUtil;

import java.io.OutputStream;
import java.util.List;

/**
 * 连接状态变化请求：发送一个 ConnectError，null 表示连接成功
 */
public class ConnectChangeRequestHandler extends CommonRequestHandler {

    @Override
    public String getProtocolType() {
        return ProtocolType.REQUEST_CONNECT_CHANGE;
    }

    @Override
    public List<Object> executeRequestWrite(OutputStream os, Object... params) throws Exception {
        return AmiFileUtil.writeObjects(os, params[0]);
    }
}
