package com.obtatec.dataghost.data.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.obtatec.dataghost.data.utils.CommandOperations;
import com.obtatec.dataghost.env.DataGhostApp;
import com.obtatec.dataghost.sdk.AmiDataStorage;
import com.obtatec.dataghost.util.LogUtil;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backs up an app into path/<package> (its apk, with a root command also its data as
 * <package>.tar.gz, and its SD-card folders as <package>_<n>.tar.gz) and restores such a backup.
 */
public class AppBackupRestoreExecutor {
    private final String path;
    private final String rootCommand;

    /**
     * path is the backup root, null when only restoring; rootCommand is null without root.
     */
    public AppBackupRestoreExecutor(String path, String rootCommand) {
        this.path = path;
        this.rootCommand = rootCommand;
    }

    /**
     * The files of the backup by kind ("apk", "data", "sd0", ...); empty when the app is not
     * installed.
     */
    public Map<String, String> backupApp(String packageName) {
        Map<String, String> files = new LinkedHashMap<String, String>();
        File dir = new File(path, packageName);
        dir.mkdirs();
        ApplicationInfo info;
        try {
            info = getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e);
            return files;
        }
        String apkPath = dir + "/" + packageName + ".apk";
        if (runShell("cp " + quote(info.sourceDir) + " " + quote(apkPath))) {
            files.put("apk", apkPath);
        }
        if (rootCommand != null) {
            String dataPath = dir + "/" + packageName + ".tar.gz";
            File dataDir = new File(info.dataDir);
            if (runRoot("tar -czf " + quote(dataPath) + " -C " + quote(dataDir.getParent()) + " "
                    + quote(dataDir.getName()))) {
                files.put("data", dataPath);
            }
        }
        AppSDDataManager sdDataManager = new AppSDDataManager();
        if (sdDataManager.isSupportSdData(packageName)) {
            List<String> sdPaths = sdDataManager.getAppSdPaths(packageName);
            for (int i = 0; i < sdPaths.size(); i++) {
                String relativePath = sdPaths.get(i).replaceFirst("^/", "");
                if (!new File(AmiDataStorage.getRootStorage(), relativePath).exists()) {
                    continue;
                }
                String sdDataPath = dir + "/" + packageName + "_" + i + ".tar.gz";
                if (runShell("tar -czf " + quote(sdDataPath) + " -C " + quote(AmiDataStorage.getRootStorage()) + " "
                        + quote(relativePath))) {
                    files.put("sd" + i, sdDataPath);
                }
            }
        }
        return files;
    }

    /**
     * Installs the apk through the root command, then puts back its data, owned by the new uid.
     * Returns whether the install succeeded.
     */
    public boolean restoreApp(String packageName, String apkPath, String dataPath) {
        if (!runRoot("pm install -r " + quote(apkPath))) {
            return false;
        }
        if (dataPath != null) {
            try {
                ApplicationInfo info = getPackageManager().getApplicationInfo(packageName, 0);
                String owner = info.uid + ":" + info.uid;
                runRoot("tar -xzf " + quote(dataPath) + " -C " + quote(new File(info.dataDir).getParent()),
                        "chown -R " + owner + " " + quote(info.dataDir));
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.e(e);
            }
        }
        return true;
    }

    /**
     * Unpacks the SD-card archives under the storage root.
     */
    public void restoreAppSdData(List<String> sdDataPaths) {
        for (String sdDataPath : sdDataPaths) {
            runShell("tar -xzf " + quote(sdDataPath) + " -C " + quote(AmiDataStorage.getRootStorage()));
        }
    }

    private boolean runShell(String command) {
        return CommandOperations.execCommand(new String[] { command }, false, false).getResult() == 0;
    }

    private boolean runRoot(String... commands) {
        return CommandOperations.execCommand(Arrays.asList(commands), true, false, rootCommand).getResult() == 0;
    }

    private PackageManager getPackageManager() {
        return DataGhostApp.getConext().getPackageManager();
    }

    private static String quote(String path) {
        return "'" + path + "'";
    }
}
