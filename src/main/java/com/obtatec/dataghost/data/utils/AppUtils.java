package com.obtatec.dataghost.data.utils;

import com.obtatec.dataghost.env.DataGhostApp;
import com.obtatec.dataghost.sdk.AmiDataStorage;

/**
 * Where apps are backed up before they are sent.
 */
public class AppUtils {

    /**
     * e.g. /sdcard/amihuanji/temp/app
     */
    public static String getAppTempRootPath() {
        return AmiDataStorage.getRootStorage() + DataGhostApp.APP_ROOT_DIR + DataGhostApp.TEMP_DIR + "/app";
    }

    public static String getAppBackupDir(String packageName) {
        return getAppTempRootPath() + "/" + packageName;
    }
}
