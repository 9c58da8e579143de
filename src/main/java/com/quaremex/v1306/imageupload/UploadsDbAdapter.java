/*
 * Wraps one SQLite file holding a single table of uploaded photos. The constructor opens a
 * writable connection that every method shares, so a caller creates one adapter, uses it and then
 * calls close. Rows are keyed by the autoincrement _id that createUpload returns, and
 * updateCommentOnUpload and fetchUpload take that id back.
 */
package com.quaremex.v1306.imageupload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local "uploads" table: one row per uploaded photo with its address, file, thumbnail and
 * comment. upload_date is filled in by the database when the row is created.
 */
public class UploadsDbAdapter {

    private static final String DATABASE_NAME = "uploads.db";
    private static final String TABLE = "uploads";

    private final DatabaseHelper mDbHelper;
    private final SQLiteDatabase mDb;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Schema version 1; onCreate runs only when the database file does not exist yet.
            super(context, DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The _id column is what SimpleCursorAdapter needs, and AUTOINCREMENT keeps ids
            // rising, so ordering by _id DESC lists the newest rows first.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, filename TEXT, mimetype TEXT, "
                    + "thumbnail BLOB, comment TEXT, upload_date TEXT DEFAULT CURRENT_TIMESTAMP)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public UploadsDbAdapter(Context context) {
        mDbHelper = new DatabaseHelper(context);
        // The connection is opened once here and reused by every query until close is called.
        mDb = mDbHelper.getWritableDatabase();
    }

    public void close() {
        mDbHelper.close();
    }

    public long createUpload(String url, String filePath, String mimeType, byte[] thumbnail, String comment) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("filename", filePath);
        values.put("mimetype", mimeType);
        values.put("thumbnail", thumbnail);
        values.put("comment", comment);
        // Returns the new row's _id, or -1 if the insert failed.
        return mDb.insert(TABLE, null, values);
    }

    public void updateCommentOnUpload(long rowId, String comment) {
        ContentValues values = new ContentValues();
        values.put("comment", comment);
        mDb.update(TABLE, values, "_id = ?", new String[]{String.valueOf(rowId)});
    }

    /**
     * The cursor is already on the row.
     */
    public Cursor fetchUpload(long rowId) {
        Cursor cursor = mDb.query(TABLE, null, "_id = ?", new String[]{String.valueOf(rowId)}, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Every upload, newest first.
     */
    public Cursor fetchAllUploads() {
        return mDb.query(TABLE, null, null, null, null, null, "_id DESC");
    }
}
