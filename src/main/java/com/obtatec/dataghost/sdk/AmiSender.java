/*
 * Sender-side counterpart of the receiver singleton. sendItem picks the protocol call for a
 * version number. stopSend records the first send error in the shared send model, notifies the
 * send listener and stops the request handler. isSendStoped reports whether that error is set, and
 * notifyStopReceive tells the peer on its own SessionThread.
 */
package com.obtatec.dataghost.sdk;

import com.obtatec.dataghost.exchange.util.SessionThread;
import com.obtatec.dataghost.sdk.callback.AmiListenerRegister;
import com.obtatec.dataghost.sdk.callback.IAmiSendListener;
import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.sdk.mgr.AmiModelManager;
import com.obtatec.dataghost.sdk.protocol.ProtocolExecutor;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfo;
import com.obtatec.dataghost.sdk.vo.transport.TransportPackage;
import com.obtatec.dataghost.util.LogUtil;

import java.util.List;

/**
 * 发送者
 */
public class AmiSender {

    private static AmiSender instance = null;

    public static AmiSender getInstance() {
        if (instance == null) {
            instance = new AmiSender();
        }
        return instance;
    }

    private AmiSender() {

    }

    public void sendItem(final AmiUserInfo receiver, final List<TransportPackage> transportPackages,
            int version) {
        // Version 1 and 2 each send the whole list in one call, and 3 sends each package in its
        // own call in list order. Any other value falls back to version 1, so 0 or 4 reach
        // sendInfo.
        switch (version) {
        case 1:
            ProtocolExecutor.sendInfo(receiver, transportPackages);
            break;
        case 2:
            ProtocolExecutor.sendInfoV2(receiver, transportPackages);
            break;
        case 3:
            for (TransportPackage transportPackage : transportPackages) {
                ProtocolExecutor.sendInfoV3(receiver, transportPackage);
            }
            break;
        default:
            ProtocolExecutor.sendInfo(receiver, transportPackages);
        }
    }

    public void stopSend(AmiError.TransportError transportError) {
        // Guarded so only the first error is stored and reported; later calls leave the model and
        // listener untouched.
        if (AmiModelManager.getAmiSendModel().getTransportError() == null) {
            LogUtil.w("设置发送传输错误：" + transportError);
            AmiModelManager.getAmiSendModel().setTransportError(transportError);
            // Used without a null check, so a send listener must be set before the first stop.
            IAmiSendListener sendListener = AmiListenerRegister.getInstance().getSendListener();
            sendListener.onSendDataTotalFailed(AmiModelManager.getAmiSendModel()
                    .getTransportError());
            // The request handler is stopped only when the send model holds one.
            if (AmiModelManager.getAmiSendModel().getTransDataRequestHandler() != null) {
                AmiModelManager.getAmiSendModel().getTransDataRequestHandler().stopRequest();
            }
        }
    }

    public void notifyStopReceive(final AmiUserInfo userInfo, final AmiError.TransportError transportError) {
        // Runs on a new SessionThread so the caller does not block on the protocol call.
        new SessionThread() {

            @Override
            public void run() {
                ProtocolExecutor.notifyStopReceive(userInfo, transportError);
            }
        }.start();
    }

    public boolean isSendStoped() {
        // The stored error doubles as the stop flag; it stays true until the model is cleared.
        return AmiModelManager.getAmiSendModel().getTransportError() != null;
    }
}
