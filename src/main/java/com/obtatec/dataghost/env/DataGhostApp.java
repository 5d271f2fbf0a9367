/*
 * Sets up process-wide state when the application starts. It publishes itself, the default
 * SharedPreferences and the SoundManager through static fields that other classes read. It then
 * records version info, hands the context to the SDK environment, copies the bundled busybox
 * binary, tries to grant its own uid an SMS-write app op, and registers listeners and helper
 * libraries. onCreate runs these steps in a fixed order, and initEnvironment must come first
 * because handleOTA writes through globalSp, while initSDKEnv and ToastEnumUtil read
 * globalContext. isWriteSmsPermissionOk is set before onCreate returns, while hasAmigoSu is filled
 * by a background thread and reads false until that thread finishes.
 */
package com.obtatec.dataghost.env;

import amigoui.changecolors.ChameleonColorManager;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obtatec.dataghost.SoundManager;
import com.obtatec.dataghost.data.privatedata.encrypt.FileCryptSDK;
import com.obtatec.dataghost.data.utils.CommandOperations;
import com.obtatec.dataghost.exchange.mgr.BasicSDKManager;
import com.obtatec.dataghost.msg.RegisterManager;
import com.obtatec.dataghost.msg.listeners.SoundPlayer;
import com.obtatec.dataghost.sdk.env.AmiEnv;
import com.obtatec.dataghost.statics.StaticCreator;
import com.obtatec.dataghost.util.CommonUtil;
import com.obtatec.dataghost.util.DataGhostUtil;
import com.obtatec.dataghost.util.LogUtil;
import com.obtatec.dataghost.util.ToastEnumUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;

public class DataGhostApp extends Application {
    /**
     * Assigned in onCreate, so getConext returns null to any caller that runs before it.
     */
    private static DataGhostApp globalContext = null;
    private static SharedPreferences globalSp = null;
    private static SoundManager soundManager;

    public static final String APP_ROOT_DIR = "/amihuanji";
    public static final String TEMP_DIR = "/temp";
    public static final String TEMP_FILE_TYPE = "txt";
    /**
     * volatile because a background thread writes it while other threads read it.
     */
    private static volatile boolean hasAmigoSu = false;
    private static boolean isWriteSmsPermissionOk = false;

    private static final String TELEPHONY_PACKAGENAME = "com.android.providers.telephony";
    private static final String CALENDAR_PACKAGENAME = "com.android.providers.calendar";
    private static final String CONTACTS_PACKAGENAME = "com.android.providers.contacts";

    public static DataGhostApp getConext() {
        return globalContext;
    }

    public static SharedPreferences getGlobalSp() {
        return globalSp;
    }

    public static void setGlobalContext(DataGhostApp contex) {
        DataGhostApp.globalContext = contex;
    }

    public static SoundManager getSoundManager() {
        return soundManager;
    }

    public static void setSoundManager(SoundManager soundManager) {
        DataGhostApp.soundManager = soundManager;
    }

    public static void setGlobalSp(SharedPreferences globalSp) {
        DataGhostApp.globalSp = globalSp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initEnvironment();
        handleOTA();
        initSDKEnv();
        prepareTools();
        setWriteSmsPermission();
        recordUaInfo();
        ToastEnumUtil.builder.init(globalContext);
        BasicSDKManager.getInstance().initSDK();
        registerGlobalListeners();

        try {
            // Catching Throwable rather than Exception also stops linkage errors from the color
            // library from aborting startup.
            ChameleonColorManager.getInstance().register(this, false);
        } catch (Throwable e) {
            LogUtil.e(e.getMessage());
        }
        StaticCreator.getStaticImpl().init();
        // The check is started here and not awaited, so anything reading isHasAmigoSu right after
        // onCreate may still see false.
        setHasAmigoSu();
        FileCryptSDK.init(this);
    }

