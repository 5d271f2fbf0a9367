/*
 * Drives the host side of a hotspot link. startHost sets the role to Host, gets the WifiManager
 * and clears old models. createAP then closes any hotspot already up, turns off Wi-Fi and mobile
 * data, starts this SDK's own hotspot and registers a receiver for AP state broadcasts. Heartbeat
 * detection starts or stops with the local connect result, and stopHost tears down the receiver,
 * heartbeat, server, models and AP records before restoring saved state.
 */
package com.obtatec.dataghost.sdk;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.obtatec.dataghost.exchange.model.ApCloseStatus;
import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.sdk.callback.AmiListenerRegister;
import com.obtatec.dataghost.sdk.env.AmiConstant;
import com.obtatec.dataghost.sdk.env.AmiEnv;
import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.sdk.heartbeat.HeartbeatDetector;
import com.obtatec.dataghost.sdk.mgr.AmiModelManager;
import com.obtatec.dataghost.sdk.protocol.AmiProtocolServer;
import com.obtatec.dataghost.sdk.protocol.ProtocolExecutor;
import com.obtatec.dataghost.sdk.receiver.HostApReceiver;
import com.obtatec.dataghost.sdk.state.StateManager;
import com.obtatec.dataghost.sdk.util.AmiApUtil;
import com.obtatec.dataghost.sdk.util.AmiWifiUtil;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfo;
import com.obtatec.dataghost.util.DataGhostUtil;
import com.obtatec.dataghost.util.LogUtil;

/**
 * 热点连接，包括在Host端开启热点和对热点状态的监听
 */
public class AmiHostConnection {

    /**
     * Lazily created on the first getInstance call, with no locking.
     */
    private static AmiHostConnection instance = null;
    /**
     * Assigned only in startHost; createAP dereferences it, so startHost must run before createAP.
     */
    private WifiManager mWifiManager = null;
    /**
     * Null means no receiver is registered; the register and unregister methods use this to decide
     * whether to create or unregister one.
     */
    private HostApReceiver hostApReceiver = null;

    public static AmiHostConnection getInstance() {
        if (instance == null) {
            instance = new AmiHostConnection();
        }
        return instance;
    }

    private AmiHostConnection() {

    }

    public void startHost() {
        AmiEnv.setAmiRole(AmiEnv.AmiRole.Host);
        mWifiManager = (WifiManager) AmiEnv.getContext().getSystemService(Context.WIFI_SERVICE);
        // Clearing models here keeps a new host session from seeing state left by an earlier one.
        AmiModelManager.clearAllAmiModels();
    }

    public void createAP() {
        // On a device without AP support, Ap_NotSupported goes to the host connect listener and
        // nothing else happens.
        if (!AmiApUtil.isSupportAP()) {
            LogUtil.e("sdk_tag", "当前设备并不支持热点功能");
            AmiListenerRegister.getInstance().getHostConnectListener()
                    .onAPFailed(AmiError.APError.Ap_NotSupported);

        } else {
            // Both checks run in turn, so any hotspot already up is closed before the new one is
            // created.
            if (AmiApUtil.isAPCreatedByOther()) {
                LogUtil.w("sdk_tag", "其他应用已创建了热点，关闭这个热点");
                AmiApUtil.closeAP();
            }
            if (AmiApUtil.isAPCreatedByAmi()) {
                LogUtil.w("sdk_tag", "本应用已创建了热点，关闭这个热点");
                AmiApUtil.closeAP();
            }
            mWifiManager.setWifiEnabled(false);
            AmiWifiUtil.setMobileDataStatus(false);
            // The close status is reset to NIL for the new AP; destoryAP later marks it
            // NORMAL_CLOSED.
            ModelManager.getHostConnectModel().setApStatus(ApCloseStatus.NIL);
            // The SSID is WIFI_AP_PREFIX followed by the device name, with the SDK's fixed
            // password.
            AmiApUtil.createAP(AmiConstant.WIFI_AP_PREFIX + DataGhostUtil.getDeviceName(), AmiConstant.WIFI_AP_PASSWORD);
            registHostApReceiver();
        }
    }

    public void registHostApReceiver() {
        // A second call reuses the existing receiver and only resets its state, so the same action
        // is never registered twice.
        if (hostApReceiver == null) {
            hostApReceiver = new HostApReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_AP_STATE_CHANGED_ACTION);
            // State is reset before registerReceiver so no broadcast can reach the receiver with
            // stale state.
            hostApReceiver.initState();
            AmiEnv.getContext().registerReceiver(hostApReceiver, intentFilter);
            LogUtil.i("注册HostApReceiver用于监听AP变化成功！");
        } else {
            hostApReceiver.initState();
            LogUtil.w("使用当前HostApReceiver监听AP变化成功！");
        }
    }

    public void unRegistHostApReceiver() {
        try {
            if (hostApReceiver != null) {
                hostApReceiver.clearState();
                AmiEnv.getContext().unregisterReceiver(hostApReceiver);
            }
        } catch (Exception e) {

        } finally {
            // Cleared in finally even if unregistering throws, so the next registHostApReceiver
            // always builds and registers a new receiver.
            hostApReceiver = null;
            LogUtil.i("取消注册HostApReceiver成功！");
        }
    }

    public void destoryAP() {
        if (!AmiApUtil.isSupportAP()) {
            LogUtil.e("sdk_tag", "当前设备并不支持热点功能");
        }
        // Only a hotspot created by this app is closed, and its status is marked NORMAL_CLOSED
        // before closeAP runs.
        if (AmiApUtil.isAPCreatedByAmi()) {
            ModelManager.getHostConnectModel().setApStatus(ApCloseStatus.NORMAL_CLOSED);
            LogUtil.w("sdk_tag", "关闭本应用创建的热点");
            AmiApUtil.closeAP();
        }
    }

    /**
     * 连接成功后开始心跳，连接失败时停止
     */
    public void changeLocalConnect(AmiError.ConnectError connectError) {
        // A null error means the local connection succeeded, so heartbeats start; any error stops
        // them.
        if (connectError == null) {
            HeartbeatDetector.start();
        } else {
            HeartbeatDetector.stop();
        }
    }

    public void changeRemoteConnect(AmiUserInfo userInfo, AmiError.ConnectError connectError) {
        // Only passes the result to the peer through ProtocolExecutor; no local state changes
        // here.
        ProtocolExecutor.notifyConnectInfo(userInfo, connectError);
    }

    public void stopHost() {
        unRegistHostApReceiver();
        HeartbeatDetector.stop();
        AmiProtocolServer.stopServer();
        AmiModelManager.clearAllAmiModels();
        AmiWifiUtil.removeAmiApRecords();
        StateManager.restoreState();
    }
}
