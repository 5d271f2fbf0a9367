/*
 * Saves the receive model's per-type totals and completed counts into the app's global
 * SharedPreferences as three comma-joined strings, and reads them back as lists.
 * startDataPersistence writes types, totals and completed counts in one shared order, so index i
 * of each read-back list refers to the same data type. Each getter parses its own key
 * independently, and a missing key yields an empty list. The single instance lives in a holder
 * class that is created on first access.
 */
package com.obtatec.dataghost.exchange.mgr;

import android.content.SharedPreferences;

import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.env.DataGhostApp;
import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.exchange.util.DataTypeUtil;
import com.obtatec.dataghost.util.LogUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 支持待接收应用的持久化。
 */
public class DataPersistenceManager {
    /**
     * Values under these keys are comma-separated lists aligned by position, for example
     * "IMAGE,MUSIC" with "12,3" and "12,0".
     */
    private static final String TYPE_STRING_KEY = "total_type";
    private static final String COUNT_STRING_KEY = "total_count";
    private static final String COMPLETE_STRING_KEY = "total_complete";

    // / 单例模式，故私有化该构造函数。其他类不允许使用
    private DataPersistenceManager() {
    }

    /**
     * 使用JVM机制确保线程安全
     */
    public static DataPersistenceManager getInstance() {
        return ClassHolder.mInstance;
    }

    /**
     * 启动接收待接收的应用数据的持久化。<b>该方法不校验待持久化的数据是否有效。</b>
     */
    public boolean startDataPersistence() {
        SharedPreferences sharedPreferences = DataGhostApp.getGlobalSp();
        Map<DataType, Long> dataTypeTotalCountMap = ModelManager.getReceiveModel().getDataTypeTotalCountMap();
        ArrayList<DataType> dataTpyeList = new ArrayList<DataType>();
        ArrayList<Long> countList = new ArrayList<Long>();
        for (DataType dataType : dataTypeTotalCountMap.keySet()) {
            dataTpyeList.add(dataType);
        }
        // All three stored strings follow the order this reorder leaves in the list, not the map's
        // key order.
        DataTypeUtil.reorderDataTypes(dataTpyeList);
        StringBuilder sbType = new StringBuilder();
        StringBuilder sbCount = new StringBuilder();
        boolean isCommitTypeOk = false;
        boolean isCommitCountOk = false;
        boolean isCommitCompleteOk = false;
        for (DataType dataType : dataTpyeList) {
            // Each type is written through its string form, which getTotalDataType maps back
            // through switchType.
            sbType.append(dataType).append(",");
            countList.add(dataTypeTotalCountMap.get(dataType));
        }
        // An empty total map gives no types, so false is returned and nothing is written; values
        // stored earlier under these keys stay in place.
        if (sbType.length() < 1) {
            LogUtil.e("sbType.length() < 1");
            return false;
        }
        // Drops the trailing comma, for example "IMAGE,MUSIC," becomes "IMAGE,MUSIC".
        String typeString = sbType.substring(0, sbType.length() - 1);
        // commit() writes synchronously and returns whether the write succeeded; each key is
        // committed on its own, so a failure on a later key leaves earlier keys already updated.
        isCommitTypeOk = sharedPreferences.edit().putString(TYPE_STRING_KEY, typeString).commit();
        for (Long l : countList) {
            sbCount.append(l).append(",");
        }
        if (sbCount.length() < 1) {
            LogUtil.e("sbCount.length() < 1");
            return false;
        }
        String countString = sbCount.substring(0, sbCount.length() - 1);
        isCommitCountOk = sharedPreferences.edit().putString(COUNT_STRING_KEY, countString).commit();
        Map<DataType, Long> totalCompletedCountMap = ModelManager.getReceiveModel()
                .getDataTypeTotalCompletedCountMap();
        ArrayList<Long> completedCountList = new ArrayList<Long>();
        for (DataType dataType : dataTpyeList) {
            // A type with no completed entry is stored as 0 and is also put into the model's
            // completed map as 0, so this call changes the shared receive model.
            if (totalCompletedCountMap.containsKey(dataType)) {
                completedCountList.add(totalCompletedCountMap.get(dataType));
            } else {
                completedCountList.add(0L);
                totalCompletedCountMap.put(dataType, 0L);
            }
        }
        StringBuilder sbComplete = new StringBuilder();
        for (Long l : completedCountList) {
            sbComplete.append(l).append(",");
        }
        if (sbComplete.length() < 1) {
            LogUtil.e("sbComplete.length() < 1");
            return false;
        }
        String completeString = sbComplete.substring(0, sbComplete.length() - 1);
        isCommitCompleteOk = sharedPreferences.edit().putString(COMPLETE_STRING_KEY, completeString).commit();
        // True only when all three commits succeeded.
        return isCommitTypeOk && isCommitCountOk && isCommitCompleteOk;
    }

