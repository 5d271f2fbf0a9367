/*
 * Counts items for a fixed list of data categories on its own thread and dispatches
 * REFRESH_SYSTEM_DATA_INFO with a map from category to count. Depending on the category, a count
 * comes from the current selection, from a system-data DAO, or from a regular DAO's basic info.
 */
package com.obtatec.dataghost.data.ui.component;

import com.obtatec.dataghost.data.BasicInfo;
import com.obtatec.dataghost.data.DaoFactory;
import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.IDao;
import com.obtatec.dataghost.data.model.ISelectedData;
import com.obtatec.dataghost.data.msg.DataMessage;
import com.obtatec.dataghost.data.systemdata.SystemDataDao;
import com.obtatec.dataghost.data.utils.CommandOperations;
import com.obtatec.dataghost.msg.ExDispatcher;
import com.obtatec.dataghost.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetItemsDataCountTask extends Thread {
    /**
     * Categories are counted in this order, and a category missing from this array never appears
     * in the dispatched map.
     */
    private DataType[] allCategory = new DataType[] { DataType.CONTACT, DataType.CALENDAR, DataType.CALL,
            DataType.SMS, DataType.DOC, DataType.IMAGE, DataType.MUSIC, DataType.VIDEO, DataType.APP,
            DataType.OTHERS, DataType.PRIVATE_DATA};

    @Override
    public void run() {
        super.run();
        LogUtil.i("开始获取数据的条数");
        Map<DataType, Integer> categoryCountMap = new HashMap<DataType, Integer>();
        ISelectedData selector = DaoFactory.getSelectedData();
        List<DataType> selectedTypes = selector.getSelectedDataType();
        for (DataType category : allCategory) {
            // For OTHERS, a non-zero selected count is used as is; otherwise the fixed value 3 is
            // reported when a root command exists and 2 when it does not.
            if (category == DataType.OTHERS) {
                int count = selector.getSelectedCount(DataType.OTHERS);
                if (count == 0) {
                    if (hasRootPermission()) {
                        categoryCountMap.put(category, 3);
                    } else {
                        categoryCountMap.put(category, 2);
                    }
                } else {
                    categoryCountMap.put(category, count);
                }
            } else if (category.isSystemData()) {
                SystemDataDao systemDao = DaoFactory.getSystemDataDao(category);
                // A system category whose DAO is null is left out of the map entirely, whereas
                // other categories fall back to 0.
                if (systemDao != null) {
                    int count = systemDao.getCountByCondition(null);
                    categoryCountMap.put(category, count);
                    LogUtil.d(category + ".count=" + count);
                }
            } else {
                int count = 0;
              // A selected, non-private category reports its selected count. Private or unselected
              // categories use the DAO's total, or 0 when no DAO exists.
              if (selectedTypes.contains(category) && !DataType.isPrivateData(category)) {
                  count = selector.getSelectedCount(category);
              }else{                  
                    IDao dao = DaoFactory.getDao(category);
                    if(dao != null){                        
                        BasicInfo info = DaoFactory.getDao(category).queryBasicInfo();                    
                        count = info.getCount();
                    }
                }
                categoryCountMap.put(category, count);
                LogUtil.d(category + ".count=" + count);
            }
        }
        ExDispatcher.dispatchMessage(DataMessage.REFRESH_SYSTEM_DATA_INFO, categoryCountMap);
    }

    /**
     * True when CommandOperations already holds a root command, judged by getCurrentRootCommand
     * being non-null.
     */
    private boolean hasRootPermission() {
        return CommandOperations.getCurrentRootCommand() != null;
    }
}
