package com.obtatec.dataghost.data.app;

/**
 * A received apk not installed yet, kept for the APK manager: its package and file.
 */
public class AppPreferenceInfo {
    private String packageName;
    private String apkPath;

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
}
