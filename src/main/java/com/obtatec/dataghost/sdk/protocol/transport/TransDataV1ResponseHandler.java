/*
 * Receives one data request: reads the package list, then for each package and item reads a length
 * followed by that many bytes, and stores the file at the receive path for the package's DataType.
 * Afterwards it writes one Boolean telling the sender whether every announced package has now been
 * received. unfinishedPackages holds the packages not yet fully read; onException uses it to mark
 * stored items as existed and to ask the sender for each remaining package again. The handler
 * removes itself from the receive model both after writing and on failure.
 */
package com.obtatec.dataghost.sdk.protocol.transport;

import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.sdk.AmiReceiver;
import com.obtatec.dataghost.sdk.callback.AmiListenerRegister;
import com.obtatec.dataghost.sdk.callback.IAmiReceiveListener;
import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.sdk.mgr.AmiModelManager;
import com.obtatec.dataghost.sdk.mgr.AmiReceiveModel;
import com.obtatec.dataghost.sdk.protocol.CommonResponseHandler;
import com.obtatec.dataghost.sdk.protocol.ProtocolExecutor;
import com.obtatec.dataghost.sdk.protocol.ProtocolType;
import com.obtatec.dataghost.sdk.util.AmiFileUtil;
import com.obtatec.dataghost.sdk.vo.transport.FileTransportItem;
import com.obtatec.dataghost.sdk.vo.transport.ITransportItem;
import com.obtatec.dataghost.sdk.vo.transport.TransportPackage;
import com.obtatec.dataghost.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 接收数据：读包信息，再把每个文件存到 AmiDataStorage 中该类型的目录并设置接收路径；
 * 已存在的数据项（isExisted）不传内容，只设置接收路径。最后回写是否已收齐全部包。
 */
public class TransDataV1ResponseHandler extends CommonResponseHandler {

    /** Packages of this request not yet received completely; asked for again if the stream breaks. */
    private List<TransportPackage> unfinishedPackages = new ArrayList<TransportPackage>();
    /**
     * Recomputed under the receive model's lock after each package and written as the response; it
     * stays false when the request carried no packages.
     */
    private boolean isAllReceived = false;

    @Override
    public String getProtocolType() {
        return ProtocolType.REQUEST_TRANS_DATA;
    }

    @Override
    public List<Object> executeResponseRead(InputStream is) throws Exception {
        IAmiReceiveListener receiveListener = AmiListenerRegister.getInstance().getReceiveListener();
        receiveListener.onReceiveDataTotalBegin();
        // Packages keep the order the sender wrote them in, and the item data that follows comes
        // in that same order.
        unfinishedPackages.addAll(AmiFileUtil.readPackages(is, this));
        // A package leaves the front of the list only after all its items are read, so on a break
        // the list still holds the current package and every later one.
        while (!unfinishedPackages.isEmpty()) {
            TransportPackage transportPackage = unfinishedPackages.get(0);
            receivePackage(is, transportPackage, receiveListener);
            // Removed before onPackageReceived, so a failure in that step does not cause the
            // completed package to be asked for again.
            unfinishedPackages.remove(0);
            onPackageReceived(transportPackage, receiveListener);
        }
        return null;
    }

    /**
     * Items the sender could not send are reported failed and dropped from the package, so the
     * package holds only items with a receive path.
     */
    private void receivePackage(InputStream is, TransportPackage transportPackage,
            final IAmiReceiveListener receiveListener) throws Exception {
        receiveListener.onReceiveDataPackageBegin(transportPackage);
        Iterator<ITransportItem> iterator = transportPackage.getTransportItemList().iterator();
        while (iterator.hasNext()) {
            final FileTransportItem item = (FileTransportItem) iterator.next();
            receiveListener.onReceiveDataItemBegin(item);
            // Each item starts with a Long length; -1 means the sender sent no content because the
            // item already exists or could not be sent.
            long length = (Long) AmiFileUtil.readObjects(is, 1).get(0);
            // The path depends only on the DataType and the sender's path, so a retried item maps
            // to the same file.
            String receivePath = AmiFileUtil.getReceivePath(transportPackage.getDataType(), item.getSendPath());
            // A length of 0 still goes through receiveFile and leaves an empty file.
            if (length >= 0) {
                receiveFile(is, item, receivePath, length, receiveListener);
            } else if (!item.isExisted()) {
                receiveListener.onReceiveDataItemFailed(item, AmiError.TransportError.Receive_Data_Error);
                // Removed from the package's own item list, so later listeners and the package
                // success callback see only items that have a receive path.
                iterator.remove();
                continue;
            }
            item.setReceivePath(receivePath);
            receiveListener.onReceiveDataItemSuccess(item);
        }
    }

