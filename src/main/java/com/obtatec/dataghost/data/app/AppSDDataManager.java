/*
 * Keeps a map from package name to the SD card paths configured for that app, filled once from a
 * JSON list in the app_configuration.txt asset. The map is loaded only when SupportInfoManager
 * reports SD data support. Otherwise it stays empty, and every lookup reports no support.
 */
package com.obtatec.dataghost.data.app;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obtatec.dataghost.sdk.support.SupportInfoManager;
import com.obtatec.dataghost.util.CommonUtil;
import com.obtatec.dataghost.util.FileUtils;
import com.obtatec.dataghost.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppSDDataManager {
    /**
     * Null until initAppSdData runs and never null afterwards, so repeat calls do not reload it.
     */
    Map<String, SdDataEntity> configurationEntities = null;

    public AppSDDataManager() {
        initAppSdData();
    }

    public void initAppSdData() {
        if (configurationEntities == null) {
            configurationEntities = new HashMap<String, SdDataEntity>();
            if (SupportInfoManager.getInstance().isSupportAppSdData()) {
                List<SdDataEntity> datas = loadFormAsset();
                for (SdDataEntity data : datas) {
                    // Entries without a package name are skipped, and a later entry for the same
                    // package replaces an earlier one.
                    if (data.getPackageName() != null) {
                        configurationEntities.put(data.getPackageName(), data);
                    }
                }
            } else {
                LogUtil.w("对方不支持传输app的sd卡数据");
            }
        }
    }
    
    public boolean isSupportSdData(String packageName) {
        return configurationEntities.containsKey(packageName);
    }

    public SdDataEntity getSdDataEntity(String packageName) {
        return configurationEntities.get(packageName);
    }

    /**
     * Check isSupportSdData first: for an unknown package, get returns null and the getPaths call
     * throws NullPointerException.
     */
    public List<String> getAppSdPaths(String packageName) {
        return configurationEntities.get(packageName).getPaths();
    }

    /**
     * A missing asset, or JSON that fails to parse, is logged and yields an empty list, which
     * leaves the map empty.
     */
    private List<SdDataEntity> loadFormAsset() {
        List<SdDataEntity> datas = new ArrayList<SdDataEntity>();
        String jsonStr = FileUtils.getFromAssets("app_configuration.txt");
        if (jsonStr == null) {
            LogUtil.e("未能从备份文件中读出数据");
        } else {
            try {
                datas = CommonUtil.getObjectMapper().readValue(jsonStr,
                new TypeReference<List<SdDataEntity>>() {}
                );
            } catch (Exception e) {
                LogUtil.e("备份文件中的json数据，转换为entity时失败");
                LogUtil.e(e);
            }
        }
        return datas;
    }

    /**
     * Builds a two-entry sample list of package names with relative SD paths and logs its
     * serialized JSON, which shows the shape the asset is parsed from. Serialization errors are
     * ignored.
     */
    public static void test() {
        List<SdDataEntity> datas = new ArrayList<SdDataEntity>();
        SdDataEntity wxEntity = new SdDataEntity();
        wxEntity.setPackageName("com.tencent.mm");
        List<String> wxPaths = new ArrayList<String>();
        wxPaths.add("/Tencent/MicroMsg");
        wxEntity.setPaths(wxPaths);
        datas.add(wxEntity);

        SdDataEntity qqEntity = new SdDataEntity();

        qqEntity.setPackageName("com.tencent.mobileqq");
        List<String> qqPaths = new ArrayList<String>();
        qqPaths.add("/Tencent/MobileQQ");
        qqPaths.add("/Tencent/QQfile_recv");
        qqPaths.add("/Tencent/QQ_Collection");
        qqEntity.setPaths(qqPaths);
        datas.add(qqEntity);


        try {
            String content = CommonUtil.serialize(datas);
            LogUtil.e(content);
        } catch (Exception e) {

        }
    }
}
