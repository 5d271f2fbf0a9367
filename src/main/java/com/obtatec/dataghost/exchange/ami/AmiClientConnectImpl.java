/*
 * Receiving-side connection adapter: it calls AmiClientConnection to start, scan, connect, report
 * connect results and stop, and it relays the SDK's connect and heartbeat callbacks to
 * ClientConnectManager. startClient must run first, because it hands both listeners to
 * AmiListenerRegister before the SDK client starts; until then these listeners are not given to
 * the SDK. The other methods pass straight through to the same AmiClientConnection instance.
 */
package com.obtatec.dataghost.exchange.ami;

import com.obtatec.dataghost.exchange.itf.IClientConnect;
import com.obtatec.dataghost.exchange.mgr.ClientConnectManager;
import com.obtatec.dataghost.exchange.upgrade.UpgradeManager;
import com.obtatec.dataghost.sdk.AmiClientConnection;
import com.obtatec.dataghost.sdk.callback.AmiListenerRegister;
import com.obtatec.dataghost.sdk.callback.IAmiClientConnectListener;
import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.sdk.heartbeat.IHeartbeatDetectListener;
import com.obtatec.dataghost.sdk.vo.connect.AmiHostInfo;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfo;

import java.util.List;

/**
 * 接收端实现：调用AmiClientConnection，并把SDK回调转给ClientConnectManager
 */
public class AmiClientConnectImpl implements IClientConnect {

    /**
     * Created on the first getInstance call and shared after that, so the listener fields below
     * exist once.
     */
    private static AmiClientConnectImpl instance = null;

    /**
     * Each callback goes unchanged to the ClientConnectManager handler of the matching name; only
     * onRemoteUserDetected does more.
     */
    private IAmiClientConnectListener clientConnectListener = new IAmiClientConnectListener() {
        @Override
        public void onScanResult(List<AmiHostInfo> hostInfoList) {
            ClientConnectManager.getInstance().handleScanResult(hostInfoList);
        }

        @Override
        public void onScanFailed(AmiError.ScanError error) {
            ClientConnectManager.getInstance().handleScanFailed(error);
        }

        @Override
        public void onNetWorkConnectSuccess(AmiUserInfo userInfo) {
            ClientConnectManager.getInstance().handleNetWorkConnectSuccess(userInfo);
        }

        @Override
        public void onRemoteUserDetected(AmiUserInfo userInfo) {
            // The manager learns of the remote user before the upgrade check starts.
            ClientConnectManager.getInstance().handleRemoteUserDetected(userInfo);
            // 本机应用较新时把安装包发给对端（版本相同或较旧时什么也不做）
            UpgradeManager.getInstance().startUpgrade(userInfo);
        }

        @Override
        public void onUserConnectSuccess() {
            ClientConnectManager.getInstance().handleUserConnectSuccess();
        }

        @Override
        public void onUserConnectFailed(AmiError.ConnectError error) {
            ClientConnectManager.getInstance().handleUserConnectFailed(error);
        }
    };

    /**
     * A failed heartbeat is reported as a connect failure with NetWork_Lost, so it reaches the
     * same handler as a failed connect; the remote user passed in is not used.
     */
    private IHeartbeatDetectListener heartbeatDetectListener = new IHeartbeatDetectListener() {
        @Override
        public void onHeartbeatDetectFailed(AmiUserInfo remoteUserInfo) {
            ClientConnectManager.getInstance().handleUserConnectFailed(AmiError.ConnectError.NetWork_Lost);
        }
    };

    private AmiClientConnectImpl() {
    }

    public static AmiClientConnectImpl getInstance() {
        if (instance == null) {
            instance = new AmiClientConnectImpl();
        }
        return instance;
    }

    @Override
    public void startClient() {
        // Both listeners are set before the SDK client starts, so callbacks it raises once started
        // find them.
        AmiListenerRegister.getInstance().setClientConnectListener(clientConnectListener);
        AmiListenerRegister.getInstance().setHeartbeatDetectListener(heartbeatDetectListener);
        AmiClientConnection.getInstance().startClient();
    }

    @Override
    public void startScanAps() {
        AmiClientConnection.getInstance().startScanAps();
    }

    @Override
    public void stopScanAps() {
        AmiClientConnection.getInstance().stopScanAps();
    }

    @Override
    public void connectToHost(AmiHostInfo hostInfo) {
        AmiClientConnection.getInstance().connect(hostInfo);
    }

    @Override
    public void changeLocalConnect(AmiError.ConnectError connectError) {
        AmiClientConnection.getInstance().changeLocalConnect(connectError);
    }

    @Override
    public void changeRemoteConnect(AmiUserInfo userInfo, AmiError.ConnectError connectError) {
        // Forwards the answer for a remote user unchanged; unlike the hotspot side, no data info
        // is swapped first.
        AmiClientConnection.getInstance().changeRemoteConnect(userInfo, connectError);
    }

    @Override
    public void stopClient() {
        AmiClientConnection.getInstance().stopClient();
    }
}
