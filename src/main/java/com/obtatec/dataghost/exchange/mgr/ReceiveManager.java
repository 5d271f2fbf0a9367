/*
 * Drives the receiving side of a data transfer. Callbacks from the receive implementation update
 * the shared receive model and broadcast matching messages through ExDispatcher. The expected
 * order is prepare, info begin, info success (which sums sizes and counts packages), data begin,
 * then per-package and per-item callbacks with stream updates, and finally total success or
 * failure. Both final outcomes record the local result and then start recovery and persistence on
 * a background thread. Frequent progress messages are throttled by one time filter shared by the
 * item and stream callbacks.
 */
package com.obtatec.dataghost.exchange.mgr;

import com.obtatec.dataghost.exchange.itf.IReceive;
import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.exchange.model.ReceiveStatus;
import com.obtatec.dataghost.exchange.model.RecoverStatus;
import com.obtatec.dataghost.exchange.msg.ExMessage;
import com.obtatec.dataghost.exchange.util.SessionThread;
import com.obtatec.dataghost.msg.ExDispatcher;
import com.obtatec.dataghost.sdk.AmiReceiver;
import com.obtatec.dataghost.sdk.env.AmiError.TransportError;
import com.obtatec.dataghost.sdk.mgr.AmiModelManager;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfo;
import com.obtatec.dataghost.sdk.vo.transport.ITransportItem;
import com.obtatec.dataghost.sdk.vo.transport.TransportPackage;
import com.obtatec.dataghost.util.LogUtil;
import com.obtatec.dataghost.util.TimeFilter;

import java.util.List;

public class ReceiveManager {

    /**
     * Lazily created on the first getInstance call and reused afterwards.
     */
    private static ReceiveManager instance = null;
    private IReceive iReceive;
    /**
     * Shared by the item-begin, item-success and stream-update callbacks, so a check passed by any
     * one of them also delays the progress messages of the others.
     */
    private TimeFilter mTimeFilter = new TimeFilter(700);

    private ReceiveManager() {
        // The receive implementation is taken from SDKConfig once, when the singleton is built;
        // initReceive and stopReceive only delegate to it.
        iReceive = SDKConfig.getReceiveImpl();
    }

    public static ReceiveManager getInstance() {
        if (instance == null) {
            instance = new ReceiveManager();
        }
        return instance;
    }

    public void initReceive() {
        iReceive.initReceive();
    }

    public void stopReceive(TransportError transportError) {
        iReceive.stopReceive(transportError);
    }

    public void prepareReceive() {
        // Transfer models are cleared before the status is set, so counts and sizes from an
        // earlier transfer do not carry into this one.
        ModelManager.clearTransModels();
        ModelManager.getReceiveModel().setReceiveStatus(ReceiveStatus.RECEIVE_PREPARE);
        ExDispatcher.dispatchMessage(ExMessage.RECEIVE_PREPARE);
    }

    public void handleReceiveInfoTotalBegin() {
        LogUtil.d("开始接收数据信息");
        ModelManager.getReceiveModel().setReceiveStatus(ReceiveStatus.RECEIVING_INFO);
        ExDispatcher.dispatchMessage(ExMessage.RECEIVE_INFO_BEGIN);
    }

    public void handleReceiveInfoTotalSuccess() {
        LogUtil.d("成功接收数据信息");
        // Walks every item of every announced package so the receive model can accumulate
        // per-data-type and total sizes before any data arrives.
        List<TransportPackage> transportPackages = AmiModelManager.getAmiReceiveModel().getTransportPackages();
        for (TransportPackage transportPackage : transportPackages) {
            List<ITransportItem> iTransportItems = transportPackage.getTransportItemList();
            for (ITransportItem iTransportItem : iTransportItems) {
                ModelManager.getReceiveModel().updateDataTypeNeedCompletedSizeMap(iTransportItem);
                ModelManager.getReceiveModel().updateTotalSize(iTransportItem);
            }
        }
        // The total counts packages, not items: for example, 3 packages with 10 items each give a
        // total of 3, which matches the per-package increment in handleReceiveDataPackageSuccess.
        ModelManager.getReceiveModel().setTotalCount(transportPackages.size());
        // handleReceiveDataTotalBegin checks for this status before it starts receiving data.
        ModelManager.getReceiveModel().setReceiveStatus(ReceiveStatus.PREPARE_RECEIVE_DATA);
        ExDispatcher.dispatchMessage(ExMessage.RECEIVE_INFO_SUCCESS);
    }

