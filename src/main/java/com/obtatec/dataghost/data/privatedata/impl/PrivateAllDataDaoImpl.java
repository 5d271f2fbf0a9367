/*
 * Aggregates the private types through DaoFactory without holding any data itself. query lists the
 * item types' items, and queryBasicInfo adds up record and item counts. Sending and receiving
 * throw, so callers must route those through the individual private types.
 */
package com.obtatec.dataghost.data.privatedata.impl;

import com.obtatec.dataghost.data.BasicInfo;
import com.obtatec.dataghost.data.DaoFactory;
import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.IDao;
import com.obtatec.dataghost.data.IDataInfo;
import com.obtatec.dataghost.data.IQueryCondition;
import com.obtatec.dataghost.data.SendDataInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The private-space category of the picker. It counts and lists what the private types hold; it is
 * never selected itself, its data travels under PRIVATE_CONTACT, PRIVATE_SMS, PRIVATE_CALL,
 * PRIVATE_IMAGE and PRIVATE_FILE.
 */
public class PrivateAllDataDaoImpl implements IDao {
    /**
     * Contacts and SMS are counted as records only; query does not list them.
     */
    private static final DataType[] RECORD_TYPES = { DataType.PRIVATE_CONTACT, DataType.PRIVATE_SMS };
    /**
     * These types have item DAOs, so they are both listed by query and counted.
     */
    private static final DataType[] ITEM_TYPES = { DataType.PRIVATE_CALL, DataType.PRIVATE_IMAGE,
            DataType.PRIVATE_FILE };

    @Override
    public List<IDataInfo> query(IQueryCondition condition) {
        List<IDataInfo> items = new ArrayList<IDataInfo>();
        for (DataType type : ITEM_TYPES) {
            // Each item type needs a DAO in DaoFactory. Items come out in the order call, image,
            // file.
            items.addAll(DaoFactory.getDao(type).query(condition));
        }
        return items;
    }

    @Override
    public BasicInfo queryBasicInfo() {
        int count = 0;
        for (DataType type : RECORD_TYPES) {
            // Example: 10 contacts and 5 SMS, plus item counts of 3, 4 and 2 reported by the other
            // DAOs, give 24.
            count += DaoFactory.getSystemDataDao(type).getCountByCondition(null);
        }
        for (DataType type : ITEM_TYPES) {
            count += DaoFactory.getDao(type).queryBasicInfo().getCount();
        }
        BasicInfo basicInfo = new BasicInfo();
        basicInfo.setCount(count);
        return basicInfo;
    }

    @Override
    public boolean insert(List<String> datas) {
        throw new UnsupportedOperationException("PRIVATE_DATA is received under the private types");
    }

    @Override
    public List<SendDataInfo> load(List<IDataInfo> datas) {
        throw new UnsupportedOperationException("PRIVATE_DATA is sent under the private types");
    }

    @Override
    public List<SendDataInfo> loadAndPackage(List<IDataInfo> datas) {
        throw new UnsupportedOperationException("PRIVATE_DATA is sent under the private types");
    }

    @Override
    public boolean isEffective(Object id) {
        throw new UnsupportedOperationException("PRIVATE_DATA is sent under the private types");
    }
}
