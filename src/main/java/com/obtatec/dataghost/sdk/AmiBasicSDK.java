/*
 * Holds one lazily created SDK object whose initSDK stores the application Context in AmiEnv for
 * other SDK classes to read. getInstance creates the object on its first call, without locking,
 * and destorySDK does nothing.
 */
package com.obtatec.dataghost.sdk;

import android.content.Context;

import com.obtatec.dataghost.sdk.env.AmiEnv;

public class AmiBasicSDK {

    private static AmiBasicSDK instance = null;

    /**
     * 私有构造函数
     */
    private AmiBasicSDK() {
    }

    /**
     * 返回AmiBasicSDK对象实例
     */
    public static AmiBasicSDK getInstance() {
        if (instance == null) {
            instance = new AmiBasicSDK();
        }
        return instance;
    }

    /**
     * 初始化操作
     *
     * @param appContext 应用传进来的上下文对象Context
     */
    public void initSDK(Context appContext) {
        AmiEnv.setContext(appContext);
    }

    /**
     * 销毁操作
     */
    public void destorySDK() {

    }

}
