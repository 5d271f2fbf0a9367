package com.obtatec.dataghost.sdk.protocol.transport;

import com.obtatec.dataghost.data.DataType;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发送数据：先写包信息，再按包、按数据项写出每个文件（长度 + 内容，-1 表示不发送内容），
 * 最后读接收端的结果（是否已收齐全部包）。
 * The request carries either a list of packages (versions 1 and 2) or one package (version 3
 * and retries).
 */
public class TransDataV1RequestHandler extends CommonRequestHandler {

    /**
     * Per package type: the handler whose request broke off and waits for the receiver to ask for
     * the package again, or ASKED_AGAIN when the receiver asked before the break reached this side.
     */
    private static final Map<DataType, Object> waitingHandlers = new HashMap<DataType, Object>();
    private static final Object ASKED_AGAIN = new Object();

    private List<TransportPackage> packages = null;

    /**
     * The receiver asked for a package of this type again: its broken request stops waiting.
     */
    public static void cancelWaiting(DataType dataType) {
        synchronized (waitingHandlers) {
            Object waiting = waitingHandlers.remove(dataType);
            if (waiting == null) {
                waitingHandlers.put(dataType, ASKED_AGAIN);
            } else if (waiting != ASKED_AGAIN) {
                ((TransDataV1RequestHandler) waiting).cancelTimer();
            }
        }
    }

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
                    // A stop ends the stream, not only the next item.
                    if (AmiSender.getInstance().isSendStoped()) {
                        throw new IllegalStateException("发送已停止");
                    }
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
        if (AmiSender.getInstance().isSendStoped()) {
            return;
        }
        IAmiSendListener sendListener = AmiListenerRegister.getInstance().getSendListener();
        for (TransportPackage transportPackage : packages) {
            sendListener.onSendDataPackageSuccess(transportPackage);
        }
        if ((Boolean) objList.get(0)) {
            sendListener.onSendDataTotalSuccess();
        }
    }

    /**
     * A broken transfer first waits for the receiver's retry request (startTimer, cancelled through
     * cancelWaiting by RetryResponseHandler); when the wait times out the send fails.
     */
    @Override
    public void onException(Exception e) {
        if (AmiSender.getInstance().isSendStoped()) {
            return;
        }
        if (!(e instanceof SocketWaitTimeoutException)) {
            waitForRetry();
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

    /**
     * Starts the wait unless the receiver has already asked for one of these packages again.
     */
    private void waitForRetry() {
        synchronized (waitingHandlers) {
            boolean isAskedAgain = false;
            if (packages != null) {
                for (TransportPackage transportPackage : packages) {
                    if (waitingHandlers.get(transportPackage.getDataType()) == ASKED_AGAIN) {
                        waitingHandlers.remove(transportPackage.getDataType());
                        isAskedAgain = true;
                    } else {
                        waitingHandlers.put(transportPackage.getDataType(), this);
                    }
                }
            }
            if (!isAskedAgain) {
                startTimer();
            }
        }
    }
}
