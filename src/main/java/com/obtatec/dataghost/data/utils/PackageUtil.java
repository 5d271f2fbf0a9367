/*
 * Installs an APK by running the platform "pm install -r" command in a child process and judges
 * the result from that process's text output; it also reports whether an installed package carries
 * the system flag. installSlient screens the path and only then calls finishInstall. finishInstall
 * starts the process, reads standard output and then standard error into strings, closes both
 * readers and destroys the process before it chooses the return code. Calls share no state, and
 * each install runs its own process.
 */
package com.obtatec.dataghost.data.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.obtatec.dataghost.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class PackageUtil {

    // Returns 0 on success, 1 if the file is unusable, 2 if "pm install" did not report success
    public static int installSlient(Context context, String filePath) {
        File file = new File(filePath);
        // File.length() is 0 for a path that does not exist, so a missing file and an empty file
        // both return 1; isFile rejects a directory.
        if (filePath.length() == 0 || file.length() <= 0 || !file.exists() || !file.isFile()) {
            return 1;
        }
        return finishInstall(context, filePath);
    }

    private static int finishInstall(Context context, String filePath) {
        int returnCode = 0;
        // With "-r", pm replaces a package that is already installed under the same name instead
        // of refusing it.
        String[] args = { "pm", "install", "-r", filePath };
        ProcessBuilder processBuilder = new ProcessBuilder(args);
        Process process = null;
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        StringBuilder successMsg = new StringBuilder();
        StringBuilder errorMsg = new StringBuilder();
        try {
            process = processBuilder.start();
            successResult = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream(), "utf-8"));
            String successLine;
            String errorLine;
            // Lines are appended with no separator. Standard output is read to its end before
            // standard error is read at all.
            while ((successLine = successResult.readLine()) != null) {
                successMsg.append(successLine);
            }
            while ((errorLine = errorResult.readLine()) != null) {
                errorMsg.append(errorLine);
            }

        } catch (IOException e) {
            LogUtil.e(e);
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            try {
                if (successResult != null) {
                    successResult.close();
                }
                if (errorResult != null) {
                    errorResult.close();
                }
            } catch (IOException e) {
                LogUtil.e(e);
            }

            if (process != null) {
                process.destroy();
            }
        }
        // Only the output text decides the code, and the exit status is never read. Output
        // containing "Success" gives 0. Any other output gives 2, and so does no output at all
        // because start or reading threw.
        if (successMsg.toString().contains("Success")) {
            returnCode = 0;
        } else {
            returnCode = 2;
        }
        LogUtil.d("installSlient", "successMsg:" + successMsg + ", ErrorMsg:" + errorMsg);
        return returnCode;
    }

    public static boolean isSystemApp(Context context, String packageName) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            // An unknown package name makes getApplicationInfo throw, and that is reported as
            // false rather than passed on.
            return (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
