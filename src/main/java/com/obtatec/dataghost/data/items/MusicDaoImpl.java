/*
 * Narrows the audio table to rows flagged as music, and flags received files the same way so that
 * later queries list them.
 */
package com.obtatec.dataghost.data.items;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Audio files marked as music (ringtones and recordings are left out).
 */
public class MusicDaoImpl extends BaseMediaDao {

    @Override
    protected Uri getContentUri() {
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected String getSelection() {
        return MediaStore.Audio.AudioColumns.IS_MUSIC + "=?";
    }

    @Override
    protected String[] getSelectionArgs() {
        // The flag column holds integers, so music rows are matched with "1".
        return new String[] { "1" };
    }

    @Override
    protected void putExtraValues(ContentValues values) {
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, 1);
    }
}
