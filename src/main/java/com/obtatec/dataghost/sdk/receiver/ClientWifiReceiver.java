/*
 * Broadcast receiver that acts only while the client model is connecting to the host's hotspot.
 * Network-state broadcasts are matched against the host SSID. A finished connection to it clears
 * the connecting flag and starts the local server and handshake on a session thread. A drop after
 * an attempt on that SSID was seen, or Wi-Fi being disabled then, starts a reconnect. The
 * attempting field carries this state from one broadcast to the next.
 */
package com.obtatec.dataghost.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.obtatec.dataghost.exchange.util.SessionThread;
import com.obtatec.dataghost.sdk.AmiClientConnection;
import com.obtatec.dataghost.sdk.callback.AmiListenerRegister;
import com.obtatec.dataghost.sdk.env.AmiConstant;
import com.obtatec.dataghost.sdk.env.AmiEnv;
import com.obtatec.dataghost.sdk.mgr.AmiClientConnectModel;
import com.obtatec.dataghost.sdk.mgr.AmiModelManager;
import com.obtatec.dataghost.sdk.protocol.AmiProtocolServer;
import com.obtatec.dataghost.sdk.protocol.ProtocolExecutor;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfo;
import com.obtatec.dataghost.util.LogUtil;

/**
 * 客户端连接热点期间监听WIFI变化。连上Host的热点后启动本地服务并开始与Host握手；
 * 连接中途断开（已开始连接后又断开，或WIFI被关闭）时重新连接。
 */
public class ClientWifiReceiver extends BroadcastReceiver {

    /**
     * 本接收器已看到对该热点的连接开始，此后的断开才算连接中断
     */
    private boolean attempting = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        AmiClientConnectModel connectModel = AmiModelManager.getAmiClientConnectModel();
        // Broadcasts outside a connect attempt are ignored; setConnecting(false) below makes the
        // broadcasts after a success ignored too.
        if (!connectModel.isConnecting()) {
            return;
        }
        final String ssid = connectModel.getHostInfo().getSsid();
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (networkInfo == null) {
                return;
            }
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String currentSsid = wifiManager.getConnectionInfo().getSSID();
            // getSSID reports the name wrapped in double quotes, so the host SSID is quoted before
            // the comparison.
            boolean isHostAp = ("\"" + ssid + "\"").equals(currentSsid);
            if (networkInfo.isConnected() && isHostAp) {
                LogUtil.i("client_tag", "已连上热点：" + ssid);
                attempting = false;
                // Cleared before the handshake starts, so later broadcasts return early and the
                // handshake starts only once.
                connectModel.setConnecting(false);
                startHandshake();
            } else if (networkInfo.isConnectedOrConnecting()) {
                // Once set, this stays true until a connection succeeds or a reconnect starts; a
                // connecting state on another network does not clear it.
                attempting = attempting || isHostAp;
            } else if (attempting) {
                LogUtil.w("client_tag", "连接热点中断：" + networkInfo.getDetailedState());
                reConnect(ssid);
            }
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN);
            // Wi-Fi being disabled counts only after an attempt on the host SSID has begun.
            if (wifiState == WifiManager.WIFI_STATE_DISABLED && attempting) {
                LogUtil.w("client_tag", "连接热点时WIFI被关闭");
                reConnect(ssid);
            }
        }
    }

    /**
     * reConnect会等待，放在会话线程中执行
     */
    private void reConnect(final String ssid) {
        // Cleared so that another disconnect broadcast arriving before the new attempt does not
        // start a second reconnect.
        attempting = false;
        new SessionThread() {
            @Override
            public void run() {
                AmiClientConnection.getInstance().reConnect(ssid, AmiConstant.RECONNECT_TIME);
            }
        }.start();
    }

    private void startHandshake() {
        new SessionThread() {
            @Override
            public void run() {
                // The client's own server is launched before the listener is notified and before
                // swapInfo is called.
                AmiProtocolServer.launchServer(AmiEnv.AmiRole.Client);
                AmiUserInfo hostUserInfo = new AmiUserInfo();
                // The host is addressed at the fixed address and port the Host role binds to in
                // launchServer.
                hostUserInfo.setIp(AmiConstant.HOST_BIND_IP);
                hostUserInfo.setPort(AmiConstant.HOST_BIND_PORT);
                AmiListenerRegister.getInstance().getClientConnectListener()
                        .onNetWorkConnectSuccess(hostUserInfo);
                ProtocolExecutor.swapInfo(hostUserInfo);
            }
        }.start();
    }
}
