/*
 * Drives the device hotspot by calling WifiManager methods by name through reflection, catching
 * failures and falling back to false, null or a log line. Whether the running hotspot is this
 * app's own is decided only by its configured SSID starting with WIFI_AP_PREFIX, which is why
 * createAP saves its config before starting.
 */
package com.obtatec.dataghost.sdk.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.obtatec.dataghost.sdk.callback.AmiListenerRegister;
import com.obtatec.dataghost.sdk.callback.IAmiHostConnectListener;
import com.obtatec.dataghost.sdk.env.AmiConstant;
import com.obtatec.dataghost.sdk.env.AmiEnv;
import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.util.LogUtil;

import java.lang.reflect.Method;

/**
 * 热点工具。热点接口是WifiManager的系统接口，通过反射调用。
 */
public class AmiApUtil {

    private static WifiManager getWifiManager() {
        return (WifiManager) AmiEnv.getContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static Object invoke(String methodName, Class<?>[] types, Object... args)
            throws Exception {
        // getMethod only finds public methods, matched by exact parameter types, and an exception
        // thrown inside the called method arrives wrapped in InvocationTargetException.
        Method method = WifiManager.class.getMethod(methodName, types);
        return method.invoke(getWifiManager(), args);
    }

    public static boolean isSupportAP() {
        try {
            // Both start and stop must exist; a missing one makes the hotspot count as
            // unsupported.
            WifiManager.class.getMethod("startSoftAp", WifiConfiguration.class);
            WifiManager.class.getMethod("stopSoftAp");
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    public static boolean isApEnabled() {
        try {
            // A null result fails on unboxing and is caught, giving false like any other failure.
            return (Boolean) invoke("isWifiApEnabled", new Class<?>[0]);
        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        }
    }

    /**
     * 当前热点的SSID，取不到时为null
     */
    private static String getApSsid() {
        try {
            WifiConfiguration config = (WifiConfiguration) invoke("getWifiApConfiguration",
                    new Class<?>[0]);
            return config == null ? null : config.SSID;
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }

    private static boolean isAmiSsid(String ssid) {
        return ssid != null && ssid.startsWith(AmiConstant.WIFI_AP_PREFIX);
    }

    public static boolean isAPCreatedByAmi() {
        // Short-circuit keeps the SSID unread while the hotspot is off, so both this and
        // isAPCreatedByOther are false then.
        return isApEnabled() && isAmiSsid(getApSsid());
    }

    public static boolean isAPCreatedByOther() {
        // An unreadable SSID is null, which counts as another app's hotspot.
        return isApEnabled() && !isAmiSsid(getApSsid());
    }

    /**
     * 以WPA2加密开启热点，password为null时开启开放热点。配置同时保存为热点配置，
     * 之后可据SSID判断热点是否由本应用创建。开启结果随热点状态广播到达；系统拒绝开启时直接通知创建失败。
     */
    public static void createAP(String ssid, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        if (password == null) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = password;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA2_PSK);
        }
        boolean started = false;
        try {
            // If saving the config throws, startSoftAp is skipped and started stays false, which
            // reports a failed create.
            invoke("setWifiApConfiguration", new Class<?>[] { WifiConfiguration.class }, config);
            started = (Boolean) invoke("startSoftAp",
                    new Class<?>[] { WifiConfiguration.class }, config);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        LogUtil.i("sdk_tag", "开启热点" + ssid + "：" + started);
        IAmiHostConnectListener listener = AmiListenerRegister.getInstance()
                .getHostConnectListener();
        // A true start only means the request was accepted; with no listener registered, a refusal
        // is just logged.
        if (!started && listener != null) {
            listener.onAPFailed(AmiError.APError.Ap_CreateFailed);
        }
    }

    public static void closeAP() {
        try {
            invoke("stopSoftAp", new Class<?>[0]);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