    private void setHasAmigoSu() {
        // onCreate returns without waiting; the result lands in the volatile field whenever the
        // check finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataGhostApp.setHasAmigoSu(CommandOperations.hasAmigoSu());
            }
        }).start();
    }

    private void initEnvironment() {
        setGlobalContext(this);
        setGlobalSp(PreferenceManager.getDefaultSharedPreferences(this));
        setSoundManager(SoundManager.getInstance());
    }

    private void handleOTA() {
        // Runs on every launch and overwrites the stored values. Each edit is committed on its own
        // and synchronously, and "app_version" is always 1.
        globalSp.edit().putInt("app_version", 1).commit();
        globalSp.edit().putLong("app_version_code", DataGhostUtil.getVersionCode()).commit();
        globalSp.edit().putString("app_version_name", DataGhostUtil.getVersionName()).commit();
    }

    private void recordUaInfo() {
        try {
            String deviceName = DataGhostUtil.getDeviceName();
            String versionname = DataGhostUtil.getVersionName();
            long versioncode = DataGhostUtil.getVersionCode();
            String contactVersion = DataGhostUtil.getVersionByPacageName(CONTACTS_PACKAGENAME);
            String smsVersion = DataGhostUtil.getVersionByPacageName(TELEPHONY_PACKAGENAME);
            String calendarVersion = DataGhostUtil.getVersionByPacageName(CALENDAR_PACKAGENAME);
            // Logging only. An exception from any lookup is caught, so startup continues and
            // nothing is logged.
            LogUtil.i("应用信息：" + "deviceName=" + deviceName + ",versionname=" + versionname + ",versioncode="
                    + versioncode + "," + contactVersion + "," + smsVersion + "," + calendarVersion);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    private void initSDKEnv() {
        AmiEnv.setContext(globalContext);
    }

    // Copies the bundled busybox binary into the app files directory if it is not there yet
    private void prepareTools() {
        InputStream in = null;
        FileOutputStream out = null;
        File busyboxFile = null;

        try {
            String busyboxPath = getApplicationContext().getFilesDir().getAbsolutePath() + "/busybox";
            busyboxFile = new File(busyboxPath);
            // Only existence is checked, so a file already present is kept whatever its size, and
            // just its executable bit is handled.
            if (busyboxFile.exists()) {
                CommonUtil.setBusyboxExecutableIfNeed();
                return;
            }

            in = getAssets().open("busybox");
            out = new FileOutputStream(busyboxFile);
            byte[] buf = new byte[1024];
            int read = 0;

            // Only the count returned by read is written, because the last chunk is usually
            // shorter than 1024 bytes.
            while ((read = in.read(buf)) != -1) {
                out.write(buf, 0, read);
            }
            out.flush();
            CommonUtil.setBusyboxExecutableIfNeed();
        } catch (Exception e) {
            LogUtil.e(e);
            // A copy that broke off is removed, so the next launch copies the asset again.
            if (out != null) {
                busyboxFile.delete();
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtil.e(e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtil.e(e);
                }
            }
        }
    }

    private void setWriteSmsPermission() {
        // Reset first, so the flag ends true only when invoke returns without throwing.
        setWriteSmsPermissionOk(false);
        try {
            Class<?> mAppOpsManagerClass;
            mAppOpsManagerClass = Class.forName("android.app.AppOpsManager");
            final AppOpsManager mAppOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            // setMode with an int op code is hidden from the SDK, so it is looked up and called by
            // reflection.
            Method method = mAppOpsManagerClass.getMethod("setMode",
                    new Class[] { int.class, int.class, String.class, int.class });
            // 15 is the hidden op code for writing SMS
            method.invoke(mAppOpsManager, new Object[] { 15, getApplicationInfo().uid,
                    getApplicationInfo().packageName, AppOpsManager.MODE_ALLOWED });
            DataGhostApp.setWriteSmsPermissionOk(true);
            LogUtil.d("setWriteSmsPermission ok");
        } catch (ClassNotFoundException e) {
            LogUtil.e("ClassNotFoundException");
        } catch (Exception e) {
            LogUtil.e("setWriteSmsPermission error E:" + e.toString());
        }
    }

    private void registerGlobalListeners() {
        SoundPlayer player = new SoundPlayer();
        // The single player object is registered for every message type it returns.
        RegisterManager.getInstance().registerListeners(Arrays.asList(player.getMessages()), player);
    }

    public static boolean isHasAmigoSu() {
        return hasAmigoSu;
    }

    public static void setHasAmigoSu(boolean hasAmigoSu) {
        DataGhostApp.hasAmigoSu = hasAmigoSu;
    }

    public static boolean isWriteSmsPermissionOk() {
        return isWriteSmsPermissionOk;
    }

    public static void setWriteSmsPermissionOk(boolean isWriteSmsPermissionOk) {
        DataGhostApp.isWriteSmsPermissionOk = isWriteSmsPermissionOk;
    }
}
