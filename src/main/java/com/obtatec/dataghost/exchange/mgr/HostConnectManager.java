/*
 * Drives the host side of a hotspot session: it starts the host and its access point, reacts to
 * callbacks about AP creation, incoming connection requests and link results, and tears the
 * session down. Steps that may block run on new SessionThread instances, and state lives in the
 * shared host connect model and send model held by ModelManager. After each state change an
 * ExDispatcher message lets listeners react. Platform steps go through the IHostConnect
 * implementation taken from SDKConfig. startHost clears all models first and is the only method
 * that checks that the host connect model exists; the other methods assume it does.
 */
package com.obtatec.dataghost.exchange.mgr;

import com.obtatec.dataghost.exchange.itf.IHostConnect;
import com.obtatec.dataghost.exchange.model.HostConnectModel;
import com.obtatec.dataghost.exchange.model.HostConnectStatus;
import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.exchange.model.SendStatus;
import com.obtatec.dataghost.exchange.util.SessionThread;
import com.obtatec.dataghost.msg.ExDispatcher;
import com.obtatec.dataghost.sdk.callback.AmiListenerRegister;
import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.sdk.state.StateManager;
import com.obtatec.dataghost.sdk.support.SupportInfoManager;
import com.obtatec.dataghost.sdk.util.AmiApUtil;
import com.obtatec.dataghost.sdk.util.AmiWifiUtil;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfo;
import com.obtatec.dataghost.util.LogUtil;

import java.util.concurrent.CountDownLatch;

import static com.obtatec.dataghost.exchange.model.HostConnectStatus.AP_CLOSED;
import static com.obtatec.dataghost.exchange.model.HostConnectStatus.AP_CREATE_FAILED;
import static com.obtatec.dataghost.exchange.model.HostConnectStatus.AP_CREATE_SUCCESS;
import static com.obtatec.dataghost.exchange.model.HostConnectStatus.AP_CREATING;
import static com.obtatec.dataghost.exchange.model.HostConnectStatus.CONNECTED;
import static com.obtatec.dataghost.exchange.model.HostConnectStatus.CONNECT_ASSURING;
import static com.obtatec.dataghost.exchange.model.HostConnectStatus.CONNECT_FAILED;
import static com.obtatec.dataghost.exchange.model.HostConnectStatus.CONNECT_WAITING;
import static com.obtatec.dataghost.exchange.model.SendStatus.SEND_FAILED;
import static com.obtatec.dataghost.exchange.model.SendStatus.SEND_SUCCESS;
import static com.obtatec.dataghost.exchange.msg.ExMessage.CS_CONNECT_FAILED;
import static com.obtatec.dataghost.exchange.msg.ExMessage.CS_CONNECT_SUCCESS;
import static com.obtatec.dataghost.exchange.msg.ExMessage.S_AP_CLEARED;
import static com.obtatec.dataghost.exchange.msg.ExMessage.S_AP_CLOSED;
import static com.obtatec.dataghost.exchange.msg.ExMessage.S_AP_CREATE_BEGIN;
import static com.obtatec.dataghost.exchange.msg.ExMessage.S_AP_CREATE_FAILED;
import static com.obtatec.dataghost.exchange.msg.ExMessage.S_AP_CREATE_SUCCESS;
import static com.obtatec.dataghost.exchange.msg.ExMessage.S_CONNCECT_ASSURE;
import static com.obtatec.dataghost.exchange.msg.ExMessage.S_CONNCECT_WAIT;
import static com.obtatec.dataghost.exchange.msg.ExMessage.S_START_HOST;
import static com.obtatec.dataghost.exchange.msg.ExMessage.S_STOP_HOST;

/**
 * 热点连接过程管理器，单例 */ 