    private void receiveFile(InputStream is, final FileTransportItem item, String receivePath, long length,
            final IAmiReceiveListener receiveListener) throws Exception {
        File file = new File(receivePath);
        // Creates any missing directories; a failure here is not checked, and FileOutputStream
        // then throws.
        file.getParentFile().mkdirs();
        OutputStream os = new FileOutputStream(file);
        try {
            AmiFileUtil.copyStream(is, os, length, new AmiFileUtil.ProgressListener() {
                @Override
                public void onProgress(long completedSize) {
                    receiveListener.onReceiveStreamUpdate(item, completedSize);
                }
            });
        } catch (Exception e) {
            // A partial file is closed and deleted so no truncated file stays at the receive path;
            // the exception is rethrown and reaches onException through AmiProtocolServer.
            os.close();
            file.delete();
            throw e;
        }
        os.close();
    }

    /**
     * The package listener adds the package to the model's received list (ReceiveManager); the
     * request that brings the received count up to the announced count completes the receive.
     */
    private void onPackageReceived(TransportPackage transportPackage, IAmiReceiveListener receiveListener) {
        AmiReceiveModel receiveModel = AmiModelManager.getAmiReceiveModel();
        // Adding the package and comparing the counts happen as one step while the model is
        // locked, even when data requests run at once. Example: 3 packages announced and 2 already
        // received; this package makes 3 == 3, so this request reports total success.
        synchronized (receiveModel) {
            receiveListener.onReceiveDataPackageSuccess(transportPackage);
            isAllReceived = receiveModel.getReceivedtransportPackages().size()
                    == receiveModel.getTransportPackages().size();
        }
        // The total-success callback runs outside the lock.
        if (isAllReceived) {
            receiveListener.onReceiveDataTotalSuccess();
        }
    }

    @Override
    public List<Object> executeResponseWrite(OutputStream os, List<Object> readList) throws Exception {
        // This Boolean is what the sender reads in TransDataV1RequestHandler.onAfterRequestRead to
        // decide on onSendDataTotalSuccess.
        return AmiFileUtil.writeObjects(os, isAllReceived);
    }

    @Override
    public void onAfterResponseWrite(List<Object> objList) throws Exception {
        // Deregisters after the answer is written; onException does the same on failure.
        AmiModelManager.getAmiReceiveModel().removeTransDataResponseHandler(this);
    }

    /**
     * A broken stream (not a stop) asks the sender to send every unfinished package again;
     * items already stored are marked existed so their content is not sent twice.
     */
    @Override
    public void onException(Exception e) {
        // Removed before the stop check, so a stopped receive also drops the handler.
        AmiModelManager.getAmiReceiveModel().removeTransDataResponseHandler(this);
        if (AmiReceiver.getInstance().isReceiveStoped()) {
            return;
        }
        LogUtil.e("接收数据中断：" + e);
        for (TransportPackage transportPackage : unfinishedPackages) {
            AmiListenerRegister.getInstance().getReceiveListener()
                    .onReceiveDataPackageFailed(transportPackage, AmiError.TransportError.Receive_Connect_Error);
            for (ITransportItem item : transportPackage.getTransportItemList()) {
                FileTransportItem fileItem = (FileTransportItem) item;
                // receivePackage sets a receive path only after the file is fully read, so these
                // items are complete; marked existed, the sender writes -1 for them on the retry
                // and their content is not sent twice.
                if (fileItem.getReceivePath() != null) {
                    fileItem.setExisted(true);
                }
            }
            // One retry request per unfinished package, sent to the client model's remote user;
            // RetryResponseHandler on the sender then sends the package again.
            ProtocolExecutor.retrySendData(ModelManager.getClientConnectModel().getRemoteUserInfo(),
                    transportPackage);
        }
    }
}
