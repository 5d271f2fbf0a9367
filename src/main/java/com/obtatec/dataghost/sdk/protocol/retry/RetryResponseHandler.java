/*
 * Sender-side handling of a retry request. The read hook rebuilds the requested package from its
 * DataType and JSON and cancels the broken send's wait for that type. After the default answer is
 * written, the package is sent again to the host model's remote user as a new data request.
 */
package com.obtatec.dataghost.sdk.protocol.retry;

import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.sdk.protocol.AmiProtocolClient;
import com.obtatec.dataghost.sdk.protocol.CommonResponseHandler;
import com.obtatec.dataghost.sdk.protocol.ProtocolType;
import com.obtatec.dataghost.sdk.protocol.transport.TransDataV1RequestHandler;
import com.obtatec.dataghost.sdk.util.AmiFileUtil;
import com.obtatec.dataghost.sdk.vo.transport.TransportPackage;
import com.obtatec.dataghost.util.LogUtil;

import java.io.InputStream;
import java.util.List;

/**
 * 发送端处理重传请求：读出 (DataType, 数据项 JSON)，取消该类型数据包的重传等待，再把该包重新发送一次
 */
public class RetryResponseHandler extends CommonResponseHandler {

    /**
     * Carries the rebuilt package from the read phase to the after-write phase of this same
     * handler; it stays null if the read fails, and then the write hooks are not reached.
     */
    private TransportPackage retryPackage = null;

    @Override
    public String getProtocolType() {
        return ProtocolType.REQUEST_RETRY_TRANS_DATA;
    }

    @Override
    public List<Object> executeResponseRead(InputStream is) throws Exception {
        return AmiFileUtil.readObjects(is, 2);
    }

    @Override
    public void onAfterResponseRead(List<Object> objList) throws Exception {
        retryPackage = AmiFileUtil.buildPackage(this, (DataType) objList.get(0), (String) objList.get(1));
        LogUtil.w("收到重传请求：" + retryPackage);
        // When no broken request is waiting yet, cancelWaiting records the ask instead, so a send
        // that breaks later does not start its timer.
        TransDataV1RequestHandler.cancelWaiting(retryPackage.getDataType());
    }

    /**
     * The package is sent again only after the requester has its answer.
     */
    @Override
    public void onAfterResponseWrite(List<Object> objList) throws Exception {
        AmiProtocolClient.doRequest(ModelManager.getHostConnectModel().getRemoteUserInfo(),
                ProtocolType.REQUEST_TRANS_DATA, retryPackage);
    }
}