public class HostConnectManager {
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static HostConnectManager instance = null;
    /**
     * Fetched once when the instance is built; every platform step in this class goes through it.
     */
    private IHostConnect iHostConnect = SDKConfig.getHostConnectImpl();
    /**
     * When true, handleConnectAssure accepts each request at once instead of asking the user; it
     * starts false and nothing in this class changes it.
     */
    private boolean isAutoAssure = false;

    private HostConnectManager() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static HostConnectManager getInstance() {
        if (instance == null) {
            instance = new HostConnectManager();
        }
        return instance;
    }

    /** 启动热点 */ 
    public void startHost() {
        // The whole start sequence runs on a new thread, so the caller returns at once; recording
        // state, disabling mobile data and stopping the wifi scan all happen before any model is
        // touched.
        new SessionThread() {
            @Override
            public void run() {
                LogUtil.i("host_tag", "Host启动");
                //记录进入任务之前的APP状态
                StateManager.recordState();
                AmiWifiUtil.setMobileDataStatus(false);
                //关闭wifi扫描
                AmiWifiUtil.stopScan();
                ExDispatcher.dispatchMessage(S_START_HOST);
                // Clearing previous records must come before the implementation's preparation and
                // before the model is read, so nothing from an earlier session carries over.
                ModelManager.clearAllModels(); //清除上次记录

                iHostConnect.startHost(); //前期铺垫

                LogUtil.i("host_tag", "开始建立热点");
                HostConnectModel connectModel = ModelManager.getHostConnectModel();
                // Without a model, AP creation is not attempted and S_AP_CREATE_FAILED is sent
                // with no AP error stored.
                if (connectModel != null) {
                    // The status is set before the message so listeners reading the model see
                    // AP_CREATING; the handleAPCreate* methods later record the outcome.
                    connectModel.setConnectStatus(AP_CREATING);
                    ExDispatcher.dispatchMessage(S_AP_CREATE_BEGIN);
                    iHostConnect.createAP();
                } else {
                    LogUtil.e("host_tag", "model构建失败");
                    ExDispatcher.dispatchMessage(S_AP_CREATE_FAILED);
                }
            }
        }.start();
    }

    /**
     * Destroys the current AP on the caller's thread, then repeats only the creation step of
     * startHost on a new thread, without clearing models or re-running preparation.
     */
    public void recreateAP() {
        LogUtil.i("host_tag", "准备重新开始建立热点");
        iHostConnect.destoryAP();
        new SessionThread() {
            @Override
            public void run() {
                LogUtil.i("host_tag", "开始建立热点");
                ModelManager.getHostConnectModel().setConnectStatus(AP_CREATING);
                ExDispatcher.dispatchMessage(S_AP_CREATE_BEGIN);
                iHostConnect.createAP();
            }
        }.start();
    }

    /**
     * 接受其他设备的连接请求
     */
    public void acceptClient(final AmiUserInfo userInfo) {
        // Local state is marked connected first, which dispatches CS_CONNECT_SUCCESS; then the
        // remote user is stored and records are analysed. The remote notice is sent last, on its
        // own thread. The user stays in the pending list.
        LogUtil.i("host_tag", "接受用户连接请求" + userInfo);
        //修改本地连接状态为成功，固化连接
        changeLocalConnectResult(null);
        //补齐用户信息
        ModelManager.getHostConnectModel().setRemoteUserInfo(userInfo);
        RecordManager.getInstance().analyseRecord();
        new SessionThread() {
            @Override
            public void run() {
                //通知远程设备连接成功
                notifyRemoteConnectResult(userInfo, null);
            }
        }.start();
    }

    /**
     * 拒绝其他设备的连接请求 
     * */ 
    public void refuseClient(final AmiUserInfo userInfo,
            final AmiError.ConnectError connectError) {
        // Only the remote side is told; local status and the pending list are left unchanged.
        LogUtil.w("host_tag", "拒绝用户连接请求" + userInfo);
        new SessionThread() {
            @Override
            public void run() {
                //通知远程设备连接失败
                notifyRemoteConnectResult(userInfo, connectError);
            }
        }.start();
    }

