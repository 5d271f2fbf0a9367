package com.obtatec.dataghost.data.systemdata.entity;

import com.obtatec.dataghost.data.systemdata.IEntity;

/**
 * One saved network: its SSID (as WifiConfiguration keeps it, quoted) and key, null for an open one.
 */
public class WifiEntity implements IEntity {
    private String ssid;
    private String key;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
