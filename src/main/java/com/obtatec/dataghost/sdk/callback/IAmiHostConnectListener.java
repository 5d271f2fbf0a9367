package com.obtatec.dataghost.sdk.callback;

import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfo;

/**
 * 热点端（Host）连接回调
 */
public interface IAmiHostConnectListener {

    void onAPCreatedSuccess();

    void onAPFailed(AmiError.APError error);

    void onApClosed();

    void onRemoteUserDetected(AmiUserInfo userInfo);

    void onConnectAssure(AmiUserInfo userInfo);

    void onUserConnectSuccess();

    void onUserConnectFailed(AmiError.ConnectError error);
}
