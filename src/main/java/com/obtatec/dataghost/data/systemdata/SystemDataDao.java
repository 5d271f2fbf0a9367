package com.obtatec.dataghost.data.systemdata;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.IQueryCondition;
import com.obtatec.dataghost.env.DataGhostApp;
import com.obtatec.dataghost.sdk.AmiDataStorage;
import com.obtatec.dataghost.util.CommonUtil;
import com.obtatec.dataghost.util.LogUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Data kept by the phone's providers (contacts, SMS, call log, calendar) and saved networks. On the
 * old phone all records of the type are written to the type's temp file as a JSON list; on the new
 * phone each received file is read back and its records are inserted in batches.
 */
public abstract class SystemDataDao {

    /**
     * Bytes one record is taken to need before its file is written: the pickers count 2000
     * records as 1 MB.
     */
    public static final long ENTRY_SIZE = 1024 * 1024 / 2000;

    private static final int BATCH_SIZE = 100;

    public abstract DataType getDataType();

    /**
     * Id of the type's single transport item.
     */
    public abstract Object getID();

    public abstract IEntity buildEntity(Cursor cursor);

    public abstract List<IEntity> getEntityList(String content) throws Exception;

    protected abstract Uri getWriteContentUri();

    /**
     * Adds the operations that insert one record; they stay together in one batch, so back
     * references are indexes into ops.
     */
    protected abstract void buildInsertOperations(IEntity entity, List<ContentProviderOperation> ops);

    protected Uri getReadContentUri() {
        return getWriteContentUri();
    }

    /**
     * Called with the results of every applied batch.
     */
    public void handleBatchInsertResult(ContentProviderResult[] results) {
    }

    /**
     * The type's temp file, e.g. /sdcard/amihuanji/temp/sms_items.txt.
     */
    public String getFilePath() {
        return AmiDataStorage.getRootStorage() + DataGhostApp.APP_ROOT_DIR + DataGhostApp.TEMP_DIR + "/" + getID()
                + "_items." + DataGhostApp.TEMP_FILE_TYPE;
    }

    public int getCountByCondition(IQueryCondition condition) {
        int count = 0;
        Cursor cursor = getResolver().query(getReadContentUri(), new String[] { "_id" }, null, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Writes all records of the type to getFilePath() and returns how many were written.
     */
    public int saveToFile() throws Exception {
        List<IEntity> entities = queryEntities();
        File file = new File(getFilePath());
        file.getParentFile().mkdirs();
        OutputStream os = new FileOutputStream(file);
        try {
            os.write(CommonUtil.getObjectMapper().writeValueAsBytes(entities));
        } finally {
            os.close();
        }
        LogUtil.i(getDataType() + " 写入文件条数：" + entities.size());
        return entities.size();
    }

    /**
     * A file that cannot be read or inserted is logged and the next one is still restored.
     */
    public void restoreData(List<String> filePaths) {
        for (String filePath : filePaths) {
            try {
                insertEntities(getEntityList(readFile(filePath)));
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    protected List<IEntity> queryEntities() {
        List<IEntity> entities = new ArrayList<IEntity>();
        Cursor cursor = getResolver().query(getReadContentUri(), null, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    entities.add(buildEntity(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return entities;
    }

    protected void insertEntities(List<IEntity> entities) throws Exception {
        String authority = getWriteContentUri().getAuthority();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (int i = 0; i < entities.size(); i++) {
            buildInsertOperations(entities.get(i), ops);
            if (ops.size() >= BATCH_SIZE || i == entities.size() - 1) {
                handleBatchInsertResult(getResolver().applyBatch(authority, ops));
                ops = new ArrayList<ContentProviderOperation>();
            }
        }
    }

    protected ContentResolver getResolver() {
        return DataGhostApp.getConext().getContentResolver();
    }

    private String readFile(String filePath) throws Exception {
        byte[] content = new byte[(int) new File(filePath).length()];
        DataInputStream is = new DataInputStream(new FileInputStream(filePath));
        try {
            is.readFully(content);
        } finally {
            is.close();
        }
        return new String(content, "UTF-8");
    }
}