    public void handleReceiveInfoTotalFailed(TransportError transportError) {
        LogUtil.e("接收数据信息失败： " + transportError);
        // The receive status is left as it was; only the failure message is sent.
        ExDispatcher.dispatchMessage(ExMessage.RECEIVE_INFO_FAILED);
    }

    public void handleReceiveDataTotalBegin() {
        LogUtil.d("开始接收数据");
        // Data receiving starts only after info success. A repeated begin call finds
        // RECEIVING_DATA and is ignored, so the start time and recovery setup happen once.
        if (ModelManager.getReceiveModel().getReceiveStatus() ==
                ReceiveStatus.PREPARE_RECEIVE_DATA) {
            ModelManager.getReceiveModel().setReceiveStatus(ReceiveStatus.RECEIVING_DATA);
            ModelManager.getReceiveModel().recordStartTime();
            RecoverManager.getInstance().initRevover();
            ExDispatcher.dispatchMessage(ExMessage.RECEIVE_DATA_BEGIN);
            ExDispatcher.dispatchMessage(ExMessage.RECEIVE_DATA_PROCESS_UPDATE);
            // The need-start flag is set before the activity-start message is dispatched.
            ModelManager.getReceiveModel().setNeedStartReceive(true);
            ExDispatcher.dispatchMessage(ExMessage.RECEIVE_DATA_ACTIVITY_START);
        }
    }



    public void handleReceiveDataPackageBegin(TransportPackage transportPackage) {
        LogUtil.d("开始接收数据类型：", transportPackage.getDataType());
        ModelManager.getReceiveModel().setCurrentDataType(transportPackage.getDataType());
        ExDispatcher.dispatchMessage(ExMessage.RECEIVE_DATA_PROCESS_UPDATE);
    }

    public void handleReceiveDataItemBegin(ITransportItem transportItem) {
        LogUtil.d("开始接收数据项：", transportItem);
        // Item starts produce a progress message only when the time filter allows one.
        if (mTimeFilter.checkActionTime()) {
            ExDispatcher.dispatchMessage(ExMessage.RECEIVE_DATA_PROCESS_UPDATE);
        }
    }

    public void handleReceiveDataItemSuccess(ITransportItem transportItem) {
        LogUtil.d("成功接收数据项：", transportItem);
        ModelManager.getReceiveModel().onStreamItemComplete(transportItem);
        if (mTimeFilter.checkActionTime()) {
            ExDispatcher.dispatchMessage(ExMessage.RECEIVE_DATA_PROCESS_UPDATE);
        }
    }

    public void handleReceiveDataPackageSuccess(TransportPackage transportPackage) {
       LogUtil.d("成功接收数据类型：", transportPackage.getDataType());
        AmiModelManager.getAmiReceiveModel().setReceivedtransportPackage(transportPackage);
        // Counts finished packages, the same unit as the total count.
        int count = ModelManager.getReceiveModel().getCompleteCount();
        ModelManager.getReceiveModel().setCompleteCount(count + 1);
        // The package is stored for recovery after it has been counted.
        RecoverManager.getInstance().saveToPreferences(transportPackage);
        ExDispatcher.dispatchMessage(ExMessage.RECEIVE_DATA_PROCESS_UPDATE);
    }

    public void handleReceiveDataTotalSuccess() {
        LogUtil.d("成功接收数据");
       // A null error marks local success; the background recovery then starts in both this path
       // and the failure path.
       changeLocalReceiveResult(null);
       handleReceiveData();
    }

