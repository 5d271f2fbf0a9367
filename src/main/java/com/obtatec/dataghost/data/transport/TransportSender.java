/*
 * Base for the per-type senders. Subclasses supply how selected items are loaded into
 * SendDataInfo, how they are packaged, and which package and item classes to create; this class
 * turns their output into a TransportPackage. Work happens in two phases. loadTransportInfo builds
 * an unpackaged package for the advance announcement. startTansport builds a packaged one, clears
 * the cached data for the type and sends it. dataType has to be set before either phase, because
 * logging, cache clearing and the lookup of items already present all key on it.
 */
package com.obtatec.dataghost.data.transport;

import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.IDataInfo;
import com.obtatec.dataghost.data.SendDataInfo;
import com.obtatec.dataghost.data.model.ItemsDataModel;
import com.obtatec.dataghost.exchange.mgr.SendManager;
import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.sdk.vo.transport.FileTransportItem;
import com.obtatec.dataghost.sdk.vo.transport.TransportPackage;
import com.obtatec.dataghost.util.CommonUtil;
import com.obtatec.dataghost.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class TransportSender {

    /**
     * Set through setDataType by the caller; TransportManager sets it right after creating each
     * sender.
     */
    protected DataType dataType;

    public void startTansport() {
        startTansport(getSelectedDatas());
    }

    public void startTansport(List<IDataInfo> dataInfos) {
        // The package is built before the type's cached item and transport data are cleared,
        // because buildTransportPackage reads TransportDataManager's existed-info map for this
        // type.
        TransportPackage transportPackage = buildDatas(dataInfos);
        LogUtil.i("清除数据");
        ItemsDataModel.getInstance().clearItemDatas(dataType);
        TransportDataManager.getInstance().clearByDataType(dataType);
        sendDatas(transportPackage);
    }

    public List<TransportPackage> loadTransportInfo() {
        List<TransportPackage> transportPackages = new ArrayList<TransportPackage>();
        List<SendDataInfo> sendInfos = loadData();
        TransportPackage transportPackage = buildTransportPackage(sendInfos, false);
        // When there are no send infos the package is null and nothing is added, so the result is
        // an empty list rather than one holding null.
        if (transportPackage != null) {
            transportPackages.add(transportPackage);
        }
        return transportPackages;
    }

    public TransportPackage buildDatas(List<IDataInfo> dataInfos) {
        List<SendDataInfo> sendDataList = loadAndPackageData(dataInfos);
        // Passes isPackaged=true, while loadTransportInfo passes false; createFileTransportItem
        // receives this flag for each item.
        return buildTransportPackage(sendDataList, true);
    }

    protected void sendDatas(TransportPackage transportPackage) {
        if (transportPackage != null) {
            LogUtil.d("数据准备完毕，开始发送..." + dataType);
            SendManager.getInstance()
                    .sendPackages(ModelManager.getHostConnectModel()
                            .getRemoteUserInfo(), transportPackage);
        } else {
            LogUtil.e("没有数据，无需发送");
        }
    }

    protected TransportPackage buildTransportPackage(
            List<SendDataInfo> sendInfos, boolean isPackaged) {
        TransportPackage transportPackage = null;
        // With empty send infos this returns null, which callers such as sendDatas treat as
        // nothing to send.
        if (!CommonUtil.isEmpty(sendInfos)) {
            LogUtil.i("开始准备" + dataType + "类型数据");
            transportPackage = createTransportPackage();

            // Collects the IDs already recorded for this data type, so that matching items below
            // are marked as existing.
            Map<DataType, List<SendDataInfo>> existedSendInfoMap = TransportDataManager.getInstance().getExsitedInfoMap();
            List<Object> existedInfoIDList = new ArrayList<Object>();
            if (existedSendInfoMap != null && existedSendInfoMap.containsKey(dataType)) {
                if (!existedSendInfoMap.get(dataType).isEmpty()) {
                    for (SendDataInfo dataInfo : existedSendInfoMap.get(dataType)) {
                        existedInfoIDList.add(dataInfo.getID());
                    }
                }
            }

            FileTransportItem transportItem;
            for (SendDataInfo sendDataInfo : sendInfos) {
                transportItem = createFileTransportItem(sendDataInfo,
                                                        isPackaged);
                // The cast requires each SendDataInfo ID to be a String; any other type throws
                // ClassCastException.
                transportItem.setID((String) sendDataInfo.getID());
                // Example: if the existed map holds IDs "a" and "b" for this type and sendInfos
                // holds "a" and "c", the item for "a" is marked existed with a real transport size
                // of 1, while "c" stays as created. Each check scans the whole ID list.
                if (existedInfoIDList.contains(sendDataInfo.getID())) {
                    transportItem.setExisted(true);
                    transportItem.setRealTransportSize(1L);
                }
                transportPackage.addTransportItem(transportItem);
            }

        }
        return transportPackage;
    }

    protected List<SendDataInfo> loadData() {
        return loadData(getSelectedDatas());
    }

    protected List<SendDataInfo> loadAndPackageData() {
        return loadAndPackageData(getSelectedDatas());
    }

    protected List<IDataInfo> getSelectedDatas() {
        return null;
    }

    protected abstract TransportPackage createTransportPackage();

    protected abstract FileTransportItem createFileTransportItem(
            SendDataInfo sendDataInfo, boolean isPackaged);

    /**
     * loadData gives the send infos used for the announcement, and loadAndPackageData those used
     * for the actual send; both take the already selected items.
     */
    protected abstract List<SendDataInfo> loadData(List<IDataInfo> dataInfos);

    protected abstract List<SendDataInfo> loadAndPackageData(
            List<IDataInfo> dataInfos);

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

}
