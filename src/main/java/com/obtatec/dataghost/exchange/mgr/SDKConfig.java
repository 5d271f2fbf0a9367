/*
 * Chooses which implementation backs each exchange SDK interface: every getter returns the
 * matching Ami singleton while AmiEnable is true, and null otherwise.
 */
package com.obtatec.dataghost.exchange.mgr;

import com.obtatec.dataghost.exchange.ami.AmiBasicSDKImpl;
import com.obtatec.dataghost.exchange.ami.AmiClientConnectImpl;
import com.obtatec.dataghost.exchange.ami.AmiHostConnectImpl;
import com.obtatec.dataghost.exchange.ami.AmiReceiveImpl;
import com.obtatec.dataghost.exchange.ami.AmiSendImpl;
import com.obtatec.dataghost.exchange.itf.IBasicSDK;
import com.obtatec.dataghost.exchange.itf.IClientConnect;
import com.obtatec.dataghost.exchange.itf.IHostConnect;
import com.obtatec.dataghost.exchange.itf.IReceive;
import com.obtatec.dataghost.exchange.itf.ISend;

public class SDKConfig {
    /**
     * Nothing in this class changes the flag, so every getter returns an Ami instance.
     */
    private static boolean AmiEnable = true;
    public static IBasicSDK getBasicSDKImpl() {
        return AmiEnable ? AmiBasicSDKImpl.getInstance() : null;
    }
    
    public static IClientConnect getClientConnectImpl() {
        return AmiEnable ? AmiClientConnectImpl.getInstance() : null;
    }
    
    public static IHostConnect getHostConnectImpl() {
        return AmiEnable ? AmiHostConnectImpl.getInstance() : null;
    }
    
    public static IReceive getReceiveImpl() {
        return AmiEnable ? AmiReceiveImpl.getInstance() : null;
    }
    
    public static ISend getSendImpl() {
        return AmiEnable ? AmiSendImpl.getInstance() : null;
    }
}