    private void handleReceiveData() {
        new SessionThread() {
            @Override
            public void run() {

                // Runs off the calling thread and skips the whole sequence if a recovery is
                // already in progress. The steps run in order: prepare, recover, start
                // persistence, and finally clear the SDK transfer models.
                if (!RecoverStatus.isRecovering(ModelManager.getRecoverModel().getRecoverStatus())) {
                    RecoverManager.getInstance().prepareRecover();
                    RecoverManager.getInstance().recover();
                    DataPersistenceManager.getInstance().startDataPersistence();
                    AmiModelManager.clearTransAmiModels();
                } else {
                    LogUtil.e("此时正在恢复中，放弃此次恢复");
                }
            }
        }.start();
    }

    /**
     * A failed item does not change the receive status; it sends an unthrottled progress update,
     * as a failed package does.
     */
    public void handleReceiveDataItemFailed(ITransportItem transportItem, TransportError transportError) {
        LogUtil.e("接收数据项失败： " + transportError + ", 数据项：" + (transportItem == null ? "无" : transportItem));
        ExDispatcher.dispatchMessage(ExMessage.RECEIVE_DATA_PROCESS_UPDATE);
    }

    public void handleReceiveDataPackageFailed(TransportPackage transportPackage, TransportError transportError) {
        LogUtil.e("接收数据类型失败： " + transportError + ", 数据类型："
                + (transportPackage == null ? "无" : transportPackage.getDataType()));
        ExDispatcher.dispatchMessage(ExMessage.RECEIVE_DATA_PROCESS_UPDATE);
    }

    public void handleReceiveDataTotalFailed(TransportError transportError) {
        LogUtil.e("接收数据失败handleReceiveDataTotalFailed：" + transportError);
       changeLocalReceiveResult(transportError);
       handleReceiveData();
    }

    public void handleReceiveStreamUpdate(ITransportItem transportItem, long completedSize) {
          LogUtil.d("接受到的数据：" + transportItem + ",数据大小为" + completedSize);
          // The model records the completed size for the item first; the progress message is
          // throttled.
          ModelManager.getReceiveModel().onStreamUpdate(transportItem, completedSize);
          if (mTimeFilter.checkActionTime()) {
              ExDispatcher.dispatchMessage(ExMessage.RECEIVE_DATA_PROCESS_UPDATE);
          }
    }

    /**
     * A null error sets RECEIVE_SUCCESS and clears any stored error. A non-null error sets
     * RECEIVE_FAILED and keeps the error. When isReceiveError holds, the remote user is also asked
     * to stop sending before the local status changes. In both paths a progress update is sent
     * before the final outcome message.
     */
    public void changeLocalReceiveResult(TransportError receiveError) {
        if (receiveError == null) {
            LogUtil.i("改变本地接收状态为成功");
            ModelManager.getReceiveModel().setReceiveStatus(ReceiveStatus.RECEIVE_SUCCESS);
            ModelManager.getReceiveModel().setTransportError(null);
            ExDispatcher.dispatchMessage(ExMessage.RECEIVE_DATA_PROCESS_UPDATE);
            ExDispatcher.dispatchMessage(ExMessage.RECEIVE_DATA_SUCCESS);
        } else {
            LogUtil.w("改变本地接收状态，错误：" + receiveError);
            if (TransportError.isReceiveError(receiveError)) {
                notifyRemoteReceiveResult(ModelManager.getClientConnectModel().getRemoteUserInfo(), receiveError);
            }
            ModelManager.getReceiveModel().setReceiveStatus(ReceiveStatus.RECEIVE_FAILED);
            ModelManager.getReceiveModel().setTransportError(receiveError);
            ExDispatcher.dispatchMessage(ExMessage.RECEIVE_DATA_PROCESS_UPDATE);
            ExDispatcher.dispatchMessage(ExMessage.RECEIVE_DATA_FAILED);
        }
    }
    
  /**
   * Does nothing when the error is null; otherwise it passes the remote user and the error to
   * AmiReceiver.
   */
  public void notifyRemoteReceiveResult(AmiUserInfo remoteAmiUserInfo, TransportError transportError) {
      if (transportError != null) {
          LogUtil.w("client_tag","尝试向远程通知接收状态，错误："+ transportError);
          AmiReceiver.getInstance().notifyStopSend(remoteAmiUserInfo, transportError);
      }
    }
}
