/*
 * Copies the running app's own APK to another location in one of three ways. The first runs a
 * shell cp from the package code path to a path the caller gives. The second streams the bundled
 * asset APK_FILE_NAME into a full file path. The third runs a shell cp from the installed source
 * dir into a temp folder under AmiDataStorage's root and returns the first file found there. Each
 * returns the resulting path, or null when the command exits nonzero, I/O fails or package info is
 * missing.
 */
package com.obtatec.dataghost.share.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.obtatec.dataghost.data.utils.CommandOperations;
import com.obtatec.dataghost.env.DataGhostApp;
import com.obtatec.dataghost.sdk.AmiDataStorage;
import com.obtatec.dataghost.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ApkFileHelper {
    public static final String APK_FILE_NAME = "Ami_DataGhost.apk";
    
    /**
     * Runs "cp <codePath> <desPath>" through CommandOperations; exit code 0 returns desPath as
     * given, and any other exit code returns null.
     */
    public static String copyApkFromDataDir(String desPath) {
        String sourcePathInPackage = DataGhostApp.getConext().getPackageCodePath();
        String command = "cp " + sourcePathInPackage + " " + desPath;
        CommandOperations.CommandResult result = CommandOperations.execCommand(new String[] { command }, false, true);
        if (result.getResult() != 0) {
            return null;
        }
        return desPath;
    }

    /**
     * desPath is used as the full target file path, not a directory, because it is opened directly
     * with FileOutputStream. Returns null on any failure.
     */
    public static String copyApkFromAssetDir(String desPath) {
        OutputStream outputStream = null;
        InputStream inputStream = null;

        try {
            AssetManager am = DataGhostApp.getConext().getAssets();
            inputStream = am.open(APK_FILE_NAME);
            File file2SDcard = new File(desPath);
            // An existing target is deleted first so the copy replaces it; if deletion fails, null
            // is returned before any output stream is opened.
            if (file2SDcard.exists()) {
                if (!file2SDcard.delete()) {
                    LogUtil.e("failed to delete file");
                    return null;
                }
            } else {
                // Missing parent directories are created only when the target did not already
                // exist, since an existing file implies its parent exists.
                if (!file2SDcard.getParentFile().exists()) {
                    if (!file2SDcard.getParentFile().mkdirs()) {
                        LogUtil.e("failed to create file dir");
                        return null;
                    }
                }
            }

            byte[] buffer = new byte[1024];
            int length = 0;
            outputStream = new FileOutputStream(desPath);
            // Copies in 1024-byte chunks until read returns -1; a 2500-byte asset, for example, is
            // written as 1024, 1024 and 452 bytes.
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
            return desPath;
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogUtil.e(e);
                }
            }
            
            if(outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    LogUtil.e(e);
                }
            }
        }
    }
    
    /**
     * Builds the target as <root>/<packageName>/temp, e.g. root "/sdcard/X" and package "com.a"
     * give "/sdcard/X/com.a/temp", copies the APK into that directory and returns the path of a
     * file listed there.
     */
    public static String copyAppApkToSD() {
        Context context = DataGhostApp.getConext();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e);
        }

        // A NameNotFoundException is only logged above, so it ends here with null.
        if (packageInfo == null) {
            return null;
        }
        
        String path = packageInfo.applicationInfo.sourceDir;
        String dstPath = AmiDataStorage.getRootStorage() + "/" + context.getPackageName() + "/temp";

        File myAppDir = new File(dstPath);
        // The results of delete and mkdirs only decide whether something is logged; the copy is
        // attempted either way.
        if (myAppDir.exists()) {
            if (myAppDir.delete()) {
                LogUtil.e("delete");
            }
        }
        if (myAppDir.mkdirs()) {
            LogUtil.e("mkdirs");
        }

        String command = "cp " + path + " " + dstPath;
        CommandOperations.CommandResult commandResult = CommandOperations.execCommand(new String[] { command }, false, true);
        // A nonzero exit code from cp returns null before the directory is listed.
        if (commandResult.getResult() != 0) {
            return null;
        }
        File[] files = myAppDir.listFiles();
        String filePath = null;
        // An empty directory, or a null listing, leaves filePath null.
        if (files != null && files.length != 0) {
            filePath = files[0].getPath();// 取第一个文件就是我们所求的，当然，还可以根据文件名，修改时间大小等属性进行验证。。
        }
        
        return filePath; 
    }
}
