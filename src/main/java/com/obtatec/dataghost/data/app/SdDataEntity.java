package com.obtatec.dataghost.data.app;

import java.util.List;

/**
 * A package and the SD-card folders (relative to the storage root) whose data travels with it; read
 * from the asset app_configuration.txt.
 */
public class SdDataEntity {
    private String packageName;
    private List<String> paths;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public List<String> getPaths() {
        return paths;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }
}
