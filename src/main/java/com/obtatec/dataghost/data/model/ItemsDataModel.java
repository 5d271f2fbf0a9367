package com.obtatec.dataghost.data.model;

import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.IDataInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The loaded items per type and folder, the selection (type -> folder -> item ids; a system type is
 * selected with an empty map) and the types put aside as invalid. The send runs one thread per
 * type, so the maps are concurrent.
 */
public class ItemsDataModel {
    private static ItemsDataModel instance = null;

    private final Map<DataType, Map<String, List<IDataInfo>>> itemsDataMap =
            new ConcurrentHashMap<DataType, Map<String, List<IDataInfo>>>();
    private final Map<DataType, Map<String, List<Object>>> selectedDataMap =
            new ConcurrentHashMap<DataType, Map<String, List<Object>>>();
    private final List<DataType> invalidDataTypes = new CopyOnWriteArrayList<DataType>();

    private ItemsDataModel() {
    }

    public static synchronized ItemsDataModel getInstance() {
        if (instance == null) {
            instance = new ItemsDataModel();
        }
        return instance;
    }

    public void initItemsData(DataType type, Map<String, List<IDataInfo>> dataInfoMap) {
        itemsDataMap.put(type, dataInfoMap);
    }

    public Map<DataType, Map<String, List<IDataInfo>>> getItemsDataMap() {
        return itemsDataMap;
    }

    public Map<String, List<IDataInfo>> getItemsDataMap(DataType type) {
        return itemsDataMap.get(type);
    }

    public Map<DataType, Map<String, List<Object>>> getSelectedDataMap() {
        return selectedDataMap;
    }

    /**
     * The loaded items of the type whose ids are selected.
     */
    public List<IDataInfo> getSelectedItems(DataType type) {
        List<IDataInfo> selectedItems = new ArrayList<IDataInfo>();
        Map<String, List<IDataInfo>> items = itemsDataMap.get(type);
        Map<String, List<Object>> selected = selectedDataMap.get(type);
        if (items == null || selected == null) {
            return selectedItems;
        }
        for (Map.Entry<String, List<Object>> entry : selected.entrySet()) {
            List<IDataInfo> dirItems = items.get(entry.getKey());
            if (dirItems == null) {
                continue;
            }
            Set<Object> ids = new HashSet<Object>(entry.getValue());
            for (IDataInfo item : dirItems) {
                if (ids.contains(item.getID())) {
                    selectedItems.add(item);
                }
            }
        }
        return selectedItems;
    }

    public List<DataType> getInvalidDataTypes() {
        return invalidDataTypes;
    }

    public void setInvalidDataType(DataType type) {
        if (!invalidDataTypes.contains(type)) {
            invalidDataTypes.add(type);
        }
    }

    public void clearInvalidDataTypes() {
        invalidDataTypes.clear();
    }

    /**
     * Drops the loaded items and the selection of the type once its data is built for sending.
     */
    public void clearItemDatas(DataType type) {
        itemsDataMap.remove(type);
        selectedDataMap.remove(type);
    }

    public void clearItemsDatas() {
        itemsDataMap.clear();
        selectedDataMap.clear();
        invalidDataTypes.clear();
    }
}
