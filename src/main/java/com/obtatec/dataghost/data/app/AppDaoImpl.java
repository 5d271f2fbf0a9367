/*
 * Lists, sends and restores the user-installed apps on the device. query and queryBasicInfo scan
 * installed packages, skip system ones, and mark those found on a safe list read from a settings
 * content provider. load turns selected apps into send entries holding the APK path and sizes,
 * while loadAndPackage runs AppBackupRestoreExecutor with the root command to back each app up
 * into the app temp directory. insert pairs each received APK with its data archives by package
 * name and restores them between RecoverManager begin and complete calls. It then deletes or keeps
 * the files depending on the result.
 */
package com.obtatec.dataghost.data.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

import com.obtatec.dataghost.data.BasicInfo;
import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.IDao;
import com.obtatec.dataghost.data.IDataInfo;
import com.obtatec.dataghost.data.IQueryCondition;
import com.obtatec.dataghost.data.SendDataInfo;
import com.obtatec.dataghost.data.ui.component.ApkDataManager;
import com.obtatec.dataghost.data.utils.AppUtils;
import com.obtatec.dataghost.data.utils.CommandOperations;
import com.obtatec.dataghost.env.DataGhostApp;
import com.obtatec.dataghost.exchange.mgr.RecoverManager;
import com.obtatec.dataghost.sdk.util.AmiFileUtil;
import com.obtatec.dataghost.sdk.vo.transport.FileTransportItem;
import com.obtatec.dataghost.util.CommonUtil;
import com.obtatec.dataghost.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppDaoImpl implements IDao {

    /**
     * Only a null condition is handled, which returns every non-system installed app. Any non-null
     * condition yields null, not a filtered list.
     */
    @Override
    public List<IDataInfo> query(IQueryCondition condition) {
        if (condition == null) {
            return queryAll();
        }
        return null;
    }

    /**
     * Restores apps from received .apk files together with their .tar.gz data archives.
     */
    @Override
    public boolean insert(List<String> datas) {
        // Starts true and becomes false if any app cannot be restored, so a single failure makes
        // the whole call return false.
        boolean isSuccess = true;
        List<AppRestoreEntity> list = generateAppRestoreList(datas);
        for (AppRestoreEntity entity : list) {
            boolean isInstallSucess = false;
            // Restoring needs one of the two su checks to pass. Without either, the app is
            // skipped, but processAfterAppRestore below still runs with a false result, which
            // keeps the APK and deletes its data archives.
            if (!DataGhostApp.isHasAmigoSu() && !CommandOperations.isSuExist()) {
                isSuccess = false;
            } else {
                // A transport item holding the APK path is passed to RecoverManager before and
                // after the restore, bracketing this app's work.
                FileTransportItem fileTransportItem = new FileTransportItem("", DataType.APP);
                fileTransportItem.setReceivePath(entity.getApkPath());
                RecoverManager.getInstance().handleRecoverDataItemBegin(fileTransportItem);
                String rootCommand = CommandOperations.getRootCommand();
                AppBackupRestoreExecutor appBackupRestoreExecutor = new AppBackupRestoreExecutor(null, rootCommand);
                // The success flag reflects only the APK and private data restore; the result of
                // the SD data restore is not checked.
                isInstallSucess = appBackupRestoreExecutor.restoreApp(entity.getPackageName(),
                entity.getApkPath(), entity.getDataPath());
                if (!CommonUtil.isEmpty(entity.getSdDataPaths())) {
                    LogUtil.i("开始恢复应用SD卡中数据");
                    appBackupRestoreExecutor.restoreAppSdData(entity.getSdDataPaths());
                }
                if (!isInstallSucess) {
                    isSuccess = false;
                }
                RecoverManager.getInstance().handleRecoverDataItemComplete(fileTransportItem);
            }
            processAfterAppRestore(entity, isInstallSucess);
        }
        // After any failure this sets new_received_app_exist in the global preferences, written
        // synchronously by commit.
        if (!isSuccess) {
            DataGhostApp.getGlobalSp().edit().putBoolean("new_received_app_exist", true).commit();
        }
        return isSuccess;
    }

    /**
     * Adds received APKs to the list stored by ApkDataManager and writes the whole list back. It
     * skips null and non-APK paths and any package already stored, taking the package name from
     * parsing the APK rather than from its file name.
     */
    public void saveInfoToSharePreference(List<String> datas) {
        ApkDataManager apkDataManager = new ApkDataManager();

        List<AppPreferenceInfo> appInfos = apkDataManager.getAppPreferenceInfos();
        List<String> existPackageNameList = getAllPackageNames(appInfos);
        for (String path : datas) {
            if (path == null || !path.endsWith("apk")) {
                continue;
            }
            String packageName = CommonUtil.getPackageNameFromApk(path, DataGhostApp.getConext());
            if (!existPackageNameList.contains(packageName)) {
                AppPreferenceInfo appInfo = new AppPreferenceInfo();
                appInfo.setPackageName(packageName);
                appInfo.setApkPath(path);
                appInfos.add(appInfo);
            }
        }

        apkDataManager.saveAppInfos(appInfos);
    }

    private List<String> getAllPackageNames(List<AppPreferenceInfo> appInfos) {
        List<String> packages = new ArrayList<String>();
        if (appInfos != null) {
            for (AppPreferenceInfo appInfo : appInfos) {
                if (CommonUtil.isEmpty(appInfo.getPackageName())) {
                    continue;
                }
                packages.add(appInfo.getPackageName());
            }
        }
        return packages;
    }

    /**
     * A restored APK is deleted, while a failed one is kept and passed to the media scanner so the
     * media store indexes it. Data and SD archives are deleted in either case.
     */
    private void processAfterAppRestore(AppRestoreEntity appEntity, boolean isInstallSucess) {
        String apkPath = appEntity.getApkPath();
        if (isInstallSucess) {
            deleteFile(apkPath);
        } else {
            MediaScannerConnection.scanFile(DataGhostApp.getConext(), new String[] { apkPath }, null,
            new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    LogUtil.d("scan file end!");
                }
            });
        }

        if (appEntity.getDataPath() != null) {
            deleteFile(appEntity.getDataPath());
        }
        if (!CommonUtil.isEmpty(appEntity.getSdDataPaths())) {
            for (String sdData : appEntity.getSdDataPaths()) {
                deleteFile(sdData);
            }
        }
    }

    /**
     * After removing the file, this also tries to delete the parent folder. File.delete removes a
     * directory only when it is empty, so the folder goes once its last file is gone; a failure
     * there is only logged.
     */
    private void deleteFile(String dataFilePath) {
        LogUtil.d("删除数据文件 dataFilePath=" + dataFilePath);
        if (!TextUtils.isEmpty(dataFilePath)) {
            File file = new File(dataFilePath);
            if (file.delete()) {
                LogUtil.d("delete");
            }
            if (!file.getParentFile().delete()) {
                LogUtil.e("deleted fail");
            }
        }
    }

    /**
     * Replaces the APK's base name in the path with the app's label, trying getAppNameForL when
     * getAppName gives null, and renames the file. For example, /sdcard/r/base.apk with the label
     * Notes becomes /sdcard/r/Notes.apk. String.replace changes every occurrence of the name in
     * the path, and the new path is returned even if renameTo fails.
     */
    private String renameApk(String apkPath) {
        File file = new File(apkPath);
        String name = getApkName(apkPath);
        if (name != null) {
            String appName = CommonUtil.getAppName(apkPath, DataGhostApp.getConext());
            if (appName == null) {
                appName = CommonUtil.getAppNameForL(apkPath, DataGhostApp.getConext());
            }
            if (appName != null) {
                apkPath = apkPath.replace(name, appName);
                File newFile = new File(apkPath);
                if (file.renameTo(newFile)) {
                    LogUtil.d("renameTo");
                }
            }
        }
        return apkPath;
    }

    /**
     * Takes the text between the last slash and the first .apk, so /sdcard/r/base.apk gives base.
     * Without .apk, indexOf returns -1, substring throws, and null is returned.
     */
    private String getApkName(String apkPath) {
        String name = null;
        try {
            name = apkPath.substring(apkPath.lastIndexOf("/") + 1, apkPath.indexOf(".apk"));
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return name;
    }

    /**
     * Sorts received paths into APKs, app data archives and SD data archives, ignoring anything
     * that ends in neither apk nor tar.gz. It then builds one entry per APK, keyed by the package
     * name read from the APK. An APK whose package name cannot be read gets no entry, so insert
     * neither restores nor deletes it.
     */
    private List<AppRestoreEntity> generateAppRestoreList(List<String> receivedPaths) {
        List<AppRestoreEntity> restoreList = new ArrayList<AppRestoreEntity>();
        List<String> apkList = new ArrayList<String>();
        List<String> dataList = new ArrayList<String>();
        List<String> sdDataList = new ArrayList<String>();
        for (String path : receivedPaths) {
            if (path.endsWith("apk")) {
                apkList.add(path);
            } else if (path.endsWith("tar.gz")) {
                File file = new File(path);
                // Archives whose name contains "_" hold the app's SD card data
                if (file.getName().contains("_")) {
                    sdDataList.add(path);
                } else {
                    dataList.add(path);
                }
            }
        }
        LogUtil.d("需要恢复的所有应用：apkList=" + apkList.toString());
        LogUtil.d("需要恢复的所有应用数据:dataList=" + dataList.toString());
        // Example: an APK for com.example.app pairs with com.example.app.tar.gz as its data
        // archive, and with com.example.app_1.tar.gz and com.example.app_2.tar.gz as SD archives.
        for (String apkPath : apkList) {
            String packageName = CommonUtil.getPackageNameFromApk(apkPath, DataGhostApp.getConext());
            if (!TextUtils.isEmpty(packageName)) {
                String dataPath = searchDataFile(packageName, dataList);
                List<String> sdDataPaths = searchSdDataFile(packageName, sdDataList);
                AppRestoreEntity entity = new AppRestoreEntity();
                entity.setPackageName(packageName);
                entity.setApkPath(apkPath);
                entity.setDataPath(dataPath);
                entity.setSdDataPaths(sdDataPaths);
                restoreList.add(entity);
            }
        }
        return restoreList;
    }

    /**
     * The archive name is the text between the last slash and .tar.gz, so
     * /r/com.example.app.tar.gz gives com.example.app. It must equal the package name exactly, and
     * the first match wins. Null means the app has no data archive.
     */
    private String searchDataFile(String packageName, List<String> dataList) {
        String resultPath = null;
        for (String dataPath : dataList) {
            String archiveName = dataPath.substring(dataPath.lastIndexOf("/") + 1, dataPath.indexOf(".tar.gz"));
            LogUtil.d("需要恢复的应用数据路经名: " + dataPath + ", 应用数据对应包名: " + packageName);
            if (archiveName.equals(packageName)) {
                resultPath = dataPath;
                break;
            }
        }
        return resultPath;
    }

    /**
     * Collects every archive whose name starts with the package name plus an underscore. So
     * com.example.app_1 matches com.example.app, but com.example.application_1 does not.
     */
    private List<String> searchSdDataFile(String packageName, List<String> dataList) {
        List<String> sdDataPaths = new ArrayList<String>();
        for (String dataPath : dataList) {
            String archiveName = dataPath.substring(dataPath.lastIndexOf("/") + 1, dataPath.indexOf(".tar.gz"));
            LogUtil.d("需要恢复的应用数据路经名: " + dataPath + ", 应用数据对应包名: " + packageName);
            if (archiveName.startsWith(packageName + "_")) {
                sdDataPaths.add(dataPath);
            }
        }
        return sdDataPaths;
    }

    /**
     * Copies the APK path, data path, label and package name of each application the manager
     * reports; sizes are left unset.
     */
    private List<AppDataInfo> buildAppData(AppFileManager appFileManager) {
        List<AppDataInfo> list = new ArrayList<AppDataInfo>();
        List<AppHeaderInfo.AppInfo> appInfoList = appFileManager.getApplications();
        for (AppHeaderInfo.AppInfo appInfo : appInfoList) {
            AppDataInfo appDataInfo = new AppDataInfo();
            appDataInfo.setApkPath(appInfo.getApkPath());
            appDataInfo.setAppDataPath(appInfo.getDataPath());
            appDataInfo.setDisplayName(appInfo.getAppName());
            appDataInfo.setPackageName(appInfo.getPackageName());
            list.add(appDataInfo);
        }
        return list;
    }

    @Override
    public List<SendDataInfo> load(List<IDataInfo> datas) throws Exception {
        List<SendDataInfo> fileList = new ArrayList<SendDataInfo>();
        for (IDataInfo data : datas) {
            try {
                AppDataInfo appVO = (AppDataInfo) data;
                SendDataInfo vo = new SendDataInfo(appVO.getApkPath(), appVO.getID(), appVO.getApkSize());
                vo.setOtherSize(appVO.getDataSize() + appVO.getSdDataSize());
                fileList.add(vo);
            } catch (Exception e) {

            }
        }
        return fileList;
    }
    
    /**
     * Backs up each app into the app temp directory and returns the resulting files.
     */
    @Override
    public List<SendDataInfo> loadAndPackage(List<IDataInfo> datas) throws Exception {
    	List<SendDataInfo> fileList = new ArrayList<SendDataInfo>();
    	String path = AppUtils.getAppTempRootPath();
        String rootCommand = CommandOperations.getRootCommand();
        AppBackupRestoreExecutor executor = new AppBackupRestoreExecutor(path, rootCommand);
    	for (IDataInfo data : datas) {
            AppDataInfo appVO = (AppDataInfo) data;
            // Every value in the backup result map becomes a send entry tagged with the app's ID,
            // and the keys are ignored. An element that is not an AppDataInfo throws
            // ClassCastException out of this method.
            Map<String, String> appBackupResult = executor.backupApp(appVO.getPackageName());
            for (Map.Entry<String, String> entry : appBackupResult.entrySet()) {
            	fileList.add(new SendDataInfo(entry.getValue(), data.getID()));
            }
    	}
    	return fileList;
    }

    @Override
    public BasicInfo queryBasicInfo() {
        BasicInfo basicInfo = new BasicInfo();
        List<IDataInfo> list = queryAll();
        basicInfo.setCount(list.size());
        return basicInfo;
    }

    private List<IDataInfo> queryAll() {
        List<PackageInfo> packageInfos = CommonUtil.getInstalledPackages(PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
        List<IDataInfo> appInfos = new ArrayList<IDataInfo>();
        // The safe list is read once, before the loop, and each package is checked against it.
        List<String> safeAppPackages = querySafeApps();
        for (PackageInfo packageInfo : packageInfos) {
            // A package counts as a user app only when the FLAG_SYSTEM bit of its flags is clear.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                AppDataInfo item = new AppDataInfo();
                item.setPackageInfo(packageInfo);
                PackageManager pm = DataGhostApp.getConext().getPackageManager();  
                String displayName = (String) pm.getApplicationLabel(packageInfo.applicationInfo);
                item.setDisplayName(displayName);
                item.setPackageName(packageInfo.packageName);
                item.setApkPath(packageInfo.applicationInfo.sourceDir);
                item.setApkSize(AmiFileUtil.getFileSize(packageInfo.applicationInfo.sourceDir));
                if (safeAppPackages.contains(packageInfo.packageName)) {
                    item.setSafe(true);
                }
                appInfos.add(item);
            }
        }
        return appInfos;
    }

    /**
     * Reads the package names of rows marked safelist from a settings roster provider, skipping
     * null names. A null cursor, as when the provider is absent, gives an empty list. The cursor
     * is closed in finally even if reading fails.
     */
    private List<String> querySafeApps() {
        List<String> safeApps = new ArrayList<String>();
        Uri rosterUri = Uri.parse("content://com.amigo.settings.RosterProvider/rosters");
        Cursor cursorSafe = DataGhostApp.getConext().getContentResolver()
        .query(rosterUri, new String[] { "packagename" }, "usertype='safelist'", null, null);
        if (cursorSafe != null) {
            try {
                while (cursorSafe.moveToNext()) {
                    String packageName = cursorSafe.getString(cursorSafe.getColumnIndex("packagename"));
                    if (packageName != null) {
                        safeApps.add(packageName);
                    }
                }
            } finally {
                cursorSafe.close();
            }
        }
        return safeApps;
    }

    @Override
    public boolean isEffective(Object id) {
        boolean ret = true;
        try {
            DataGhostApp.getConext().getPackageManager().getPackageInfo((String) id, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            LogUtil.e(e);
            ret = false;
        }
        return ret;
    }

}
