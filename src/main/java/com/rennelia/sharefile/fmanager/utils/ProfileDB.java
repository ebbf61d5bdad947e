/*
 * Saves one bitmap as PNG bytes and reads it back decoded, under a fixed name, so each save
 * overwrites the single row. Each method opens the database and closes it before returning, so no
 * connection is held between calls. getImage finds a photo only after saveImage has run.
 */
package com.rennelia.sharefile.fmanager.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rennelia.sharefile.fmanager.appsbackup.AppConstant;
import com.rennelia.sharefile.fmanager.appsbackup.Utility;

/**
 * SQLite store of the user's custom profile photo, kept as PNG bytes in a single row named
 * AppConstant.USER_IMAGE.
 */
public class ProfileDB extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "profile.db";

    private static final String TABLE_NAME = "profile";
    private static final String TAG_NAME = "name";
    private static final String TAG_IMAGE = "image";

    public ProfileDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The name column is the primary key, which is what lets CONFLICT_REPLACE in saveImage
        // swap out the old row instead of adding a second one.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + TAG_NAME + " TEXT PRIMARY KEY," + TAG_IMAGE + " BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards the stored photo and rebuilds the table empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Stores the photo, replacing the one saved before.
     */
    public void saveImage(Bitmap bitmap) {
        ContentValues values = new ContentValues();
        values.put(TAG_NAME, AppConstant.USER_IMAGE);
        // A null bitmap stores a null blob, because bitmapToByteArray returns null for it, and
        // getImage later reads that as no photo.
        values.put(TAG_IMAGE, Utility.bitmapToByteArray(bitmap));
        SQLiteDatabase db = getWritableDatabase();
        db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    /**
     * The saved photo, or null when none was saved.
     */
    public Bitmap getImage() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[]{TAG_IMAGE}, TAG_NAME + "=?",
                new String[]{AppConstant.USER_IMAGE}, null, null, null);
        Bitmap bitmap = null;
        // With no row yet, bitmap stays null; a stored null blob is skipped below and gives null
        // the same way.
        if (cursor.moveToFirst()) {
            byte[] bytes = cursor.getBlob(0);
            if (bytes != null) {
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        }
        cursor.close();
        db.close();
        return bitmap;
    }
}
