/*
 * Describes an app backup by its header: the list of apps it names and, for each, where its apk
 * and data archive lie along with its label and package. AppFileManager reads the list through
 * getApplications.
 */
package com.obtatec.dataghost.data.app;

import java.util.List;

/**
 * Header of an app backup: the apps it holds.
 */
public class AppHeaderInfo {
    /**
     * The list is stored as passed, not copied, so later changes the caller makes to it show
     * through getApplications.
     */
    private final List<AppInfo> applications;

    public AppHeaderInfo(List<AppInfo> applications) {
        this.applications = applications;
    }

    public List<AppInfo> getApplications() {
        return applications;
    }

    /**
     * One app of a backup: apk, data archive, label and package.
     */
    public static class AppInfo {
        private final String apkPath;
        private final String dataPath;
        private final String appName;
        private final String packageName;

        public AppInfo(String apkPath, String dataPath, String appName, String packageName) {
            this.apkPath = apkPath;
            this.dataPath = dataPath;
            this.appName = appName;
            this.packageName = packageName;
        }

        public String getApkPath() {
            return apkPath;
        }

        public String getDataPath() {
            return dataPath;
        }

        public String getAppName() {
            return appName;
        }

        public String getPackageName() {
            return packageName;
        }
    }
}
