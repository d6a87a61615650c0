/*
 * Defines the mediaContent table, which maps a file path and an optional ETag to a local id that
 * media rows reference through their mediaContentId columns.
 */
package com.belmenix.audit.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class MediaContentTable {
    public static final String TABLE_NAME = "mediaContent";

    public static final String _ID = TABLE_NAME + "_" + BaseColumns._ID;
    /**
     * Not null and unique, so each file path appears in at most one row.
     */
    public static final String PATH = TABLE_NAME + "_path";
    /**
     * Unique but nullable; SQLite lets several rows hold a NULL ETag.
     */
    public static final String ETAG = TABLE_NAME + "_eTag";

    public static String[] ALL_COLUMNS = {
            _ID,
            PATH,
            ETAG
    };

    /** Database creation sql statement */
    private static final String DATABASE_CREATE =
            "create table "
                    + TABLE_NAME + "("
                    + _ID + " integer primary key autoincrement, "
                    + PATH + " text not null unique,"
                    + ETAG + " text unique"
                    + ");";

    public static void onCreate(SQLiteDatabase db){
        db.execSQL(DATABASE_CREATE);
    }
}
