/*
 * Receives the package list sent before any data. Begin is reported before reading, the list read
 * from the stream replaces the receive model's announced packages, and success is reported
 * afterwards. That stored list sets the count TransDataV1ResponseHandler compares against to
 * detect a complete receive. A failure only notifies the receive listener; nothing else is undone.
 */
package com.obtatec.dataghost.sdk.protocol.transport;

import com.obtatec.dataghost.sdk.callback.AmiListenerRegister;
import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.sdk.mgr.AmiModelManager;
import com.obtatec.dataghost.sdk.protocol.CommonResponseHandler;
import com.obtatec.dataghost.sdk.protocol.ProtocolType;
import com.obtatec.dataghost.sdk.util.AmiFileUtil;

import java.io.InputStream;
import java.util.List;

/**
 * 接收数据信息：保存对端将要发送的全部 TransportPackage
 */
public class TransInfoV2ResponseHandler extends CommonResponseHandler {

    @Override
    public String getProtocolType() {
        return ProtocolType.REQUEST_TRANS_INFO;
    }

    @Override
    public void onBeforeResponseRead() throws Exception {
        AmiListenerRegister.getInstance().getReceiveListener().onReceiveInfoTotalBegin();
    }

    @Override
    public List<Object> executeResponseRead(InputStream is) throws Exception {
        AmiModelManager.getAmiReceiveModel().setTransportPackages(AmiFileUtil.readPackages(is, this));
        return null;
    }

    @Override
    public void onAfterResponseRead(List<Object> objList) throws Exception {
        AmiListenerRegister.getInstance().getReceiveListener().onReceiveInfoTotalSuccess();
    }

    @Override
    public void onException(Exception e) {
        AmiListenerRegister.getInstance().getReceiveListener()
                .onReceiveInfoTotalFailed(AmiError.TransportError.Receive_Connect_Error);
    }
}
