/*
 * Wraps WifiManager and TelephonyManager for the client side: switching Wi-Fi and mobile data,
 * finding this app's hotspots, and building and joining network configs. Scanning is a round kept
 * on the main-thread Handler. startScan registers one shared receiver and posts a repeating rescan
 * plus a deadline; handleScanResults ends the round once any prefixed SSID shows up, and the
 * deadline ends it with a timeout. The receiver stays registered across rounds until stopScan, so
 * startScan and stopScan are synchronized around it.
 */
package com.obtatec.dataghost.sdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import com.obtatec.dataghost.sdk.callback.AmiListenerRegister;
import com.obtatec.dataghost.sdk.callback.IAmiClientConnectListener;
import com.obtatec.dataghost.sdk.env.AmiConstant;
import com.obtatec.dataghost.sdk.env.AmiEnv;
import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.sdk.vo.connect.AmiHostInfo;
import com.obtatec.dataghost.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * WIFI工具：开关、扫描热点、连接热点、已保存网络、本机IP和移动数据开关
 */
public class AmiWifiUtil {

    /**
     * 扫描期间注册，stopScan时注销
     */
    private static BroadcastReceiver scanReceiver = null;

    /**
     * 一轮扫描：每SCAN_TIME重扫一次，直到发现本应用的热点或到RESCAN_DEADLINE
     */
    private static final Handler scanHandler = new Handler(Looper.getMainLooper());

    /**
     * Re-posts itself every SCAN_TIME until endScanRound removes it; a refused scan is only logged
     * and the loop keeps going.
     */
    private static final Runnable rescanTask = new Runnable() {
        @Override
        public void run() {
            if (!getWifiManager().startScan()) {
                LogUtil.w("sdk_tag", "重新扫描启动失败");
            }
            scanHandler.postDelayed(this, AmiConstant.SCAN_TIME);
        }
    };

    /**
     * Runs RESCAN_DEADLINE after a successful startScan unless a result ended the round first. It
     * cancels the rescans before reporting, so a listener that restarts the scan begins with no
     * old tasks pending.
     */
    private static final Runnable deadlineTask = new Runnable() {
        @Override
        public void run() {
            endScanRound();
            AmiListenerRegister.getInstance().getClientConnectListener().onScanFailed(
                    AmiError.ScanError.Over_Time);
        }
    };

    private static WifiManager getWifiManager() {
        return (WifiManager) AmiEnv.getContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static void enableWifi() {
        WifiManager wifiManager = getWifiManager();
        if (!wifiManager.isWifiEnabled()) {
            LogUtil.i("sdk_tag", "打开WIFI");
            // setWifiEnabled only requests the change, which finishes later.
            wifiManager.setWifiEnabled(true);
        }
    }

    public static void restartWifi() {
        LogUtil.i("sdk_tag", "重启WIFI");
        WifiManager wifiManager = getWifiManager();
        // Off then on with no wait in between; both are requests that complete asynchronously.
        wifiManager.setWifiEnabled(false);
        wifiManager.setWifiEnabled(true);
    }

    /**
     * 扫描结果中以WIFI_AP_PREFIX开头的热点交给客户端连接回调；一个都没有时每SCAN_TIME重扫，
     * RESCAN_DEADLINE内仍没有时按超时处理，由回调决定是否重扫。
     */
    public static synchronized void startScan() {
        // Only the first call registers; later calls reuse the receiver, so repeated starts never
        // stack receivers.
        if (scanReceiver == null) {
            scanReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handleScanResults();
                }
            };
            AmiEnv.getContext().registerReceiver(scanReceiver,
                    new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }
        WifiManager wifiManager = getWifiManager();
        // On a refused start no timers are posted and the receiver stays registered; the error is
        // Wifi_Closed when Wi-Fi is off and UnKnown otherwise.
        if (!wifiManager.startScan()) {
            LogUtil.e("sdk_tag", "扫描启动失败");
            AmiListenerRegister.getInstance().getClientConnectListener().onScanFailed(
                    wifiManager.isWifiEnabled() ? AmiError.ScanError.UnKnown
                            : AmiError.ScanError.Wifi_Closed);
            return;
        }
        // Clears tasks from any earlier round so only one rescan loop and one deadline are
        // pending.
        endScanRound();
        scanHandler.postDelayed(rescanTask, AmiConstant.SCAN_TIME);
        scanHandler.postDelayed(deadlineTask, AmiConstant.RESCAN_DEADLINE);
    }

