package com.obtatec.dataghost.data.transport;

import com.obtatec.dataghost.data.DaoFactory;
import com.obtatec.dataghost.data.IDataInfo;
import com.obtatec.dataghost.data.SendDataInfo;
import com.obtatec.dataghost.data.systemdata.SystemDataDao;
import com.obtatec.dataghost.sdk.vo.transport.FileTransportItem;
import com.obtatec.dataghost.sdk.vo.transport.TransportPackage;
import com.obtatec.dataghost.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a system data type (contacts, SMS, calls, calendar, networks, private contacts and SMS) as
 * one item: the file its DAO writes all records to. A type is selected as a whole, so the selected
 * items are not used.
 */
public class SystemDataTransportSender extends TransportSender {
    /**
     * Records in the type's item, counted by the last load.
     */
    private int numberInItem = 0;

    @Override
    protected TransportPackage createTransportPackage() {
        TransportPackage transportPackage = new SystemDataTransportPackage();
        transportPackage.setDataType(dataType);
        return transportPackage;
    }

    /**
     * Before packaging the file does not exist yet and its size is estimated from the record
     * count.
     */
    @Override
    protected FileTransportItem createFileTransportItem(SendDataInfo sendDataInfo, boolean isPackaged) {
        SystemDataTransportItem item = isPackaged
                ? new SystemDataTransportItem(sendDataInfo.getPath(), dataType)
                : new SystemDataTransportItem(sendDataInfo.getPath(), dataType, sendDataInfo.getSize());
        item.setNumberInItem(numberInItem);
        return item;
    }

    @Override
    protected List<SendDataInfo> loadData(List<IDataInfo> dataInfos) {
        List<SendDataInfo> sendInfos = new ArrayList<SendDataInfo>();
        SystemDataDao dao = DaoFactory.getSystemDataDao(dataType);
        numberInItem = dao.getCountByCondition(null);
        if (numberInItem > 0) {
            sendInfos.add(new SendDataInfo(dao.getFilePath(), dao.getID(), numberInItem * SystemDataDao.ENTRY_SIZE));
        }
        return sendInfos;
    }

    @Override
    protected List<SendDataInfo> loadAndPackageData(List<IDataInfo> dataInfos) {
        List<SendDataInfo> sendInfos = new ArrayList<SendDataInfo>();
        SystemDataDao dao = DaoFactory.getSystemDataDao(dataType);
        try {
            numberInItem = dao.saveToFile();
            if (numberInItem > 0) {
                sendInfos.add(new SendDataInfo(dao.getFilePath(), dao.getID()));
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return sendInfos;
    }
}
