/*
 * Works out the size of each app in a given list, writes it back onto the list's AppDataInfo
 * entries, then dispatches LOAD_SIZE_COMPELETED. execute reads the installed packages once and
 * measures each APK file's length in kilobytes. Only when a root command is available does it run
 * one du command as root for each non-system data directory. getDataSizeMapFromCommandResult joins
 * these results by package name. execute then adds a byte figure for data and for the app's
 * external-storage folders to the APK size already held on each entry, leaving entries outside
 * that join unchanged.
 */
package com.obtatec.dataghost.data.ui.component;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.obtatec.dataghost.data.IDataInfo;
import com.obtatec.dataghost.data.app.AppDataInfo;
import com.obtatec.dataghost.data.app.AppSDDataManager;
import com.obtatec.dataghost.data.app.AppSizeVo;
import com.obtatec.dataghost.data.msg.DataMessage;
import com.obtatec.dataghost.data.utils.CommandOperations;
import com.obtatec.dataghost.data.utils.CommandOperations.CommandResult;
import com.obtatec.dataghost.data.utils.FileUtil;
import com.obtatec.dataghost.msg.ExDispatcher;
import com.obtatec.dataghost.sdk.AmiDataStorage;
import com.obtatec.dataghost.util.Arith;
import com.obtatec.dataghost.util.CommonUtil;
import com.obtatec.dataghost.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetAppSizeTask {
    /**
     * The entries to update; each one is cast to AppDataInfo in execute, so any other IDataInfo
     * type throws ClassCastException.
     */
    private List<IDataInfo> appList = null;

    public GetAppSizeTask(List<IDataInfo> appList) {
        this.appList = appList;
    }

    /**
     * Blocks the calling thread for the whole run, including the shell commands and directory
     * walks.
     */
    public void execute() {
        LogUtil.i("获取app大小开始");
        Map<String, AppSizeVo> appMap = new HashMap<String, AppSizeVo>();
        List<PackageInfo> allPackages = CommonUtil.getInstalledPackages(PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
        List<String> dataCommands = buildDataSizeCommands(allPackages);
        Map<String, Long> apkSizeMap = getApkSizeMap(allPackages);
        CommandResult dataSizeResult = null;
        String rootCommand = CommandOperations.getRootCommand();
        // Without a root command the data directories are not measured: dataSizeResult stays null,
        // so every package that gets mapped has a data size of 0.
        if (!TextUtils.isEmpty(rootCommand)) {
            dataSizeResult = CommandOperations.execCommand(dataCommands, true, true, rootCommand);
        }
        getDataSizeMapFromCommandResult(appMap, allPackages, apkSizeMap, dataSizeResult);
        AppSDDataManager appSDDataManager = new AppSDDataManager();
        for (IDataInfo info : appList) {
            AppDataInfo appInfo = (AppDataInfo) info;
            String packageName = appInfo.getPackageName();
            if (appMap.containsKey(packageName)) {
                AppSizeVo sizeVo = appMap.get(packageName);
                // du -k reports kilobytes, so the value is scaled to bytes: a du line of 2048
                // gives 2048 * 1024 = 2097152.
                long dataSize = sizeVo.getDataSize() * 1024;
                appInfo.setDataSize(dataSize);
                appInfo.setSdDataSize(getSdDataSize(appSDDataManager,packageName));
                // The total uses the APK size already set on appInfo, not the kilobyte value
                // stored in appMap.
                appInfo.setSize(appInfo.getApkSize() + dataSize + appInfo.getSdDataSize());
            }
        }
        LogUtil.i("获取app大小成功");
        ExDispatcher.dispatchMessage(DataMessage.LOAD_SIZE_COMPELETED);
    }

    /**
     * Sums FileUtil.getDirectorySize over the app's external paths, each resolved against
     * AmiDataStorage.getRootStorage(). Missing paths are skipped, and a path that throws is logged
     * without stopping the rest. Returns 0 when the package has no such data.
     */
    private long getSdDataSize(AppSDDataManager appSDDataManager, String packageName) {
        long sdDataSize = 0;
        if (appSDDataManager.isSupportSdData(packageName)) {
            List<String> paths = appSDDataManager.getAppSdPaths(packageName);
            for(String path : paths){
                try {
                    String srcPath = AmiDataStorage.getRootStorage() + path;
                    File file = new File(srcPath);
                    if(file.exists()){
                        sdDataSize += FileUtil.getDirectorySize(file);
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
            
        }
        return sdDataSize;
    }

    /**
     * Maps each APK path (publicSourceDir), not each package name, to its file length in kilobytes
     * via Arith. System packages are included and packages without a path are left out. A zero
     * length, which File.length also gives for a missing file, stays 0.
     */
    private Map<String, Long> getApkSizeMap(List<PackageInfo> allApp) {
        Map<String, Long> apkSizeMap = new HashMap<String,Long>();
        for(PackageInfo app : allApp){
            String apkPath = app.applicationInfo.publicSourceDir;
            if (!TextUtils.isEmpty(apkPath)) {
                long apkSize = 0;
                File file = new File(apkPath);
                long length = file.length();
                if(length != 0){
                    double apkSizeDouble = Arith.div(length ,1024);
                    apkSize = Arith.convertsToLong(apkSizeDouble);
                }
                apkSizeMap.put(apkPath, apkSize);
            }
        }
        return apkSizeMap;
    }

    /**
     * Puts one AppSizeVo per non-system package into map, keyed by package name, and does nothing
     * when there are no APK sizes and no command result. The APK size is looked up by path and is
     * 0 if absent; the data size stays 0 unless a du line matches.
     */
    private void getDataSizeMapFromCommandResult(Map<String, AppSizeVo> map,
            List<PackageInfo> allPackages, Map<String, Long> apkSizeMap, CommandResult dataSizeResult) {
        if (!apkSizeMap.isEmpty() || dataSizeResult != null) {
            List<String> dataSuccessMsg = new ArrayList<String>();
            if (dataSizeResult != null) {
                dataSuccessMsg = dataSizeResult.getSuccessMsg();
            }
            for (PackageInfo packageInfo : allPackages) {
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    String apkPath = packageInfo.applicationInfo.publicSourceDir;
                    String dataPath = packageInfo.applicationInfo.dataDir;
                    long apkSize = 0;
                    long dataSize = 0;
                    Long apkSizeObj = apkSizeMap.get(apkPath);
                    if(apkSizeObj != null){
                        apkSize = apkSizeObj;
                    }
                    String numberStr;
                    // The output line that ends with this dataDir gives its size; a longer path
                    // that starts with this one does not match.
                    for (String msg : dataSuccessMsg) {
                        // When several lines match, the last one wins because the loop does not
                        // stop. getNumbers takes the leading size, so "512 /data/data/a.b" gives
                        // 512.
                        if (msg.endsWith(dataPath)) {
                            numberStr = getNumbers(msg);
                            dataSize =  Long.parseLong(numberStr);
                        }
                    }
                    AppSizeVo vo = new AppSizeVo();
                    vo.setApkSize(apkSize);
                    vo.setDataSize(dataSize);
                    map.put(packageInfo.packageName, vo);
                }
            }

        }
    }

    /**
     * Builds one du -sHk command per APK path, skipping both system apps and updated system apps.
     */
    private List<String> buildApkSizeCommands(List<PackageInfo> allPackages) {
        List<String> commands = new ArrayList<String>();
        for(PackageInfo packageInfo : allPackages){
            if (((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                    && ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)) {
                String apkPath = packageInfo.applicationInfo.publicSourceDir;
                commands.add("du -sHk " + apkPath);
            }
        }
        return commands;
    }

    /**
     * Builds one du -sHk command per non-system data directory; results are later matched by path,
     * not by position in this list.
     */
    private List<String> buildDataSizeCommands(List<PackageInfo> allPackages) {
        List<String> commands = new ArrayList<String>();
        for(PackageInfo packageInfo : allPackages){
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                String dataPath = packageInfo.applicationInfo.dataDir;
                commands.add("du -sHk " + dataPath);
            }
        }
        return commands;
    }

    private long getApkSizeByCommand(PackageInfo packageInfo) {
        String apkPath = packageInfo.applicationInfo.publicSourceDir;
        return getSize(apkPath, true);
    }

    private long getDataSizeByCommand(PackageInfo packageInfo) {
        String dataPath = packageInfo.applicationInfo.dataDir;
        return getSize(dataPath, true);
    }

    /**
     * Runs a single du -sHk for path and parses the leading number of the first success line as
     * kilobytes; with no success output the size is 0.
     */
    private long getSize(String path, boolean isNeedRoot) {
        long size = 0L;
        String command = " du -sHk " + path;
        String[] commands = new String[] {command};
        CommandResult commandResult = CommandOperations.execCommand(commands, isNeedRoot, true);
        List<String> resultSuccessMessage = commandResult.getSuccessMsg();
        if (!resultSuccessMessage.isEmpty()) {
            String resultMessageStr = commandResult.getSuccessMsg().get(0);
            String sizeStr = getNumbers(resultMessageStr);
            size = Long.parseLong(sizeStr);
        }
        return size;
    }

    /**
     * Returns the first run of decimal digits in content, or "0" when there is none, so
     * Long.parseLong in the callers yields 0 for lines without digits.
     */
    private String getNumbers(String content) {
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(content);
        return matcher.find() ? matcher.group(0) : "0";
    }

}
