/*
 * Coordinates the sending side of a transfer: transport calls go to an ISend implementation, and
 * transport callbacks for the info phase, the data phase (whole transfer, package, item) and
 * stream progress become send-model updates and ExDispatcher messages. State is shared through
 * ModelManager's send model, AmiModelManager's send model and RecordManager. handleSendInfoSuccess
 * reads the packages already held by AmiModelManager, so it depends on them being in place.
 * Item-level and stream progress messages are throttled through one shared TimeFilter, while
 * package and whole-transfer events dispatch progress unthrottled.
 */
package com.obtatec.dataghost.exchange.mgr;

import com.obtatec.dataghost.data.model.ItemsDataModel;
import com.obtatec.dataghost.exchange.itf.ISend;
import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.exchange.model.SendStatus;
import com.obtatec.dataghost.exchange.msg.ExMessage;
import com.obtatec.dataghost.msg.ExDispatcher;
import com.obtatec.dataghost.sdk.AmiSender;
import com.obtatec.dataghost.sdk.env.AmiError.TransportError;
import com.obtatec.dataghost.sdk.mgr.AmiModelManager;
import com.obtatec.dataghost.sdk.util.AmiFileUtil;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfo;
import com.obtatec.dataghost.sdk.vo.transport.ITransportItem;
import com.obtatec.dataghost.sdk.vo.transport.TransportPackage;
import com.obtatec.dataghost.util.LogUtil;
import com.obtatec.dataghost.util.TimeFilter;

import java.util.List;

public class SendManager {
    
    private static SendManager instance = null;
    private ISend iSend;
    /**
     * Shared by the item-begin, item-success and stream-update handlers, so one throttle gates
     * progress messages from all three together.
     */
    private TimeFilter mTimeFilter = new TimeFilter(700);
    
    private SendManager() {
        // The send implementation is fetched once here and reused for every later call on this
        // instance.
        iSend = SDKConfig.getSendImpl();
    }
    
    /**
     * Created lazily on the first call; later calls return the same instance and its single ISend.
     */
    public static SendManager getInstance() {
        if(null == instance) {
            instance = new SendManager();
        }
        return instance;
    }
    
    public void initSend() {
        iSend.initSend();
    }
    
    public void sendPackages(AmiUserInfo userInfo, TransportPackage... packages) {
        iSend.sendPackages(userInfo, packages);
    }
    
    public void sendPackages(AmiUserInfo userInfo, List<TransportPackage> packages) {
        iSend.sendPackages(userInfo, packages);
    }
    
    public void stopSend(TransportError error) {
        iSend.stopSend(error);
    }
    
    public void prepareSend() {
        // Transfer models are cleared before the status is set, so counts and sizes from an
        // earlier transfer do not carry into this one.
        ModelManager.clearTransModels();
        ModelManager.getSendModel().setSendStatus(SendStatus.SEND_PREPARE);
        ExDispatcher.dispatchMessage(ExMessage.SEND_PREPARE);
    }
    
    public void handleSendInfoBegin() {
        LogUtil.d("开始发送数据信息");
        ModelManager.getSendModel().setSendStatus(SendStatus.SENDING_INFO);
        ExDispatcher.dispatchMessage(ExMessage.SEND_INFO_BEGIN);
    }
    
    public void handleSendInfoSuccess() {
        LogUtil.d("成功发送数据信息");
        // Totals are built from the packages AmiModelManager already holds. The total count is the
        // number of packages, not items: two packages of 3 and 5 items give totalCount 2, while
        // the size updates run 8 times.
        List<TransportPackage> packages = AmiModelManager.getAmiSendModel().getTransportPackages();
        for(TransportPackage pkg : packages) {
            List<ITransportItem> items = pkg.getTransportItemList();
            for(ITransportItem item : items) {
                ModelManager.getSendModel().updateDataTypeNeedCompletedSizeMap(item);
                ModelManager.getSendModel().updateTotalSize(item);
            }
        }
        ModelManager.getSendModel().setTotalCount(packages.size());
        
        ExDispatcher.dispatchMessage(ExMessage.SEND_INFO_SUCCESS);
    }
    
    public void handleSendInfoTotalFailed(TransportError error) {
        LogUtil.e("发送数据信息失败： " + error);
        ExDispatcher.dispatchMessage(ExMessage.SEND_INFO_FAILED);
    }
    
    public void handleSendDataTotalBegin() {
        LogUtil.d("开始发送数据");
        ModelManager.getSendModel().setSendStatus(SendStatus.SENDING_DATA);
        ModelManager.getSendModel().recordStartTime();
        ExDispatcher.dispatchMessage(ExMessage.SEND_DATA_BEGIN);
        // A progress update follows the begin message at once, so listeners get the freshly
        // recorded start state before any item arrives.
        ExDispatcher.dispatchMessage(ExMessage.SEND_DATA_PROCESS_UPDATE);
    }
    
    public void handleSendDataPackageBegin(TransportPackage pkg) {
        LogUtil.d("开始发送数据类型：", pkg.getDataType());
        ModelManager.getSendModel().setCurrentDataType(pkg.getDataType());
        ExDispatcher.dispatchMessage(ExMessage.SEND_DATA_PROCESS_UPDATE);
    }
    
