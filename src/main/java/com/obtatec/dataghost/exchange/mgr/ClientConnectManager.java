/*
 * Drives the client side of an exchange session: starting, scanning for hosts, connecting,
 * reacting to connect results and stopping. The real work is delegated to the IClientConnect
 * implementation from SDKConfig, while progress is recorded in the shared ModelManager client and
 * receive models and announced through ExDispatcher messages. The public start, scan, connect and
 * stop entry points run their main work on new SessionThreads, and the handle* callbacks update
 * the models and can funnel into changeLocalConnectResult. startClient clears the models and
 * starts a scan only if the implementation left the status at SCANNING. On a business-level
 * connect success without REQUEST_NOTIFY support, receiving is started directly through
 * ReceiveManager.
 */
package com.obtatec.dataghost.exchange.mgr;

import com.obtatec.dataghost.exchange.itf.IClientConnect;
import com.obtatec.dataghost.exchange.model.ClientConnectStatus;
import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.exchange.model.ReceiveStatus;
import com.obtatec.dataghost.exchange.msg.ExMessage;
import com.obtatec.dataghost.exchange.util.SessionThread;
import com.obtatec.dataghost.msg.ExDispatcher;
import com.obtatec.dataghost.sdk.env.AmiEnv;
import com.obtatec.dataghost.sdk.env.AmiError.ConnectError;
import com.obtatec.dataghost.sdk.env.AmiError.ScanError;
import com.obtatec.dataghost.sdk.env.AmiError.TransportError;
import com.obtatec.dataghost.sdk.protocol.ProtocolType;
import com.obtatec.dataghost.sdk.state.StateManager;
import com.obtatec.dataghost.sdk.support.SupportInfoManager;
import com.obtatec.dataghost.sdk.vo.connect.AmiHostInfo;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfo;
import com.obtatec.dataghost.util.LogUtil;

import java.util.List;

public class ClientConnectManager {

    /**
     * Chosen once by SDKConfig in the constructor; each operation here ends in a call on this
     * object.
     */
    private IClientConnect iClientConnect;
    private static ClientConnectManager instance = null;

    public static ClientConnectManager getInstance() {
        if (instance == null) {
            instance = new ClientConnectManager();
        }
        return instance;
    }
    
    private ClientConnectManager() {
        iClientConnect = SDKConfig.getClientConnectImpl();
    }
    
    public void startClient() {
        SessionThread thread = new SessionThread() {
            @Override
            public void run() {
                LogUtil.i("client_tag","Client启动");
                StateManager.recordState();
                // The start message is dispatched before clearAllModels, so listeners still see
                // the previous session's model data at that moment.
                ExDispatcher.dispatchMessage(ExMessage.C_START_CLIENT);
                ModelManager.clearAllModels();
                ModelManager.getClientConnectModel().setConnectStatus(ClientConnectStatus.SCANNING);
                iClientConnect.startClient();
                // iClientConnect.startClient may change the status; the scan is only launched when
                // the status is still SCANNING afterwards.
                if (ModelManager.getClientConnectModel().getConnectStatus() == ClientConnectStatus.SCANNING) {
                    startScan();
                }
            }
        };
        thread.start();
    }

    public void startScan() {
        SessionThread thread = new SessionThread() {
            @Override
            public void run() {
                LogUtil.i("client_tag","开始扫描热点");
                // SCANNING is set here again because startScan is public and can be called on its
                // own, not only from startClient.
                ModelManager.getClientConnectModel().setConnectStatus(ClientConnectStatus.SCANNING);
                ExDispatcher.dispatchMessage(ExMessage.C_SCAN_BEGIN);
                iClientConnect.startScanAps();
            }
        };
        thread.start();
    }

    /**
     * Runs synchronously on the caller's thread, unlike the start methods; stopClient calls it
     * from its own SessionThread.
     */
    public void stopScan() {
        LogUtil.i("client_tag","开始停止扫描");
        iClientConnect.stopScanAps();
    }

    public void connectToHost(final AmiHostInfo hostInfo) {
        SessionThread thread = new SessionThread() {
            @Override
            public void run() {
                LogUtil.i("client_tag","开始尝试连接Host:" + hostInfo);
                iClientConnect.connectToHost(hostInfo);
            }
        };
        // These run on the calling thread before the connect thread starts, so a quick result
        // cannot be overwritten by CONNECT_REQUESTING.
        ModelManager.getClientConnectModel().setHostInfo(hostInfo);
        ModelManager.getClientConnectModel().setConnectStatus(ClientConnectStatus.CONNECT_REQUESTING);
        ExDispatcher.dispatchMessage(ExMessage.C_CONNCECT_REQUEST);
        thread.start();
    }

