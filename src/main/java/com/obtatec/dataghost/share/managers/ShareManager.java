/*
 * Runs a one-app download service. startShare(WIFI) registers a receiver that forwards hotspot
 * state changes as ShareMessage.WIFI_AP_STATE_CHANGED, turns Wi-Fi off, opens the hotspot and
 * starts an ApkServer thread. That thread copies the app's package to storage, binds to the
 * hotspot address and answers each connection on its own thread with the package or an error
 * status. destroy undoes these steps, and the singleton keeps the receiver and server between the
 * two calls.
 */
package com.obtatec.dataghost.share.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.obtatec.dataghost.env.DataGhostApp;
import com.obtatec.dataghost.msg.ExDispatcher;
import com.obtatec.dataghost.sdk.env.AmiConstant;
import com.obtatec.dataghost.sdk.util.AmiApUtil;
import com.obtatec.dataghost.share.ui.ShareMessage;
import com.obtatec.dataghost.share.utils.ApkFileHelper;
import com.obtatec.dataghost.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Shares this app with a phone that lacks it: opens a hotspot and serves the app's package over
 * HTTP on the hotspot address (AmiConstant.HOST_BIND_IP). The share page (assets) names the
 * hotspot and the address, so both are fixed here.
 */
public class ShareManager {
    private static final String TAG = "ShareManager";
    /** Name of the open hotspot the other phone joins. */
    public static final String SHARE_AP_SSID = "DataGhost_Share";
    /** Port of the download address http://HOST_BIND_IP:SHARE_PORT/ */
    public static final int SHARE_PORT = 8080;

    /**
     * Created on the first getInstance call and kept afterwards, so mApkServer and
     * mApStateReceiver survive between startShare and destroy.
     */
    private static ShareManager instance;
    private ApkServer mApkServer;
    private BroadcastReceiver mApStateReceiver;

    private ShareManager() {
    }

    /**
     * Synchronized so that two threads calling at once cannot create two instances.
     */
    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    public void startShare(ShareType type) {
        // Only WIFI is handled; a type without a case does nothing.
        switch (type) {
            case WIFI:
                startWifiShare();
                break;
        }
    }

