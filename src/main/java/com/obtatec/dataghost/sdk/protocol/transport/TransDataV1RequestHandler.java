package com.obtatec.dataghost.sdk.protocol.transport;

import com.obtatec.dataghost.sdk.AmiSender;
import com.obtatec.dataghost.sdk.callback.AmiListenerRegister;
import com.obtatec.dataghost.sdk.callback.IAmiSendListener;
import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.sdk.exception.SocketWaitTimeoutException;
import com.obtatec.dataghost.sdk.protocol.CommonRequestHandler;
import com.obtatec.dataghost.sdk.protocol.ProtocolType;
import com.obtatec.dataghost.sdk.util.AmiFileUtil;
import com.obtatec.dataghost.sdk.vo.transport.FileTransportItem;
import com.obtatec.dataghost.sdk.vo.transport.ITransportItem;
import com.obtatec.dataghost.sdk.vo.transport.TransportPackage;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

/**
 * 发送数据：先写包信息，再按包、按数据项写出每个文件（长度 + 内容，-1 表示不发送内容），
 * 最后读接收端的结果（是否已收齐全部包）。
 * The request carries either a list of packages (versions 1 and 2) or one package (version 3
 * and retries).
 */
public class TransDataV1RequestHandler extends CommonRequestHandler {

    private List<TransportPackage> packages = null;

    @Override
    public String getProtocolType() {
        return ProtocolType.REQUEST_TRANS_DATA;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Object> executeRequestWrite(OutputStream os, Object... params) throws Exception {
        packages = params[0] instanceof TransportPackage
                ? Collections.singletonList((TransportPackage) params[0])
                : (List<TransportPackage>) params[0];
        IAmiSendListener sendListener = AmiListenerRegister.getInstance().getSendListener();
        AmiFileUtil.writePackages(os, packages);
        for (TransportPackage transportPackage : packages) {
            sendListener.onSendDataPackageBegin(transportPackage);
            for (ITransportItem item : transportPackage.getTransportItemList()) {
                if (AmiSender.getInstance().isSendStoped()) {
                    throw new Exception("发送已停止");
                }
                sendItem(os, (FileTransportItem) item, sendListener);
            }
        }
        return null;
    }

    private void sendItem(OutputStream os, final FileTransportItem item, final IAmiSendListener sendListener)
            throws Exception {
        sendListener.onSendDataItemBegin(item);
        if (item.isExisted() || !item.isLegal()) {
            AmiFileUtil.writeObjects(os, -1L);
            if (item.isExisted()) {
                sendListener.onSendDataItemSuccess(item);
            } else {
                sendListener.onSendDataItemFailed(item, AmiError.TransportError.Send_Data_Error);
            }
            return;
        }
        File file = new File(item.getSendPath());
        long length = file.length();
        AmiFileUtil.writeObjects(os, length);
        InputStream is = new FileInputStream(file);
        try {
            AmiFileUtil.copyStream(is, os, length, new AmiFileUtil.ProgressListener() {
                @Override
                public void onProgress(long completedSize) {
                    sendListener.onSendStreamUpdate(item, completedSize);
                }
            });
        } finally {
            is.close();
        }
        sendListener.onSendDataItemSuccess(item);
    }

    /**
     * The receiver answers true when this request completed its whole package list.
     */
    @Override
    public void onAfterRequestRead(List<Object> objList) throws Exception {
        IAmiSendListener sendListener = AmiListenerRegister.getInstance().getSendListener();
        for (TransportPackage transportPackage : packages) {
            sendListener.onSendDataPackageSuccess(transportPackage);
        }
        if ((Boolean) objList.get(0)) {
            sendListener.onSendDataTotalSuccess();
        }
    }

    /**
     * A broken transfer first waits for the receiver's retry request (startTimer, cancelled by
     * RetryResponseHandler); when the wait times out the send fails.
     */
    @Override
    public void onException(Exception e) {
        if (AmiSender.getInstance().isSendStoped()) {
            return;
        }
        if (!(e instanceof SocketWaitTimeoutException)) {
            startTimer();
            return;
        }
        if (packages != null) {
            for (TransportPackage transportPackage : packages) {
                AmiListenerRegister.getInstance().getSendListener()
                        .onSendDataPackageFailed(transportPackage, AmiError.TransportError.Send_Connect_Error);
            }
        }
        AmiSender.getInstance().stopSend(AmiError.TransportError.Send_Connect_Error);
    }
}
