/*
 * Sends a notification of a given NotifyType to the peer, with extra steps for two types.
 * Send_Verification_Result also writes a Boolean result. Receive_Prepare waits for the peer's
 * Boolean reply and records it as whether the remote side can receive. The method returns null in
 * every case.
 */
package com.obtatec.dataghost.sdk.protocol.notify;

import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.sdk.protocol.CustomerRequestHandler;
import com.obtatec.dataghost.sdk.protocol.ProtocolType;
import com.obtatec.dataghost.sdk.util.AmiFileUtil;
import com.obtatec.dataghost.util.LogUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 发送端通知请求类
 */
public class NotifyRequestHandler extends CustomerRequestHandler {

    @Override
    public String getProtocolType() {
        return ProtocolType.REQUEST_NOTIFY;
    }

    @Override
    public List<Object> executeRequest(InputStream is, OutputStream os, Object... objs) throws Exception {
        // objs[0] is the NotifyType. For Send_Verification_Result, objs[1] must be a Boolean,
        // since unboxing a null throws.
        NotifyType type = (NotifyType) objs[0];
        LogUtil.i("发出通知请求，通知类型为" + type);
        switch (type) {
            case Upgrade:
            case Receive_Data:
            case Receive_Verification:
                // The type is always written first, so NotifyResponseHandler can switch on it
                // before reading anything else.
                AmiFileUtil.writeObjects(os, type);
                break;
            case Send_Verification_Result:
                AmiFileUtil.writeObjects(os, type);
                boolean isSuccess = (Boolean) objs[1];
                AmiFileUtil.writeObjects(os, isSuccess);
                break;
            case Receive_Prepare:
                AmiFileUtil.writeObjects(os, type);
                // Blocks until the peer answers. The peer replies false while it is recovering.
                boolean canReceive = (Boolean) AmiFileUtil.readObjects(is, 1).get(0);
                ModelManager.getHostConnectModel().setRemoteCanReceive(canReceive);
                break;
            default:
                AmiFileUtil.writeObjects(os, type);
                break;
        }

        return null;
    }

}