    /**
     * Null means success. Otherwise the error is stored, and any receive still in progress is
     * marked RECEIVE_FAILED with Receive_Connect_Error and stopped. The implementation is always
     * told first.
     */
    public void changeLocalConnectResult(final ConnectError connectError) {
        iClientConnect.changeLocalConnect(connectError);
        // On success the stored error is cleared, so a failure from an earlier attempt does not
        // linger in the model.
        if (connectError == null) {
            LogUtil.i("client_tag","改变Client本地连接状态为成功");
            ModelManager.getClientConnectModel().setConnectStatus(ClientConnectStatus.CONNECTED);
            ModelManager.getClientConnectModel().setConnectError(null);
            ExDispatcher.dispatchMessage(ExMessage.CS_CONNECT_SUCCESS);
        } else {
            LogUtil.w("client_tag","改变Client本地连接状态，错误：" + connectError);
            ModelManager.getClientConnectModel().setConnectStatus(ClientConnectStatus.CONNECT_FAILED);
            ModelManager.getClientConnectModel().setConnectError(connectError);
            // Only a receive for which ReceiveStatus.isReceiving is true is failed and stopped; a
            // receive that is not in progress keeps its status.
            if (ReceiveStatus.isReceiving(ModelManager.getReceiveModel().getReceiveStatus())) {
                LogUtil.w("client_tag","设置传输数据错误：" + TransportError.Receive_Connect_Error);
                ModelManager.getReceiveModel().setReceiveStatus(ReceiveStatus.RECEIVE_FAILED);
                ModelManager.getReceiveModel().setTransportError(TransportError.Receive_Connect_Error);
                ReceiveManager.getInstance().stopReceive(TransportError.Receive_Connect_Error);
            }
            ExDispatcher.dispatchMessage(ExMessage.CS_CONNECT_FAILED);
        }
    }

    /**
     * Only logs and forwards to the implementation; no model state changes here, so the local side
     * must be updated separately, as stopClient does with changeLocalConnectResult.
     */
    public void notifyRemoteConnectResult(AmiUserInfo userInfo, ConnectError connectError) {
        if (connectError == null) {
            LogUtil.i("client_tag","尝试向远程通知Client连接状态为成功");
        } else {
            LogUtil.w("client_tag","尝试向远程通知Client连接状态，错误：" + connectError);
        }
        iClientConnect.changeRemoteConnect(userInfo,connectError);
    }

    /**
     * Stops only when the given session equals AmiEnv's current session, so a stop carrying an
     * older session number is ignored.
     */
    public void stopClient(int sesson) {
        if (sesson == AmiEnv.getSession()) {
            stopClient();
        }
    }

    public void stopClient() {
        SessionThread thread = new SessionThread() {
            @Override
            public void run() {
                // Scanning or idle: status becomes NIL and scanning stops. Connected with an
                // unfinished receive: both sides are cancelled with Either_User_Cancel. Any other
                // status goes straight to the common teardown below.
                if (ModelManager.getClientConnectModel().getConnectStatus() == ClientConnectStatus.SCANNING
                        || ModelManager.getClientConnectModel().getConnectStatus() == ClientConnectStatus.NIL) {
                    ModelManager.getClientConnectModel().setConnectStatus(ClientConnectStatus.NIL);
                    stopScan();
                } else if (ModelManager.getClientConnectModel().getConnectStatus() == ClientConnectStatus.CONNECTED) {
                    if (ModelManager.getReceiveModel().getReceiveStatus() != ReceiveStatus.RECEIVE_SUCCESS
                            && ModelManager.getReceiveModel().getReceiveStatus() != ReceiveStatus.RECEIVE_FAILED) {
                        LogUtil.i("client_tag","开始关闭Client本地连接");
                        // The local change runs first, so any receive in progress is stopped with
                        // Receive_Connect_Error and the status is CONNECT_FAILED before the remote
                        // side is told.
                        changeLocalConnectResult(ConnectError.Either_User_Cancel);
                        LogUtil.i("client_tag","开始关闭Client远程连接");
                        notifyRemoteConnectResult(ModelManager.getClientConnectModel().getRemoteUserInfo(),
                                ConnectError.Either_User_Cancel);
                    }
                }
                LogUtil.i("client_tag","Client停止");
                ExDispatcher.dispatchMessage(ExMessage.C_STOP_CLIENT);
                iClientConnect.stopClient();
                // Models are cleared last, after C_STOP_CLIENT and the implementation stop, so
                // work triggered by those steps still sees the final session state.
                ModelManager.clearAllModels();
            }
        };
        thread.start();
    }

