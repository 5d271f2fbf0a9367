/*
 * Reads a whole asset into memory and decodes it as UTF-8, logging and returning null on any
 * failure.
 */
package com.obtatec.dataghost.util;

import com.obtatec.dataghost.env.DataGhostApp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class FileUtils {

    /**
     * The text of an asset, or null when it cannot be read.
     */
    public static String getFromAssets(String fileName) {
        try {
            InputStream is = DataGhostApp.getConext().getAssets().open(fileName);
            try {
                // Chunks of 1 KB are collected until end of stream, so the asset's size need not
                // be known in advance.
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    content.write(buffer, 0, read);
                }
                return content.toString("UTF-8");
            } finally {
                is.close();
            }
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }
}
