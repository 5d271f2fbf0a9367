/*
 * Serves incoming notifications. It reads one NotifyType and acts on it: it starts upgrade
 * reception, prepares data reception, or posts a verification begin or end message through
 * ExDispatcher. Reads and writes must mirror NotifyRequestHandler case by case.
 * Send_Verification_Result reads a second object, and Receive_Prepare writes the Boolean reply
 * that the sender is blocked waiting for.
 */
package com.obtatec.dataghost.sdk.protocol.notify;

import com.obtatec.dataghost.exchange.mgr.ReceiveManager;
import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.exchange.model.RecoverStatus;
import com.obtatec.dataghost.exchange.msg.ExMessage;
import com.obtatec.dataghost.exchange.upgrade.UpgradeManager;
import com.obtatec.dataghost.msg.ExDispatcher;
import com.obtatec.dataghost.sdk.env.AmiEnv;
import com.obtatec.dataghost.sdk.protocol.CustomerResponseHandler;
import com.obtatec.dataghost.sdk.protocol.ProtocolType;
import com.obtatec.dataghost.sdk.util.AmiFileUtil;
import com.obtatec.dataghost.util.LogUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 通知处理类
 */
public class NotifyResponseHandler extends CustomerResponseHandler {

    @Override
    public String getProtocolType() {
        return ProtocolType.REQUEST_NOTIFY;
    }

    @Override
    public List<Object> executeResponse(InputStream is, OutputStream os, Object... objs) throws Exception {
        List<Object> readList = AmiFileUtil.readObjects(is, 1);
        // A null type would make the switch throw NullPointerException.
        NotifyType type = (NotifyType) readList.get(0);
        LogUtil.i("接收到通知请求，通知类型为" + type);
        switch (type) {
            case Upgrade:
                // 初始化升级接收
                UpgradeManager.getInstance().initReceive(AmiEnv.getAmiRole());
                break;
            case Receive_Data:
                // 初始化并准备接收数据
                ReceiveManager.getInstance().initReceive();
                ReceiveManager.getInstance().prepareReceive();
                break;
            case Receive_Verification:
                // 开始密码验证
                ExDispatcher.dispatchMessage(ExMessage.PRIVATE_VERIFICAT_BEGIN);
                break;
            case Send_Verification_Result:
                // 读取密码验证的结果
                readList = AmiFileUtil.readObjects(is, 1);
                boolean isSuccess = (Boolean) readList.get(0);
                LogUtil.i("收到新手机传来消息，已经验证密码成功或者失败" + isSuccess);
                ExDispatcher.dispatchMessage(ExMessage.PRIVATE_VERIFICAT_END, isSuccess);
                break;
            case Receive_Prepare:
                // 正在恢复时不能接收
                if (RecoverStatus.isRecovering(ModelManager.getRecoverModel().getRecoverStatus())) {
                    AmiFileUtil.writeObjects(os, false);
                } else {
                    AmiFileUtil.writeObjects(os, true);
                }
                break;
        }
        // Every case returns null, including Receive_Prepare after it writes its reply.
        return null;
    }

}