    public void handleSendDataItemBegin(ITransportItem item) {
        LogUtil.d("开始发送数据项：", item);
        // Only dispatches when the shared filter allows it, so bursts of item starts do not flood
        // listeners.
        if (mTimeFilter.checkActionTime()) {
            ExDispatcher.dispatchMessage(ExMessage.SEND_DATA_PROCESS_UPDATE);
        }
    }
    
    public void handleSendDataItemSuccess(ITransportItem item) {
        LogUtil.d("成功发送数据项：", item);
        // The send model is updated before the record is marked complete, then progress is
        // dispatched only if the throttle permits.
        ModelManager.getSendModel().onStreamItemComplete(item);
        RecordManager.getInstance().markRecordComplete(item);
        if (mTimeFilter.checkActionTime()) {
            ExDispatcher.dispatchMessage(ExMessage.SEND_DATA_PROCESS_UPDATE);
        }
    }
    
    public void handleSendDataPackageSuccess(TransportPackage pkg) {
        LogUtil.d("成功发送数据类型：", pkg.getDataType());
        // Both success and failure of a package add one here, so completeCount reaches totalCount
        // either way; with 3 packages and one failed, it ends at 3.
        int count = ModelManager.getSendModel().getCompleteCount();
        ModelManager.getSendModel().setCompleteCount( count + 1);
        ExDispatcher.dispatchMessage(ExMessage.SEND_DATA_PROCESS_UPDATE);
        
    }
    
    public void handleSendDataTotalSuccess() {
        LogUtil.d("成功发送数据");
        // Status and success messages go out first. Event completion is marked before it is
        // persisted, and this path also clears the IMEI record and AmiModelManager's transfer
        // models, which the failure path does not.
        changeLocalSendResult(null);
        RecordManager.getInstance().markEventComplete();
        RecordManager.getInstance().persistEvent();
        RecordManager.getInstance().clearImeiRecord();
        RecordManager.getInstance().clearMemoryRecordResult();
        ItemsDataModel.getInstance().clearItemsDatas();
        AmiFileUtil.clearTempDir();
        AmiModelManager.clearTransAmiModels();
    }
    
    public void handleSendDataItemFailed(ITransportItem item, TransportError error) {
        LogUtil.e("发送数据项失败： " + error + ", 数据项：" + (null == item ? "无" : item));
        // An item failure changes no counts or sizes; it only pushes an unthrottled progress
        // refresh.
        ExDispatcher.dispatchMessage(ExMessage.SEND_DATA_PROCESS_UPDATE);
    }
    
    public void handleSendDataPackageFailed(TransportPackage pkg, TransportError error) {
        LogUtil.e("发送数据类型失败： " + error + ", 数据类型：" + (null == pkg ? "无" : pkg.getDataType()));
        int count = ModelManager.getSendModel().getCompleteCount();
        ModelManager.getSendModel().setCompleteCount( count + 1);
        ExDispatcher.dispatchMessage(ExMessage.SEND_DATA_PROCESS_UPDATE);
    }
    
    public void handleSendDataTotalFailed(TransportError error) {
        LogUtil.e("发送数据失败：" +error);
        // The failure path persists the record and clears memory, item data and temp files, but
        // leaves AmiModelManager's transfer models in place.
        changeLocalSendResult(error);
        RecordManager.getInstance().persistRecord();
        RecordManager.getInstance().clearMemoryRecordResult();
        ItemsDataModel.getInstance().clearItemsDatas();
        AmiFileUtil.clearTempDir(); 
    }
    
    public void handleSendStreamUpdate(ITransportItem item, long currentCompletedSize) {
        ModelManager.getSendModel().onStreamUpdate(item, currentCompletedSize);
        if (mTimeFilter.checkActionTime()) {
            ExDispatcher.dispatchMessage(ExMessage.SEND_DATA_PROCESS_UPDATE);
        }
    }
    
    public void changeLocalSendResult(TransportError error) {
        // A null error means success. For a non-null error, the remote peer is notified only when
        // TransportError.isSendError accepts it, and this happens before the local status and
        // error are stored.
        if(null == error) {
            LogUtil.i("改变本地发送状态为成功");
            ModelManager.getSendModel().setSendStatus(SendStatus.SEND_SUCCESS);
            ModelManager.getSendModel().setTransportError(null);
            ExDispatcher.dispatchMessage(ExMessage.SEND_DATA_PROCESS_UPDATE);
            ExDispatcher.dispatchMessage(ExMessage.SEND_DATA_SUCCESS);
        } else {
            LogUtil.w("改变本地发送状态，错误：" + error);
            if(TransportError.isSendError(error)) {
                notifyRemoteSendResult(ModelManager.getHostConnectModel().getRemoteUserInfo(), error);
            }
            ModelManager.getSendModel().setSendStatus(SendStatus.SEND_FAILED);
            ModelManager.getSendModel().setTransportError(error);
            ExDispatcher.dispatchMessage(ExMessage.SEND_DATA_PROCESS_UPDATE);
            ExDispatcher.dispatchMessage(ExMessage.SEND_DATA_FAILED);
        }
    }
    
    public void notifyRemoteSendResult(AmiUserInfo userInfo, TransportError error) {
        // The null check lets direct callers pass a null error without a notification being sent.
        if(null != error) {
            LogUtil.w("client_tag", "尝试向远程通知发送状态，错误：" + error);
            AmiSender.getInstance().notifyStopReceive(userInfo, error);
        }
    }

}
