/*
 * Singleton entry point for the receiving side. stopReceive records the first transport error in
 * the shared receive model, reports it to the receive listener and stops every data-response
 * handler. isReceiveStoped reads that same error field, so the error doubles as the stop flag.
 * notifyStopSend tells the peer on a separate SessionThread, and setDataStorage puts the storage
 * into the receive model.
 */
package com.obtatec.dataghost.sdk;

import com.obtatec.dataghost.exchange.util.SessionThread;
import com.obtatec.dataghost.sdk.callback.AmiListenerRegister;
import com.obtatec.dataghost.sdk.callback.IAmiReceiveListener;
import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.sdk.mgr.AmiModelManager;
import com.obtatec.dataghost.sdk.protocol.BaseProtocolHandler;
import com.obtatec.dataghost.sdk.protocol.ProtocolExecutor;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfo;
import com.obtatec.dataghost.util.LogUtil;

/**
 *接收者
 */
public class AmiReceiver {

    private static AmiReceiver instance = null;

    public static AmiReceiver getInstance() {
        if (instance == null) {
            instance = new AmiReceiver();
        }
        return instance;
    }

    private AmiReceiver() {

    }

    public void stopReceive(AmiError.TransportError transportError) {
        // Runs only while no error is stored, so the first error wins, the listener hears of
        // failure once and later calls do nothing.
        if (AmiModelManager.getAmiReceiveModel().getTransportError() == null) {
            LogUtil.w("设置接收传输错误：" + transportError);
            AmiModelManager.getAmiReceiveModel().setTransportError(transportError);
            // The listener is used without a null check, so a receive listener must be registered
            // before a first stop.
            IAmiReceiveListener receiveListener = AmiListenerRegister.getInstance()
                    .getReceiveListener();
            receiveListener.onReceiveDataTotalFailed(AmiModelManager.getAmiReceiveModel()
                    .getTransportError());

            if (AmiModelManager.getAmiReceiveModel().hasTransDataResponseHandler()) {
                // Each response handler held by the receive model is told to stop.
                for (BaseProtocolHandler protocolHandler : AmiModelManager.getAmiReceiveModel()
                        .getTransDataResponseHandlers()) {
                    protocolHandler.stopResponse();
                }
            }
        }
    }

    public void notifyStopSend(final AmiUserInfo userInfo, final AmiError.TransportError transportError) {
        // The protocol call runs on a new SessionThread, so the caller returns without waiting for
        // it.
        new SessionThread() {

            @Override
            public void run() {
                ProtocolExecutor.notifyStopSend(userInfo, transportError);
            }
        }.start();
    }

    public boolean isReceiveStoped() {
        // True once stopReceive has stored any error.
        return AmiModelManager.getAmiReceiveModel().getTransportError() != null;
    }

    public void setDataStorage(AmiDataStorage dataStorage) {
        AmiModelManager.getAmiReceiveModel().setDataStorage(dataStorage);
    }
}
