package com.obtatec.dataghost.data.ui.component;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obtatec.dataghost.data.app.AppPreferenceInfo;
import com.obtatec.dataghost.env.DataGhostApp;
import com.obtatec.dataghost.util.CommonUtil;
import com.obtatec.dataghost.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The received apks waiting for the APK manager, kept as JSON in the global preferences.
 */
public class ApkDataManager {
    private static final String KEY_APP_INFOS = "received_app_infos";

    /**
     * A new list each time, empty when nothing is kept or it cannot be read.
     */
    public List<AppPreferenceInfo> getAppPreferenceInfos() {
        String json = DataGhostApp.getGlobalSp().getString(KEY_APP_INFOS, null);
        if (json != null) {
            try {
                return CommonUtil.getObjectMapper().readValue(json, new TypeReference<List<AppPreferenceInfo>>() {
                });
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        return new ArrayList<AppPreferenceInfo>();
    }

    public void saveAppInfos(List<AppPreferenceInfo> infos) {
        try {
            DataGhostApp.getGlobalSp().edit().putString(KEY_APP_INFOS, CommonUtil.serialize(infos)).commit();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