    public void handleScanResult(List<AmiHostInfo> hostInfoList) {
        // hostInfoList must not be null, since size() is called here; each callback replaces the
        // model's host list with the new one.
        LogUtil.d("client_tag","回调-扫描发现设备" + hostInfoList.size() + "个:" + hostInfoList);
        ModelManager.getClientConnectModel().setAvaiHostInfoList(hostInfoList);
        ExDispatcher.dispatchMessage(ExMessage.C_SCAN_SUCCESS);
    }

    public void handleScanFailed(ScanError scanError) {
        LogUtil.e("client_tag","回调-扫描设备失败,原因：" + scanError);
        // Only Over_Time retries, at most 5 times, counted in the model's reScanTimes. After the
        // fifth retry, and on other errors, SCAN_FAILED is set and C_SCAN_FAILED dispatched.
        if (scanError == ScanError.Over_Time) {
            int reScanTimes = ModelManager.getClientConnectModel().getReScanTimes();
            if (reScanTimes < 5) {
                ModelManager.getClientConnectModel().setReScanTimes(reScanTimes + 1);
                LogUtil.w("client_tag","扫描失败，自动重启扫描，此为第" + (reScanTimes + 1) + "次");
                // Restarts scanning on the callback thread through the implementation directly,
                // without the SCANNING status or C_SCAN_BEGIN that startScan would set. For
                // example, with reScanTimes at 4 this stores 5; the next Over_Time sees 5 and
                // falls through to failure.
                iClientConnect.stopScanAps();
                iClientConnect.startScanAps();
                return;
            }
            LogUtil.e("client_tag","已超过最大重新扫描次数5，放弃扫描");
        }
        ModelManager.getClientConnectModel().setConnectStatus(ClientConnectStatus.SCAN_FAILED);
        ModelManager.getClientConnectModel().setScanError(scanError);
        iClientConnect.stopScanAps();
        ExDispatcher.dispatchMessage(ExMessage.C_SCAN_FAILED);
    }

    /**
     * Only logs; the connection is counted as established only when handleUserConnectSuccess runs.
     */
    public void handleNetWorkConnectSuccess(AmiUserInfo userInfo) {
        LogUtil.i("client_tag","回调-物理网络连通成功，远程用户：" + userInfo);
    }

    public void handleRemoteUserDetected(AmiUserInfo userInfo) {
        LogUtil.i("client_tag","回调-发现远程用户信息：" + userInfo);
        // The stored remote user is what stopClient later passes to notifyRemoteConnectResult when
        // cancelling.
        ModelManager.getClientConnectModel().setRemoteUserInfo(userInfo);
        SupportInfoManager.getInstance().analyseSupportInfo(userInfo);
    }

    public void handleUserConnectSuccess() {
        LogUtil.i("client_tag","回调-业务连通成功");
        changeLocalConnectResult(null);
        // Without REQUEST_NOTIFY support, receiving is set up right after connecting, with
        // initReceive called before prepareReceive.
        if (!ProtocolType.isProtocolSupported(ProtocolType.REQUEST_NOTIFY)) { // 针对非交互流程，如果没有事件机制
            ReceiveManager.getInstance().initReceive(); // 开始数据接收逻辑
            ReceiveManager.getInstance().prepareReceive();
        }
    }

    public void handleUserConnectFailed(ConnectError connectError) {
        LogUtil.w("client_tag","回调-业务连通失败：" + connectError);
        // A failure reported after a successful receive is ignored, so the finished transfer is
        // not turned into CONNECT_FAILED or RECEIVE_FAILED.
        if (ModelManager.getReceiveModel().getReceiveStatus() != ReceiveStatus.RECEIVE_SUCCESS){
            changeLocalConnectResult(connectError);
        }
    }

}
