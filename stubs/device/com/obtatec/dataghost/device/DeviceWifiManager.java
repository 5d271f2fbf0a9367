package com.obtatec.dataghost.device;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.InetAddress;
import java.util.List;

/**
 * Stand-in for the phone's Wi-Fi hardware under Robolectric, for what Robolectric's
 * ShadowWifiManager does not simulate:
 * - the hotspot: the SDK 35 calls startSoftAp / stopSoftAp / getWifiApState / isWifiApEnabled, with
 *   the sticky WIFI_AP_STATE_CHANGED broadcast and its state extras (ENABLING/DISABLING at once,
 *   ENABLED/DISABLED after AP_SWITCH_DELAY_MS on the main looper, as the hardware takes a moment);
 * - a scan that broadcasts SCAN_RESULTS_AVAILABLE also when the results set through
 *   ShadowWifiManager.setScanResults are empty (Robolectric broadcasts only non-empty ones);
 * - joining a network (enableNetwork(id, true) or connect): the connection info gets the joined
 *   SSID and this machine's address (127.0.0.1, or the test setting device.ip), and the sticky NETWORK_STATE_CHANGED broadcast
 *   carries a connected NetworkInfo.
 * Everything else is Robolectric's ShadowWifiManager.
 */
@Implements(WifiManager.class)
public class DeviceWifiManager extends ShadowWifiManager {

    private static final long AP_SWITCH_DELAY_MS = 500;

    private int apState = WifiManager.WIFI_AP_STATE_DISABLED;

    @Implementation
    protected boolean startSoftAp(WifiConfiguration config) {
        if (config != null) {
            setWifiApConfiguration(config);
        }
        switchAp(WifiManager.WIFI_AP_STATE_ENABLING, WifiManager.WIFI_AP_STATE_ENABLED);
        return true;
    }

    @Implementation
    protected boolean stopSoftAp() {
        switchAp(WifiManager.WIFI_AP_STATE_DISABLING, WifiManager.WIFI_AP_STATE_DISABLED);
        return true;
    }

    @Implementation
    protected int getWifiApState() {
        return apState;
    }

    @Implementation
    protected boolean isWifiApEnabled() {
        return apState == WifiManager.WIFI_AP_STATE_ENABLED;
    }

    private void switchAp(int transitionState, final int finalState) {
        sendApState(transitionState);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                sendApState(finalState);
            }
        }, AP_SWITCH_DELAY_MS);
    }

    private void sendApState(int state) {
        Intent intent = new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_AP_STATE, apState);
        intent.putExtra(WifiManager.EXTRA_WIFI_AP_STATE, state);
        apState = state;
        RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
    }

    @Implementation
    @Override
    protected boolean startScan() {
        boolean started = super.startScan();
        List<ScanResult> results = getScanResults();
        if (started && (results == null || results.isEmpty())) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                    intent.putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true);
                    RuntimeEnvironment.getApplication().sendBroadcast(intent);
                }
            });
        }
        return started;
    }

    @Implementation
    @Override
    protected boolean enableNetwork(int netId, boolean attemptConnect) {
        boolean enabled = super.enableNetwork(netId, attemptConnect);
        WifiConfiguration config = getWifiConfiguration(netId);
        if (attemptConnect && config != null) {
            connect(config, null);
        }
        return enabled;
    }

    @Implementation
    @Override
    protected void connect(WifiConfiguration config, WifiManager.ActionListener listener) {
        super.connect(config, listener);
        ShadowWifiInfo wifiInfo = Shadow.extract(getConnectionInfo());
        try {
            wifiInfo.setInetAddress(InetAddress.getByName(System.getProperty("device.ip", "127.0.0.1")));
        } catch (java.net.UnknownHostException e) {
            throw new IllegalStateException(e);
        }
        wifiInfo.setSupplicantState(SupplicantState.COMPLETED);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
    }
}
