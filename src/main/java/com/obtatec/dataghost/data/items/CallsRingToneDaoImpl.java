/*
 * Treats the current default ringtone as a list of at most one item: query asks RingtoneManager
 * for the default URI and reads that single media row. Subclasses change only the ringtone slot
 * and the flag column.
 */
package com.obtatec.dataghost.data.items;

import android.content.ContentValues;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.obtatec.dataghost.data.IDataInfo;
import com.obtatec.dataghost.data.IQueryCondition;
import com.obtatec.dataghost.env.DataGhostApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's call ringtone: the one file the default ringtone points at. A received one becomes
 * the new phone's ringtone.
 */
public class CallsRingToneDaoImpl extends BaseMediaDao {

    protected int getRingtoneType() {
        return RingtoneManager.TYPE_RINGTONE;
    }

    protected String getFlagColumn() {
        return MediaStore.Audio.AudioColumns.IS_RINGTONE;
    }

    @Override
    protected Uri getContentUri() {
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected void putExtraValues(ContentValues values) {
        // Flags the inserted audio row as a ringtone so it appears among the phone's selectable
        // ringtones.
        values.put(getFlagColumn(), 1);
    }

    @Override
    public List<IDataInfo> query(IQueryCondition condition) {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(DataGhostApp.getConext(), getRingtoneType());
        // With no default set the list is empty, so the category counts 0.
        return uri == null ? new ArrayList<IDataInfo>() : queryItems(uri, null, null);
    }

    @Override
    public boolean insert(List<String> datas) {
        List<Uri> uris = insertFiles(datas);
        for (Uri uri : uris) {
            // Each added row is made the default in turn, so when several files arrive the last
            // one added wins.
            RingtoneManager.setActualDefaultRingtoneUri(DataGhostApp.getConext(), getRingtoneType(), uri);
        }
        return uris.size() == datas.size();
    }
}
