/*
 * Drives this device as the receiving client: it sets the role, scans for hotspots, joins the
 * chosen host's hotspot and retries failed joins. It reports failures to the registered
 * client-connect listener and tears everything down on stop. A connect watchdog and reConnect
 * share state: the connecting flag in AmiClientConnectModel, the isAllowedReconnect gate and the
 * retry counter in ModelManager's client-connect model. The single clientWifiReceiver reference
 * tracks whether a Wi-Fi state receiver is registered.
 */
package com.obtatec.dataghost.sdk;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.exchange.msg.ExMessage;
import com.obtatec.dataghost.exchange.util.SessionThread;
import com.obtatec.dataghost.msg.ExDispatcher;
import com.obtatec.dataghost.sdk.callback.AmiListenerRegister;
import com.obtatec.dataghost.sdk.env.AmiConstant;
import com.obtatec.dataghost.sdk.env.AmiEnv;
import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.sdk.heartbeat.HeartbeatDetector;
import com.obtatec.dataghost.sdk.mgr.AmiModelManager;
import com.obtatec.dataghost.sdk.protocol.AmiProtocolServer;
import com.obtatec.dataghost.sdk.protocol.ProtocolExecutor;
import com.obtatec.dataghost.sdk.receiver.ClientWifiReceiver;
import com.obtatec.dataghost.sdk.state.StateManager;
import com.obtatec.dataghost.sdk.util.AmiApUtil;
import com.obtatec.dataghost.sdk.util.AmiWifiUtil;
import com.obtatec.dataghost.sdk.vo.connect.AmiHostInfo;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfo;
import com.obtatec.dataghost.util.DataGhostUtil;
import com.obtatec.dataghost.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class AmiClientConnection {

    private static AmiClientConnection instance = null;
    /**
     * Read while the instance is constructed, so AmiEnv must already hold a context
     * (AmiBasicSDK.initSDK sets it) before the first getInstance.
     */
    private WifiManager mWifiManager = (WifiManager) AmiEnv.getContext()
            .getSystemService(Context.WIFI_SERVICE);
    public Timer scanTimer = new Timer();
    /**
     * Set true by connect and false by stopClient; reConnect does nothing while it is false.
     */
    private boolean isAllowedReconnect = false;
    private ClientWifiReceiver clientWifiReceiver = null;

    private AmiClientConnection() {

    }

    public static AmiClientConnection getInstance() {
        if (instance == null) {
            instance = new AmiClientConnection();
        }
        return instance;
    }

    /**
     * 使设备处于接收端状态
     */
    public void startClient() {
        AmiEnv.setAmiRole(AmiEnv.AmiRole.Client);
        AmiModelManager.clearAllAmiModels();
    }

    /**
     * 开始搜索附近的热点
     */
    public void startScanAps() {
        // Any hotspot on this device is closed before scanning, whether another app or this SDK
        // created it.
        if (AmiApUtil.isAPCreatedByOther()) {
            LogUtil.w("sdk_tag", "其他应用已创建了热点，关闭这个热点");
            AmiApUtil.closeAP();
        }
        if (AmiApUtil.isAPCreatedByAmi()) {
            LogUtil.w("sdk_tag", "本应用已创建了热点，关闭这个热点");
            AmiApUtil.closeAP();
        }
        // Stays true unless location actually needs opening and that fails. The scan still starts
        // either way, and only a failed open dispatches C_SCAN_SETTING so the user can be guided
        // to settings.
        boolean isOpenLocationSuccess = true;
        if (DataGhostUtil.isNeedOpenLocation()) {
            LogUtil.i("需要打开位置信息开关");
            isOpenLocationSuccess = DataGhostUtil.openLocation();
        }
        AmiWifiUtil.enableWifi();
        AmiWifiUtil.startScan();
        if (!isOpenLocationSuccess) {
            LogUtil.i("位置信息打开失败，需要引导用户打开位置信息");
            ExDispatcher.dispatchMessage(ExMessage.C_SCAN_SETTING);
        }
        scanTimer = new Timer();
        scanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, AmiConstant.RESCAN_DEADLINE);
    }

    /**
     * 停止搜索动作
     */
    public void stopScanAps() {
        LogUtil.i("sdk_tag", "停止扫描");
        AmiWifiUtil.stopScan();
    }

    /**
     * 连接热点，超时仍未连上时通知连接失败
     *
     * @param hostInfo
     */
    public void connect(final AmiHostInfo hostInfo) {
        // The watchdog thread below reads this flag after RECONNECT_DEADLINE; if it is still true,
        // the listener gets Client_ConnectAP_Failed.
        AmiModelManager.getAmiClientConnectModel().setConnecting(true);
        AmiModelManager.getAmiClientConnectModel().setHostInfo(hostInfo);
        stopScanAps();
        AmiWifiUtil.restartWifi();
        mWifiManager.disconnect();
        // Registered before the connection attempt so that Wi-Fi and network state changes caused
        // by it are observed.
        registClientWifiReceiver();
        isAllowedReconnect = true;
        boolean isAddNetWork = true;
        // A saved configuration for the SSID is reused and not added again (isAddNetWork false).
        // Otherwise a new WPA configuration with the shared hotspot password is created and added.
        WifiConfiguration wifiConfiguration = AmiWifiUtil.getWifiConfiguration(hostInfo.getSsid());
        if(wifiConfiguration == null){
            wifiConfiguration = AmiWifiUtil.createWpaConfig(hostInfo.getSsid(), AmiConstant.WIFI_AP_PASSWORD);
        }else{
            isAddNetWork = false;
        }
        AmiWifiUtil.connectToAP(hostInfo.getSsid(), wifiConfiguration, isAddNetWork);
        new SessionThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupted sleep is swallowed, so the connecting check then runs early.
                    Thread.sleep(AmiConstant.RECONNECT_DEADLINE);
                } catch (Exception e) {
                }
                if (AmiModelManager.getAmiClientConnectModel().isConnecting()) {
                    AmiListenerRegister
                            .getInstance()
                            .getClientConnectListener()
                            .onUserConnectFailed(
                            AmiError.ConnectError.Client_ConnectAP_Failed);
                }
            }
        }).start();
    }

    public void registClientWifiReceiver() {
        // When a receiver is already registered, the else branch unregisters it, which sets the
        // field to null in finally. The recursive call then takes this branch and registers a
        // fresh one.
        if (clientWifiReceiver == null) {
            clientWifiReceiver = new ClientWifiReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            AmiEnv.getContext().registerReceiver(clientWifiReceiver, intentFilter);
            LogUtil.i("注册ClientWifiReceiver用于监听WIFI变化成功！");
        } else {
            unRegistClientWifiReceiver();
            registClientWifiReceiver();
            LogUtil.w("注销之前的监听WIFI变化ClientWifiReceiver，注册新的ClientWifiReceiver用于监听WIFI变化");
        }
    }

    public void unRegistClientWifiReceiver() {
        LogUtil.i("unRegistClientWifiReceiver");
        try {
            if (clientWifiReceiver != null) {
                AmiEnv.getContext().unregisterReceiver(clientWifiReceiver);
            }
        } catch (Exception e) {
        } finally {
            // Cleared even if unregistering throws, so the next registClientWifiReceiver always
            // registers a new receiver.
            clientWifiReceiver = null;
            LogUtil.i("取消注册ClientWifiReceiver成功！");
        }
    }

    /**
     * Blocks the calling thread for elapseTime milliseconds before retrying. The retry count lives
     * in ModelManager's client-connect model and is not reset here.
     */
    public void reConnect(String ssid, int elapseTime) {
        if (isAllowedReconnect) {
            try {
                Thread.sleep(elapseTime);
            } catch (InterruptedException e) {
                LogUtil.e(e);
            }
            int reConnectTimes = ModelManager.getClientConnectModel().getReConnectTimes();
            // The counter is incremented before each attempt. A value of 0 reuses or creates the
            // saved configuration, 1 forces a fresh WPA configuration, 2 uses explicit ciphers,
            // and any higher value uses a hidden-network configuration. Once the count reaches
            // RECONNECT_MAX_TIMES, only the failure is reported.
            if (reConnectTimes < AmiConstant.RECONNECT_MAX_TIMES) {
                ModelManager.getClientConnectModel().setReConnectTimes(reConnectTimes + 1);
                LogUtil.w("重新连接热点:" + ssid + "，此为第" + (reConnectTimes + 1) + "/4次");
                mWifiManager.disconnect();
                WifiConfiguration wifiConfiguration;
                boolean isAddNetWork = true;
                // 每次重连换用不同方式生成的热点配置
                if (reConnectTimes == 0) {
                    wifiConfiguration = AmiWifiUtil.getWifiConfiguration(ssid);
                    if (wifiConfiguration == null) {
                        wifiConfiguration = AmiWifiUtil.createWpaConfig(ssid, AmiConstant.WIFI_AP_PASSWORD);
                    }else{
                        isAddNetWork = false;
                    }
                } else if (reConnectTimes == 1) {
                    // isAddNetWork stays true from here on, so each generated configuration is
                    // added as a new network.
                    wifiConfiguration = AmiWifiUtil.createWpaConfig(ssid, AmiConstant.WIFI_AP_PASSWORD);
                } else if (reConnectTimes == 2) {
                    wifiConfiguration = AmiWifiUtil.createWpaConfigExplicitCiphers(ssid, AmiConstant.WIFI_AP_PASSWORD);
                } else {
                    wifiConfiguration = AmiWifiUtil.createHiddenWpaConfig(ssid, AmiConstant.WIFI_AP_PASSWORD);
                }
                AmiWifiUtil.connectToAP(ssid, wifiConfiguration, isAddNetWork);
            } else {
                AmiListenerRegister
                        .getInstance()
                        .getClientConnectListener()
                        .onUserConnectFailed(AmiError.ConnectError.Client_WIFI_Compete_Failed);
                LogUtil.e("client_tag", "已超过最大重新连接次数4，放弃连接");
            }
        }
    }

    /**
     * 当前设备作为接收端，本地连接发生错误
     * （null表示连接成功，此时开始心跳；否则停止心跳）
     */
    public void changeLocalConnect(AmiError.ConnectError connectError) {
        // A null error means the local connection succeeded, which starts the heartbeat; any error
        // stops it.
        if (connectError == null) {
            HeartbeatDetector.start();
        } else {
            HeartbeatDetector.stop();
        }
    }

    /**
     * 当前设备作为接收端，将连接错误原因通知对方
     */
    public void changeRemoteConnect(AmiUserInfo userInfo, AmiError.ConnectError connectError) {
        ProtocolExecutor.notifyConnectInfo(userInfo, connectError);
    }

    /**
     * 调用这个接口，让设备停止作为接收端
     */
    public void stopClient() {
        // Disabled first so that later reConnect calls return at once while the rest is torn down.
        isAllowedReconnect = false;
        unRegistClientWifiReceiver();
        HeartbeatDetector.stop();
        AmiProtocolServer.stopServer();
        AmiWifiUtil.stopScan();
        AmiModelManager.clearAllAmiModels();
        AmiWifiUtil.removeAmiApRecords();
        StateManager.restoreState();
    }
}
