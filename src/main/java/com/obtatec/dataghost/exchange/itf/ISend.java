/*
 * Sending contract: set up, send packages to a remote user given as varargs or a list, and stop a
 * send with a transport error.
 */
package com.obtatec.dataghost.exchange.itf;

import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfo;
import com.obtatec.dataghost.sdk.vo.transport.TransportPackage;

import java.util.List;

/**
 * 发送
 */
public interface ISend {

    void initSend();

    void sendPackages(AmiUserInfo userInfo, TransportPackage... packages);

    void sendPackages(AmiUserInfo userInfo, List<TransportPackage> packages);

    void stopSend(AmiError.TransportError error);
}
