/*
 * Adapts the SDK's basic lifecycle to IBasicSDK: one lazily created instance reports whether the
 * feature can run, and starts or ends AmiBasicSDK.
 */
package com.obtatec.dataghost.exchange.ami;

import com.obtatec.dataghost.env.DataGhostApp;
import com.obtatec.dataghost.exchange.itf.IBasicSDK;
import com.obtatec.dataghost.sdk.AmiBasicSDK;
import com.obtatec.dataghost.sdk.util.AmiApUtil;

public class AmiBasicSDKImpl implements IBasicSDK {

    /**
     * Set by the first getInstance call and returned by later ones.
     */
    private static AmiBasicSDKImpl instance = null;

    private AmiBasicSDKImpl() {
    }

    public static AmiBasicSDKImpl getInstance() {
        if (instance == null) {
            instance = new AmiBasicSDKImpl();
        }
        return instance;
    }

    /**
     * 换机要靠热点，设备不支持热点时不可用
     */
    @Override
    public boolean isFeatureEnable() {
        return AmiApUtil.isSupportAP();
    }

    @Override
    public void initSDK() {
        // Uses the context from DataGhostApp.getConext, so callers pass none.
        AmiBasicSDK.getInstance().initSDK(DataGhostApp.getConext());
    }

    @Override
    public void destorySDK() {
        AmiBasicSDK.getInstance().destorySDK();
    }
}
