package com.obtatec.dataghost.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Telephony;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obtatec.dataghost.data.DaoFactory;
import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.model.ISelectedData;
import com.obtatec.dataghost.env.DataGhostApp;
import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfo;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfoV2;

import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * Shared helpers: emptiness, JSON, apk inspection, storage, units and click throttling.
 */
public class CommonUtil {
    private static final long ONE_MB = 1024 * 1024;
    private static final long DOUBLE_CLICK_INTERVAL = 800;
    private static long lastClickTime = 0;
    /**
     * The two phones may run different app versions, so a field one side does not know is
     * skipped instead of failing the exchange.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static ObjectMapper getObjectMapper() {
        return OBJECT_MAPPER;
    }

    public static <T> T getEntity(String json, Class<T> clazz) throws Exception {
        return OBJECT_MAPPER.readValue(json, clazz);
    }

    public static <T> T getEntityList(String json, TypeReference<T> type) throws Exception {
        return OBJECT_MAPPER.readValue(json, type);
    }

    public static String serialize(Object obj) throws Exception {
        return OBJECT_MAPPER.writeValueAsString(obj);
    }

    /**
     * Makes the busybox copied into the files directory executable.
     */
    public static void setBusyboxExecutableIfNeed() {
        File busybox = new File(DataGhostApp.getConext().getFilesDir(), "busybox");
        if (busybox.exists() && !busybox.canExecute()) {
            boolean ok = busybox.setExecutable(true, false);
            LogUtil.i("设置busybox可执行：" + ok);
        }
    }

    public static int sp2px(Context context, float sp) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scaledDensity + 0.5f);
    }

    public static boolean isDefautSmsApp() {
        Context context = DataGhostApp.getConext();
        return context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
    }

    /**
     * The label of an apk file read from its resources; null if it cannot be read.
     */
    public static String getAppName(String apkPath, Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = getApkApplicationInfo(apkPath, pm);
            if (appInfo == null) {
                return null;
            }
            if (appInfo.labelRes != 0) {
                return pm.getResourcesForApplication(appInfo).getText(appInfo.labelRes).toString();
            }
            return appInfo.nonLocalizedLabel == null ? null : appInfo.nonLocalizedLabel.toString();
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }

    /**
     * The label of an apk file as the package manager loads it (Android 5 and later); null if it
     * cannot be read.
     */
    public static String getAppNameForL(String apkPath, Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = getApkApplicationInfo(apkPath, pm);
            if (appInfo == null) {
                return null;
            }
            CharSequence label = pm.getApplicationLabel(appInfo);
            return label == null ? null : label.toString();
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }

    public static String getPackageNameFromApk(String apkPath, Context context) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? null : info.packageName;
    }

    /**
     * An archive's ApplicationInfo with its source paths set, so its resources can be loaded.
     */
    private static ApplicationInfo getApkApplicationInfo(String apkPath, PackageManager pm) {
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        info.applicationInfo.sourceDir = apkPath;
        info.applicationInfo.publicSourceDir = apkPath;
        return info.applicationInfo;
    }

    /**
     * True for a second click within DOUBLE_CLICK_INTERVAL ms of the last accepted one.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < DOUBLE_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isStorageEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getSDAvailableSize(String path) {
        return DataGhostUtil.getSDAvailableSize(path);
    }

    /**
     * True when the new phone reported less free space than the bytes selected for sending. A
     * peer that reports no capacity counts as having enough.
     */
    public static boolean isRemoteStorageSizeNotEnough() {
        AmiUserInfo remote = ModelManager.getHostConnectModel().getRemoteUserInfo();
        if (!(remote instanceof AmiUserInfoV2)) {
            return false;
        }
        ISelectedData selector = DaoFactory.getSelectedData();
        long selectedSize = 0;
        for (DataType type : selector.getEffectiveSelectedDataType()) {
            selectedSize += selector.getSelectedSize(type);
        }
        return ((AmiUserInfoV2) remote).getCapacity() < selectedSize;
    }

    /**
     * The new phone's free space in MB; 0 when it reported none.
     */
    public static double getRemotePhoneSize() {
        AmiUserInfo remote = ModelManager.getHostConnectModel().getRemoteUserInfo();
        if (!(remote instanceof AmiUserInfoV2)) {
            return 0;
        }
        return Arith.div(((AmiUserInfoV2) remote).getCapacity(), ONE_MB);
    }

    public static List<PackageInfo> getInstalledPackages(int flags) {
        return DataGhostApp.getConext().getPackageManager().getInstalledPackages(flags);
    }
}
