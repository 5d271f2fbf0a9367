package com.obtatec.dataghost.exchange.ami;

import com.obtatec.dataghost.exchange.itf.IHostConnect;
import com.obtatec.dataghost.exchange.mgr.HostConnectManager;
import com.obtatec.dataghost.sdk.AmiHostConnection;
import com.obtatec.dataghost.sdk.callback.AmiListenerRegister;
import com.obtatec.dataghost.sdk.callback.IAmiHostConnectListener;
import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.sdk.protocol.ProtocolExecutor;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfo;

/**
 * 热点端实现：调用AmiHostConnection，并把SDK回调转给HostConnectManager
 */
public class AmiHostConnectImpl implements IHostConnect {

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

        @Override
        public void onConnectAssure(AmiUserInfo userInfo) {
            HostConnectManager.getInstance().handleConnectAssure(userInfo);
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
        AmiListenerRegister.getInstance().setHostConnectListener(hostConnectListener);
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
