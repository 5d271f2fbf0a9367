package com.obtatec.dataghost.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obtatec.dataghost.env.DataGhostApp;

/**
 * App and device facts: name, versions, phone id, free space and the location switch that Wi-Fi
 * scanning needs.
 */
public class DataGhostUtil {

    /**
     * The name the user gave the phone, else its model.
     */
    public static String getDeviceName() {
        String name = Settings.Global.getString(DataGhostApp.getConext().getContentResolver(), Settings.Global.DEVICE_NAME);
        return TextUtils.isEmpty(name) ? Build.MODEL : name;
    }

    @SuppressWarnings("deprecation")
    public static long getVersionCode() {
        PackageInfo info = getOwnPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = getOwnPackageInfo();
        return info == null ? null : info.versionName;
    }

    private static PackageInfo getOwnPackageInfo() {
        Context context = DataGhostApp.getConext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e);
            return null;
        }
    }

    /**
     * "package:versionName", or "package:null" when the package is not installed.
     */
    public static String getVersionByPacageName(String packageName) {
        String versionName = null;
        try {
            versionName = DataGhostApp.getConext().getPackageManager()
                    .getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.w("未安装：" + packageName);
        }
        return packageName + ":" + versionName;
    }

    /**
     * The phone's IMEI where the platform still gives it to apps, else its Android id.
     */
    @SuppressWarnings("deprecation")
    public static String getImei() {
        Context context = DataGhostApp.getConext();
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }
        } catch (SecurityException e) {
            LogUtil.w("无权限读取IMEI，改用ANDROID_ID");
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Free bytes on the volume holding path; 0 if it cannot be read.
     */
    public static long getSDAvailableSize(String path) {
        try {
            return new StatFs(path).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            LogUtil.e(e);
            return 0;
        }
    }

    /**
     * From Android 6 on, Wi-Fi scan results need location.
     */
    public static boolean isBuildSysNeedRequiredLocation() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isNeedOpenLocation() {
        if (!isBuildSysNeedRequiredLocation()) {
            return false;
        }
        LocationManager lm = (LocationManager) DataGhostApp.getConext()
                .getSystemService(Context.LOCATION_SERVICE);
        return !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Turns location on; false when the app may not change it, so the user must do it.
     */
    @SuppressWarnings("deprecation")
    public static boolean openLocation() {
        ContentResolver cr = DataGhostApp.getConext().getContentResolver();
        try {
            return Settings.Secure.putInt(cr, Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        } catch (SecurityException e) {
            LogUtil.w("无权限打开位置信息：" + e.getMessage());
            return false;
        }
    }
}
