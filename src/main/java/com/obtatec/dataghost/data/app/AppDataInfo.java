/*
 * Wraps one installed app as an IDataInfo so the picker can list, select and size it like a file
 * item, with the package name as id and the apk path as path. The size is held in parts (apk,
 * data, SD-card data) plus a total set from outside, and getSize reports the total once it is
 * known.
 */
package com.obtatec.dataghost.data.app;

import android.content.pm.PackageInfo;

import com.obtatec.dataghost.data.IDataInfo;

/**
 * An installed app of the app picker. Its id is its package name; its size is the apk size until
 * GetAppSizeTask adds the data and SD-card sizes.
 */
public class AppDataInfo implements IDataInfo {
    private String packageName;
    private String displayName;
    private String apkPath;
    private String appDataPath;
    private PackageInfo packageInfo;
    private long apkSize;
    private long dataSize;
    private long sdDataSize;
    private long size;
    private boolean safe;

    @Override
    public Object getID() {
        // The package name is the id the transport and the records carry, and it is also what
        // backupApp and restoreApp take.
        return packageName;
    }

    @Override
    public String getPath() {
        return apkPath;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public long getSize() {
        // A zero total counts as not yet computed, so the apk size is used instead: with apkSize
        // 4000000 and size 0 this returns 4000000, and after setSize(9000000) it returns 9000000.
        // A real total of 0 cannot be told apart from an unset one.
        return size != 0 ? size : apkSize;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public void setAppDataPath(String appDataPath) {
        this.appDataPath = appDataPath;
    }

    public void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public long getApkSize() {
        return apkSize;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public long getDataSize() {
        return dataSize;
    }

    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    public long getSdDataSize() {
        return sdDataSize;
    }

    public void setSdDataSize(long sdDataSize) {
        this.sdDataSize = sdDataSize;
    }

    /**
     * Marks an app on the phone's safe list.
     */
    public void setSafe(boolean safe) {
        this.safe = safe;
    }
}
