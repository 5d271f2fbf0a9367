/*
 * Holds the new phone's connection state for one session as plain fields with get/set pairs.
 * ModelManager.getClientConnectModel hands out the instance and makes a new one after a clear. The
 * search and receive screens read these fields in reFresh to choose their texts. For example,
 * NatFindPhonesActivity turns CONNECT_FAILED plus connectError into one message, and
 * NatReceiveDataActivity leaves out the Version_Conflict_Low case.
 */
package com.obtatec.dataghost.exchange.model;

import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.sdk.vo.connect.AmiHostInfo;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * New phone's connection state: status, errors, scanned hosts, the chosen host, the remote user
 * and the retry counters.
 */
public class ClientConnectModel {
    /**
     * Starts at NIL, which NatFindPhonesActivity.reFresh shows through its default branch as the
     * "finding" text.
     */
    private ClientConnectStatus connectStatus = ClientConnectStatus.NIL;
    /**
     * Stays null until a connect fails, and it is only read alongside CONNECT_FAILED or a transfer
     * failure.
     */
    private AmiError.ConnectError connectError = null;
    private AmiError.ScanError scanError = null;
    private AmiHostInfo hostInfo = null;
    private AmiUserInfo remoteUserInfo = null;
    /**
     * Starts as an empty list rather than null.
     */
    private List<AmiHostInfo> avaiHostInfoList = new ArrayList<AmiHostInfo>();
    /**
     * Nothing in this class raises or limits the counters: both start at 0, and their setters
     * store any int as given.
     */
    private int reConnectTimes = 0;
    private int reScanTimes = 0;

    public ClientConnectStatus getConnectStatus() {
        return connectStatus;
    }

    public void setConnectStatus(ClientConnectStatus connectStatus) {
        this.connectStatus = connectStatus;
    }

    public AmiError.ConnectError getConnectError() {
        return connectError;
    }

    public void setConnectError(AmiError.ConnectError connectError) {
        this.connectError = connectError;
    }

    public AmiError.ScanError getScanError() {
        return scanError;
    }

    public void setScanError(AmiError.ScanError scanError) {
        this.scanError = scanError;
    }

    public AmiHostInfo getHostInfo() {
        return hostInfo;
    }

    public void setHostInfo(AmiHostInfo hostInfo) {
        this.hostInfo = hostInfo;
    }

    public AmiUserInfo getRemoteUserInfo() {
        return remoteUserInfo;
    }

    public void setRemoteUserInfo(AmiUserInfo remoteUserInfo) {
        this.remoteUserInfo = remoteUserInfo;
    }

    public List<AmiHostInfo> getAvaiHostInfoList() {
        return avaiHostInfoList;
    }

    /**
     * Stores the list reference itself, so later changes made through that list show up here too.
     */
    public void setAvaiHostInfoList(List<AmiHostInfo> avaiHostInfoList) {
        this.avaiHostInfoList = avaiHostInfoList;
    }

    public int getReConnectTimes() {
        return reConnectTimes;
    }

    public void setReConnectTimes(int reConnectTimes) {
        this.reConnectTimes = reConnectTimes;
    }

    public int getReScanTimes() {
        return reScanTimes;
    }

    public void setReScanTimes(int reScanTimes) {
        this.reScanTimes = reScanTimes;
    }
}
