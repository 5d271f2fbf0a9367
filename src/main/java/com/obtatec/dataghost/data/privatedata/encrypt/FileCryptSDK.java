package com.obtatec.dataghost.data.privatedata.encrypt;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.obtatec.dataghost.sdk.util.AmiFileUtil;
import com.obtatec.dataghost.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Access to the phone's private space. The phone's providers keep private rows (records and files)
 * flagged "encrypt" = 1 and list them only to reads that ask with forEncrypt=true.
 */
public class FileCryptSDK {
    private static final String PRIVATE_SPACE_DIR = "encryptspace";
    private static Context sContext = null;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * The private-space view of a provider uri.
     */
    public static Uri getPrivateUri(Uri uri) {
        return uri.buildUpon().appendQueryParameter("forEncrypt", "true").build();
    }

    /**
     * Moves an inserted row into the private space.
     */
    public static void encrypt(Uri uri) {
        ContentValues values = new ContentValues();
        values.put("encrypt", 1);
        sContext.getContentResolver().update(uri, values, null, null);
    }

    /**
     * Takes received files into the private space: each is copied into the space's own folder,
     * where it stays when the received copy is cleared. Returns the copies' paths; a file that
     * cannot be copied is left out.
     */
    public static List<String> encryptFiles(List<String> paths) {
        List<String> privatePaths = new ArrayList<String>();
        File space = sContext.getDir(PRIVATE_SPACE_DIR, Context.MODE_PRIVATE);
        for (String path : paths) {
            File file = new File(path);
            File privateFile = new File(space, file.getName());
            try {
                InputStream is = new FileInputStream(file);
                OutputStream os = new FileOutputStream(privateFile);
                try {
                    AmiFileUtil.copyStream(is, os, file.length(), new AmiFileUtil.ProgressListener() {
                        @Override
                        public void onProgress(long completedSize) {
                        }
                    });
                } finally {
                    is.close();
                    os.close();
                }
                privatePaths.add(privateFile.getPath());
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        return privatePaths;
    }
}
