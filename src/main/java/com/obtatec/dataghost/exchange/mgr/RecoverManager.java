/*
 * Restores data packages received from another device and reports progress through the recover
 * model and dispatched messages. prepareRecover and recover are the entry points; recover either
 * switches to a prompt status when SMS restore lacks permission, or runs startRecover.
 * startRecover sorts the packages by restore priority and hands each one's received file paths to
 * a system-data or regular DAO. Each stage updates the shared RecoverModel status or current item
 * and then dispatches an ExMessage, so listeners read the new state from the model. The private
 * app helpers pair each apk with its data archive, install it, rename it to the app's label, and
 * remove used files.
 */
package com.obtatec.dataghost.exchange.mgr;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

import com.obtatec.dataghost.data.DaoFactory;
import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.IDao;
import com.obtatec.dataghost.data.app.AppDaoImpl;
import com.obtatec.dataghost.data.systemdata.SystemDataDao;
import com.obtatec.dataghost.data.utils.CommandOperations;
import com.obtatec.dataghost.env.DataGhostApp;
import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.exchange.model.RecoverStatus;
import com.obtatec.dataghost.exchange.msg.ExMessage;
import com.obtatec.dataghost.msg.ExDispatcher;
import com.obtatec.dataghost.sdk.mgr.AmiModelManager;
import com.obtatec.dataghost.sdk.vo.transport.FileTransportItem;
import com.obtatec.dataghost.sdk.vo.transport.ITransportItem;
import com.obtatec.dataghost.sdk.vo.transport.TransportPackage;
import com.obtatec.dataghost.util.CommonUtil;
import com.obtatec.dataghost.util.LogUtil;
import com.obtatec.dataghost.util.TimeFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecoverManager {
    /**
     * Created lazily on the first getInstance call and shared by every caller afterwards.
     */
    private static RecoverManager instance = null;
    /**
     * Throttles the progress messages sent from handleRecoverDataItemBegin; checkActionTime gates
     * each dispatch.
     */
    private TimeFilter mTimeFilter = new TimeFilter(700);
    private RecoverManager(){}
    
    public static RecoverManager getInstance() {
        if(instance == null) instance = new RecoverManager();
        return instance;
    }
    
    
    /**
     * Puts the recover model back to NIL, the same status handleRecoverDataTotalComplete leaves
     * after a run.
     */
    public void initRevover() {
        ModelManager.getRecoverModel().setRecoverStatus(RecoverStatus.NIL);
    }
    
    public void prepareRecover() {
        ModelManager.getRecoverModel().setRecoverStatus(RecoverStatus.RECOVER_PREPARE);
        ExDispatcher.dispatchMessage(ExMessage.RECOVER_PREPARE);
    }
                 
    /**
     * Diverts to the prompt only when all three hold: SMS is among the packages, write-SMS
     * permission is missing, and this app is not the default SMS app. For example, with an SMS
     * package and permission granted, the restore starts at once.
     */
    public void recover() {
        if (isNeedSmsRecover() && !DataGhostApp.isWriteSmsPermissionOk() && !CommonUtil.isDefautSmsApp()) {
            handleSmsSetting();
        } else {
            startRecover();
        }
    }
    
    /**
     * Sends the same RECOVER_PREPARE message as prepareRecover; only the RECOVER_PROMPT status
     * stored in the model tells the two apart.
     */
    public void handleSmsSetting() {
        ModelManager.getRecoverModel().setRecoverStatus(RecoverStatus.RECOVER_PROMPT);
        ExDispatcher.dispatchMessage(ExMessage.RECOVER_PREPARE);
    }
    
    /**
     * Stops at the first SMS package; an empty package list yields false.
     */
    public boolean isNeedSmsRecover() {
        List<TransportPackage> packages = AmiModelManager.getAmiReceiveModel().getReceivedtransportPackages();
        boolean needSms = false;
        for(TransportPackage transportPackage: packages) {
            if(transportPackage.getDataType() == DataType.SMS) {
                needSms = true;
                break;
            }
        }
        return needSms;
    }
    
    /**
     * Synchronized so that two runs on the shared instance cannot interleave. The outer try
     * ensures handleRecoverDataTotalComplete still runs if fetching or sorting fails, and the
     * inner try keeps one failing package from stopping the rest.
     */
    public synchronized void startRecover() {
        try{
            List<TransportPackage> packages = AmiModelManager.getAmiReceiveModel().getReceivedtransportPackages();
            LogUtil.i("执行恢复开始，恢复数目：" + packages.size());
            handleRecoverDataTotalBegin();
            // Higher restore priority comes first
            Collections.sort(packages,new Comparator<TransportPackage>(){
                public int compare(TransportPackage from,TransportPackage to) {
                    int fromPriority=from.getDataType().getRestorePriority();
                    int toPriority=to.getDataType().getRestorePriority();
                    // Example: for priorities 2 and 5, compare(p2, p5) returns 1, so the
                    // priority-5 package sorts first. Equal priorities return 0, and
                    // Collections.sort is stable, so such packages keep their received order.
                    return  fromPriority<toPriority ?1:(fromPriority==toPriority?0:-1);
                }
            });
            
            for(TransportPackage transportPackage: packages) {
                try{
                    recover(transportPackage);
                }catch(Exception e) {
                    LogUtil.e(e);
                }
            }
        }catch(Exception e) {
            LogUtil.e(e);
        }
        // Reached after both success and failure, so the status always returns to NIL and a
        // success message is sent.
        handleRecoverDataTotalComplete();
    }
    
    /**
     * An exception from a DAO propagates to startRecover, which logs it. In that case the
     * package-complete update is not dispatched and the received files are not deleted.
     */
    public void recover(TransportPackage transportPackage) throws Exception{
        handleRecoverDataPackageBegin(transportPackage);
        DataType type = transportPackage.getDataType();
        List<String> filePathList = getFilePaths(transportPackage);
        
        LogUtil.d("需要恢复文件个数：" + filePathList.size());
        if (type.isSystemData()) {
            SystemDataDao dao = DaoFactory.getSystemDataDao(type);
            dao.restoreData(filePathList);
        } else {
            IDao dao = DaoFactory.getDao(type);
            dao.insert(filePathList);
        }
        
        // Received files are removed only after a successful restore of system or private data;
        // files of other types stay on disk.
        if (type.isSystemData() || DataType.isPrivateData(type)) {
            deleteDataFiles(filePathList);
        }
        handleRecoverDataPackageComplete(transportPackage);
    }
    
    /**
     * Each item is cast to FileTransportItem, so any other item type throws ClassCastException.
     * The paths keep item order, and empty or null receive paths are passed through unchanged.
     */
    private List<String> getFilePaths(TransportPackage transportPackage) {
        List<ITransportItem> transportItems = transportPackage.getTransportItemList();
        List<String> filePathList = new ArrayList<String>();
        for(ITransportItem transportItem: transportItems) {
            FileTransportItem item = (FileTransportItem)transportItem;
            filePathList.add(item.getReceivePath());
        }
        return filePathList;
    }
    
    /**
     * Only APP packages are handled; any other type returns without doing anything.
     */
    public void saveToPreferences(TransportPackage transportPackage) {
        if (transportPackage.getDataType() != DataType.APP) {
            return;
        }
        AppDaoImpl appDaoImpl = new AppDaoImpl();
        List<String> filePathList = getFilePaths(transportPackage);
        appDaoImpl.saveInfoToSharePreference(filePathList);
    }
    
    /**
     * Deletes every received file except empty paths and names ending in .apk or .APK, so the
     * installers stay in place.
     */
    private void deleteAppDataFiles(TransportPackage transportPackage) {
        List<ITransportItem> transportItems = transportPackage.getTransportItemList();
        for (ITransportItem transportItem: transportItems) {
            FileTransportItem item = (FileTransportItem) transportItem;
            String receivePath = item.getReceivePath();
            if (TextUtils.isEmpty(receivePath) || receivePath.endsWith(".apk")
                    || receivePath.endsWith(".APK")) {
                continue;
            }
            File file = new File(receivePath);
            if (file.exists()) {
                if (file.delete()) {
                    LogUtil.d("delete");
                }
            }
        }
    }

    /**
     * Example: for /x/amihuanji/s/app/a.apk the directory two levels up, /x/amihuanji/s, is
     * removed with rm -rf because its parent is named amihuanji. If that directory does not exist,
     * the whole loop returns and later paths are not examined.
     */
    private void deleteTempDir(List<String> filePathList) {
        for (String filePath : filePathList) {
            File file = new File(filePath);
            File dir = file.getParentFile().getParentFile();
            if (!dir.exists()) {
                return;
            }
            if (dir.getParentFile().getName().equals("amihuanji")) {
                String dirPath = dir.getAbsolutePath();
                String[] commands = {"rm -rf " + dirPath};
                LogUtil.d("正在删除文件夹：" + dirPath);
                CommandOperations.execCommand(commands, false);
            }
        }
    }

    /**
     * Missing files are skipped; a failed delete is only left unlogged.
     */
    private void deleteDataFiles(List<String> filePathList) {
        for (String filePath : filePathList) {
            File file = new File(filePath);
            if (file.exists()) {
                if (file.delete()) {
                    LogUtil.d("delete");
                }
            }
        }
    }
    
    /**
     * Keeps only non-empty paths and pairs each apk with its data archive. With needInstall, each
     * app is inserted through the app DAO between item-begin and item-complete progress calls;
     * without it, only the post-processing runs. new_received_app_exist is set whenever an install
     * fails or is skipped.
     */
    private void restoreApps(TransportPackage transportPackage, boolean needInstall) {
        LogUtil.d("开始恢复App");
        IDao appDao = DaoFactory.getDao(DataType.APP);
        List<ITransportItem> transportItems = transportPackage.getTransportItemList();
        List<String> filePathList = new ArrayList<String>();
        for (ITransportItem transportItem : transportItems) {
            FileTransportItem item = (FileTransportItem) transportItem;
            String receivePath = item.getReceivePath();
            if (!TextUtils.isEmpty(receivePath)) {
                filePathList.add(item.getReceivePath());
            }
        }
        List<Map<String, String>> appList = getAppList(filePathList);
        for (Map<String, String> app : appList) {
            String apkPath = app.get("apk");
            String dataFilePath = app.get("data");
            // A placeholder item that carries only the apk path, so the progress handlers can
            // derive a display name from it.
            FileTransportItem transportItem = new FileTransportItem("", DataType.APP);
            transportItem.setReceivePath(apkPath);
            List<String> appPaths = new ArrayList<String>();
            appPaths.add(apkPath);
            // The apk is always first, followed by the data archive when one was matched.
            if (!TextUtils.isEmpty(dataFilePath)) {
                appPaths.add(dataFilePath);
            }
            if (needInstall) {
                handleRecoverDataItemBegin(transportItem);
                LogUtil.d("开始恢复App=" + apkPath);
                boolean isRestoreSuccess = appDao.insert(appPaths);
                LogUtil.d("恢复完成App=" + apkPath + "结果：" + isRestoreSuccess);
                processAfterAppRestore(app);
                handleRecoverDataItemComplete(transportItem);
                if (!isRestoreSuccess) {
                    LogUtil.i("此时有静默安装没有成功的apk");
                    DataGhostApp.getGlobalSp().edit().putBoolean("new_received_app_exist", true).commit();
                }
            } else {
                processAfterAppRestore(app);
                LogUtil.i("不能执行静默安装apk,则此时有新的apk需要手动安装");
                DataGhostApp.getGlobalSp().edit().putBoolean("new_received_app_exist", true).commit();
            }
            
            
        }
    }

    /**
     * Renames the apk to the app label and asks the media scanner to index the resulting path. It
     * then deletes the data archive and its parent directory; File.delete removes a directory only
     * when it is empty.
     */
    private void processAfterAppRestore(Map<String, String> app) {
        String apkPath = app.get("apk");
        LogUtil.d("修改apk文件名称 apk=" + apkPath);
        if (!TextUtils.isEmpty(apkPath)) {
            apkPath = renameApk(apkPath);
        }
        MediaScannerConnection.scanFile(DataGhostApp.getConext(), new String[] { apkPath }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        LogUtil.d("scan file end!");
                    }
                });
        String dataFilePath = app.get("data");
        LogUtil.d("删除数据文件 dataFilePath=" + dataFilePath);
        if (!TextUtils.isEmpty(dataFilePath)) {
            File dataFile = new File(dataFilePath);
            if (dataFile.delete()) {
                LogUtil.d("delete");
            }
            boolean isDeleted = dataFile.getParentFile().delete();
            if (!isDeleted) {
                LogUtil.e("deleted fail");
            }
        }
    }

    /**
     * Swaps the file's base name for the app label, falling back to getAppNameForL when the first
     * lookup is null. Example: /d/x1.apk with label Foo becomes /d/Foo.apk. If no name or label is
     * found, the path is returned unchanged.
     */
    private String renameApk(String apkPath) {
        File file = new File(apkPath);
        String apkName = getApkName(apkPath);
        if (apkName != null) {
            String appName = CommonUtil.getAppName(apkPath, DataGhostApp.getConext());
            if (appName == null) {
                appName = CommonUtil.getAppNameForL(apkPath, DataGhostApp.getConext());
            }
            if (appName != null) {
                String newApkPath = apkPath.replace(apkName, appName);
                if (file.renameTo(new File(newApkPath))) {
                    LogUtil.d("renameTo");
                }
                // The new path is returned even when renameTo fails.
                apkPath = newApkPath;
            }
        }
        return apkPath;
    }

    /**
     * Takes the text between the last "/" and the first ".apk", so "/d/x.apk" gives "x". Without
     * ".apk" the end index is -1, substring throws, and null is returned.
     */
    private String getApkName(String apkPath) {
        String apkName = null;
        try {
            apkName = apkPath.substring(apkPath.lastIndexOf("/") + 1, apkPath.indexOf(".apk"));
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return apkName;
    }

    /**
     * Splits the paths by suffix: names ending in "apk" (checked without the dot) and names ending
     * in "tar.gz". Other files are ignored. Each apk yields a map with an "apk" key and a "data"
     * key, and "data" is null when no archive matches.
     */
    private List<Map<String, String>> getAppList(List<String> filePathList) {
        List<String> apkList = new ArrayList<String>();
        List<String> dataList = new ArrayList<String>();
        for (String path : filePathList) {
            if (path.endsWith("apk")) {
                apkList.add(path);
            } else if (path.endsWith("tar.gz")) {
                dataList.add(path);
            }
        }

        List<Map<String, String>> appList = new ArrayList<Map<String, String>>();
        for (String apkPath : apkList) {
            Map<String, String> app = new HashMap<String, String>();
            String dataFilePath = searchDataFile(apkPath, dataList);
            app.put("apk", apkPath);
            app.put("data", dataFilePath);
            appList.add(app);
        }

        return appList;
    }
    
    /**
     * Matches the package name read from the apk against each archive's base name; returns null
     * when nothing matches.
     */
    private String searchDataFile(String apkPath, List<String> dataList) {
        String apkPackageName = CommonUtil.getPackageNameFromApk(apkPath, DataGhostApp.getConext());
        String result = null;
        for (String dataPath : dataList) {
            // The archive's package name is its file name before ".tar.gz": "/d/com.x.y.tar.gz"
            // gives "com.x.y". The first archive named exactly as the app wins.
            String packageName = dataPath.substring(dataPath.lastIndexOf("/") + 1, dataPath.indexOf(".tar.gz"));
            if (apkPackageName.equals(packageName)) {
                result = dataPath;
                break;
            }
        }
        return result;
    }
    
    /**
     * Sets RECOVERING_DATA, then dispatches the begin message and an initial progress update.
     */
    public void handleRecoverDataTotalBegin() {
        LogUtil.d("开始恢复数据");
        ModelManager.getRecoverModel().setRecoverStatus(RecoverStatus.RECOVERING_DATA);
        ExDispatcher.dispatchMessage(ExMessage.RECOVER_DATA_BEGIN);
        ExDispatcher.dispatchMessage(ExMessage.RECOVER_DATA_PROCESS_UPDATE);
    }
    
    /**
     * Stores the current data type in the model before dispatching, so the update shows the
     * package now being restored.
     */
    public void handleRecoverDataPackageBegin(TransportPackage transportPackage) {
        LogUtil.d("开始恢复数据类型：", transportPackage.getDataType());
        ModelManager.getRecoverModel().setCurrentDataType(transportPackage.getDataType());
        ExDispatcher.dispatchMessage(ExMessage.RECOVER_DATA_PROCESS_UPDATE);
    }
    
    /**
     * Display name fallback order: app label, then getAppNameForL, then package name, then the raw
     * path. The begin update is dropped when the time filter rejects it, but the complete update
     * is always sent.
     */
    public void handleRecoverDataItemBegin(ITransportItem transportItem) {
        LogUtil.d("开始恢复数据项：", transportItem);
        FileTransportItem fileTransportItem = (FileTransportItem) transportItem;
        String apkPath = fileTransportItem.getReceivePath();
        String appName = CommonUtil.getAppName(apkPath, DataGhostApp.getConext());
        if (appName == null) {
            appName = CommonUtil.getAppNameForL(apkPath, DataGhostApp.getConext());
        }
        if (appName == null) {
            String packageName = CommonUtil.getPackageNameFromApk(apkPath, DataGhostApp.getConext());
            appName = TextUtils.isEmpty(packageName) ? apkPath : packageName;
        }
        ModelManager.getRecoverModel().setCurrentItemInfo(appName);
        if(mTimeFilter.checkActionTime())
            ExDispatcher.dispatchMessage(ExMessage.RECOVER_DATA_PROCESS_UPDATE);
    }
    
    public void handleRecoverDataItemComplete(ITransportItem transportItem) {
        LogUtil.d("完成恢复数据项：", transportItem);
        ExDispatcher.dispatchMessage(ExMessage.RECOVER_DATA_PROCESS_UPDATE);
    }
    
    public void handleRecoverDataPackageComplete(TransportPackage transportPackage) {
        LogUtil.d("完成恢复数据类型：", transportPackage.getDataType());
        ExDispatcher.dispatchMessage(ExMessage.RECOVER_DATA_PROCESS_UPDATE);
    }
    
    /**
     * Called unconditionally by startRecover, so RECOVER_DATA_SUCCESS is dispatched even when some
     * packages failed.
     */
    public void handleRecoverDataTotalComplete() {
        LogUtil.d("完成恢复数据");
        ModelManager.getRecoverModel().setRecoverStatus(RecoverStatus.NIL);
        ExDispatcher.dispatchMessage(ExMessage.RECOVER_DATA_PROCESS_UPDATE);
        ExDispatcher.dispatchMessage(ExMessage.RECOVER_DATA_SUCCESS);
    }

}
