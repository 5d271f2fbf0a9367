/*
 * Keeps track, in the shared ItemsDataModel singleton, of which private data types are selected.
 * initPrivateItemsData loads the item lists for the call, image and file types on a background
 * SessionThread. Selecting a system type records the type with an empty ID map. Selecting any
 * other type copies the ID of each loaded item into the selected map, so it relies on those items
 * having been loaded first. Deselecting removes the type's entry.
 */
package com.obtatec.dataghost.data.privatedata.model;

import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.IDataInfo;
import com.obtatec.dataghost.data.mgr.ItemsDataManager;
import com.obtatec.dataghost.data.model.ItemsDataModel;
import com.obtatec.dataghost.exchange.util.SessionThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrivateDataUtils {

	public static void initPrivateItemsData() {
		new SessionThread() {
			@Override
			public void run() {
				// Only these three types are preloaded; contact and SMS are not in this list.
				DataType[] fileTypes = { DataType.PRIVATE_CALL, DataType.PRIVATE_IMAGE, DataType.PRIVATE_FILE };
				for (DataType type : fileTypes) {
		    		Map<String, List<IDataInfo>> dataInfoMap = ItemsDataManager.queryDataInfo(type);
		    		ItemsDataModel.getInstance().initItemsData(type, dataInfoMap);
		    	}
			}
		}.start();
	}
	
	/**
	 * Applies the same select or deselect to all five private types, one after another.
	 */
	public static void selecteAllPrivateData(boolean isSelected) {
		DataType[] privateTypes = { DataType.PRIVATE_CONTACT, DataType.PRIVATE_SMS, DataType.PRIVATE_CALL, DataType.PRIVATE_IMAGE, DataType.PRIVATE_FILE };
		for (DataType type : privateTypes) {
			selectePrivateData(type, isSelected);
    	}
	}

    public static void selectePrivateData(DataType type, boolean isSelected) {
        if (isSelected) {
            selectedPrivateData(type);
        } else {
            cancelSelectedPrivateData(type);
        }
    }

    public static void selectedPrivateData(DataType type) {
        Map<DataType, Map<String, List<Object>>> selectedTypes = ItemsDataModel.getInstance().getSelectedDataMap();
        // For a system type only an empty ID map is stored, and an entry that already exists is
        // kept unchanged; no item IDs are gathered.
        if (DataType.isSystemData(type)) {
            if (!selectedTypes.containsKey(type)) {
                selectedTypes.put(type, new HashMap<String, List<Object>>());
            }
        } else {
        	// Selection covers every loaded item of the type; a null map from getItemsDataMap
        	// would throw in the loop below.
        	Map<String, List<IDataInfo>> dataInfoMap = ItemsDataModel.getInstance().getItemsDataMap(type);
            Map<String, List<Object>> selectedIdMap = new HashMap<String, List<Object>>();
            for(Map.Entry<String, List<IDataInfo>> entry : dataInfoMap.entrySet()) {
            	List<IDataInfo> dataInfos = dataInfoMap.get(entry.getKey());
            	List<Object> list = new ArrayList<Object>();
            	for (IDataInfo info : dataInfos) {
            		// Items with a null ID are skipped, so a group whose items all lack IDs is
            		// stored as an empty list rather than left out.
            		if (info.getID() != null) {
            			list.add(info.getID());
            		}
            	}
            	selectedIdMap.put(entry.getKey(), list);
            }

            // The new ID map replaces any earlier selection for this type completely.
            ItemsDataModel.getInstance().getSelectedDataMap().put(type, selectedIdMap);
        }
    }

    public static void cancelSelectedPrivateData(DataType type) {
        Map<DataType, Map<String, List<Object>>> selectedTypes = ItemsDataModel.getInstance().getSelectedDataMap();
        // Deselecting a type that is not selected changes nothing.
        if (selectedTypes.containsKey(type)) {
            selectedTypes.remove(type);
        }
    }
    
}
