/*
 * Turns system hotspot state broadcasts into states on the shared ApStateManager. It schedules a
 * delayed update when the hotspot ends up enabled or disabled, and reports a failed start to the
 * host connect listener at once. initState must run before the hotspot is started, so that a
 * disabled broadcast left over from earlier is ignored while the state is still INIT. clearState
 * sets the quit flag, after which onReceive drops every broadcast.
 */
package com.obtatec.dataghost.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.obtatec.dataghost.sdk.callback.AmiListenerRegister;
import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.sdk.mgr.ApStateManager;
import com.obtatec.dataghost.util.LogUtil;

/**
 * 监听Host端热点状态，交给ApStateManager。热点开启或关闭稳定UPDATE_DELAY后才通知，中间的抖动被后一次状态覆盖。
 */
public class HostApReceiver extends BroadcastReceiver {

    private static final long UPDATE_DELAY = 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        ApStateManager apStateManager = ApStateManager.getInstance();
        // After clearState the quit flag is set, so late broadcasts change nothing.
        if (apStateManager.isApQuited()) {
            return;
        }
        // A broadcast without the extra is treated as a failed start.
        int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_AP_STATE,
                WifiManager.WIFI_AP_STATE_FAILED);
        LogUtil.i("sdk_tag", "热点状态变化：" + state);
        switch (state) {
        case WifiManager.WIFI_AP_STATE_ENABLING:
            // Leaving INIT here is what lets a later DISABLED count as the hotspot closing.
            apStateManager.setApState(ApStateManager.ApState.ENABLING);
            break;
        case WifiManager.WIFI_AP_STATE_ENABLED:
            apStateManager.setApState(ApStateManager.ApState.ENABLED);
            apStateManager.update(UPDATE_DELAY);
            break;
        case WifiManager.WIFI_AP_STATE_DISABLED:
            // 本次开启之前留下的关闭状态不算热点断开
            if (apStateManager.getApState() != ApStateManager.ApState.INIT) {
                apStateManager.setApState(ApStateManager.ApState.DISABLED);
                apStateManager.update(UPDATE_DELAY);
            }
            break;
        case WifiManager.WIFI_AP_STATE_FAILED:
            apStateManager.setApState(ApStateManager.ApState.NULL);
            AmiListenerRegister.getInstance().getHostConnectListener()
                    .onAPFailed(AmiError.APError.Ap_CreateFailed);
            break;
        default:
            break;
        }
    }

    public void initState() {
        ApStateManager.getInstance().setApState(ApStateManager.ApState.INIT);
        ApStateManager.getInstance().setWaiting(false);
        ApStateManager.getInstance().setApQuited(false);
    }

    /**
     * 之后到达的状态和尚未触发的通知都不再处理
     */
    public void clearState() {
        ApStateManager.getInstance().setApState(ApStateManager.ApState.NULL);
        ApStateManager.getInstance().setWaiting(false);
        ApStateManager.getInstance().setApQuited(true);
    }
}
