/*
 * Mutable holder for what restoring one app needs. The package, apk and data paths match the
 * arguments of restoreApp, and the SD-card list matches restoreAppSdData.
 */
package com.obtatec.dataghost.data.app;

import java.util.List;

/**
 * One app to restore: its received apk, its data archive (may be null) and its SD-card archives.
 */
public class AppRestoreEntity {
    private String packageName;
    private String apkPath;
    private String dataPath;
    /**
     * restoreAppSdData loops over this list, so it has to be set, as an empty list when there are
     * no archives, before that call.
     */
    private List<String> sdDataPaths;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public List<String> getSdDataPaths() {
        return sdDataPaths;
    }

    public void setSdDataPaths(List<String> sdDataPaths) {
        this.sdDataPaths = sdDataPaths;
    }
}
