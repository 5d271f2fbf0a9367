/*
 * Snapshots the Wi-Fi and mobile data switches into static fields and writes them back later.
 * recordState must come first, and restoreState only acts on a snapshot taken since the last
 * restore.
 */
package com.obtatec.dataghost.sdk.state;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.obtatec.dataghost.sdk.env.AmiEnv;
import com.obtatec.dataghost.sdk.util.AmiWifiUtil;
import com.obtatec.dataghost.util.LogUtil;

/**
 * 记录进入换机前的 Wi-Fi 与移动数据状态，结束时恢复
 */
public class StateManager {

    private static boolean isRecorded = false;
    private static boolean isWifiEnabled = false;
    private static boolean isMobileDataEnabled = false;

    public static void recordState() {
        isWifiEnabled = getWifiManager().isWifiEnabled();
        // The setting is read as an int with 0 when absent, so only a value of 1 counts as
        // enabled.
        isMobileDataEnabled = Settings.Global.getInt(AmiEnv.getContext().getContentResolver(),
                "mobile_data", 0) == 1;
        isRecorded = true;
        LogUtil.i("记录状态：wifi=" + isWifiEnabled + ", mobileData=" + isMobileDataEnabled);
    }

    /**
     * Restores the recorded state once; without a recorded state it does nothing.
     */
    public static void restoreState() {
        if (!isRecorded) {
            return;
        }
        LogUtil.i("恢复状态：wifi=" + isWifiEnabled + ", mobileData=" + isMobileDataEnabled);
        // Wi-Fi is restored first, then mobile data through AmiWifiUtil, which logs and swallows
        // its own errors.
        getWifiManager().setWifiEnabled(isWifiEnabled);
        AmiWifiUtil.setMobileDataStatus(isMobileDataEnabled);
        isRecorded = false;
    }

    private static WifiManager getWifiManager() {
        return (WifiManager) AmiEnv.getContext().getSystemService(Context.WIFI_SERVICE);
    }
}
