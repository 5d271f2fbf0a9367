package com.obtatec.dataghost.data.app;

import java.util.List;

/**
 * The apps of one backup, as its header lists them.
 */
public class AppFileManager {
    private final AppHeaderInfo headerInfo;

    public AppFileManager(AppHeaderInfo headerInfo) {
        this.headerInfo = headerInfo;
    }

    public List<AppHeaderInfo.AppInfo> getApplications() {
        return headerInfo.getApplications();
    }
}
