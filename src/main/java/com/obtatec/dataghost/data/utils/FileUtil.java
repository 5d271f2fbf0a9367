package com.obtatec.dataghost.data.utils;

import java.io.File;

public class FileUtil {

    /**
     * Bytes of all files under dir (of dir itself when it is a file).
     */
    public static long getDirectorySize(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return dir.length();
        }
        long size = 0;
        for (File file : files) {
            size += getDirectorySize(file);
        }
        return size;
    }
}
