/*
 * Stores RecordDao entries in one SQLite table of record.db, one row per item id, tagged with the
 * phone IMEI, the data type name and the state. getInstance hands out one shared instance, and its
 * methods are synchronized so that inserts, queries and deletes from different threads run one at
 * a time.
 */
package com.obtatec.dataghost.data.db.record;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.env.DataGhostApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecordDaoImpl extends SQLiteOpenHelper implements RecordDao {
    private static final String DB_NAME = "record.db";
    private static final String TABLE = "record";
    private static RecordDaoImpl instance = null;

    private RecordDaoImpl() {
        // The schema is version 1 with an empty onUpgrade, and onCreate builds the table the first
        // time the database is opened.
        super(DataGhostApp.getConext(), DB_NAME, null, 1);
    }

    public static synchronized RecordDaoImpl getInstance() {
        if (instance == null) {
            instance = new RecordDaoImpl();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, imei TEXT, data_type TEXT, item_id TEXT, state INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized void insert(String imei, DataType type, List<Object> ids, int state) {
        SQLiteDatabase db = getWritableDatabase();
        // The transaction makes the batch all-or-nothing: an exception thrown partway rolls back
        // the rows already inserted, because setTransactionSuccessful is never reached.
        db.beginTransaction();
        try {
            // One ContentValues is reused, and each pass overwrites all four keys before
            // inserting.
            ContentValues values = new ContentValues();
            for (Object id : ids) {
                values.put("imei", imei);
                values.put("data_type", type.name());
                // Ids are stored as text, so query returns them as Strings whatever type went in:
                // an Integer 7 comes back as "7".
                values.put("item_id", String.valueOf(id));
                values.put("state", state);
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public synchronized Map<DataType, List<Object>> query(String imei, int state) {
        Map<DataType, List<Object>> records = new LinkedHashMap<DataType, List<Object>>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "data_type", "item_id" },
                "imei=? AND state=?", new String[] { imei, String.valueOf(state) }, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                // Types are written with name() and read back with valueOf, so renaming a DataType
                // constant makes valueOf throw on older rows.
                DataType type = DataType.valueOf(cursor.getString(0));
                List<Object> ids = records.get(type);
                if (ids == null) {
                    ids = new ArrayList<Object>();
                    records.put(type, ids);
                }
                ids.add(cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    @Override
    public synchronized void delete(String imei, int state) {
        // Removes the phone's rows in that state across all data types.
        getWritableDatabase().delete(TABLE, "imei=? AND state=?", new String[] { imei, String.valueOf(state) });
    }
}