    private void startWifiShare() {
        Context context = DataGhostApp.getConext();
        // Every hotspot state broadcast is forwarded without reading the intent's extras, so
        // listeners must query the state themselves.
        mApStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ExDispatcher.dispatchMessage(ShareMessage.WIFI_AP_STATE_CHANGED);
            }
        };
        context.registerReceiver(mApStateReceiver, new IntentFilter(WifiManager.WIFI_AP_STATE_CHANGED_ACTION));
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        AmiApUtil.createAP(SHARE_AP_SSID, null);
        // The server thread starts at once and keeps retrying its bind until the hotspot address
        // exists.
        mApkServer = new ApkServer();
        mApkServer.start();
    }

    /**
     * Stops the server, the state receiver and the hotspot started by startShare.
     */
    public void destroy() {
        // Closing the server first stops new downloads before the hotspot goes away; connections
        // already on their own threads run until they finish or their sockets fail.
        if (mApkServer != null) {
            mApkServer.close();
            mApkServer = null;
        }
        // The null check lets destroy run when sharing never started, since unregistering an
        // unknown receiver throws IllegalArgumentException.
        if (mApStateReceiver != null) {
            DataGhostApp.getConext().unregisterReceiver(mApStateReceiver);
            mApStateReceiver = null;
        }
        // Runs unconditionally, even if startShare was never called.
        AmiApUtil.closeAP();
    }

    /**
     * Answers every GET with the app's package. The hotspot address exists only once the hotspot
     * is up, so binding is retried every second until it works or the server is closed.
     */
    private static class ApkServer extends Thread {
        /**
         * Volatile because close() runs on the caller's thread while run() reads the flag on this
         * one.
         */
        private volatile boolean running = true;
        /**
         * Volatile so the bind result is visible to close() on another thread, which needs it to
         * unblock accept.
         */
        private volatile ServerSocket serverSocket;
        /**
         * Set once in run before binding and read by every serve thread; null when the copy
         * failed.
         */
        private File apkFile;

        @Override
        public void run() {
            // The copy happens before binding, so by the first request the file is either in place
            // or known to be missing.
            String apkPath = ApkFileHelper.copyAppApkToSD();
            LogUtil.i(TAG, "分享的安装包：" + apkPath);
            if (apkPath != null) {
                apkFile = new File(apkPath);
            }
            // Example: if the hotspot comes up about 3 s after start, about three binds fail, each
            // followed by a one-second sleep, and a later one succeeds.
            while (running && serverSocket == null) {
                try {
                    // Backlog of 50 queued connections; binding to the hotspot address alone keeps
                    // the server off other interfaces.
                    serverSocket = new ServerSocket(SHARE_PORT, 50, InetAddress.getByName(AmiConstant.HOST_BIND_IP));
                } catch (IOException e) {
                    LogUtil.w(TAG, "分享地址暂不可用：" + e.getMessage());
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                        // close() interrupts this sleep; the thread then ends with no socket to
                        // close.
                        return;
                    }
                }
            }
            while (running) {
                try {
                    // Blocks until a client connects or close() closes the socket, which makes
                    // accept throw.
                    final Socket socket = serverSocket.accept();
                    // A thread per connection lets several phones download at once without holding
                    // up accept.
                    new Thread() {
                        @Override
                        public void run() {
                            serve(socket);
                        }
                    }.start();
                } catch (IOException e) {
                    // After close() the exception is the expected wake-up and is not logged.
                    if (running) {
                        LogUtil.e(e);
                    }
                }
            }
            // close() may have come between binding and accepting.
            close();
        }

        private void serve(Socket socket) {
            try {
                // ISO-8859-1 maps each byte to one char. Only the request line is read; headers
                // and body are left unread.
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
                String requestLine = reader.readLine();
                LogUtil.i(TAG, "分享请求：" + requestLine);
                OutputStream os = socket.getOutputStream();
                // A connection closed before sending a line gives null and is treated as not a
                // GET; "HEAD / HTTP/1.1" gets 405, while any GET path such as "GET /x" gets the
                // package.
                if (requestLine == null || !requestLine.startsWith("GET ")) {
                    os.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
                } else if (apkFile == null || !apkFile.exists()) {
                    os.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
                } else {
                    // Content-Length is the file size, e.g. 5242880 for a 5 MB package;
                    // Connection: close tells the client the response ends when the socket closes.
                    String header = "HTTP/1.1 200 OK\r\n"
                            + "Content-Type: application/vnd.android.package-archive\r\n"
                            + "Content-Length: " + apkFile.length() + "\r\n"
                            + "Content-Disposition: attachment; filename=\"" + ApkFileHelper.APK_FILE_NAME + "\"\r\n"
                            + "Connection: close\r\n\r\n";
                    os.write(header.getBytes("ISO-8859-1"));
                    InputStream is = new FileInputStream(apkFile);
                    try {
                        // Streams 8 KB at a time, so memory use does not grow with the package
                        // size.
                        byte[] buffer = new byte[8192];
                        int length;
                        while ((length = is.read(buffer)) != -1) {
                            os.write(buffer, 0, length);
                        }
                    } finally {
                        is.close();
                    }
                }
                os.flush();
            } catch (IOException e) {
                LogUtil.e(e);
            } finally {
                try {
                    // Runs on every outcome, including write failures when the client leaves
                    // mid-download.
                    socket.close();
                } catch (IOException e) {
                    LogUtil.e(e);
                }
            }
        }

        void close() {
            // Order matters: the flag first, so the accept loop treats the coming exception as
            // shutdown; interrupt wakes a bind-retry sleep; closing the socket unblocks accept.
            running = false;
            interrupt();
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (IOException e) {
                LogUtil.e(e);
            }
        }
    }
}
