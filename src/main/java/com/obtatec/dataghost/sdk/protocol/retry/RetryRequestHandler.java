/*
 * Sends a retry of transport data to the peer and keeps RetryManager's shared retry status in step
 * with it. The before-write hook sets RETRYING, and the after-write hook resets the status to NIL.
 * Any exception sets RETRY_FAILED and, if the receive model is still RECEIVING_DATA, stops the
 * receiver with a connection error. The write itself refuses to run once AmiReceiver reports that
 * receiving has stopped.
 */
package com.obtatec.dataghost.sdk.protocol.retry;

import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.exchange.model.ReceiveStatus;
import com.obtatec.dataghost.sdk.AmiReceiver;
import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.sdk.protocol.CommonRequestHandler;
import com.obtatec.dataghost.sdk.protocol.ProtocolType;
import com.obtatec.dataghost.sdk.retry.RetryManager;
import com.obtatec.dataghost.sdk.retry.RetryStatus;
import com.obtatec.dataghost.sdk.util.AmiFileUtil;
import com.obtatec.dataghost.sdk.vo.transport.TransportPackage;
import com.obtatec.dataghost.util.CommonUtil;

import java.io.OutputStream;
import java.util.List;

public class RetryRequestHandler extends CommonRequestHandler {
    @Override
    public String getProtocolType() {
        return ProtocolType.REQUEST_RETRY_TRANS_DATA;
    }

    // =============================客户端接收数据==============================================================

    @Override
    public void onBeforeRequestWrite() throws Exception {
        RetryManager.getInstance().setRetryStatus(RetryStatus.RETRYING);
    }

    @Override
    public List<Object> executeRequestWrite(OutputStream os, Object... params) throws Exception {
        // Throwing here instead of writing means no retried data goes out after receiving has
        // stopped. The message says that receiving stopped, so retrying stops.
        if (AmiReceiver.getInstance().isReceiveStoped()) {
            throw new Exception("接收停止,停止重试");
        }
        // params[0] must be the TransportPackage being retried; a missing or differently typed
        // argument fails here with an exception.
        TransportPackage transportPackage = (TransportPackage) params[0];
        // Only the item list is serialized to JSON, and the package's data type is written as a
        // separate object ahead of it.
        String packageJsonStr = CommonUtil.serialize(transportPackage.getTransportItemList());
        return AmiFileUtil.writeObjects(os, transportPackage.getDataType(), packageJsonStr);
    }

    @Override
    public void onAfterRequestWrite(List<Object> objList) throws Exception {
        RetryManager.getInstance().setRetryStatus(RetryStatus.NIL);
    }

    @Override
    public void onException(Exception e) {
        RetryManager.getInstance().setRetryStatus(RetryStatus.RETRY_FAILED);
        // The receiver is stopped only while a receive is still in progress, so a failed retry
        // after receiving has ended does not stop it again.
        if (ModelManager.getReceiveModel().getReceiveStatus() == ReceiveStatus.RECEIVING_DATA) {
            AmiReceiver.getInstance().stopReceive(AmiError.TransportError.Receive_Connect_Error);
        }
    }
}
