/*
 * Receiving-side connection contract: start the client, scan for access points, connect to a found
 * host, report local and remote connect results, then stop the client.
 */
package com.obtatec.dataghost.exchange.itf;

import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.sdk.vo.connect.AmiHostInfo;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfo;

/**
 * 新手机（接收端）连接
 */
public interface IClientConnect {

    void startClient();

    void startScanAps();

    void stopScanAps();

    void connectToHost(AmiHostInfo hostInfo);

    void changeLocalConnect(AmiError.ConnectError connectError);

    void changeRemoteConnect(AmiUserInfo userInfo, AmiError.ConnectError connectError);

    void stopClient();
}
