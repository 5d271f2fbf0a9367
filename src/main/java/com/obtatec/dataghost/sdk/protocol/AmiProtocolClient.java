/*
 * Sends one protocol request to a peer over a new TCP socket for each attempt. doRequest picks the
 * handler for the request's negotiated version and writes the request name and version. execute
 * then drives the handler in its mode, and awaitHandled reads until the peer closes before the
 * socket is closed. The same handler object serves every attempt and gets a new socket each time.
 */
package com.obtatec.dataghost.sdk.protocol;

import com.obtatec.dataghost.sdk.env.AmiConstant;
import com.obtatec.dataghost.sdk.util.AmiFileUtil;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfo;
import com.obtatec.dataghost.util.LogUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

/**
 * 协议客户端：每个请求新建一条连接，先写协议头（请求名、协商版本），再运行请求处理器
 */
public class AmiProtocolClient {

    /**
     * Runs the request up to ProtocolType.getProtocolRetryTimes(request) times with the same
     * handler; only the last failure reaches the handler's onException.
     */
    public static void doRequest(AmiUserInfo userInfo, String request, Object... params) {
        int version = ProtocolType.getProtocolVersion(request);
        BaseProtocolHandler handler = ProtocolHandlerConfig.getRequestProtocolHandler(request, version);
        // With no handler for this version nothing is sent and no onException is called, so the
        // caller gets no failure callback.
        if (handler == null) {
            LogUtil.w("协议" + request + "没有版本" + version + "的处理器，不发送请求");
            return;
        }
        handler.setRemoteUserInfo(userInfo);
        int retryTimes = ProtocolType.getProtocolRetryTimes(request);
        Exception error = null;
        // If retryTimes is 0 or less the loop never runs, error stays null and the handler's
        // onException receives null.
        for (int i = 0; i < retryTimes; i++) {
            Socket socket = new Socket();
            handler.setSocket(socket);
            try {
                socket.connect(new InetSocketAddress(userInfo.getIp(), userInfo.getPort()),
                        AmiConstant.SOCKET_CONNECT_TIMEOUT);
                InputStream is = socket.getInputStream();
                OutputStream os = socket.getOutputStream();
                // Each attempt is a new connection, so the header is written again before any
                // handler data.
                AmiFileUtil.writeObjects(os, request, version);
                execute(handler, is, os, params);
                awaitHandled(socket, is);
                // The finally block still closes the socket after this return.
                return;
            } catch (Exception e) {
                error = e;
                LogUtil.w("请求" + request + "第" + (i + 1) + "次失败：" + e);
            } finally {
                close(socket);
            }
            // There is no sleep after the last attempt. An interrupt during the wait ends the
            // retries and goes straight to onException with the last error.
            if (i < retryTimes - 1) {
                try {
                    Thread.sleep(ProtocolType.gettProtocolRetryInterval(request));
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        LogUtil.e("请求" + request + "失败");
        handler.onException(error);
    }

    private static void execute(BaseProtocolHandler handler, InputStream is, OutputStream os, Object... params)
            throws Exception {
        // The cast follows the mode, so a Common_Mode handler must be a CommonRequestHandler. A
        // ClassCastException is caught above like any other failed attempt.
        if (handler.getProtocolMode() == ProtocolMode.Common_Mode) {
            CommonRequestHandler commonHandler = (CommonRequestHandler) handler;
            if (commonHandler.isRequestWriteEnable()) {
                commonHandler.onBeforeRequestWrite();
                List<Object> writeList = commonHandler.executeRequestWrite(os, params);
                commonHandler.onAfterRequestWrite(writeList);
            }
            if (commonHandler.isRequestReadEnable()) {
                commonHandler.onBeforeRequestRead();
                List<Object> readList = commonHandler.executeRequestRead(is);
                commonHandler.onAfterRequestRead(readList);
            }
        } else {
            CustomerRequestHandler customerHandler = (CustomerRequestHandler) handler;
            customerHandler.onBeforeRequest();
            customerHandler.onAfterRequest(customerHandler.executeRequest(is, os, params));
        }
    }

    /**
     * The peer closes the connection when its handler is done. Waiting for that keeps requests in
     * order: a notice that answers nothing (Receive_Data, Upgrade) is handled before the next request.
     */
    private static void awaitHandled(Socket socket, InputStream is) {
        try {
            // Shutting down output gives the peer end-of-stream for the request, and the timeout
            // bounds the wait. Failures here are only logged, so the request still counts as done.
            socket.shutdownOutput();
            socket.setSoTimeout(AmiConstant.RECONNECT_TIME);
            while (is.read() != -1) {
            }
        } catch (Exception e) {
            LogUtil.w("等待对方处理请求结束失败：" + e);
        }
    }

    /**
     * Close errors are logged, not thrown, so the finally in doRequest cannot replace the
     * attempt's own exception.
     */
    static void close(Socket socket) {
        try {
            socket.close();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
