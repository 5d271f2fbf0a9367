package com.obtatec.dataghost.data.privatedata.encrypt;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

/**
 * Access to the phone's private space. The phone's providers keep private rows (records and files)
 * flagged "encrypt" = 1 and list them only to reads that ask with forEncrypt=true.
 */
public class FileCryptSDK {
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
}