    /**
     * 改变host本地连接结果状态，纯状态机
     * null成功，不为空则为失败原因 
     * */ 
    public void changeLocalConnectResult(AmiError.ConnectError connectError) {
        // The implementation is told first, then the model and listeners. Null means success:
        // status becomes CONNECTED and any stored error is cleared. Non-null means failure: status
        // becomes CONNECT_FAILED and the error is kept.
        iHostConnect.changeLocalConnect(connectError);
        if (connectError == null) {
            LogUtil.i("host_tag", "改变host本地连接状态为成功");
            ModelManager.getHostConnectModel().setConnectStatus(CONNECTED);
            ModelManager.getHostConnectModel().setConnectError(null);
            ExDispatcher.dispatchMessage(CS_CONNECT_SUCCESS);
        } else {
            LogUtil.w("host_tag", "改变host本地连接状态，错误：" + connectError);
            ModelManager.getHostConnectModel().setConnectStatus(CONNECT_FAILED);
            ModelManager.getHostConnectModel().setConnectError(connectError);
            //异常情况下,发送停止
            if (SendStatus.isSending(ModelManager.getSendModel().getSendStatus())) {
                // A transfer cannot go on without the link, so a send in progress is marked
                // SEND_FAILED with Send_Connect_Error and stopped before CS_CONNECT_FAILED goes
                // out.
                ModelManager.getSendModel().setSendStatus(SEND_FAILED);
                ModelManager.getSendModel().setTransportError(
                        AmiError.TransportError.Send_Connect_Error);
                SendManager.getInstance().stopSend(AmiError.TransportError.Send_Connect_Error);
            }
            ExDispatcher.dispatchMessage(CS_CONNECT_FAILED);
        }
    }

    /**
     * 尝试去通知远程设备连接状态的结果。 
     * null成功，不为空为失败原因
     * */ 
    public void notifyRemoteConnectResult(AmiUserInfo userInfo, AmiError.ConnectError connectError) {
        // Runs on the caller's thread; the callers in this class invoke it from a SessionThread. A
        // null error reports success.
        if (connectError == null) {
            LogUtil.i("host_tag", "尝试向远程通知Host连接状态为成功");
        } else {
            LogUtil.w("host_tag", "尝试向远程通知Host连接状态，错误：" + connectError);
        }
        iHostConnect.changeRemoteConnect(userInfo, connectError);
    }