    /**
     * 获取待接收应用的所有数据项。
     */
    public ArrayList<DataType> getTotalDataType() {
        ArrayList<DataType> dataTpyeList = new ArrayList<>();
        String typeString = DataGhostApp.getGlobalSp().getString(TYPE_STRING_KEY, "");
        // A missing key gives "", which splits to a single empty entry; that entry is skipped, so
        // the result is an empty list.
        String[] split = typeString.split(",");
        if (split.length > 0) {
            for (String type : split) {
                if (!"".equals(type)) {
                    // Unknown names map to OTHERS rather than null.
                    dataTpyeList.add(switchType(type));
                }

            }
        }
        return dataTpyeList;
    }

    /**
     * 获取待接收应用的所有数据项包含的数据个数。
     */
    public ArrayList<Long> getTotalDataCount() {
        ArrayList<Long> countList = new ArrayList<Long>();
        String countString = DataGhostApp.getGlobalSp().getString(COUNT_STRING_KEY, "");
        String[] countStringArray = countString.split(",");
        if (countStringArray.length > 0) {
            for (String count : countStringArray) {
                if (!"".equals(count)) {
                    // A non-numeric entry throws NumberFormatException; only empty entries are
                    // skipped.
                    countList.add(Long.parseLong(count));
                }
            }
        }
        return countList;
    }

    /**
     * 获取待接收应用的所有数据项准备完毕的数据个数。
     */
    public ArrayList<Long> getTotalCompleteCount() {
        ArrayList<Long> completedCountList = new ArrayList<Long>();
        String completeString = DataGhostApp.getGlobalSp().getString(COMPLETE_STRING_KEY, "");
        String[] completedCountStringArray = completeString.split(",");
        if (completedCountStringArray.length > 0) {
            for (String completedCount : completedCountStringArray) {
                if (!"".equals(completedCount)) {
                    completedCountList.add(Long.parseLong(completedCount));
                }
            }
        }
        return completedCountList;
    }

    static class ClassHolder {
        private static final DataPersistenceManager mInstance = new DataPersistenceManager();
    }

    /**
     * Case-sensitive exact match on the stored name; "File" is mixed case to match DataType.File,
     * and any unmatched name falls to OTHERS.
     */
    private DataType switchType(String type) {
        DataType dt = null;
        switch (type) {
        case "IMAGE":
            dt = DataType.IMAGE;
            break;
        case "MUSIC":
            dt = DataType.MUSIC;
            break;
        case "VIDEO":
            dt = DataType.VIDEO;
            break;
        case "DOC":
            dt = DataType.DOC;
            break;
        case "APP":
            dt = DataType.APP;
            break;
        case "CALLS_RINGTONE":
            dt = DataType.CALLS_RINGTONE;
            break;
        case "SMS_RINGTONE":
            dt = DataType.SMS_RINGTONE;
            break;
        case "CONTACT":
            dt = DataType.CONTACT;
            break;
        case "SMS":
            dt = DataType.SMS;
            break;
        case "CALL":
            dt = DataType.CALL;
            break;
        case "CALENDAR":
            dt = DataType.CALENDAR;
            break;
        case "WIFI":
            dt = DataType.WIFI;
            break;
        case "RINGTONE":
            dt = DataType.RINGTONE;
            break;
        case "File":
            dt = DataType.File;
            break;
        case "PRIVATE_DATA":
            dt = DataType.PRIVATE_DATA;
            break;
        case "PRIVATE_CONTACT":
            dt = DataType.PRIVATE_CONTACT;
            break;
        case "PRIVATE_SMS":
            dt = DataType.PRIVATE_SMS;
            break;
        case "PRIVATE_CALL":
            dt = DataType.PRIVATE_CALL;
            break;
        case "PRIVATE_IMAGE":
            dt = DataType.PRIVATE_IMAGE;
            break;
        case "PRIVATE_FILE":
            dt = DataType.PRIVATE_FILE;
            break;
        default:
            dt = DataType.OTHERS;
            break;
        }
        return dt;

    }
}
