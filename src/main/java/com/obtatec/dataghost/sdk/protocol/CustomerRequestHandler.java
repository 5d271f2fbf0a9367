/*
 * Base for request handlers in Customer_Mode: the before and after hooks do nothing, and
 * executeRequest returns null until a subclass overrides it to read and write both streams itself.
 */
package com.obtatec.dataghost.sdk.protocol;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 自定义传输协议请求处理类：一次 executeRequest 在同一连接上自由读写
 */
public abstract class CustomerRequestHandler extends BaseProtocolHandler {

    @Override
    public ProtocolMode getProtocolMode() {
        return ProtocolMode.Customer_Mode;
    }

    public void onBeforeRequest() throws Exception {}

    public List<Object> executeRequest(InputStream is, OutputStream os, Object... params) throws Exception {
        return null;
    }

    public void onAfterRequest(List<Object> objList) throws Exception {}
}
