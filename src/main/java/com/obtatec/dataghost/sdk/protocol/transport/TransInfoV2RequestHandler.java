/*
 * Sends the full package list before any data. The list is stored in the send model, the listener
 * is told the info send began, and the packages are written without file content. A read reply
 * reports onSendInfoSuccess; any exception reports total info failure and stops the whole send
 * with a connect error.
 */
package com.obtatec.dataghost.sdk.protocol.transport;

import com.obtatec.dataghost.sdk.AmiSender;
import com.obtatec.dataghost.sdk.callback.AmiListenerRegister;
import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.sdk.mgr.AmiModelManager;
import com.obtatec.dataghost.sdk.protocol.CommonRequestHandler;
import com.obtatec.dataghost.sdk.protocol.ProtocolType;
import com.obtatec.dataghost.sdk.util.AmiFileUtil;
import com.obtatec.dataghost.sdk.vo.transport.TransportPackage;

import java.io.OutputStream;
import java.util.List;

/**
 * 发送数据信息：将要发送的全部 TransportPackage（不含文件内容）告诉接收端
 */
public class TransInfoV2RequestHandler extends CommonRequestHandler {

    @Override
    public String getProtocolType() {
        return ProtocolType.REQUEST_TRANS_INFO;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Object> executeRequestWrite(OutputStream os, Object... params) throws Exception {
        // params[0] must be a List; passing a single TransportPackage here throws
        // ClassCastException.
        List<TransportPackage> packages = (List<TransportPackage>) params[0];
        // Stored before writing, so the send model holds the list even if the write then fails.
        AmiModelManager.getAmiSendModel().setTransportPackages(packages);
        AmiListenerRegister.getInstance().getSendListener().onSendInfoBegin();
        AmiFileUtil.writePackages(os, packages);
        return null;
    }

    @Override
    public void onAfterRequestRead(List<Object> objList) throws Exception {
        AmiListenerRegister.getInstance().getSendListener().onSendInfoSuccess();
    }

    @Override
    public void onException(Exception e) {
        AmiListenerRegister.getInstance().getSendListener()
                .onSendInfoTotalFailed(AmiError.TransportError.Send_Connect_Error);
        AmiSender.getInstance().stopSend(AmiError.TransportError.Send_Connect_Error);
    }
}
