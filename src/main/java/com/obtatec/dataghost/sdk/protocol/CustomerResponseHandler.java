/*
 * Base for response handlers in Customer_Mode: the hooks do nothing, and executeResponse returns
 * null until a subclass overrides it; AmiProtocolServer calls onBeforeResponse, executeResponse,
 * then onAfterResponse with its result.
 */
package com.obtatec.dataghost.sdk.protocol;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 自定义传输协议响应处理类：一次 executeResponse 在同一连接上自由读写
 */
public abstract class CustomerResponseHandler extends BaseProtocolHandler {

    @Override
    public ProtocolMode getProtocolMode() {
        return ProtocolMode.Customer_Mode;
    }

    public void onBeforeResponse() throws Exception {}

    public List<Object> executeResponse(InputStream is, OutputStream os, Object... params) throws Exception {
        return null;
    }

    public void onAfterResponse(List<Object> objList) throws Exception {}
}
