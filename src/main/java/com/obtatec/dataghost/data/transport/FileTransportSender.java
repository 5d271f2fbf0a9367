package com.obtatec.dataghost.data.transport;

import com.obtatec.dataghost.data.DaoFactory;
import com.obtatec.dataghost.data.IDataInfo;
import com.obtatec.dataghost.data.SendDataInfo;
import com.obtatec.dataghost.data.model.ItemsDataModel;
import com.obtatec.dataghost.sdk.vo.transport.FileTransportItem;
import com.obtatec.dataghost.sdk.vo.transport.TransportPackage;
import com.obtatec.dataghost.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the selected items of a file type (media, documents, ringtones, apps, private files) as
 * the files their DAO gives.
 */
public class FileTransportSender extends TransportSender {

    @Override
    protected List<IDataInfo> getSelectedDatas() {
        return ItemsDataModel.getInstance().getSelectedItems(dataType);
    }

    @Override
    protected TransportPackage createTransportPackage() {
        TransportPackage transportPackage = new TransportPackage();
        transportPackage.setDataType(dataType);
        return transportPackage;
    }

    /**
     * Before packaging an item stands for all it will send (its file and other files); a packaged
     * item is the file itself.
     */
    @Override
    protected FileTransportItem createFileTransportItem(SendDataInfo sendDataInfo, boolean isPackaged) {
        if (isPackaged) {
            return new FileTransportItem(sendDataInfo.getPath(), dataType);
        }
        return new FileTransportItem(sendDataInfo.getPath(), dataType,
                sendDataInfo.getSize() + sendDataInfo.getOtherSize());
    }

    @Override
    protected List<SendDataInfo> loadData(List<IDataInfo> dataInfos) {
        try {
            return DaoFactory.getDao(dataType).load(dataInfos);
        } catch (Exception e) {
            LogUtil.e(e);
            return new ArrayList<SendDataInfo>();
        }
    }

    @Override
    protected List<SendDataInfo> loadAndPackageData(List<IDataInfo> dataInfos) {
        try {
            return DaoFactory.getDao(dataType).loadAndPackage(dataInfos);
        } catch (Exception e) {
            LogUtil.e(e);
            return new ArrayList<SendDataInfo>();
        }
    }
}
