package com.obtatec.dataghost.data.mgr;

import com.obtatec.dataghost.data.DaoFactory;
import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.IDao;
import com.obtatec.dataghost.data.IDataInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ItemsDataManager {

    /**
     * All items of the type grouped by the name of their folder; apps all go under "app". A type
     * without a DAO gives an empty map.
     */
    public static Map<String, List<IDataInfo>> queryDataInfo(DataType type) {
        Map<String, List<IDataInfo>> dataInfoMap = new LinkedHashMap<String, List<IDataInfo>>();
        IDao dao = DaoFactory.getDao(type);
        if (dao == null) {
            return dataInfoMap;
        }
        for (IDataInfo info : dao.query(null)) {
            String dirName = type == DataType.APP ? "app" : getDirName(info.getPath());
            List<IDataInfo> infos = dataInfoMap.get(dirName);
            if (infos == null) {
                infos = new ArrayList<IDataInfo>();
                dataInfoMap.put(dirName, infos);
            }
            infos.add(info);
        }
        return dataInfoMap;
    }

    private static String getDirName(String path) {
        File dir = new File(path).getParentFile();
        return dir == null ? "" : dir.getName();
    }
}
