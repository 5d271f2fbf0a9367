/*
 * One hotspot found by a scan: name is the SSID with WIFI_AP_PREFIX removed and ssid is the full
 * one, both set only in the constructor.
 */
package com.obtatec.dataghost.sdk.vo.connect;

/**
 * 扫描到的热点：name为界面显示的设备名，ssid用于连接
 */
public class AmiHostInfo {

    private String name;
    private String ssid;

    public AmiHostInfo(String name, String ssid) {
        this.name = name;
        this.ssid = ssid;
    }

    public String getName() {
        return name;
    }

    public String getSsid() {
        return ssid;
    }
}
