/*
 * Sets up receiving and stops it with a transport error.
 */
package com.obtatec.dataghost.exchange.itf;

import com.obtatec.dataghost.sdk.env.AmiError;

/**
 * 接收
 */
public interface IReceive {

    void initReceive();

    void stopReceive(AmiError.TransportError transportError);
}
