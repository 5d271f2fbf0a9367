/*
 * Runs the one protocol listening socket in this process and hands each accepted connection to a
 * response handler. launchServer chooses the bind address from the role. It keeps a socket that is
 * still open on that address; otherwise it closes the old one, binds a new one and starts a daemon
 * accept loop. The static serverSocket and serverAddress are the shared state, changed only inside
 * the synchronized launch and stop methods. Each accepted socket runs handleRequest on its own
 * SessionThread, which reads a two-object header (protocol name, version), finds the handler,
 * drives its hooks by protocol mode and then closes the socket.
 */
package com.obtatec.dataghost.sdk.protocol;

import com.obtatec.dataghost.exchange.util.SessionThread;
import com.obtatec.dataghost.sdk.env.AmiConstant;
import com.obtatec.dataghost.sdk.env.AmiEnv;
import com.obtatec.dataghost.sdk.util.AmiFileUtil;
import com.obtatec.dataghost.sdk.util.AmiWifiUtil;
import com.obtatec.dataghost.util.LogUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

/**
 * 协议服务端：Host 监听 HOST_BIND_IP:HOST_BIND_PORT，Client 监听本机 Wi-Fi 地址:CLIENT_BIND_PORT。
 * 每个连接读出协议头后，在自己的 SessionThread 上运行响应处理器
 */
public class AmiProtocolServer {

    /**
     * Current listening socket, or null when stopped; only launchServer and stopServer assign it,
     * and both are synchronized on the class.
     */
    private static ServerSocket serverSocket = null;
    /**
     * Address that serverSocket was bound to; launchServer compares it with the newly computed
     * address to decide whether the running server can be kept.
     */
    private static InetSocketAddress serverAddress = null;

    /**
     * A server already listening on the role's address is kept; one listening elsewhere (the other
     * role, or an older Wi-Fi address) is stopped first.
     */
    public static synchronized void launchServer(AmiEnv.AmiRole role) {
        InetSocketAddress address;
        if (role == AmiEnv.AmiRole.Host) {
            address = new InetSocketAddress(AmiConstant.HOST_BIND_IP, AmiConstant.HOST_BIND_PORT);
        } else {
            // A Client binds to its current Wi-Fi address, so when that address changes the equals
            // check below fails and the server is rebound on the new one.
            address = new InetSocketAddress(AmiWifiUtil.getLocalIpAddress(), AmiConstant.CLIENT_BIND_PORT);
        }
        if (serverSocket != null) {
            // The isClosed check means a socket that is closed but still referenced is replaced
            // rather than kept.
            if (address.equals(serverAddress) && !serverSocket.isClosed()) {
                LogUtil.i("协议服务已在运行：" + address);
                return;
            }
            stopServer();
        }
        try {
            final ServerSocket server = new ServerSocket();
            // Set before bind so a quick rebind to the same port is not refused while old
            // connections on it are still in TIME_WAIT.
            server.setReuseAddress(true);
            server.bind(address, AmiConstant.SERVER_SOCKET_BACKLOG);
            // The fields are assigned only after bind succeeds; on failure they stay null, as
            // stopServer left them, so the next launch tries again.
            serverSocket = server;
            serverAddress = address;
            LogUtil.i("协议服务启动：" + role + " " + address);
            Thread acceptThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop gets this local socket, not the field, so it ends when this socket
                    // is closed even if the field already points to a newer server.
                    acceptRequests(server);
                }
            }, "AmiProtocolServer");
            // Daemon, so the blocked accept thread alone does not keep the process alive.
            acceptThread.setDaemon(true);
            acceptThread.start();
        } catch (Exception e) {
            LogUtil.e("协议服务启动失败：" + address);
            LogUtil.e(e);
        }
    }

    public static synchronized void stopServer() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (Exception e) {
                LogUtil.e(e);
            }
            LogUtil.i("协议服务停止：" + serverAddress);
            serverSocket = null;
            serverAddress = null;
        }
    }

    private static void acceptRequests(ServerSocket server) {
        // stopServer's close makes accept throw; this check then ends the loop.
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                new SessionThread() {
                    @Override
                    public void run() {
                        handleRequest(socket);
                    }
                }.start();
            } catch (Exception e) {
                // An exception after close is the normal way the loop ends, so only errors on a
                // still-open socket are logged.
                if (!server.isClosed()) {
                    LogUtil.e(e);
                }
            }
        }
    }

    private static void handleRequest(Socket socket) {
        BaseProtocolHandler handler = null;
        try {
            InputStream is = socket.getInputStream();
            OutputStream os = socket.getOutputStream();
            // The header is exactly two objects, a String protocol name and an Integer version;
            // other types throw ClassCastException, which the catch below only logs.
            List<Object> header = AmiFileUtil.readObjects(is, 2);
            String request = (String) header.get(0);
            int version = (Integer) header.get(1);
            handler = ProtocolHandlerConfig.getResponseProtocolHandler(request, version);
            // An unknown protocol or version gets no response; the finally block still closes the
            // connection.
            if (handler == null) {
                LogUtil.w("协议" + request + "没有版本" + version + "的响应处理器");
                return;
            }
            handler.setSocket(socket);
            execute(handler, is, os);
        } catch (Exception e) {
            LogUtil.e(e);
            // onException runs only once a handler was found, so failures while reading the header
            // are only logged.
            if (handler != null) {
                handler.onException(e);
            }
        } finally {
            // Runs on every path, including the early return for a missing handler, so each
            // connection is closed after one exchange.
            AmiProtocolClient.close(socket);
        }
    }

    private static void execute(BaseProtocolHandler handler, InputStream is, OutputStream os) throws Exception {
        // Common mode runs an optional read and then an optional write, handing the read list to
        // the write; Customer mode gives a single executeResponse call both streams.
        if (handler.getProtocolMode() == ProtocolMode.Common_Mode) {
            CommonResponseHandler commonHandler = (CommonResponseHandler) handler;
            List<Object> readList = null;
            // When reading is disabled, readList stays null and that null is what
            // executeResponseWrite receives.
            if (commonHandler.isResponseReadEnable()) {
                commonHandler.onBeforeResponseRead();
                readList = commonHandler.executeResponseRead(is);
                commonHandler.onAfterResponseRead(readList);
            }
            if (commonHandler.isResponseWriteEnable()) {
                commonHandler.onBeforeResponseWrite();
                List<Object> writeList = commonHandler.executeResponseWrite(os, readList);
                commonHandler.onAfterResponseWrite(writeList);
            }
        } else {
            CustomerResponseHandler customerHandler = (CustomerResponseHandler) handler;
            customerHandler.onBeforeResponse();
            customerHandler.onAfterResponse(customerHandler.executeResponse(is, os));
        }
    }
}