    /**
     * 终止热点，用户主动取消。 释放多线程创建的热点
     */
    public void stopHost() {
        // Teardown runs on a new thread so the caller is not blocked by the wait below.
        new SessionThread() {
            @Override
            public void run() {
                //已连接且未发送完成时，先关闭本地与远程连接
                if (ModelManager.getHostConnectModel().getConnectStatus() == CONNECTED
                        && ModelManager.getSendModel().getSendStatus() != SEND_SUCCESS
                        && ModelManager.getSendModel().getSendStatus() != SEND_FAILED) {
                    // Only entered when connected and the send has neither succeeded nor failed.
                    // Example: CONNECTED while sending cancels both sides; CONNECTED with
                    // SEND_SUCCESS skips straight to closing the AP.
                    LogUtil.i("host_tag", "开始关闭host本地连接");
                    // Marking the local link failed with Either_User_Cancel also stops any running
                    // send through changeLocalConnectResult.
                    changeLocalConnectResult(AmiError.ConnectError.Either_User_Cancel);
                    LogUtil.i("host_tag", "开始关闭host远程连接");

                    //通知远程设备连接失败,独立线程
                    final CountDownLatch latch = new CountDownLatch(1);
                    // The remote notice runs on its own thread so a stalled notice cannot hold
                    // teardown forever; the latch of count 1 is released by this thread or the
                    // timer, whichever finishes first.
                    new SessionThread() {
                        @Override
                        public void run() {
                            notifyRemoteConnectResult(ModelManager.getHostConnectModel()
                                    .getRemoteUserInfo(),
                                    AmiError.ConnectError.Either_User_Cancel);
                            // The count check keeps the later of the two threads from releasing
                            // again.
                            if (latch.getCount() != 0) {
                                latch.countDown();
                            }
                        }
                    }.start();

                    //设置定时器的终止线程
                    new SessionThread() {
                        @Override
                        public void run() {
                            try {
                                //5s后回收
                                int waitCount = 10;
                                // Ten sleeps of 500 ms give a 5000 ms limit; the timer runs the
                                // full time even if the notice finished early, but then does
                                // nothing.
                                while (waitCount != 0) {
                                    waitCount--;
                                    Thread.sleep(500);
                                }
                                if (latch.getCount() != 0) {
                                    LogUtil.e("通知远端socket超时");
                                    latch.countDown();
                                }
                            } catch (Exception e) {
                                LogUtil.e(e);
                            }
                        }
                    }.start();

                    try {
                        // Blocks until the remote notice finishes or 5 s pass, and only then
                        // closes the AP.
                        latch.await();
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }
                LogUtil.i("host_tag", "开始关闭host热点");
                // If the AP is already off, nothing is destroyed and S_STOP_HOST is not sent; a
                // registered listener gets onApClosed directly. Otherwise the AP is destroyed and
                // S_STOP_HOST is dispatched.
                if (!AmiApUtil.isApEnabled()) {
                    if (AmiListenerRegister.getInstance().getHostConnectListener() != null) {
                        AmiListenerRegister.getInstance().getHostConnectListener().onApClosed();
                        LogUtil.i("host_tag", "host热点已经关闭");
                    }
                } else {
                    iHostConnect.destoryAP();
                    LogUtil.i("host_tag", "Host停止");
                    ExDispatcher.dispatchMessage(S_STOP_HOST);
                }
            }
        }.start();
    }

    /**
     * Asks the implementation to stop the host, waits 2 s, then dispatches S_AP_CLEARED; an
     * interrupted sleep is ignored and the message still goes out.
     */
    public void clearHostInfo() {
        new SessionThread() {
            @Override
            public void run() {
                iHostConnect.stopHost();
                try {
                    Thread.sleep(2 * 1000);
                } catch (Exception e) {

                }
                ExDispatcher.dispatchMessage(S_AP_CLEARED);
            }
        }.start();
    }

    /**
     * Announces AP_CREATE_SUCCESS, then moves straight to CONNECT_WAITING, one of the states in
     * which handleConnectAssure takes requests.
     */
    public void handleAPCreateSuccess() {
        LogUtil.i("host_tag", "回调-热点建立成功");
        ModelManager.getHostConnectModel().setConnectStatus(AP_CREATE_SUCCESS);
        ExDispatcher.dispatchMessage(S_AP_CREATE_SUCCESS);
        ModelManager.getHostConnectModel().setConnectStatus(CONNECT_WAITING);
        ExDispatcher.dispatchMessage(S_CONNCECT_WAIT);
    }

    /**
     * The AP error is stored in the model so listeners can read the reason after the message.
     */
    public void handleAPCreateFailed(AmiError.APError apError) {
        LogUtil.e("host_tag", "回调-热点建立失败，错误：" + apError);
        ModelManager.getHostConnectModel().setConnectStatus(AP_CREATE_FAILED);
        ModelManager.getHostConnectModel().setApError(apError);
        ExDispatcher.dispatchMessage(S_AP_CREATE_FAILED);
    }

    /**
     * 发现了直连用户 */ 
    public void handleRemoteUserDetected(AmiUserInfo userInfo) {
        // Only hands the user to SupportInfoManager; connection state is not changed.
        LogUtil.i("host_tag", "回调-发现远程用户信息：" + userInfo);
        SupportInfoManager.getInstance().analyseSupportInfo(userInfo);
    }

    //回调后直接处理接入 包括自动处理，忙处理 和普通正常确认
    public void handleConnectAssure(final AmiUserInfo pendingUserInfo) {
        // Chooses one of three outcomes from the current status: queue the request, repeat success
        // to the connected user, or refuse.
        LogUtil.i("host_tag", "回调-发现以下用户请求连接:" + pendingUserInfo);
        HostConnectStatus connectStatus = ModelManager.getHostConnectModel().getConnectStatus();
        // Requests are taken while waiting, while another request awaits a decision, or after an
        // earlier failure.
        if (connectStatus == CONNECT_WAITING
                || connectStatus == CONNECT_ASSURING || connectStatus
                == CONNECT_FAILED) {
            LogUtil.i("host_tag", "当前热点状态为：" + connectStatus + "，满足接入条件");

            // The pending list is kept free of duplicates by equals, yet a repeated request still
            // goes on to the accept or confirm step below.
            if (ModelManager.getHostConnectModel().getPendingRemoteUserInfoList()
                    .contains(pendingUserInfo)) {
                LogUtil.w("host_tag", "User已存在于等待队列中，拒绝其添加:" + pendingUserInfo);
            } else {
                ModelManager.getHostConnectModel().getPendingRemoteUserInfoList()
                        .add(pendingUserInfo);
            }

            //如果是自动确认，不需要响应用户选择协议
            if (isAutoAssure) {
                // Accepts without user input, which marks the link connected and notifies the
                // remote side.
                LogUtil.i("host_tag", "当前处于自动确认接入模式");
                acceptClient(pendingUserInfo);
            } else {
                LogUtil.i("host_tag", "等待用户确认中 ... ");
                // The request is passed with S_CONNCECT_ASSURE; the decision later comes through
                // acceptClient or refuseClient.
                ModelManager.getHostConnectModel().setConnectStatus(CONNECT_ASSURING);
                ExDispatcher.dispatchMessage(S_CONNCECT_ASSURE, pendingUserInfo);
            }
        } else if (connectStatus == CONNECTED && ModelManager.getHostConnectModel()
                .getRemoteUserInfo().equals(pendingUserInfo)) {
            // A repeated request from the already connected user gets success again instead of
            // being refused.
            LogUtil.w("host_tag", "当前用户已被连接，通知其连接成功");
            new SessionThread() {
                @Override
                public void run() {
                    //通知远程设备连接成功
                    notifyRemoteConnectResult(pendingUserInfo, null);
                }
            }.start();
        } else {
            //状态不满足处理条件,拒绝其连接
            LogUtil.w("host_tag", "当前热点状态为：" + connectStatus + "，不满足接入条件，接入被自动拒绝");
            // Any other state, such as AP_CREATING or CONNECTED with a different user, is refused
            // with Host_AP_Ocuppied.
            refuseClient(pendingUserInfo, AmiError.ConnectError.Host_AP_Ocuppied);
        }
    }

    public void handleUserConnectSuccess() {
        LogUtil.i("host_tag", "回调-业务连通成功");
        // Same local success path acceptClient uses, without notifying the remote side.
        changeLocalConnectResult(null);
    }

    public void handleUserConnectFailed(AmiError.ConnectError connectError) {
        LogUtil.w("host_tag", "回调-业务连通失败：" + connectError);
        // After SEND_SUCCESS a link failure is ignored, so a finished transfer is not marked
        // failed; for example SEND_SUCCESS plus any error leaves the state unchanged.
        if (ModelManager.getSendModel().getSendStatus() != SendStatus.SEND_SUCCESS) {
            changeLocalConnectResult(connectError);
        }
    }

    public void handleApClosed() {
        // Records AP_CLOSED in the model, then announces it.
        ModelManager.getHostConnectModel().setConnectStatus(AP_CLOSED);
        ExDispatcher.dispatchMessage(S_AP_CLOSED);
    }
}
