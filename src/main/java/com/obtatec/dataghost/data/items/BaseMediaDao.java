package com.obtatec.dataghost.data.items;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.obtatec.dataghost.data.BasicInfo;
import com.obtatec.dataghost.data.IDao;
import com.obtatec.dataghost.data.IDataInfo;
import com.obtatec.dataghost.data.IQueryCondition;
import com.obtatec.dataghost.data.SendDataInfo;
import com.obtatec.dataghost.data.privatedata.encrypt.FileCryptSDK;
import com.obtatec.dataghost.env.DataGhostApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Files listed by the media store. They are sent as they are; received ones are added to the media
 * store.
 */
public abstract class BaseMediaDao implements IDao {
    private static final String[] PROJECTION = { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE };

    protected abstract Uri getContentUri();

    protected Uri getReadContentUri() {
        return getContentUri();
    }

    protected String getSelection() {
        return null;
    }

    protected String[] getSelectionArgs() {
        return null;
    }

    /**
     * Values a received file is stored with besides its path, name and size.
     */
    protected void putExtraValues(ContentValues values) {
    }

    @Override
    public List<IDataInfo> query(IQueryCondition condition) {
        return queryItems(getReadContentUri(), getSelection(), getSelectionArgs());
    }

    protected List<IDataInfo> queryItems(Uri uri, String selection, String[] selectionArgs) {
        List<IDataInfo> items = new ArrayList<IDataInfo>();
        Cursor cursor = DataGhostApp.getConext().getContentResolver().query(uri, PROJECTION, selection,
                selectionArgs, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(1);
                    String name = cursor.getString(2);
                    items.add(new MediaDataInfo(cursor.getLong(0), path, name == null ? new File(path).getName() : name,
                            cursor.getLong(3)));
                }
            } finally {
                cursor.close();
            }
        }
        return items;
    }

    @Override
    public BasicInfo queryBasicInfo() {
        BasicInfo basicInfo = new BasicInfo();
        basicInfo.setCount(query(null).size());
        return basicInfo;
    }

    /**
     * True when every file was added to the media store.
     */
    @Override
    public boolean insert(List<String> datas) {
        return insertFiles(datas).size() == datas.size();
    }

    /**
     * Received private files: moved into the private space, added there and flagged as private.
     */
    protected boolean insertPrivateFiles(List<String> datas) {
        List<Uri> uris = insertFiles(FileCryptSDK.encryptFiles(datas));
        for (Uri uri : uris) {
            FileCryptSDK.encrypt(uri);
        }
        return uris.size() == datas.size();
    }

    /**
     * The media store rows of the files that could be added.
     */
    protected List<Uri> insertFiles(List<String> paths) {
        List<Uri> uris = new ArrayList<Uri>();
        for (String path : paths) {
            File file = new File(path);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, path);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            putExtraValues(values);
            Uri uri = DataGhostApp.getConext().getContentResolver().insert(getContentUri(), values);
            if (uri != null) {
                uris.add(uri);
            }
        }
        return uris;
    }

    @Override
    public List<SendDataInfo> load(List<IDataInfo> datas) {
        List<SendDataInfo> sendInfos = new ArrayList<SendDataInfo>();
        for (IDataInfo data : datas) {
            sendInfos.add(new SendDataInfo(data.getPath(), data.getID(), data.getSize()));
        }
        return sendInfos;
    }

    @Override
    public List<SendDataInfo> loadAndPackage(List<IDataInfo> datas) {
        return load(datas);
    }

    /**
     * The id is the file's path: the item is still there when its file is.
     */
    @Override
    public boolean isEffective(Object id) {
        return new File((String) id).exists();
    }
}
