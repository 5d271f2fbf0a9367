/*
 * Holds the connection state shown for the remote device: its user info, the pending remote user
 * infos, the connect and access-point status, errors and private data info. Every method only
 * reads or replaces one field.
 */
package com.obtatec.dataghost.exchange.model;

import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfo;
import com.obtatec.dataghost.sdk.vo.connect.PrivateDataInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧机(AP主机)时使用 记录其他机器的信息，其他机器的状态，涵盖所有需要在界面需要展示的信息。
 */
public class HostConnectModel {
    private AmiUserInfo remoteUserInfo = null;
    /**
     * Starts empty rather than null; the getter hands out this same list, so callers that add to
     * it change the model, while the setter replaces the reference.
     */
    private List<AmiUserInfo> pendingRemoteUserInfoList =
            new ArrayList<AmiUserInfo>();
    /**
     * Status enums start at NIL, and errors and remote info start at null until a setter runs.
     */
    private HostConnectStatus connectStatus = HostConnectStatus.NIL;
    private AmiError.APError apError = null;
    private AmiError.ConnectError connectError = null;
    private ApCloseStatus apStatus = ApCloseStatus.NIL;
    private PrivateDataInfo remotePrivateDataInfo = null;
    /**
     * Defaults to true until a setter changes it.
     */
    private boolean isRemoteCanReceive = true;

    public HostConnectStatus getConnectStatus() {
        return connectStatus;
    }

    public void setConnectStatus(HostConnectStatus connectStatus) {
        this.connectStatus = connectStatus;
    }

    public AmiError.APError getApError() {
        return apError;
    }

    public void setApError(AmiError.APError apError) {
        this.apError = apError;
    }

    public List<AmiUserInfo> getPendingRemoteUserInfoList() {
        return pendingRemoteUserInfoList;
    }

    public void setPendingRemoteUserInfoList(
            List<AmiUserInfo> pendingRemoteUserInfoList) {
        this.pendingRemoteUserInfoList = pendingRemoteUserInfoList;
    }

    public AmiUserInfo getRemoteUserInfo() {
        return remoteUserInfo;
    }

    public void setRemoteUserInfo(AmiUserInfo remoteUserInfo) {
        this.remoteUserInfo = remoteUserInfo;
    }

    public AmiError.ConnectError getConnectError() {
        return connectError;
    }

    public void setConnectError(AmiError.ConnectError connectError) {
        this.connectError = connectError;
    }

    public ApCloseStatus getApStatus() {
        return apStatus;
    }

    public void setApStatus(ApCloseStatus apStatus) {
        this.apStatus = apStatus;
    }

    public PrivateDataInfo getRemotePrivateDataInfo() {
        return remotePrivateDataInfo;
    }

    public void setRemotePrivateDataInfo(
            PrivateDataInfo remotePrivateDataInfo) {
        this.remotePrivateDataInfo = remotePrivateDataInfo;
    }

    public boolean isRemoteCanReceive() {
        return isRemoteCanReceive;
    }

    public void setRemoteCanReceive(boolean isRemoteCanReceive) {
        this.isRemoteCanReceive = isRemoteCanReceive;
    }
}
