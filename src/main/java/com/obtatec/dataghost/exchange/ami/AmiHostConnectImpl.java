/*
 * Hotspot-side connection adapter: it drives AmiHostConnection (start, create and destroy the
 * access point, report connect results, stop) and relays its callbacks and heartbeat failures to
 * HostConnectManager. It does more than relay when a remote user asks to connect: it compares app
 * versions and passes only equal versions on to the manager, while unequal ones are refused and an
 * upgrade starts. startHost must come first, since it hands the listeners to AmiListenerRegister
 * before the SDK host starts.
 */
package com.obtatec.dataghost.exchange.ami;

import com.obtatec.dataghost.exchange.itf.IHostConnect;
import com.obtatec.dataghost.exchange.mgr.HostConnectManager;
import com.obtatec.dataghost.exchange.upgrade.UpgradeManager;
import com.obtatec.dataghost.sdk.AmiHostConnection;
import com.obtatec.dataghost.sdk.callback.AmiListenerRegister;
import com.obtatec.dataghost.sdk.callback.IAmiHostConnectListener;
import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.sdk.heartbeat.IHeartbeatDetectListener;
import com.obtatec.dataghost.sdk.mgr.InfoManager;
import com.obtatec.dataghost.sdk.protocol.ProtocolExecutor;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfo;

/**
 * 热点端实现：调用AmiHostConnection，并把SDK回调转给HostConnectManager
 */
public class AmiHostConnectImpl implements IHostConnect {

    /**
     * Created on the first getInstance call and returned by later ones.
     */
    private static AmiHostConnectImpl instance = null;

    private IAmiHostConnectListener hostConnectListener = new IAmiHostConnectListener() {
        @Override
        public void onAPCreatedSuccess() {
            HostConnectManager.getInstance().handleAPCreateSuccess();
        }

        @Override
        public void onAPFailed(AmiError.APError error) {
            HostConnectManager.getInstance().handleAPCreateFailed(error);
        }

        @Override
        public void onApClosed() {
            HostConnectManager.getInstance().handleApClosed();
        }

        @Override
        public void onRemoteUserDetected(AmiUserInfo userInfo) {
            HostConnectManager.getInstance().handleRemoteUserDetected(userInfo);
        }

        /**
         * 两端应用版本不同时不接入：告诉对端它的版本较低/较高，较新的一端随后发送自己的安装包
         */
        @Override
        public void onConnectAssure(AmiUserInfo userInfo) {
            // A difference of 0 lets the user in. A positive value such as 2 answers
            // Version_Conflict_Low, and a negative one such as -1 answers Version_Conflict_High.
            int versionDiff = InfoManager.getInstance().compareToRemoteVersionCode();
            if (versionDiff == 0) {
                HostConnectManager.getInstance().handleConnectAssure(userInfo);
            } else {
                // The refusal is issued through the manager before the upgrade starts.
                HostConnectManager.getInstance().notifyRemoteConnectResult(userInfo, versionDiff > 0
                        ? AmiError.ConnectError.Version_Conflict_Low : AmiError.ConnectError.Version_Conflict_High);
                UpgradeManager.getInstance().startUpgrade(userInfo);
            }
        }

        @Override
        public void onUserConnectSuccess() {
            HostConnectManager.getInstance().handleUserConnectSuccess();
        }

        @Override
        public void onUserConnectFailed(AmiError.ConnectError error) {
            HostConnectManager.getInstance().handleUserConnectFailed(error);
        }
    };

    /**
     * Heartbeat loss goes through the same handler as a failed connect, as NetWork_Lost; the
     * remote user argument is ignored.
     */
    private IHeartbeatDetectListener heartbeatDetectListener = new IHeartbeatDetectListener() {
        @Override
        public void onHeartbeatDetectFailed(AmiUserInfo remoteUserInfo) {
            HostConnectManager.getInstance().handleUserConnectFailed(AmiError.ConnectError.NetWork_Lost);
        }
    };

    private AmiHostConnectImpl() {
    }

    public static AmiHostConnectImpl getInstance() {
        if (instance == null) {
            instance = new AmiHostConnectImpl();
        }
        return instance;
    }

    @Override
    public void startHost() {
        // Listeners are set before the SDK host starts, so callbacks raised after the start find
        // them.
        AmiListenerRegister.getInstance().setHostConnectListener(hostConnectListener);
        AmiListenerRegister.getInstance().setHeartbeatDetectListener(heartbeatDetectListener);
        AmiHostConnection.getInstance().startHost();
    }

    @Override
    public void createAP() {
        AmiHostConnection.getInstance().createAP();
    }

    @Override
    public void destoryAP() {
        AmiHostConnection.getInstance().destoryAP();
    }

    @Override
    public void changeLocalConnect(AmiError.ConnectError connectError) {
        AmiHostConnection.getInstance().changeLocalConnect(connectError);
    }

    /**
     * 接受连接时，先取得对方的私密空间信息，再通知对方连接成功
     */
    @Override
    public void changeRemoteConnect(AmiUserInfo userInfo, AmiError.ConnectError connectError) {
        // A null error means the connection is accepted; any error skips the swap and is passed on
        // as it is.
        if (connectError == null) {
            ProtocolExecutor.swapDataInfo(userInfo);
        }
        AmiHostConnection.getInstance().changeRemoteConnect(userInfo, connectError);
    }

    @Override
    public void stopHost() {
        AmiHostConnection.getInstance().stopHost();
    }
}
