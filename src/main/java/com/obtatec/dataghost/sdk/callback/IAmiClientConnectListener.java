package com.obtatec.dataghost.sdk.callback;

import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.sdk.vo.connect.AmiHostInfo;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfo;

import java.util.List;

/**
 * 接收端（Client）连接回调
 */
public interface IAmiClientConnectListener {

    void onScanResult(List<AmiHostInfo> hostInfoList);

    void onScanFailed(AmiError.ScanError error);

    /**
     * 已连上热点，userInfo为Host的地址
     */
    void onNetWorkConnectSuccess(AmiUserInfo userInfo);

    void onRemoteUserDetected(AmiUserInfo userInfo);

    void onUserConnectSuccess();

    void onUserConnectFailed(AmiError.ConnectError error);
}
