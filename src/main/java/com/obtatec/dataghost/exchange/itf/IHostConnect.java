/*
 * Hotspot-side connection contract: start the host, create or destroy its access point, report
 * local and remote connect results, and stop.
 */
package com.obtatec.dataghost.exchange.itf;

import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfo;

/**
 * 旧手机（热点端）连接
 */
public interface IHostConnect {

    void startHost();

    void createAP();

    void destoryAP();

    void changeLocalConnect(AmiError.ConnectError connectError);

    void changeRemoteConnect(AmiUserInfo userInfo, AmiError.ConnectError connectError);

    void stopHost();
}
