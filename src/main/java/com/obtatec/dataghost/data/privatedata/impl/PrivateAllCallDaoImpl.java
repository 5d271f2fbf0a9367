/*
 * Exposes the private call log as at most one item, backed by an anonymous CallDaoImpl that reads
 * the private view and flags inserted rows. query and load describe that item by its call count
 * and temp-file path. loadAndPackage writes the file before listing it, and insert restores
 * received files through the same DAO.
 */
package com.obtatec.dataghost.data.privatedata.impl;

import android.content.ContentProviderResult;
import android.net.Uri;

import com.obtatec.dataghost.data.BasicInfo;
import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.IDao;
import com.obtatec.dataghost.data.IDataInfo;
import com.obtatec.dataghost.data.IQueryCondition;
import com.obtatec.dataghost.data.SendDataInfo;
import com.obtatec.dataghost.data.items.MediaDataInfo;
import com.obtatec.dataghost.data.privatedata.encrypt.FileCryptSDK;
import com.obtatec.dataghost.data.systemdata.SystemDataDao;
import com.obtatec.dataghost.data.systemdata.impl.CallDaoImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The private call log, selected and sent as one item: the file all private calls are written to.
 */
public class PrivateAllCallDaoImpl implements IDao {

    /**
     * A CallDaoImpl subclass whose reads go to the private view of its write uri. Its id
     * "private_call" also names the temp file through getFilePath.
     */
    private final SystemDataDao callDao = new CallDaoImpl() {
        @Override
        protected Uri getReadContentUri() {
            return FileCryptSDK.getPrivateUri(getWriteContentUri());
        }

        @Override
        public DataType getDataType() {
            return DataType.PRIVATE_CALL;
        }

        @Override
        public Object getID() {
            return "private_call";
        }

        @Override
        public void handleBatchInsertResult(ContentProviderResult[] results) {
            // Flags every result of each applied batch as private; PrivateContactDaoImpl, by
            // contrast, flags only raw-contact rows.
            for (ContentProviderResult result : results) {
                FileCryptSDK.encrypt(result.uri);
            }
        }
    };

    @Override
    public List<IDataInfo> query(IQueryCondition condition) {
        List<IDataInfo> items = new ArrayList<IDataInfo>();
        int count = callDao.getCountByCondition(condition);
        if (count > 0) {
            // The size is an estimate made before the file exists: 2000 calls give 2000 * 524 =
            // 1048000 bytes. Zero calls give an empty list.
            items.add(new MediaDataInfo(0, callDao.getFilePath(), (String) callDao.getID(),
                    count * SystemDataDao.ENTRY_SIZE));
        }
        return items;
    }

    @Override
    public BasicInfo queryBasicInfo() {
        BasicInfo basicInfo = new BasicInfo();
        basicInfo.setCount(callDao.getCountByCondition(null));
        return basicInfo;
    }

    @Override
    public boolean insert(List<String> datas) {
        callDao.restoreData(datas);
        // Returns true either way, because restoreData logs and skips failing files itself.
        return true;
    }

    @Override
    public List<SendDataInfo> load(List<IDataInfo> datas) {
        List<SendDataInfo> sendInfos = new ArrayList<SendDataInfo>();
        for (IDataInfo data : datas) {
            sendInfos.add(new SendDataInfo(data.getPath(), data.getID(), data.getSize()));
        }
        return sendInfos;
    }

    @Override
    public List<SendDataInfo> loadAndPackage(List<IDataInfo> datas) throws Exception {
        List<SendDataInfo> sendInfos = new ArrayList<SendDataInfo>();
        if (!datas.isEmpty()) {
            // Writes the file now, so the listed path holds the current calls. An empty list
            // writes nothing.
            callDao.saveToFile();
            sendInfos.add(new SendDataInfo(callDao.getFilePath(), callDao.getID()));
        }
        return sendInfos;
    }

    @Override
    public boolean isEffective(Object id) {
        // Ignores the id: the item is effective while any private call exists.
        return callDao.getCountByCondition(null) > 0;
    }
}
