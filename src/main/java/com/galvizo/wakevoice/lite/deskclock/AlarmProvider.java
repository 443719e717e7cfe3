/*
 * Keeps the alarms in one SQLite table behind a ContentProvider. onCreate only builds the open
 * helper; the database file and table are created on the first query, insert, update or delete,
 * when the helper's onCreate runs. Each operation ignores the URI's path and passes projection,
 * selection and arguments straight to the table, so the caller's selection alone decides which
 * rows are touched.
 */
package com.galvizo.wakevoice.lite.deskclock;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the alarms in SQLite. Callers name the rows through the selection, so every URI reaches
 * the one table.
 */
public class AlarmProvider extends ContentProvider {

    private static final String TABLE = "alarms";
    private SQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        // The schema is version 1 and onUpgrade does nothing, so a higher version here would leave
        // the existing table and its columns unchanged.
        mOpenHelper = new SQLiteOpenHelper(getContext(), "alarms.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE alarms (_id INTEGER PRIMARY KEY, enabled INTEGER, hour INTEGER, "
                        + "minutes INTEGER, label TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mOpenHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the caller's URI, and Alarms.saveAlarm parses it back into
        // the alarm's id.
        return ContentUris.withAppendedId(uri, mOpenHelper.getWritableDatabase().insert(TABLE, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
