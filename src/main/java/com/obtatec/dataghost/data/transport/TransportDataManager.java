/*
 * Keeps this record in one shared singleton, where the whole map is replaced at once or cleared
 * for one type or in full.
 */
package com.obtatec.dataghost.data.transport;

import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.SendDataInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The files the receiver already has, per type, as the filter protocol returned them.
 */
public class TransportDataManager {
    private static TransportDataManager instance = null;
    /**
     * A ConcurrentHashMap, so no key or list may be null; getExsitedInfoMap hands out this same
     * instance, so changes made through it are shared.
     */
    private final Map<DataType, List<SendDataInfo>> exsitedInfoMap =
            new ConcurrentHashMap<DataType, List<SendDataInfo>>();

    private TransportDataManager() {
    }

    public static synchronized TransportDataManager getInstance() {
        if (instance == null) {
            instance = new TransportDataManager();
        }
        return instance;
    }

    public Map<DataType, List<SendDataInfo>> getExsitedInfoMap() {
        return exsitedInfoMap;
    }

    public void setExsitedInfoMap(Map<DataType, List<SendDataInfo>> map) {
        // Clears and then copies into the existing map rather than swapping it, so references
        // already obtained see the new entries; another thread may see it empty between the two
        // steps.
        exsitedInfoMap.clear();
        exsitedInfoMap.putAll(map);
    }

    public void clearByDataType(DataType type) {
        exsitedInfoMap.remove(type);
    }

    public void clear() {
        exsitedInfoMap.clear();
    }
}
