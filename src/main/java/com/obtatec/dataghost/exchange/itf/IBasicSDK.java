/*
 * Checks whether the SDK can run, and starts and ends it.
 */
package com.obtatec.dataghost.exchange.itf;

/**
 * SDK生命周期
 */
public interface IBasicSDK {

    boolean isFeatureEnable();

    void initSDK();

    void destorySDK();
}
