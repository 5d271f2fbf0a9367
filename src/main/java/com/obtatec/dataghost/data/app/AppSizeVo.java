package com.obtatec.dataghost.data.app;

/**
 * Apk and data sizes of one package in KB, as du reports them.
 */
public class AppSizeVo {
    private long apkSize;
    private long dataSize;

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public long getDataSize() {
        return dataSize;
    }

    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }
}
