/*
 * Chooses where transferred data is stored. It lists writable storage volumes through the hidden
 * StorageManager.getVolumePaths called by reflection, falling back to primary external storage,
 * and roots data under ROOT_DIR on the volume with the most free space. Each DataType gets its own
 * subdirectory below that root. The static storagePaths list is overwritten whenever
 * getLargerStorage or getSmallerStorage runs, and the three older root-path helpers return fixed
 * locations under external storage.
 */
package com.obtatec.dataghost.sdk;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.env.DataGhostApp;
import com.obtatec.dataghost.sdk.util.AmiCommonUtil;
import com.obtatec.dataghost.util.CommonUtil;
import com.obtatec.dataghost.util.LogUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AmiDataStorage {
    /**
     * 数据存储的主目录名
     */
    public static final String ROOT_DIR = "amihuanji";
    /**
     * Shared by all instances and replaced by the constructor and by every getLargerStorage or
     * getSmallerStorage call.
     */
    private static List<String> storagePaths = null;
    private String storagePath = null;

    public AmiDataStorage(PathMode mode) {
        setStoragePaths(getStoragePaths());
        // PathMode has only CURRENT_TIME, so with null or that value storagePath is always set to
        // the root on the volume with the most free space. This rescans the volumes through
        // getLargerStorage.
        if (null == mode || mode == PathMode.CURRENT_TIME) {
            storagePath = getRootStoragePath();
        }
    }

    public AmiDataStorage() {
        this(null);
    }


    public static ArrayList<String> getStoragePaths() {
        String[] paths;
        ArrayList<String> writablePaths = new ArrayList<String>();

        try {
            StorageManager storageManager = (StorageManager) DataGhostApp.getConext().getSystemService(Context.STORAGE_SERVICE);
            // Reflection reaches a method that is not public API. Any failure returns only the
            // primary external storage directory, whose writability is not checked.
            Method getVolumePaths = storageManager.getClass().getMethod("getVolumePaths");
            paths = (String[]) getVolumePaths.invoke(storageManager);
        } catch (Exception e) {
            writablePaths.add(Environment.getExternalStorageDirectory().toString());
            LogUtil.e(e);
            return  writablePaths;
        }

        // Only writable volumes are kept, so the list can be empty. getLargerStorage then returns
        // null and getRootStorage falls back to external storage.
        for (String path : paths) {
            File file = new File(path);
            if ( file.canWrite() ) {
                writablePaths.add(path);
            }
        }

        return writablePaths;
    }

    public static String getDataTypeDirName(DataType dataType) {
        String dataDirName;
        switch (dataType) {
            case IMAGE:
                dataDirName = "Image";
                break;
            case MUSIC:
                dataDirName = "Music";
                break;
            case VIDEO:
                dataDirName = "Video";
                break;
            case DOC:
                dataDirName = "Document";
                break;
            case APP:
                dataDirName = "App";
                break;
            case CALLS_RINGTONE:
                dataDirName = "Voice_call_ringtone";
                break;
            case SMS_RINGTONE:
                dataDirName = "Notification_ringtone";
                break;
            case CONTACT:
                dataDirName = "Contact";
                break;
            case SMS:
                dataDirName = "Message";
                break;
            case CALL:
                dataDirName = "Calllog";
                break;
            case CALENDAR:
                dataDirName = "Calendar";
                break;
            case WIFI:
                dataDirName = "WLAN_password";
                break;
            case File:
                dataDirName = "File";
                break;
            case OTHERS:
                dataDirName = "Others";
                break;
            // Any constant not listed above also maps to Others.
            default:
                dataDirName = "Others";
                break;
        }
        return dataDirName;
    }

    public String getDataTypeStoragePath(DataType dataType) {
        // For example, a storagePath of /vol/amihuanji with IMAGE gives /vol/amihuanji/Image. If
        // storagePath were null, the result would start with "null/".
        return storagePath + "/" + getDataTypeDirName(dataType);
    }

    public String getStoragePath() {
        return storagePath;
    }

    public static String getRootStoragePath() {
        return getRootStorage() + "/" + ROOT_DIR;
    }

    public static String getRootStorage() {
        String rootpath = getLargerStorage();

        if (CommonUtil.isEmpty(rootpath)) {
            rootpath = Environment.getExternalStorageDirectory().toString();
        }
        return rootpath;
    }

    public static String getStandbyRootStoragePath() {
        // With fewer than two writable volumes, getSmallerStorage returns null and there is no
        // standby path: null is returned.
        String smallerStorage = getSmallerStorage();
        return smallerStorage == null ? null : smallerStorage + "/" + ROOT_DIR;
    }

    public static String getLargerStorage() {
        storagePaths = getStoragePaths();
        String largerStoragePath =  null;

        for (String path : storagePaths) {

            // The first volume is the starting choice and is replaced only by strictly more free
            // space, so ties keep the earlier volume. With A at 5 GB and B at 8 GB, the result is
            // B.
            if (largerStoragePath == null) {
                largerStoragePath = path;
                continue;
            }

            if (AmiCommonUtil.getSDAvailableSize(path) > AmiCommonUtil.getSDAvailableSize(largerStoragePath)) {
                largerStoragePath = path;
            }
        }
        return largerStoragePath;
    }

    public static String getSmallerStorage() {
        storagePaths = getStoragePaths();
        String smallerStoragePath =  null;

        // With fewer than two writable volumes there is no separate standby volume. If all volumes
        // have equal free space, both this method and getLargerStorage return the first one.
        if (storagePaths.size() < 2) {
            return null;
        }
        for (String path : storagePaths) {

            if (smallerStoragePath == null) {
                smallerStoragePath = path;
                continue;
            }

            if (AmiCommonUtil.getSDAvailableSize(path) < AmiCommonUtil.getSDAvailableSize(smallerStoragePath)) {
                smallerStoragePath = path;
            }
        }
        return smallerStoragePath;
    }

    /**
     * This path and the next two are fixed, relative to primary external storage, and independent
     * of the volume selection above.
     */
    public static String getOldRootStoragePath() {
        return Environment.getExternalStorageDirectory() + "/" + "Amigo" + "/"
                + "AmiClone";
    }

    public static String getOlderRootStoragePath() {
        return Environment.getExternalStorageDirectory() + "/" + "AmiClone";
    }

    public static String getOldestRootStoragePath() {
        return Environment.getExternalStorageDirectory() + "/" + "Ami换机";
    }

    public enum PathMode {
        CURRENT_TIME
    }

    /**
     * Overwrites the shared static list for all instances.
     */
    public static void setStoragePaths(List<String> storagePaths) {
        AmiDataStorage.storagePaths = storagePaths;
    }

}
