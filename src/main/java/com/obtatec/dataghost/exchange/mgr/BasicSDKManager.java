/*
 * Lazily created singleton that forwards feature checks, SDK setup and SDK teardown to the
 * IBasicSDK implementation that SDKConfig supplies when the instance is first built, logging
 * before setup and teardown.
 */
package com.obtatec.dataghost.exchange.mgr;

import com.obtatec.dataghost.exchange.itf.IBasicSDK;
import com.obtatec.dataghost.util.LogUtil;

public class BasicSDKManager implements IBasicSDK {

    private IBasicSDK iBasicSDK;
    private static BasicSDKManager instance = null;

    public static BasicSDKManager getInstance() {
        if (instance == null) {
            instance = new BasicSDKManager();
        }
        return instance;
    }

    /**
     * The implementation is fetched once here and kept in the field, so every later call goes to
     * that same object.
     */
    private BasicSDKManager() {
        iBasicSDK = SDKConfig.getBasicSDKImpl();
    }

    @Override
    public boolean isFeatureEnable() {
        return iBasicSDK.isFeatureEnable();
    }

    public void initSDK() {
        LogUtil.i("SDK初始化 ... ");
        iBasicSDK.initSDK();
    }

    public void destorySDK() {
        LogUtil.i("SDK销毁 ... 暂时什么都不做");
        iBasicSDK.destorySDK();
    }

}
