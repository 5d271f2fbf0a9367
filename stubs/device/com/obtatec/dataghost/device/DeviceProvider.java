package com.obtatec.dataghost.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the phone's own providers (contacts, SMS, call log, calendar, media) under
 * Robolectric. It holds no project logic: it stores and returns what is written to it, one
 * in-memory SQLite table per uri path (content://sms -> "sms", content://media/external/images/media
 * -> "external_images_media"), a trailing number being the row's _id. Columns are added as they are
 * first written or asked for. Like the phone's private space, a query with forEncrypt=true lists the
 * rows flagged encrypt = 1, and any other query lists the others.
 */
public class DeviceProvider extends ContentProvider {
    private static final Pattern NO_SUCH_COLUMN = Pattern.compile("no such column: (\\w+)");
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String table = prepare(uri);
        List<String> columns = new ArrayList<String>(Arrays.asList(projection == null ? new String[0] : projection));
        columns.add("encrypt");
        ensureColumns(table, columns, null);
        String privateSpace = "true".equals(uri.getQueryParameter("forEncrypt")) ? "encrypt = 1"
                : "IFNULL(encrypt, 0) != 1";
        List<String> args = new ArrayList<String>();
        String where = where(uri, selection, selectionArgs, args);
        String visible = where == null ? privateSpace : "(" + where + ") AND " + privateSpace;
        return withColumns(table,
                () -> db.query(table, projection, visible, args.toArray(new String[0]), null, null, sortOrder));
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String table = prepare(uri);
        ensureColumns(table, values.keySet(), values);
        long id = db.insert(table, "_id", values);
        return id < 0 ? null : ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = prepare(uri);
        ensureColumns(table, values.keySet(), values);
        List<String> args = new ArrayList<String>();
        String where = where(uri, selection, selectionArgs, args);
        return withColumns(table, () -> db.update(table, values, where, args.toArray(new String[0])));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = prepare(uri);
        List<String> args = new ArrayList<String>();
        String where = where(uri, selection, selectionArgs, args);
        return withColumns(table, () -> db.delete(table, where, args.toArray(new String[0])));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * The uri's table, made if missing.
     */
    private String prepare(Uri uri) {
        List<String> segments = new ArrayList<String>(uri.getPathSegments());
        if (!segments.isEmpty() && TextUtils.isDigitsOnly(segments.get(segments.size() - 1))) {
            segments.remove(segments.size() - 1);
        }
        String table = segments.isEmpty() ? uri.getAuthority() : TextUtils.join("_", segments);
        table = table.replaceAll("\\W", "_");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        return table;
    }

    /**
     * Adds the missing columns, typed like their value in values, else NUMERIC (so that, as in the
     * phone's tables, a number column matches a number given as a string argument).
     */
    private void ensureColumns(String table, Collection<String> columns, ContentValues values) {
        List<String> existing = new ArrayList<String>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (cursor.moveToNext()) {
            existing.add(cursor.getString(1));
        }
        cursor.close();
        for (String column : columns) {
            if (!existing.contains(column) && column.matches("\\w+")) {
                Object value = values == null ? null : values.get(column);
                String type = value instanceof Float || value instanceof Double ? " REAL"
                        : value instanceof Number ? " INTEGER" : value instanceof String ? " TEXT" : " NUMERIC";
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + type);
                existing.add(column);
            }
        }
    }

    /**
     * Runs the statement, adding each column it names that the table does not have yet.
     */
    private <T> T withColumns(String table, Supplier<T> statement) {
        while (true) {
            try {
                return statement.get();
            } catch (SQLiteException e) {
                Matcher matcher = NO_SUCH_COLUMN.matcher(String.valueOf(e.getMessage()));
                if (!matcher.find()) {
                    throw e;
                }
                ensureColumns(table, Arrays.asList(matcher.group(1)), null);
            }
        }
    }

    /**
     * The selection, narrowed to the row of a uri ending in an id; its arguments go into args.
     */
    private String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        String last = uri.getLastPathSegment();
        if (last == null || !TextUtils.isDigitsOnly(last)) {
            return selection;
        }
        args.add(last);
        return selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
    }
}
