/*
 * Answers selection queries by reading ItemsDataModel's shared maps on each call instead of
 * keeping a copy, so every instance sees the same selection. Selected types are the selected map's
 * keys, filtered against the model's invalid list. Counts and sizes are derived from selected ids
 * and loaded items, and updateSelectedDataMap writes a saved selection back into the model.
 */
package com.obtatec.dataghost.data.model;

import com.obtatec.dataghost.data.DaoFactory;
import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.IDataInfo;
import com.obtatec.dataghost.data.systemdata.SystemDataDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The selection as ItemsDataModel holds it.
 */
public class SelectedDataImpl implements ISelectedData {
    /**
     * The types the picker's OTHERS category stands for.
     */
    private static final DataType[] OTHER_TYPES = { DataType.WIFI, DataType.CALLS_RINGTONE, DataType.SMS_RINGTONE };

    private final ItemsDataModel model = ItemsDataModel.getInstance();

    @Override
    public List<DataType> getSelectedDataType() {
        // Returns a new list on each call, so callers and the two methods below can change it
        // without touching the model's key set.
        return new ArrayList<DataType>(model.getSelectedDataMap().keySet());
    }

    @Override
    public List<DataType> getEffectiveSelectedDataType() {
        List<DataType> types = getSelectedDataType();
        // Example: with {SMS, APP} selected and APP invalid, this gives [SMS], and
        // getInvalidSelectedDataTypes gives [APP].
        types.removeAll(model.getInvalidDataTypes());
        return types;
    }

    @Override
    public List<DataType> getInvalidSelectedDataTypes() {
        List<DataType> types = getSelectedDataType();
        types.retainAll(model.getInvalidDataTypes());
        return types;
    }

    /**
     * A selected system type counts all its records; OTHERS counts its selected types.
     */
    @Override
    public int getSelectedCount(DataType type) {
        Map<DataType, Map<String, List<Object>>> selectedDataMap = model.getSelectedDataMap();
        int count = 0;
        if (type == DataType.OTHERS) {
            for (DataType otherType : OTHER_TYPES) {
                if (selectedDataMap.containsKey(otherType)) {
                    count++;
                }
            }
        } else if (type.isSystemData()) {
            SystemDataDao dao = DaoFactory.getSystemDataDao(type);
            if (selectedDataMap.containsKey(type) && dao != null) {
                // The selection holds no ids for a system type, so the count is every row the DAO
                // reads. A missing DAO gives 0.
                count = dao.getCountByCondition(null);
            }
        } else if (selectedDataMap.containsKey(type)) {
            // Sums the ids of every folder: folders holding 2 and 3 ids give 5.
            for (List<Object> ids : selectedDataMap.get(type).values()) {
                count += ids.size();
            }
        }
        return count;
    }

    @Override
    public long getSelectedSize(DataType type) {
        long size = 0;
        for (IDataInfo item : model.getSelectedItems(type)) {
            size += item.getSize();
        }
        return size;
    }

    @Override
    public long getSelectedMaxSize(DataType type) {
        long maxSize = 0;
        for (IDataInfo item : model.getSelectedItems(type)) {
            // Starts at 0, so a type with no selected or loaded items gives 0.
            maxSize = Math.max(maxSize, item.getSize());
        }
        return maxSize;
    }

    @Override
    public void updateSelectedDataMap(DataType type, List<Object> ids) {
        // An empty list leaves any earlier selection of the type in place.
        if (ids.isEmpty()) {
            return;
        }
        Map<String, List<Object>> selected = new HashMap<String, List<Object>>();
        if (!type.isSystemData()) {
            Map<String, List<IDataInfo>> items = model.getItemsDataMap(type);
            if (items == null) {
                return;
            }
            // Ids not among the loaded items are dropped, and only folders with a match get an
            // entry. If nothing matches, nothing is written.
            Set<Object> idSet = new HashSet<Object>(ids);
            for (Map.Entry<String, List<IDataInfo>> entry : items.entrySet()) {
                List<Object> dirIds = new ArrayList<Object>();
                for (IDataInfo item : entry.getValue()) {
                    if (idSet.contains(item.getID())) {
                        dirIds.add(item.getID());
                    }
                }
                if (!dirIds.isEmpty()) {
                    selected.put(entry.getKey(), dirIds);
                }
            }
            if (selected.isEmpty()) {
                return;
            }
        }
        // Replaces the type's whole earlier selection. A system type gets an empty folder map, and
        // that empty map is what marks it selected.
        model.getSelectedDataMap().put(type, selected);
    }
}
