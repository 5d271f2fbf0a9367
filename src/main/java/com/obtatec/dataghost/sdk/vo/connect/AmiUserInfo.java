/*
 * Plain serializable bean describing the remote device and app, filled through setters, with every
 * field mutable and covered by equality. SupportInfoManager compares versionCode with the local
 * version code to decide optional features.
 */
package com.obtatec.dataghost.sdk.vo.connect;

import java.io.Serializable;
import java.util.Objects;

/**
 * 对端设备信息。两个对象的各字段都相同时即为同一用户。
 */
public class AmiUserInfo implements Serializable {

    /**
     * Kept fixed so serialized instances stay readable while the field layout stays compatible;
     * changing it makes older streams fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String ip;
    private int port;
    /**
     * A long, compared directly with the local version code in SupportInfoManager.
     */
    private long versionCode;
    private String versionName;
    private String deviceType;
    private String deviceManufacturer;
    private String deviceName;
    private String devicePlatform;
    private String imei;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDevicePlatform() {
        return devicePlatform;
    }

    public void setDevicePlatform(String devicePlatform) {
        this.devicePlatform = devicePlatform;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof lets a subclass instance compare equal to a plain one when the fields agree.
        if (!(o instanceof AmiUserInfo)) {
            return false;
        }
        AmiUserInfo other = (AmiUserInfo) o;
        // Objects.equals treats two nulls as equal, so infos with the same unset fields match.
        return port == other.port && versionCode == other.versionCode
                && Objects.equals(name, other.name) && Objects.equals(ip, other.ip)
                && Objects.equals(versionName, other.versionName)
                && Objects.equals(deviceType, other.deviceType)
                && Objects.equals(deviceManufacturer, other.deviceManufacturer)
                && Objects.equals(deviceName, other.deviceName)
                && Objects.equals(devicePlatform, other.devicePlatform)
                && Objects.equals(imei, other.imei);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, keeping the two consistent; changing a field after the
        // object is put in a hash-based collection breaks lookups for it.
        return Objects.hash(name, ip, port, versionCode, versionName, deviceType, deviceManufacturer,
                deviceName, devicePlatform, imei);
    }
}