    private static void endScanRound() {
        scanHandler.removeCallbacks(rescanTask);
        scanHandler.removeCallbacks(deadlineTask);
    }

    /**
     * Runs for every scan-results broadcast while the receiver is registered, including ones after
     * the round has ended, so a listener may get onScanResult more than once.
     */
    private static void handleScanResults() {
        List<AmiHostInfo> hostInfoList = new ArrayList<AmiHostInfo>();
        List<String> ssids = new ArrayList<String>();
        List<ScanResult> scanResults = getWifiManager().getScanResults();
        if (scanResults != null) {
            for (ScanResult scanResult : scanResults) {
                String ssid = scanResult.SSID;
                if (ssid != null && ssid.startsWith(AmiConstant.WIFI_AP_PREFIX)
                        && !ssids.contains(ssid)) {
                    ssids.add(ssid);
                    hostInfoList.add(new AmiHostInfo(
                            ssid.substring(AmiConstant.WIFI_AP_PREFIX.length()), ssid));
                }
            }
        }
        IAmiClientConnectListener listener = AmiListenerRegister.getInstance()
                .getClientConnectListener();
        // With no match the round keeps running, and the rescan or the deadline decides what comes
        // next.
        if (!hostInfoList.isEmpty()) {
            endScanRound();
            listener.onScanResult(hostInfoList);
        }
    }

    public static synchronized void stopScan() {
        endScanRound();
        if (scanReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws, so the error is logged
                // and the field is cleared anyway.
                AmiEnv.getContext().unregisterReceiver(scanReceiver);
            } catch (Exception e) {
                LogUtil.e(e);
            }
            scanReceiver = null;
        }
    }

    public static void setMobileDataStatus(boolean enabled) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) AmiEnv.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Failures, such as a missing permission, are logged and swallowed, so the caller
            // cannot tell whether the change took effect.
            telephonyManager.setDataEnabled(enabled);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * 本机在当前WIFI网络中的IP
     */
    public static String getLocalIpAddress() {
        // WifiInfo holds the address as an int in the order formatIpAddress expects; with no
        // connection it is 0, shown as 0.0.0.0.
        return Formatter.formatIpAddress(getWifiManager().getConnectionInfo().getIpAddress());
    }

    /**
     * 已保存的该SSID的网络配置，没有时为null
     */
    public static WifiConfiguration getWifiConfiguration(String ssid) {
        List<WifiConfiguration> configs = getWifiManager().getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // Saved networks keep SSIDs in double quotes, so the plain ssid is wrapped before
                // comparing.
                if (("\"" + ssid + "\"").equals(config.SSID)) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * WPA-PSK加密网络的配置
     */
    public static WifiConfiguration createWpaConfig(String ssid, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        // A quoted key marks an ASCII passphrase rather than a hex key.
        config.preSharedKey = "\"" + password + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        return config;
    }

    /**
     * 同createWpaConfig，另写明WPA/WPA2协议和TKIP/CCMP加密，供不能自行协商的设备使用
     */
    public static WifiConfiguration createWpaConfigExplicitCiphers(String ssid, String password) {
        WifiConfiguration config = createWpaConfig(ssid, password);
        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        return config;
    }

    /**
     * 同createWpaConfigExplicitCiphers，并按隐藏网络主动探测该SSID
     */
    public static WifiConfiguration createHiddenWpaConfig(String ssid, String password) {
        WifiConfiguration config = createWpaConfigExplicitCiphers(ssid, password);
        config.hiddenSSID = true;
        return config;
    }

    /**
     * isAddNetwork为false时config须为已保存的配置。连接结果由ClientWifiReceiver收到。
     */
    public static void connectToAP(String ssid, WifiConfiguration config, boolean isAddNetwork) {
        WifiManager wifiManager = getWifiManager();
        // addNetwork returns -1 on failure, and enableNetwork then returns false, which is only
        // logged; true as the second argument disables the other saved networks.
        int networkId = isAddNetwork ? wifiManager.addNetwork(config) : config.networkId;
        boolean enabled = wifiManager.enableNetwork(networkId, true);
        LogUtil.i("sdk_tag", "连接热点" + ssid + "，networkId=" + networkId + "：" + enabled);
    }

    /**
     * 删除保存过的本应用热点网络
     */
    public static void removeAmiApRecords() {
        WifiManager wifiManager = getWifiManager();
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (config.SSID != null
                        && config.SSID.startsWith("\"" + AmiConstant.WIFI_AP_PREFIX)) {
                    wifiManager.removeNetwork(config.networkId);
                }
            }
        }
    }
}
