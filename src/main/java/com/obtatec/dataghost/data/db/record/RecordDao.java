package com.obtatec.dataghost.data.db.record;

import com.obtatec.dataghost.data.DataType;

import java.util.List;
import java.util.Map;

/**
 * Transfer records kept per remote phone (IMEI): the item ids of each data type, in a state the
 * record manager chooses (for example not yet sent, or put aside).
 */
public interface RecordDao {

    void insert(String imei, DataType type, List<Object> ids, int state);

    /**
     * The ids stored for the phone in this state, per data type; empty when there are none.
     */
    Map<DataType, List<Object>> query(String imei, int state);

    void delete(String imei, int state);
}
